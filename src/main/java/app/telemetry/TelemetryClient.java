/*
 * Client for the "ClientTelemetry.API" service that sends TelemetryData as a best-effort write.
 * log builds a TaskApiCall that requires the zaf.zaa feature, hands the remote work to
 * TelemetryRequestRunner, and returns the resulting Task.
 */
package app.telemetry;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.TelemetryLoggingClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;
import com.google.android.gms.internal.base.zaf;
import com.google.android.gms.tasks.Task;

public final class TelemetryClient extends GoogleApi<TelemetryLoggingOptions> implements TelemetryLoggingClient {
	private static final Api.ClientKey clientKey = new Api.ClientKey();
	private static final Api.AbstractClientBuilder clientBuilder = new TelemetryClientBuilder();
	/**
	 * Static fields initialise in textual order, so clientKey and clientBuilder must stay declared
	 * above api, or api would be built with nulls.
	 */
	private static final Api api = new Api("ClientTelemetry.API", clientBuilder, clientKey);
	
    public static final int defaultFlags =0;

	public TelemetryClient(Context context, TelemetryLoggingOptions settings) {
		super(context, api, settings, GoogleApi.Settings.DEFAULT_SETTINGS);
	}

	@Override
	public final Task log(TelemetryData request) {
		TaskApiCall.Builder builder = TaskApiCall.builder();
		builder.setFeatures(zaf.zaa);
		// The call is not set to auto-resolve a missing feature.
		builder.setAutoResolveMissingFeatures(false);
		builder.run(new TelemetryRequestRunner(request));
		return doBestEffortWrite(builder.build());
	}
}

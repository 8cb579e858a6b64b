/*
 * A client builder for the telemetry service: buildClient takes the context, looper, client
 * settings, options and both connection listeners it is given and passes them, in the same order,
 * to a new zap, which it returns as the Api.Client.
 */
package app.telemetry;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;
import com.google.android.gms.common.internal.service.zap;

/**
 * Builds the telemetry service client (play-services-base's own builder is not public).
 */
public final class TelemetryClientBuilder extends Api.AbstractClientBuilder {

	@Override
	public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options,
			ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
		// The options object is cast to TelemetryLoggingOptions here, so options of any other type
		// throw ClassCastException.
		return new zap(context, looper, clientSettings, (TelemetryLoggingOptions) options, connectionCallbacks,
				connectionFailedListener);
	}
}

package app.telemetry;

import android.content.Context;

import b3.q_2;
import b3.s_2;
import b3.t_2;

import t3.h_2;

public final class TelemetryClient extends z2.d_2 implements s_2 {
	/**
	 * The key and builder identify this API's client, and the API name is used for registration.
	 */
	private static final z2.a_2.g_2 clientKey = new z2.a_2.g_2();
	private static final z2.a_2.a_3 clientBuilder = new TelemetryClientBuilder();
	private static final z2.a_2 api = new z2.a_2("ClientTelemetry.API", clientBuilder, clientKey);
	
    public static final int defaultFlags =0;

	public TelemetryClient(Context context, t_2 settings) {
		super(context, api, settings, z2.d_2.a_2.c);
	}

	@Override
	public final h_2 a(q_2 request) {
		com.google.android.gms.common.api.internal.c_2.a_2 builder = com.google.android.gms.common.api.internal.c_2
				.a();
		// Before this call the builder gets its features and auto-resolution is turned off.
		builder.d(l3.d_2.a);
		builder.c(false);
		builder.b(new TelemetryRequestRunner(request));
		// Runs the built call and returns its task.
		return d(builder.a());
	}
}

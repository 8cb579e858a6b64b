package app.telemetry;

import a3.i_2;

import b3.q_2;

/**
 * Sends the request through the connected service, then completes the task with null.
 */
public final class TelemetryRequestRunner implements i_2 {
	public final q_2 request;

	public TelemetryRequestRunner(q_2 request) {
		this.request = request;
	}

	@Override
	public final void a(Object client, Object task) {
		((TelemetryService) ((TelemetryServiceClient) client).D()).J1(this.request);
		((t3.i_2) task).c(null);
	}
}

/*
 * Performs the remote step of a telemetry log call: it passes the request to zae on the zai
 * service taken from the zap client, then completes the task with a null result.
 */
package app.telemetry;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.service.zai;
import com.google.android.gms.common.internal.service.zap;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class TelemetryRequestRunner implements RemoteCall {
	public final TelemetryData request;

	public TelemetryRequestRunner(TelemetryData request) {
		this.request = request;
	}

	/**
	 * If zae throws RemoteException, setResult is never reached and the exception propagates.
	 */
	@Override
	public final void accept(Object client, Object task) throws RemoteException {
		((zai) ((zap) client).getService()).zae(this.request);
		((TaskCompletionSource) task).setResult(null);
	}
}

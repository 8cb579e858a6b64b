package client;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the Mobile Ads SDK's IOnPaidEventListener stub: fromBinder gives the binder's local
 * listener, or a plain proxy holding a remote binder.
 */
public final class RemoteListenerStub {
    public static RemoteListener fromBinder(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface("com.google.android.gms.ads.internal.client.IOnPaidEventListener");
        return local instanceof RemoteListener ? (RemoteListener) local : () -> binder;
    }
}

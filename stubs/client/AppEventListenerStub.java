package client;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the Mobile Ads SDK's IAppEventListener stub: fromBinder gives the binder's local listener,
 * or a plain proxy holding a remote binder.
 */
public final class AppEventListenerStub {
    public static AppEventListener fromBinder(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface("com.google.android.gms.ads.internal.client.IAppEventListener");
        return local instanceof AppEventListener ? (AppEventListener) local : () -> binder;
    }
}

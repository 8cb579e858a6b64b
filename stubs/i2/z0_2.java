package i2;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the Mobile Ads SDK's IAppEventListener stub: y5 gives the binder's local listener,
 * or a plain proxy holding a remote binder.
 */
public final class z0_2 {
    public static a1_2 y5(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface("com.google.android.gms.ads.internal.client.IAppEventListener");
        return local instanceof a1_2 ? (a1_2) local : () -> binder;
    }
}

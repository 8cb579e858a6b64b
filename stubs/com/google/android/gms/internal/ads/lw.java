package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the Mobile Ads SDK's IShouldDelayBannerRenderingListener stub: y5 gives the binder's
 * local listener, or a plain proxy holding a remote binder.
 */
public final class lw {
    public static mw y5(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.IShouldDelayBannerRenderingListener");
        return local instanceof mw ? (mw) local : () -> binder;
    }
}

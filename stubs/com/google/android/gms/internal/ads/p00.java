package com.google.android.gms.internal.ads;

import android.os.IInterface;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Stand-in for the Mobile Ads SDK's in-stream ad interface (IInstreamAd), the members its stub o00
 * dispatches to.
 */
public interface p00 extends IInterface {
    IInterface c();

    void i();

    void h3(IObjectWrapper view, s00 callback);

    void zze(IObjectWrapper view);

    IInterface d();
}

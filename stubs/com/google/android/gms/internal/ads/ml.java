package com.google.android.gms.internal.ads;

import android.os.IInterface;

import com.google.android.gms.dynamic.IObjectWrapper;

import client.RemoteListener;

/**
 * Stand-in for the Mobile Ads SDK's app-open ad interface (IAppOpenAd), the members its stub ll
 * dispatches to.
 */
public interface ml extends IInterface {
    IInterface a();

    void h4(IObjectWrapper activity, tl callback);

    IInterface e();

    void K4(boolean immersive);

    void l2(RemoteListener listener);
}

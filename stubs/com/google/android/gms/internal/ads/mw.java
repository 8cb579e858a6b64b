package com.google.android.gms.internal.ads;

import android.os.IInterface;

/**
 * Stand-in for the Mobile Ads SDK's IShouldDelayBannerRenderingListener interface.
 */
public interface mw extends IInterface {
}

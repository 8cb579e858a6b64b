package com.google.android.gms.internal.ads;

import android.os.IInterface;

/**
 * Stand-in for the Mobile Ads SDK's app-open ad presentation callback interface.
 */
public interface ql extends IInterface {
}

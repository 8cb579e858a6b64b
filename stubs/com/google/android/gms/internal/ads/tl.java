package com.google.android.gms.internal.ads;

import android.os.IInterface;

/**
 * Stand-in for the Mobile Ads SDK's app-open full-screen content callback interface.
 */
public interface tl extends IInterface {
}

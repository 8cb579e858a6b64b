package com.google.android.gms.internal.ads;

import android.os.IInterface;

/**
 * Stand-in for the Mobile Ads SDK's in-stream ad callback interface.
 */
public interface s00 extends IInterface {
}

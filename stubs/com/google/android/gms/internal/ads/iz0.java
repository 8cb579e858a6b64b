package com.google.android.gms.internal.ads;

/**
 * Stand-in for a Mobile Ads SDK object that supplies a string.
 */
public interface iz0 {
    String a();
}

package com.google.android.gms.internal.ads;

/**
 * Stand-in for a Mobile Ads SDK module that the factory l11 is built with.
 */
public class g11 {
}

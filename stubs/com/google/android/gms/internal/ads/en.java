package com.google.android.gms.internal.ads;

/**
 * Stand-in for the Mobile Ads SDK's settings object handed to kl1.
 */
public class en {
}

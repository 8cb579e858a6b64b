package com.google.android.gms.internal.ads;

/**
 * Stand-in for the Mobile Ads SDK's factory interface, a provider.
 */
public interface r14 extends f24 {
}

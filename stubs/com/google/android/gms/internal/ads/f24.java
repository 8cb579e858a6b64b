package com.google.android.gms.internal.ads;

/**
 * Stand-in for the Mobile Ads SDK's provider interface: c gives the provided value.
 */
public interface f24 {
    Object c();
}

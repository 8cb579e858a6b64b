package com.google.android.gms.internal.ads;

/**
 * Stand-in for the Mobile Ads SDK's ad unit id provider: returns the string it is built from.
 */
public class cs1 implements r14 {
    private final String value;

    public cs1(String value) {
        this.value = value;
    }

    @Override
    public String c() {
        return value;
    }
}

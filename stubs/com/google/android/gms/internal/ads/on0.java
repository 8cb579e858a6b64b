package com.google.android.gms.internal.ads;

/**
 * Stand-in for the Mobile Ads SDK's version-info provider: returns the pf0 it is built from.
 */
public class on0 implements r14 {
    private final pf0 config;

    public on0(pf0 config) {
        this.config = config;
    }

    public pf0 a() {
        return config;
    }

    @Override
    public Object c() {
        return a();
    }
}

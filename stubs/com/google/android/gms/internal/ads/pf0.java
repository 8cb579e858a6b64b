package com.google.android.gms.internal.ads;

/**
 * Stand-in for the Mobile Ads SDK's version info: two version numbers and a client-jar flag.
 */
public class pf0 {
    public final int f;
    public final int g;
    public final boolean h;

    public pf0(int f, int g, boolean h) {
        this.f = f;
        this.g = g;
        this.h = h;
    }
}

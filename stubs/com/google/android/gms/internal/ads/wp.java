package com.google.android.gms.internal.ads;

/**
 * Stand-in for the Mobile Ads SDK's request-configuration message: holds the three numbers its
 * builder vp was given.
 */
public class wp {
    public final int n;
    public final int p;
    public final int o;

    wp(int n, int p, int o) {
        this.n = n;
        this.p = p;
        this.o = o;
    }

    public static vp M() {
        return new vp();
    }
}

package com.google.android.gms.internal.ads;

/**
 * Stand-in for the builder of the Mobile Ads SDK's request-configuration message wp.
 */
public class vp {
    private int n;
    private int p;
    private int o;

    public vp n(int value) {
        n = value;
        return this;
    }

    public vp p(int value) {
        p = value;
        return this;
    }

    public vp o(int value) {
        o = value;
        return this;
    }

    public Object j() {
        return new wp(n, p, o);
    }
}

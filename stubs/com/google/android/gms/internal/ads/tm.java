package com.google.android.gms.internal.ads;

/**
 * Stand-in for the Mobile Ads SDK's client built by ll1: holds its helper and the request data
 * given to b.
 */
public class tm {
    public final an helper;
    public kl1 request;

    public tm(an helper) {
        this.helper = helper;
    }

    public void b(kl1 request) {
        this.request = request;
    }
}

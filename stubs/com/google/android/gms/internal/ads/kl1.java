package com.google.android.gms.internal.ads;

/**
 * Stand-in for the Mobile Ads SDK's request data: settings, ad unit id, configuration and token.
 */
public class kl1 {
    public final en settings;
    public final String adUnitId;
    public final wp configuration;
    public final String token;

    public kl1(en settings, String adUnitId, wp configuration, String token) {
        this.settings = settings;
        this.adUnitId = adUnitId;
        this.configuration = configuration;
        this.token = token;
    }
}

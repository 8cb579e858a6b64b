package com.google.android.gms.internal.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Stand-in for the Mobile Ads SDK's app-open ad loader: a() loads a blank ad at once, without
 * network, and hands it to the callback.
 */
public class ul {
    private final AppOpenAd.AppOpenAdLoadCallback callback;

    public ul(Context context, String adUnitId, AdRequest request, int orientation, AppOpenAd.AppOpenAdLoadCallback callback) {
        this.callback = callback;
    }

    public void a() {
        callback.onAdLoaded(new AppOpenAd());
    }
}

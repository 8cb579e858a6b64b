package com.google.android.gms.ads.appopen;

/**
 * Stand-in for the Mobile Ads SDK's AppOpenAd (a blank ad) and its load callback.
 */
public class AppOpenAd {
    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }
    }
}

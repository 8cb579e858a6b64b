package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads SDK's LoadAdError (the stand-in ads never fail to load).
 */
public class LoadAdError extends AdError {
}

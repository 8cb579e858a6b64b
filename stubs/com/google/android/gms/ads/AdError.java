package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads SDK's AdError (the stand-in ads never fail).
 */
public class AdError {
}

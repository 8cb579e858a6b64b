package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the Mobile Ads SDK's InitializationStatus (no adapters here).
 */
public interface InitializationStatus {
}

package com.google.android.gms.internal.ads;

/**
 * Stand-in for the Mobile Ads SDK's provider precondition: a provided value must not be null.
 */
public final class z14 {
    public static <T> T b(T value) {
        if (value == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return value;
    }
}

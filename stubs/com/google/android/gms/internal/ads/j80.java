package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Mobile Ads SDK's exception reporter: logs what it is told.
 */
public class j80 {
    public static j80 c(Context context) {
        return new j80();
    }

    public void a(Throwable error, String where) {
        Log.w("Ads", where, error);
    }
}

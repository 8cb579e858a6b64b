package com.google.android.gms.internal.ads;

import android.content.Context;

/**
 * Stand-in for the Mobile Ads SDK's client helper built from a context.
 */
public class an {
    public final Context context;

    public an(Context context) {
        this.context = context;
    }
}

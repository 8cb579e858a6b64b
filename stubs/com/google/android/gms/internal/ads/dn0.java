package com.google.android.gms.internal.ads;

import android.content.Context;

/**
 * Stand-in for the Mobile Ads SDK's context provider: returns the context it is built from.
 */
public class dn0 implements r14 {
    private final Context context;

    public dn0(Context context) {
        this.context = context;
    }

    public Context a() {
        return context;
    }

    @Override
    public Object c() {
        return a();
    }
}

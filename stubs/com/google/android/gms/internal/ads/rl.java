package com.google.android.gms.internal.ads;

import android.os.IBinder;

/**
 * Stand-in for the Mobile Ads SDK's proxy of the app-open full-screen content callback: holds
 * the remote binder.
 */
public class rl implements tl {
    private final IBinder remote;

    public rl(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}

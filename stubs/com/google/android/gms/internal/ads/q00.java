package com.google.android.gms.internal.ads;

import android.os.IBinder;

/**
 * Stand-in for the Mobile Ads SDK's proxy of the in-stream ad callback: holds the remote binder.
 */
public class q00 implements s00 {
    private final IBinder remote;

    public q00(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}

/*
 * Binder stub for the app-open ad interface: x5 decodes each incoming transaction by code, reads
 * its arguments from the request parcel, calls the matching abstract method from ml and writes the
 * reply. Codes 2 and 5 return an interface object through a shared tail at the end. Codes 4, 6 and
 * 7 pass arguments in and reply with only a no-exception status.
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.dynamic.IObjectWrapper;

import client.RemoteListener;
import client.RemoteListenerStub;

public abstract class ll extends jj implements ml {
    public ll() {
        super("com.google.android.gms.ads.internal.appopen.client.IAppOpenAd");
    }

    /**
     * Returning false for an unknown code lets the caller treat the transaction as not handled;
     * every handled branch returns true.
     */
    @Override
    protected final boolean x5(int i, Parcel parcel, Parcel parcel2, int i2) {
        IInterface result;
        if (i == 2) {
            result = a();
        } else if (i == 3) {
            IBinder binder = parcel.readStrongBinder();
            if (binder != null) {
                IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.appopen.client.IAppOpenAdPresentationCallback");
                if (localInterface instanceof ql) {
                    ql callback = (ql) localInterface;
                }
            }
            kj.c(parcel);
            parcel2.writeNoException();
            return true;
        } else if (i == 4) {
            IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
            IBinder binder = parcel.readStrongBinder();
            tl callback;
            if (binder == null) {
                callback = null;
            } else {
                IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.appopen.client.IAppOpenFullScreenContentCallback");
                // A binder from this process yields the local tl object directly, a remote one is
                // wrapped in an rl proxy, and a null binder leaves callback null for h4.
                callback = localInterface instanceof tl ? (tl) localInterface : new rl(binder);
            }
            kj.c(parcel);
            h4(wrapper, callback);
            parcel2.writeNoException();
            return true;
        } else if (i == 5) {
            result = e();
        } else if (i == 6) {
            // kj.g reads the boolean argument; kj.c is called after all arguments are read and
            // before K4 runs.
            boolean value = kj.g(parcel);
            kj.c(parcel);
            K4(value);
            parcel2.writeNoException();
            return true;
        } else if (i != 7) {
            return false;
        } else {
            RemoteListener listener = RemoteListenerStub.fromBinder(parcel.readStrongBinder());
            kj.c(parcel);
            l2(listener);
            parcel2.writeNoException();
            return true;
        }
        // Only codes 2 and 5 reach here, and each has set result, so the no-exception status is
        // written before the returned interface.
        parcel2.writeNoException();
        kj.f(parcel2, result);
        return true;
    }
}

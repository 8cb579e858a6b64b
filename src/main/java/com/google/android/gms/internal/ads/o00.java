/*
 * Binder stub for the in-stream ad interface. x5 maps transaction codes to the abstract p00
 * methods. Codes 3 and 7 return an interface through the shared reply tail. Code 4 takes no
 * arguments. Codes 5 and 6 read an IObjectWrapper, and code 5 also reads an optional callback. Any
 * other code returns false.
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.dynamic.IObjectWrapper;

public abstract class o00 extends jj implements p00 {
    public o00() {
        super("com.google.android.gms.ads.internal.instream.client.IInstreamAd");
    }

    /**
     * Branch order matters: code 7 is tested inside the not-6 branch, so both 3 and 7 leave result
     * set and fall through to the tail, while 4, 5 and 6 return early.
     */
    @Override
    protected final boolean x5(int i, Parcel parcel, Parcel parcel2, int i2) {
        IInterface result;
        if (i == 3) {
            result = c();
        } else if (i == 4) {
            i();
            parcel2.writeNoException();
            return true;
        } else if (i == 5) {
            s00 callback = null;
            IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
            IBinder binder = parcel.readStrongBinder();
            // A null binder passes a null callback to h3; a binder from this process is used as
            // the local s00, otherwise q00 proxies the remote binder.
            if (binder != null) {
                IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.instream.client.IInstreamAdCallback");
                if (localInterface instanceof s00) {
                    callback = (s00) localInterface;
                } else {
                    callback = new q00(binder);
                }
            }
            kj.c(parcel);
            h3(wrapper, callback);
            parcel2.writeNoException();
            return true;
        } else if (i != 6) {
            if (i != 7) {
                return false;
            }
            result = d();
        } else {
            IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
            kj.c(parcel);
            zze(wrapper);
            parcel2.writeNoException();
            return true;
        }
        // Written only after c() or d() has produced result, so the reply holds the status first,
        // then the interface.
        parcel2.writeNoException();
        kj.f(parcel2, result);
        return true;
    }
}

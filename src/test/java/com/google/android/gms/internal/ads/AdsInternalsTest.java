/*
 * Drives two Binder stubs, given as anonymous implementations, through transact with hand-built
 * Parcels, and logs in calls each method the dispatch reaches. The order of the log is then
 * compared with the transaction codes sent. send writes the interface token before the arguments,
 * and call also requires that the code was handled and reads the reply's exception header. The
 * last test builds provider objects from lambdas and checks that c() yields exactly the pieces
 * supplied.
 */
package com.google.android.gms.internal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import client.RemoteListener;

@RunWith(RobolectricTestRunner.class)
public class AdsInternalsTest {

    /**
     * Shared by both stub implementations within one test. The entry order is asserted.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Returned through the IInterface lambdas so the reply's binder can be compared by identity.
     */
    private final Binder result = new Binder();

    private final ll appOpenAd = new ll() {
        // IInterface has the single method asBinder, so the lambda returns result as the
        // interface's binder.
        public IInterface a() { calls.add("a"); return () -> result; }
        // Logs the unwrapped activity object and the simple class name of the callback the stub
        // built from the incoming binder.
        public void h4(IObjectWrapper activity, tl callback) { calls.add("h4 " + ObjectWrapper.unwrap(activity) + " " + callback.getClass().getSimpleName()); }
        public IInterface e() { calls.add("e"); return null; }
        public void K4(boolean immersive) { calls.add("K4 " + immersive); }
        public void l2(RemoteListener listener) { calls.add("l2 " + listener); }
    };

    /**
     * Logs each method reached, in the order the transactions arrive.
     */
    private final o00 instreamAd = new o00() {
        public IInterface c() { calls.add("c"); return () -> result; }
        public void i() { calls.add("i"); }
        // Logs the unwrapped view and whether the callback received is the very localCallback
        // object.
        public void h3(IObjectWrapper view, s00 callback) { calls.add("h3 " + ObjectWrapper.unwrap(view) + " " + (callback == localCallback)); }
        public void zze(IObjectWrapper view) { calls.add("zze " + ObjectWrapper.unwrap(view)); }
        public IInterface d() { calls.add("d"); return null; }
    };

    /**
     * Attaching this object to its Binder under the descriptor lets an in-process lookup of that
     * descriptor return this same object. The h3 entry checks that by identity.
     */
    private final s00 localCallback = new s00() {
        // Field initializers and initializer blocks run in textual order, so binder exists before
        // attachInterface uses it.
        final Binder binder = new Binder();
        { binder.attachInterface(this, "com.google.android.gms.ads.internal.instream.client.IInstreamAdCallback"); }
        public IBinder asBinder() { return binder; }
    };

    /**
     * Returns transact's result, which is false when the code is not handled.
     */
    private static boolean send(jj stub, int code, Consumer<Parcel> args, Parcel reply) throws RemoteException {
        Parcel data = Parcel.obtain();
        // The token goes first because stubs check the descriptor before reading any arguments.
        data.writeInterfaceToken(stub.getInterfaceDescriptor());
        args.accept(data);
        return stub.transact(code, data, reply, 0);
    }

    /**
     * readException throws if the stub wrote an exception. Otherwise it moves past the header, so
     * the caller can read the result next.
     */
    private static Parcel call(jj stub, int code, Consumer<Parcel> args) throws RemoteException {
        Parcel reply = Parcel.obtain();
        assertTrue(send(stub, code, args, reply));
        reply.readException();
        return reply;
    }

    @Test
    public void appOpenStubDispatchesEachTransaction() throws RemoteException {
        // Code 2 reaches a() and the reply carries result's binder.
        assertSame(result, call(appOpenAd, 2, p -> { }).readStrongBinder());
        // Code 3 is handled but adds no entry to calls.
        call(appOpenAd, 3, p -> p.writeStrongBinder(new Binder()));
        call(appOpenAd, 4, p -> {
            p.writeStrongBinder(ObjectWrapper.wrap("activity").asBinder());
            p.writeStrongBinder(new Binder());
        });
        // Code 5 reaches e(), whose null result comes back as a null binder.
        assertEquals(null, call(appOpenAd, 5, p -> { }).readStrongBinder());
        // The int 1 is read as true, which shows in the log as K4 true.
        call(appOpenAd, 6, p -> p.writeInt(1));
        call(appOpenAd, 7, p -> p.writeStrongBinder(null));
        // Code 8 is not handled, so transact returns false.
        assertFalse(send(appOpenAd, 8, p -> { }, Parcel.obtain()));
        assertEquals("[a, h4 activity rl, e, K4 true, l2 null]", calls.toString());
    }

    @Test
    public void instreamStubDispatchesEachTransaction() throws RemoteException {
        // Codes 3 to 7 reach c, i, h3, zze and d in turn, and code 2 is not handled.
        assertSame(result, call(instreamAd, 3, p -> { }).readStrongBinder());
        call(instreamAd, 4, p -> { });
        call(instreamAd, 5, p -> {
            p.writeStrongBinder(ObjectWrapper.wrap("view").asBinder());
            // Passing localCallback's own binder is what makes the h3 entry log true.
            p.writeStrongBinder(localCallback.asBinder());
        });
        call(instreamAd, 6, p -> p.writeStrongBinder(ObjectWrapper.wrap("other").asBinder()));
        call(instreamAd, 7, p -> { });
        assertFalse(send(instreamAd, 2, p -> { }, Parcel.obtain()));
        assertEquals("[c, i, h3 view true, zze other, d]", calls.toString());
    }

    @Test
    public void providersGiveWhatTheyAreBuiltFrom() {
        // c() is expected to return the string produced by the supplied lambda.
        assertEquals("ca-app-unit", new l11(new g11(), () -> (iz0) () -> "ca-app-unit").c());
        try {
            // A lambda producing null makes c() throw NullPointerException.
            new l11(new g11(), () -> (iz0) () -> null).c();
            fail("null provided");
        } catch (NullPointerException expected) {
        }

        Context context = RuntimeEnvironment.getApplication();
        en settings = new en();
        // Builds the client once with each value of the third pf0 argument.
        for (boolean clientJar : new boolean[] {true, false}) {
            tm client = (tm) new ll1(new dn0(context), new cs1("unit"), new on0(new pf0(7, 8, clientJar)),
                    () -> settings, () -> "token").c();
            assertSame(context, client.helper.context);
            assertSame(settings, client.request.settings);
            assertEquals("unit token", client.request.adUnitId + " " + client.request.token);
            wp config = client.request.configuration;
            // n and p come from the first two pf0 arguments, and o is expected to be 0 when the
            // flag is true and 2 when it is false.
            assertEquals("7 8 " + (clientJar ? 0 : 2), config.n + " " + config.p + " " + config.o);
        }
    }
}

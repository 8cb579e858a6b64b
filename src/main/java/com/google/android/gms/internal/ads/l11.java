/*
 * Supplies a string by reading the iz0 object held by provider b, taking its a() value and passing
 * it through z14.b before returning it.
 */
package com.google.android.gms.internal.ads;

public final class l11 implements r14 {
    private final g11 a;
    private final f24 b;

    public l11(g11 module, f24 provider) {
        this.a = module;
        this.b = provider;
    }

    @Override
    public final String c() {
        String result = ((iz0) this.b.c()).a();
        z14.b(result);
        return result;
    }
}

/*
 * Builds a tm client from five injected sources: a context, an ad unit string, a pf0
 * configuration, en settings and a token string. A wp request configuration is built from pf0
 * fields, then bundled with the other values into a kl1 that is handed to the client before it is
 * returned.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;

public final class ll1 implements r14 {
    private final f24 a;
    private final f24 b;
    private final f24 c;
    private final f24 d;
    private final f24 e;

    public ll1(f24 contextSource, f24 stringSource, f24 configSource, f24 settingsSource, f24 tokenSource) {
        this.a = contextSource;
        this.b = stringSource;
        this.c = configSource;
        this.d = settingsSource;
        this.e = tokenSource;
    }

    @Override
    public final Object c() {
        Context context = ((dn0) this.a).a();
        String adUnitId = ((cs1) this.b).c();
        pf0 config = ((on0) this.c).a();
        en settings = (en) this.d.c();
        String token = (String) this.e.c();
        tm client = new tm(new an(context));

        vp builder = wp.M();
        builder.n(config.f);
        builder.p(config.g);
        // Maps the boolean config.h to an int: true gives 0 and false gives 2.
        builder.o(true != config.h ? 2 : 0);
        
        wp requestConfiguration = (wp) builder.j();

        client.b(new kl1(settings, adUnitId, requestConfiguration, token));
        return client;
    }
}

package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

/**
 * Stand-in for Google Play services' API descriptor (used by signin.*; Play services cannot run
 * here), under the obfuscated names the code uses: a = Api, a_2 = client builder, d_2 = API
 * options, f_2 = client, g_2 = client key.
 */
public final class a<O extends a.d_2> {
    private final String name;
    private final a_2<?, O> clientBuilder;
    private final g_2<?> clientKey;

    public <C extends f_2> a(String name, a_2<C, O> clientBuilder, g_2<C> clientKey) {
        this.name = name;
        this.clientBuilder = clientBuilder;
        this.clientKey = clientKey;
    }

    public interface d_2 {
    }

    public interface f_2 {
    }

    public static final class g_2<C extends f_2> {
    }

    public abstract static class a_2<T extends f_2, O> {
        public abstract T a(Context context, Looper looper, com.google.android.gms.common.internal.e_2 clientSettings,
                            O options, com.google.android.gms.common.api.d_2.a callbacks,
                            com.google.android.gms.common.api.d_2.b_2 listener);
    }
}

package com.google.android.gms.signin.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.d_2;

/**
 * Stand-in for Google Play services' sign-in client (used by signin.*; a sign-in service that
 * cannot run here), under the obfuscated names the code uses: it is built and signs no one in.
 */
public class a implements com.google.android.gms.common.api.a.f_2 {
    /** Sign-in flags of the internal API: none. */
    public static final int I = 0;

    /**
     * Empty body: every argument is ignored, whereas the real client keeps them for connecting.
     */
    public a(Context context, Looper looper, boolean requiresSignIn, com.google.android.gms.common.internal.e_2 clientSettings,
             Bundle signInOptions, d_2.a callbacks, d_2.b_2 listener) {
    }

    /** The sign-in options taken from the client settings: none. */
    public static Bundle j0(com.google.android.gms.common.internal.e_2 clientSettings) {
        return new Bundle();
    }
}

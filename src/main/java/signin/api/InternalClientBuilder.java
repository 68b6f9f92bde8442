/*
 * Client builder registered for INTERNAL_SIGN_IN_API; its a method receives the options given with
 * that API and casts them to InternalApiOptions.
 */
package signin.api;

import android.content.Context;
import android.os.Looper;

final class InternalClientBuilder extends com.google.android.gms.common.api.a.a_2 {
    @Override
    public final com.google.android.gms.common.api.a.f_2 a(Context context, Looper looper, com.google.android.gms.common.internal.e_2 clientSettings, Object options, com.google.android.gms.common.api.d_2.a callbacks, com.google.android.gms.common.api.d_2.b_2 listener) {
        // Options of any other type fail here with ClassCastException.
        InternalApiOptions internalOptions = (InternalApiOptions) options;
        int signInFlags = com.google.android.gms.signin.internal.a.I;
        throw null;
    }
}

/*
 * Client builder for SIGN_IN_API. It casts the options to SignInOptions, then builds the client
 * from the context, looper, client settings, a value j0 derives from those settings, and the
 * connection callbacks.
 */
package signin.api;

import android.content.Context;
import android.os.Looper;

final class SignInClientBuilder extends com.google.android.gms.common.api.a.a_2 {
    @Override
    public final com.google.android.gms.common.api.a.f_2 a(Context context, Looper looper, com.google.android.gms.common.internal.e_2 clientSettings, Object options, com.google.android.gms.common.api.d_2.a callbacks, com.google.android.gms.common.api.d_2.b_2 listener) {
        SignInOptions signInOptions = (SignInOptions) options;

        return new com.google.android.gms.signin.internal.a(context, looper, true, clientSettings, com.google.android.gms.signin.internal.a.j0(clientSettings), callbacks, listener);
    }
}

/*
 * Static registry for two sign-in APIs, public and internal. Each API object is built from a name,
 * its own builder and its own client key. Both keys take the same client type parameter.
 */
package signin.api;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.a;

/**
 * Client keys, client builders, scopes and API objects of the sign-in API.
 */
public final class SignInApi {
    /**
     * A separate key instance is created for each API, so the two are registered under different
     * keys.
     */
    public static final a.g_2<com.google.android.gms.signin.internal.a> SIGN_IN_CLIENT_KEY = new a.g_2<>();
    public static final a.g_2<com.google.android.gms.signin.internal.a> INTERNAL_CLIENT_KEY = new a.g_2<>();

    static final a.a_2<com.google.android.gms.signin.internal.a, InternalApiOptions> INTERNAL_OPTIONS_BUILDER;
    public static final a.a_2<com.google.android.gms.signin.internal.a, SignInOptions> SIGN_IN_OPTIONS_BUILDER;

    public static final Scope PROFILE_SCOPE;
    public static final Scope EMAIL_SCOPE;
    public static final a<SignInOptions> SIGN_IN_API;
    public static final a<InternalApiOptions> INTERNAL_SIGN_IN_API;

    static {
        SIGN_IN_OPTIONS_BUILDER = new SignInClientBuilder();
        INTERNAL_OPTIONS_BUILDER = new InternalClientBuilder();
        PROFILE_SCOPE = new Scope("profile");
        EMAIL_SCOPE = new Scope("email");
        SIGN_IN_API = new a<>("SignIn.API", SIGN_IN_OPTIONS_BUILDER, SIGN_IN_CLIENT_KEY);
        INTERNAL_SIGN_IN_API = new a<>("SignIn.INTERNAL_API", INTERNAL_OPTIONS_BUILDER, INTERNAL_CLIENT_KEY);
    }
}

/*
 * Options type that SignInApi pairs with INTERNAL_SIGN_IN_API and that InternalClientBuilder
 * expects.
 */
package signin.api;

public final class InternalApiOptions implements com.google.android.gms.common.api.a.d_2 {
    @Override
    public final boolean equals(Object o) {
        throw null;
    }

    @Override
    public final int hashCode() {
        throw null;
    }
}

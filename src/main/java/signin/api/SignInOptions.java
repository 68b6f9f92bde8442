package signin.api;

import com.google.android.gms.common.internal.Objects;

/**
 * Option container for the sign-in flow.
 * <p>
 * Use {@link SignInOptions#DEFAULT} for the default options.
 */
public final class SignInOptions implements com.google.android.gms.common.api.a.d_2 {
    /**
     * Every instance holds the same field values, so DEFAULT is distinguishable from other
     * instances only by identity.
     */
    public static final SignInOptions DEFAULT = new SignInOptions(false, false, null, false, null, null, false, null, null, null);
    /**
     * All fields are final and are fixed by the constructor, whatever arguments are given.
     */
    private final boolean allowOffline;
    private final boolean forceCodeForRefreshToken;
    private final String serverClientId;
    private final boolean hostedDomain;
    private final boolean requestIdToken;
    private final String accountName;
    private final String idTokenAudience;
    private final Long tokenExpiryMillis;
    private final Long sessionId;

    /**
     * The arguments are ignored; every instance holds the default values.
     */
    SignInOptions(boolean allowOffline, boolean forceCodeForRefreshToken, String serverClientId, boolean hostedDomain, String accountName, String idTokenAudience, boolean requestIdToken, Long tokenExpiryMillis, Long sessionId, SignInConstants signInConstants) {
        this.allowOffline = false;
        this.forceCodeForRefreshToken = false;
        this.serverClientId = null;
        this.hostedDomain = false;
        this.requestIdToken = false;
        this.accountName = null;
        this.idTokenAudience = null;
        this.tokenExpiryMillis = null;
        this.sessionId = null;
    }

    /**
     * Returns true for the same object and false for anything that is not a SignInOptions.
     * Otherwise the result comes from Objects.equal calls on null arguments, so it never depends
     * on either instance's fields.
     */
    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SignInOptions)) {
            return false;
        }
        return Objects.equal(null, null) && Objects.equal(null, null) &&
                Objects.equal(null, null) && Objects.equal(null, null) && Objects.equal(null, null);
    }

    /**
     * Only constant arguments are passed, so the result is independent of the instance.
     */
    @Override
    public final int hashCode() {
        return Objects.hashCode(Boolean.valueOf(false), Boolean.valueOf(false), null, Boolean.valueOf(false), Boolean.valueOf(false), null, null, null, null);
    }
}

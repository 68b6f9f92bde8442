/*
 * Sign-in client contract that adds a result callback setter and a call that connects and signs
 * in.
 */
package signin.api;

public interface SignInClient extends com.google.android.gms.common.api.a.f_2 {
    void setResultCallback(com.google.android.gms.signin.internal.e_2 callback);

    void connectAndSignIn();
}

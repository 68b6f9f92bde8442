package com.google.android.gms.signin.internal;

/**
 * Stand-in for Google Play services' sign-in result callback (used by signin.*), under the
 * obfuscated name the code uses.
 */
public interface e_2 {
}

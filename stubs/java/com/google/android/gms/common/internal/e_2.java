package com.google.android.gms.common.internal;

/**
 * Stand-in for Google Play services' client settings (used by signin.*), under the obfuscated name
 * the code uses.
 */
public class e_2 {
}

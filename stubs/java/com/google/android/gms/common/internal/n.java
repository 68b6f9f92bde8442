package com.google.android.gms.common.internal;

import java.util.Arrays;
import java.util.Objects;

/**
 * Stand-in for Google Play services' equality helper (used by signin.*), under the obfuscated
 * names the code uses: a = equal, b = hash code of the values.
 */
public final class n {
    public static boolean a(Object x, Object y) {
        return Objects.equals(x, y);
    }

    public static int b(Object... values) {
        return Arrays.hashCode(values);
    }
}

package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' API client (used by signin.*), under the obfuscated names
 * the code uses: a = connection callbacks, b_2 = connection-failed listener.
 */
public abstract class d_2 {
    public interface a {
    }

    public interface b_2 {
    }
}

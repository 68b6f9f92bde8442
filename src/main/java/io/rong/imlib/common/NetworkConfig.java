/*
 * One process-wide flag, volatile so any thread reads the latest value; it defaults to true.
 */
package io.rong.imlib.common;

/**
 * Whether the library talks to its servers over https.
 */
public class NetworkConfig {
    private static volatile boolean httpsEnabled = true;

    public static boolean isHttpsEnabled() {
        return httpsEnabled;
    }
}

/*
 * Holds navigation results in static volatile fields, so any thread reads the latest value without
 * a lock. reset clears the private-cloud flag and the clock offset but leaves the push switch as
 * it was.
 */
package io.rong.imlib.navigation;

import android.content.Context;

/**
 * Settings that navigation gives: private cloud or not, push switch, server clock offset.
 */
public class NavigationHelper {
    private static volatile boolean privateCloud;
    private static volatile boolean pushEnabled = true;
    private static volatile long serverTimeOffset;

    public static boolean isPrivateCloud(Context context) {
        return privateCloud;
    }

    public static void setPushEnabled(boolean enabled) {
        pushEnabled = enabled;
    }

    /** The server's clock: this device's clock corrected by the offset navigation gave. */
    public static long getServerTime(Context context) {
        // Example: with an offset of 1500 ms and a device clock of 1000000, the method returns
        // 1001500. After reset the offset is 0 and the plain device time comes back.
        return System.currentTimeMillis() + serverTimeOffset;
    }

    /** Forgets what navigation gave, so the next connect asks again. */
    public static void reset(Context context) {
        privateCloud = false;
        serverTimeOffset = 0;
    }
}

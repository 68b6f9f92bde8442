/*
 * Aggregates call outcomes per string key in one shared instance. getMethodKey builds a key,
 * record bumps the counters under it, and recordUpload reuses record under an "upload." prefixed
 * key.
 */
package io.rong.imlib.stats;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Counts the outcome and time of the library's calls and uploads, per key.
 */
public class StatsRecorder {
    private static final StatsRecorder INSTANCE = new StatsRecorder();
    private final Map<String, long[]> stats = new HashMap<>();
    private boolean foreground = true;
    private int connectionStatus;

    public static StatsRecorder getInstance() {
        return INSTANCE;
    }

    /** The key of a method: its class's simple name and its name. */
    public String getMethodKey(Class<?> type, Method method) {
        // A null method gives a key ending in ".?", so every such call on a class shares one
        // counter.
        return type.getSimpleName() + "." + (method == null ? "?" : method.getName());
    }

    /** Adds one call: success or failure, and its duration in ms. */
    public synchronized void record(boolean success, String key, int durationMs) {
        // Each key maps to three longs: index 0 counts successes, 1 counts failures and 2 holds
        // total milliseconds. The array is created on first use. Example: record(true,"A.b",30)
        // followed by record(false,"A.b",-5) leaves {1,1,30}, because the negative duration is
        // clamped to 0.
        long[] s = stats.get(key);
        if (s == null) {
            s = new long[3];
            stats.put(key, s);
        }
        s[success ? 0 : 1]++;
        s[2] += Math.max(durationMs, 0);
    }

    /** Adds one upload of the given storage type: its outcome, size and duration. */
    public void recordUpload(boolean success, String type, String url, int size, int durationMs) {
        // The counter key is "upload." plus the storage type, so type "image" is counted under
        // "upload.image".
        record(success, "upload." + type, durationMs);
    }

    public void onConnectionStatusChanged(int status) {
        connectionStatus = status;
    }

    public void onAppStateChanged(boolean isForeground) {
        foreground = isForeground;
    }
}

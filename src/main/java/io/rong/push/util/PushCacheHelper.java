/*
 * One shared, thread-safe map from push type name to the last token. getCachedTokens returns the
 * live map itself, so writes through it, as PushCenter makes, change the cache directly.
 */
package io.rong.push.util;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The last push token of each push type.
 */
public class PushCacheHelper {
    private static final PushCacheHelper INSTANCE = new PushCacheHelper();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    public static PushCacheHelper getInstance() {
        return INSTANCE;
    }

    public Map<String, String> getCachedTokens(Context context) {
        return tokens;
    }
}

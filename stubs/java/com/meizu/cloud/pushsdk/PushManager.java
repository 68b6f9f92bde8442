package com.meizu.cloud.pushsdk;

import android.content.Context;

/**
 * Stand-in for the Meizu push SDK (a vendor service that cannot be reached here): no push id is
 * known, and registration gives none.
 */
public class PushManager {
    public static String getPushId(Context context) {
        return null;
    }

    public static void register(Context context, String appId, String appKey) {
    }
}

package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for the Xiaomi push SDK (a vendor service that cannot be reached here): registration
 * is accepted and no token ever arrives.
 */
public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }
}

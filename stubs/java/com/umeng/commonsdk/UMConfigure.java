package com.umeng.commonsdk;

import android.content.Context;

import com.umeng.socialize.utils.DeviceConfigInternal;

/**
 * Stand-in for Umeng's common SDK set-up (a vendor analytics service that cannot be reached here):
 * it keeps the application context for the share stand-ins and registers nothing.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    /**
     * Ignored here; Umeng's SDK turns its own logging on or off.
     */
    public static void setLogEnabled(boolean enabled) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        DeviceConfigInternal.context = context.getApplicationContext();
    }
}

package com.tencent.bugly.crashreport;

import android.content.Context;

/**
 * Stand-in for Tencent Bugly's crash reporter (a vendor reporting service that cannot be reached
 * here): starting it does nothing, and no report is sent.
 */
public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}

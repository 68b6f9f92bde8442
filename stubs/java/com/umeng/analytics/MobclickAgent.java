package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng analytics (a vendor analytics service that cannot be reached here): page
 * resumes and pauses are not reported anywhere.
 */
public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}

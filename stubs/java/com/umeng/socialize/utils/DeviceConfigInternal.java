package com.umeng.socialize.utils;

import android.content.Context;

/**
 * Stand-in for Umeng share's holder of the application context, set when Umeng is started.
 */
public class DeviceConfigInternal {
    public static Context context;
}

package com.yuyh.library.imgsel.utils;

import android.util.Log;

/**
 * Stand-in for the image selector's log helper, under the name the app uses.
 */
public class d_2 {
    public static void b(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String msg) {
        Log.d("ImageSelector", msg);
    }
}

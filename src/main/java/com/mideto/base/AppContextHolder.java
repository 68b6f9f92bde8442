/*
 * Holds one process-wide Context in a static field, set by BaseContentProvider and read by the
 * logging code.
 */
package com.mideto.base;

import android.content.Context;

public class AppContextHolder {

    private static Context context;
    public static Context getContext() {
        return context;
    }
    public static void setContext(Context context) {
        AppContextHolder.context = context;
    }

}

/*
 * A single shared instance whose init only checks the context: a null context logs an Android
 * error under the tag LOG, and otherwise nothing happens.
 */
package com.mideto.base.log;

import android.content.Context;
import android.util.Log;

/**
 * Start-up of the app log; AppLogger calls it before it opens its file.
 */
public class LogConfig {
    private static final LogConfig instance = new LogConfig();

    public static LogConfig getInstance() {
        return instance;
    }

    /** The log directory comes from this context (AppContextHolder), which must be set by now. */
    public void init(Context context) {
        if (context == null) Log.e("LOG", "AppContextHolder has no context: the log cannot open its file");
    }
}

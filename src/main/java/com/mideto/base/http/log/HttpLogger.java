/*
 * Each level passes its tag and message unchanged to the AppLogger method of the same level, so
 * where and whether lines appear is up to AppLogger.
 */
package com.mideto.base.http.log;

import com.mideto.base.log.AppLogger;

/**
 * The HTTP layer's log, written to the app log.
 */
public class HttpLogger {
    public static void debug(String tag, String msg) {
        AppLogger.debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        AppLogger.info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        AppLogger.warn(tag, msg);
    }

    public static void error(String tag, String msg) {
        AppLogger.error(tag, msg);
    }
}

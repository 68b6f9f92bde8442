/*
 * Static logger shared by the library. Every level method funnels into write, which drops lines
 * below the configured threshold, forwards kept lines to the progress listener, then prints them
 * to the Android log.
 */
package io.rong.common.rlog;

import android.util.Log;

/**
 * The library's log: writes to the Android log at or above the level set, and tells the progress
 * listener of each line it writes.
 */
public class RemoteLog {
    /**
     * Threshold as an android.util.Log priority; the default VERBOSE keeps every line.
     */
    private static int level = Log.VERBOSE;
    private static ProgressListener progressListener;

    public interface ProgressListener {
        void onProgress(int progress);

        void onComplete();

        void onLogLine(String line, int level);
    }

    public static void setLevel(int logLevel, boolean upload) {
        level = logLevel;
    }

    public static void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    private static int write(int priority, String tag, String msg, Throwable e) {
        // Priorities rise from VERBOSE 2 to ERROR 6: with level set to WARN, debug returns 0 and
        // writes nothing, while error is printed.
        if (priority < level) {
            return 0;
        }
        // A throwable's stack trace is appended on a new line after the message.
        String line = e == null ? msg : msg + '\n' + Log.getStackTraceString(e);
        // Read once into a local, so a concurrent setProgressListener(null) cannot clear it
        // between the check and the call.
        ProgressListener listener = progressListener;
        if (listener != null) {
            listener.onLogLine(tag + ": " + line, priority);
        }
        // Returns Log.println's count of bytes written, or 0 above when filtered.
        return Log.println(priority, tag, line);
    }

    public static int verbose(String tag, String msg) {
        return write(Log.VERBOSE, tag, msg, null);
    }

    public static int debug(String tag, String msg) {
        return write(Log.DEBUG, tag, msg, null);
    }

    public static int debug(String tag, String msg, Throwable e) {
        return write(Log.DEBUG, tag, msg, e);
    }

    public static int info(String tag, String msg) {
        return write(Log.INFO, tag, msg, null);
    }

    public static int warning(String tag, String msg) {
        return write(Log.WARN, tag, msg, null);
    }

    public static int error(String tag, String msg) {
        return write(Log.ERROR, tag, msg, null);
    }

    public static int error(String tag, String msg, Throwable e) {
        return write(Log.ERROR, tag, msg, e);
    }
}

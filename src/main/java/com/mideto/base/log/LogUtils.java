/*
 * Formats log lines and picks a writable directory for log files. getCacheDirectory tries external
 * storage first and falls back to internal storage, creating the directory if needed. formatLine
 * prefixes each message with time, level letter, pid|tid, the first caller outside the logging
 * classes and the tag.
 */
package com.mideto.base.log;

import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtils {
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    public static String formatLine(int level, String tag, String msg) {
        String levelStr = "V";
        // Levels 2 to 6 map to D, I, W, E, A; any other value, including 1, keeps V.
        switch (level)
        {
            case 2:
                levelStr = "D";
                break;
            case 3:
                levelStr = "I";
                break;
            case 4:
                levelStr = "W";
                break;
            case 5:
                levelStr = "E";
                break;
            case 6:
                levelStr = "A";
                break;
        }
        // E.g. level 4, tag "net", msg "ok" gives "<time> W
        // <pid>|<tid>[File.java->method][net]ok"; no space separates the tag from the message.
        return dateFormat.format(new Date())
                + " " + levelStr
                + " " + Process.myPid()
                + "|" + Process.myTid()
                + "[" + getCallerLocation() + "]"
                + "[" + tag + "]" + msg;
    }

    public static File getCacheDirectory(Context context, String dirName) {
        File dir = getExternalDirectory(context, dirName);
        // External lookup returns null only when storage is not mounted, which selects the
        // internal path.
        if (dir == null) {
            dir = getInternalDirectory(context, dirName);
        }
        // A failed mkdirs is only logged; the directory is returned anyway.
        if ((!dir.exists()) && (!dir.mkdirs())) {
            Log.e("getCacheDirectory", "getCacheDirectory fail ,the reason is make directory fail !");
        }
        return dir;
    }

    public static File getExternalDirectory(Context context, String dirName) {
        File dir;
        // Any other state returns null so the caller can fall back.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (TextUtils.isEmpty(dirName)) {
                dir = context.getExternalCacheDir();
            } else {
                // A named directory lives under the app's external files area; with no name the
                // external cache directory is used.
                dir = context.getExternalFilesDir(dirName);
            }
            if (dir == null) {
                // If the platform returns null, the path is built by hand under the external
                // storage root, e.g. Android/data/<package>/cache/log for "log".
                dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/cache/" + dirName);
            }
            if ((!dir.exists()) && (!dir.mkdirs())) {
                Log.e("getExternalDirectory", "getExternalDirectory fail ,the reason is make directory fail !");
            }
        } else {
            Log.e("getExternalDirectory", "getExternalDirectory fail ,the reason is sdCard nonexistence or sdCard mount fail !");
            return null;
        }

        return dir;
    }

    public static File getInternalDirectory(Context context, String dirName) {
        File dir;
        // With "log", as AppLogger passes, this yields a log folder inside the app's internal
        // files directory.
        if (TextUtils.isEmpty(dirName)) {
            dir = context.getCacheDir();
        } else {
            dir = new File(context.getFilesDir(), dirName);
        }
        if ((!dir.exists()) && (!dir.mkdirs())) {
            Log.e("getInternalDirectory", "getInternalDirectory fail ,the reason is make directory fail !");
        }
        return dir;
    }

    private static String getCallerLocation() {
        // The first frame outside the logging classes (this package and the app's LogUtils) is the
        // code that logged the line.
        for (StackTraceElement trace : new Throwable().getStackTrace()) {
            String className = trace.getClassName();
            if (!className.startsWith("com.mideto.base.log.") && !className.equals("com.alvoria.phone.utils.LogUtils")) {
                return trace.getFileName() + "->" + trace.getMethodName();
            }
        }
        // Returned when every frame belongs to a logging class.
        return "";
    }
}

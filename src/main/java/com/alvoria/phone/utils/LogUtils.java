/*
 * Sends each log message to two sinks, BuglyLog and AppLogger, at the same level, so one call
 * feeds both. It also builds the path for a log zip archive inside AppLogger's log directory. The
 * archive is named from two values held in MmkvStore and the current time.
 */
package com.alvoria.phone.utils;

import android.text.TextUtils;

import com.mideto.base.log.AppLogger;
import com.tencent.bugly.crashreport.BuglyLog;

import java.io.File;

public class LogUtils {

    public static void logDebug(String tag, String log) {
        BuglyLog.d(tag, log);
        AppLogger.debug(tag, log);
    }

    public static void logError(String tag, String log) {
        BuglyLog.e(tag, log);
        AppLogger.error(tag, log);
    }

    /**
     * Builds "<logDir>/<terminal>-<ulink>-<timestamp>.zip". For example, terminal "T1" and ulink
     * "U2" give "<logDir>/T1-U2-<timestamp>.zip". If both are empty, the result is
     * "<logDir>/tmp-ANDROID-<timestamp>.zip".
     */
    public static String buildLogZipPath() {

        String terminalName = MmkvStore.getString("sp_ecm_terminal_name", "");
        String ulinkName = MmkvStore.getString("ulink_name", "");
        String ymdhms = DateUtils.format("yyyyMMddHHmmss");

        StringBuilder sb = new StringBuilder();
        sb.append(AppLogger.getLogDirectory().getAbsolutePath());
        sb.append(File.separator);
        //zip包名称格式:终端名称-ulink名称-年月日时分秒.zip
        if (!TextUtils.isEmpty(terminalName)) {
            sb.append(terminalName).append("-");
        } else {
            // An empty terminal name falls back to this fixed prefix, so the file name never
            // begins with the ulink part or the bare timestamp.
            sb.append("tmp-ANDROID-");
        }

        // A missing ulink name is dropped completely, with no placeholder and no extra dash.
        if (!TextUtils.isEmpty(ulinkName)) {
            sb.append(ulinkName).append("-");
        }
        sb.append(ymdhms).append(".zip");
        return sb.toString();

    }

    public static void logInfo(String tag, String log) {
        BuglyLog.i(tag, log);
        AppLogger.info(tag, log);
    }

    public static void logWarn(String tag, String log) {
        BuglyLog.w(tag, log);
        AppLogger.warn(tag, log);
    }
}

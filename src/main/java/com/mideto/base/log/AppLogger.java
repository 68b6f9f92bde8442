/*
 * Central logging entry point that routes leveled messages to a single file-backed sink stored
 * under the key "log". The static initializer runs LogConfig setup, opens the sink for today's
 * file and prunes old .log files, so AppContextHolder must hold a Context before the class is
 * first touched. Every level method goes through write, which rebuilds the sink and prunes again
 * whenever the day of month changes. The first sink starts with file and logcat output off until
 * setFileEnabled or setLogcatEnabled is called; later sinks copy these switches.
 */
package com.mideto.base.log;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.mideto.base.AppContextHolder;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppLogger {
    /**
     * Keyed by name; initSinks only ever uses "log", so the map holds at most one sink.
     */
    private static final Map<String, LogSink> sinks = new HashMap();

    static {
        LogConfig.getInstance().init(AppContextHolder.getContext());
        initSinks();
        rotateOldLogs();
    }

    private static void rotateOldLogs() {
        File fileDir = getLogDirectory();
        if (fileDir.exists()) {
            File[] logFiles = fileDir.listFiles(new ExtensionFilter(".log"));
            if (logFiles != null) {
                List<File> files = Arrays.asList(logFiles);
                // Newest first by modification time, so the first five entries are the ones kept.
                Collections.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        return Long.compare(o2.lastModified(), o1.lastModified());
                    }
                });

                for (File f : files) {
                    Log.d("LOG", "已有日志文件：" + f.getPath());
                }

                // keep only the five most recent log files
                for (int i = 5; i < files.size(); ++i) {
                    // With eight files, indexes 5 to 7, the three oldest, are deleted.
                    File f = files.get(i);
                    if (f.delete()) {
                        Log.d("LOG", "删除日志文件成功：" + f.getPath());
                    } else {
                        Log.e("LOG", "删除日志文件失败：" + f.getPath());
                    }
                }
            }
        }
    }

    public static int debug(String tag, String msg) {
        return write(2, tag, msg);
    }

    public static int error(String tag, String msg) {
        return write(5, tag, msg);
    }


    public static String stackTraceToString(Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);

        // Each throwable in the cause chain is printed in turn, starting with e; a null e throws
        // NullPointerException.
        do {
            e.printStackTrace(pw);
            e = e.getCause();
        } while (e != null);


        pw.close();
        return sw.toString();
    }

    public static File getLogDirectory() {
        return LogUtils.getCacheDirectory(AppContextHolder.getContext(), "log");
    }

    public static List<File> listLogFiles() {
        File fileDir = getLogDirectory();
        if (fileDir.exists()) {
            File[] logFiles = fileDir.listFiles(new ExtensionFilter(".log"));
            if (logFiles != null) {
                List<File> files = Arrays.asList(logFiles);
                Collections.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        return Long.compare(o2.lastModified(), o1.lastModified());
                    }
                });
                return files;
            }
        }

        return new ArrayList();
    }

    /**
     * The file name is the process name plus _yyyy-MM-dd plus .log, so each process writes one
     * file per day; a null process name is appended as the text "null".
     */
    private static String buildLogFilePath() {
        File fileDir = getLogDirectory();
        StringBuilder sb = new StringBuilder();
        sb.append(fileDir.getPath());
        sb.append(File.separator);
        sb.append(getProcessName(AppContextHolder.getContext()));
        sb.append(new SimpleDateFormat("_yyyy-MM-dd").format(new Date()));
        sb.append(".log");
        return sb.toString();
    }

    private static String getCallerLocation() {
        // traces[0] is this method, so traces[1] is the method that called it.
        StackTraceElement[] traces = new Throwable().getStackTrace();
        return traces[1].getFileName() + "->" + traces[1].getMethodName();
    }

    /**
     * Finds this process by matching its pid in the running-process list; returns null when the
     * service or list is unavailable or no entry matches.
     */
    public static String getProcessName(Context cxt) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager)cxt.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
            if (runningApps == null) {
                return null;
            } else {
                Iterator iterator = runningApps.iterator();

                while(iterator.hasNext()) {
                    ActivityManager.RunningAppProcessInfo procInfo = (ActivityManager.RunningAppProcessInfo)iterator.next();
                    if (procInfo.pid == pid) {
                        return procInfo.processName;
                    }
                }

                return null;
            }
        } else {
            return null;
        }
    }

    public static int info(String tag, String msg) {
        return write(3, tag, msg);
    }

    /**
     * Day of month recorded when the sink was last built, compared by isNewDay.
     */
    private static int dayOfMonth;

    private static void initSinks() {
        // The old sink is closed first so its file is flushed before the new one opens.
        LogSink oldSink = sinks.get("log");
        if (oldSink != null) {
            oldSink.close();
        }

        Calendar cal = Calendar.getInstance();
        dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        // 初始化sink
        String logFileName = buildLogFilePath();
        FileLogSink sink = new FileLogSink(logFileName);
        // Copies the switches so toggles made at runtime survive the daily rollover; on the first
        // call there is no old sink and the FileLogSink defaults apply.
        if (oldSink != null){
            sink.setFileEnabled(oldSink.isFileEnabled());
            sink.setLogcatEnabled(oldSink.isLogcatEnabled());
        }
        sinks.put("log", sink);
    }

    private static boolean isNewDay() {
        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Only the day-of-month number is compared; any different value counts as a new day.
        return dayOfMonth != day;
    }

    public static void setLogcatEnabled(boolean enabled) {
        // Affects only the current sinks; initSinks carries the value over to later ones.
        for (Map.Entry<String, LogSink> entry : sinks.entrySet()) {
            entry.getValue().setLogcatEnabled(enabled);
        }
    }

    private static int write(int level, String tag, String msg) {
        // A null message is dropped without checking the date; the return value is always 0.
        if (msg != null) {
            if (isNewDay()) {
                Log.d("LOG", "跨天，重新初始化log实例");
                initSinks();
                rotateOldLogs();
            }

            for (Map.Entry<String, LogSink> entry : sinks.entrySet()) {
                entry.getValue().log(level, tag, msg);
            }
        }
        return 0;
    }

    public static int warn(String tag, String msg) {
        return write(4, tag, msg);
    }

    /**
     * Builds one block with a start banner, timestamp, pid|tid, caller location, full stack text
     * and an end banner, echoes it to logcat with Log.d regardless of sink switches, then writes
     * it at level 5 with tag "crash"; always returns true.
     */
    public static boolean writeCrash(Throwable ex) {
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        sb.append("=================================CRASH START==================================");
        sb.append("\n");
        sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
        sb.append(" "
                + android.os.Process.myPid()
                + "|" + android.os.Process.myTid()
                + "[" + getCallerLocation() + "] ");
        sb.append(AppLogger.stackTraceToString(ex));
        sb.append("===================================CRASH END==================================");

        Log.d("LOG", "writeExceptionToFile --> " + sb);
        AppLogger.write(5, "crash", sb.toString());
        return true;
    }

    public static void setFileEnabled(boolean enabled) {
        for (Map.Entry<String, LogSink> entry : sinks.entrySet()) {
            entry.getValue().setFileEnabled(enabled);
        }
    }

}

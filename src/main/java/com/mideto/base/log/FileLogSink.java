/*
 * Log sink that appends formatted lines to one file and can mirror messages to logcat; each output
 * has its own switch, and both start off. log filters by level, then formats through LogUtils and
 * writes under a lock.
 */
package com.mideto.base.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class FileLogSink implements LogSink {
    private PrintWriter writer;
    private int minLevel;
    private boolean enabled;

    public FileLogSink(String logFile) {
        minLevel = Log.VERBOSE;
        enabled = true;
        try {
            File file = new File(logFile);
            // Append mode keeps earlier lines when the same day's file is reopened; the true flag
            // auto-flushes on every println. If opening fails, writer stays null and file output
            // is skipped.
            writer = new PrintWriter(new FileWriter(file, true), true);
        } catch (IOException ex) {
            Log.e("LOG", "PrintWriter IOException ");
            ex.printStackTrace();
        }
    }

    private void writeLine(String text) {
        // The lock is the PrintWriter class object, shared by every instance, so writes and close
        // from all sinks are serialized.
        synchronized (PrintWriter.class){
            if(writer != null){
                writer.println(text);
            }
        }
    }

    // levels: 1 verbose, 2 debug, 3 info, 4 warn, 5 error
    private int logToLogcat(int level, String tag, String msg) {
        switch (level) {
            case 2:
                Log.d(tag, msg);
                break;
            case 3:
                Log.i(tag, msg);
                break;
            case 4:
                Log.w(tag, msg);
                break;
            case 5:
                Log.e(tag, msg);
                break;
            case 1:
                Log.v(tag, msg);
                break;
        }
        // Levels outside 1 to 5 print nothing; the result is always 0.
        return 0;
    }

    private void writeFormatted(int level, String tag, String msg) {
        String content = LogUtils.formatLine(level, tag, msg);
        writeLine(content);
    }

    private boolean fileEnabled;
    @Override
    public void setFileEnabled(boolean enabled){
        this.fileEnabled = enabled;
    }

    private boolean logcatEnabled;

    @Override
    public boolean isLogcatEnabled() {
        return logcatEnabled;
    }

    @Override
    public void setLogcatEnabled(boolean enabled){
        this.logcatEnabled = enabled;
    }

    @Override
    public void close() {
        synchronized (PrintWriter.class){
            if (writer != null) {
                writer.flush();
                writer.close();
            }
        }
    }

    @Override
    public void log(int level, String tag, String msg) {
        // minLevel is Log.VERBOSE, which is 2, so level 1 on this scale is dropped while 2 to 5
        // pass.
        if (level < this.minLevel) {
            return;
        }

        if(this.fileEnabled){
            writeFormatted(level, tag, msg);
        }

        if(this.logcatEnabled){
            logToLogcat(level, tag, msg);
        }
    }

    @Override
    public boolean isFileEnabled(){
        return fileEnabled;
    }
}

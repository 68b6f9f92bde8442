/*
 * Contract for each AppLogger output: two on/off switches, a leveled log call, and close before
 * replacement.
 */
package com.mideto.base.log;

public interface LogSink {


    void setFileEnabled(boolean enabled);
    boolean isFileEnabled();


    void setLogcatEnabled(boolean enabled);
    boolean isLogcatEnabled();




    void close();
    void log(int level, String tag, String msg);
}

/*
 * Sends each finished FwLog line to the Android log at info level under tag FwLog.
 */
package io.rong.common.fwlog;

import android.util.Log;

/**
 * Writes one FwLog line.
 */
public class FwLogWriter {
    public static void write(String line) {
        Log.i("FwLog", line);
    }
}

/*
 * One shared instance keeps the app's foreground flag. It is volatile so a change is seen across
 * threads, and it starts as foreground.
 */
package io.rong.rtlog.upload;

/**
 * Uploads the real-time log while the app is in the foreground.
 */
public class RtLogUploadManager {
    private static final RtLogUploadManager INSTANCE = new RtLogUploadManager();
    private volatile boolean foreground = true;

    public static RtLogUploadManager getInstance() {
        return INSTANCE;
    }

    public void onAppStateChanged(boolean isForeground) {
        foreground = isForeground;
    }
}

/*
 * Records the time of each check and writes it to the debug remote log. synchronized serializes
 * calls from several threads, so lastCheck holds the latest one.
 */
package io.rong.rtlog.upload;

import io.rong.common.rlog.RemoteLog;

/**
 * Checks whether a real-time log upload is due.
 */
public class RtLogUploadChecker {
    private static final RtLogUploadChecker INSTANCE = new RtLogUploadChecker();
    private long lastCheck;

    public static RtLogUploadChecker getInstance() {
        return INSTANCE;
    }

    public synchronized void check() {
        lastCheck = System.currentTimeMillis();
        RemoteLog.debug("RtLogUploadChecker", "check at " + lastCheck);
    }
}

/*
 * Static logging facade: each level's method passes the tag and text unchanged to the matching
 * RemoteLog method and returns its int result.
 */
package io.rong.common;

import io.rong.common.rlog.RemoteLog;

public class RongLog {

    public static int logVerbose(String tag, String content) {
        return RemoteLog.verbose(tag, content);
    }

    public static int logDebug(String tag, String content) {
        return RemoteLog.debug(tag, content);
    }

    /**
     * The throwable is passed through with the message.
     */
    public static int logError(String tag, String content, Throwable e) {
        return RemoteLog.error(tag, content, e);
    }

    public static int logInfo(String tag, String content) {
        return RemoteLog.info(tag, content);
    }

    public static int logWarning(String tag, String content) {
        return RemoteLog.warning(tag, content);
    }

}

/*
 * Turns structured entries into one text line each and hands them to FwLogWriter. An entry is a
 * tag plus an ordered key/value map, built either from a LogTag and a Param chained with add, or
 * from level, type and tag with a "|"-joined key list matched to values by position.
 */
package io.rong.common.fwlog;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Structured log: each entry is a tag with key/value pairs ("k1|k2" keys with their values in order).
 */
public class FwLog {
    private static final String TAG = "FwLog";
    private static String remoteInfo;

    public enum LogTag {
        L_INTERCEPT_MSG_S, L_MEDIA_URL_T, L_MEDIA_URL_R, L_MEDIA_S, L_MEDIA_AUTH_T, L_DNS_PARSE_F, L_REGTYPE_E,
        L_PUSH_CONFIG_REGISTER_T, L_PUSH_CONFIG_REGISTER_R, L_PUSH_CONFIG_S, BIND_SERVICE_S;

        public String getTag() {
            return name();
        }
    }

    public static class Param {
        /**
         * LinkedHashMap keeps keys in the order added, so the logged {k=v, ...} follows the calls;
         * adding a key again replaces its value but keeps its first place.
         */
        final Map<String, Object> values = new LinkedHashMap<>();

        public Param add(String key, Object value) {
            values.put(key, value);
            return this;
        }
    }

    public static Param param(String key, Object value) {
        return new Param().add(key, value);
    }

    public static void write(LogTag tag, Param param) {
        FwLogWriter.write(tag.getTag() + " " + param.values);
    }

    /** level and type are kept for the uploader's format; keys is "k1|k2|..." matching values. */
    public static void write(int level, int type, String tag, String keys, Object... values) {
        // The bar is escaped because split takes a regex, where a bare | would split between every
        // character.
        String[] names = keys.split("\\|");
        Param p = new Param();
        for (int i = 0; i < names.length; i++) {
            // Short value lists are padded with null and extra values dropped: keys "code|msg"
            // with values (5) log {code=5, msg=null}.
            p.add(names[i], values != null && i < values.length ? values[i] : null);
        }
        FwLogWriter.write(level + "|" + type + "|" + tag + " " + p.values);
    }

    public static String getStackTraceString(Throwable e) {
        return Log.getStackTraceString(e);
    }

    public static void updateRemoteInfo(int infoType, String tag, String pingUrl, String remoteUrl, long timestamp) {
        // Each call overwrites the previous remote info.
        remoteInfo = infoType + "|" + tag + "|" + pingUrl + "|" + remoteUrl + "|" + timestamp;
        Log.i(TAG, "remote info " + remoteInfo);
    }
}

/*
 * Converts message-expansion maps to and from JSON text in which each key maps to an object
 * holding the value under "v" and, optionally, a timestamp under "ts". The two encoders build that
 * text from plain string maps. jsonToExpansionMap parses it back into MessageExpansion objects,
 * and convertExpansionToMap drops the timestamps to give plain strings again. Null or empty input
 * yields "" from the encoders, an empty map from the parser, and null from convertExpansionToMap.
 */
package io.rong.common;

import android.text.TextUtils;

import io.rong.imlib.model.MessageExpansion;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpansionJsonUtils {
    /**
     * Wraps each value in its own object, so {"color":"red"} becomes {"color":{"v":"red"}}. If an
     * entry fails to write, its stack trace is printed and that entry is left out, while the rest
     * are still encoded.
     */
    public static String mapToJson(Map<String, String> map) {
        JSONObject jsonObject = new JSONObject();
        if (map != null && map.size() != 0) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                try {
                    JSONObject tjo = new JSONObject();

                    tjo.put("v", entry.getValue());
                    jsonObject.put(entry.getKey(), tjo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return jsonObject.toString();
        }
        // A null or empty map gives "" rather than "{}".
        return "";
    }

    /**
     * Every entry gets the same timestamp, so {"k":"a"} with 1000 becomes
     * {"k":{"v":"a","ts":1000}}. Entries that fail to write are logged at debug level and skipped.
     */
    public static String mapWithTimestampToJson(Map<String, String> map, long timestamp) {
        JSONObject jsonObject = new JSONObject();

        if (map != null && map.size() != 0) {
            Iterator iterator = map.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                JSONObject tjo = new JSONObject();
                try {
                    tjo.put("v", entry.getValue());
                    tjo.put("ts", timestamp);
                    jsonObject.put(entry.getKey().toString(), tjo);
                } catch (JSONException e) {
                    RongLog.logDebug("JSONUtils", "mapTsCombineJson " + entry.toString());
                }
            }
            return jsonObject.toString();
        }
        return "";
    }




    /**
     * Each top-level value is parsed again from its toString text, so it must itself be a JSON
     * object. Because the catch sits outside the loop, a bad entry stops parsing, and the entries
     * read before it are still returned.
     */
    public static HashMap<String, MessageExpansion> jsonToExpansionMap(String expansionStr) {
        HashMap<String, MessageExpansion> ret = new HashMap();
        if (TextUtils.isEmpty(expansionStr)) {
            return ret;
        }

        try {
            JSONObject jo = new JSONObject(expansionStr);
            Iterator<String> iterator = jo.keys();

            while (iterator.hasNext()) {
                String key = iterator.next();
                Object subJsonObject = jo.get(key);
                //获取消息拓展内容
                JSONObject tjo = new JSONObject(subJsonObject.toString());
                // Absent fields do not fail: a missing "v" gives "" and a missing "ts" gives 0.
                String value = tjo.optString("v");
                long timestamp = tjo.optLong("ts");
                ret.put(key, new MessageExpansion(value, timestamp));
            }

        } catch (JSONException e) {
            RongLog.logDebug("JSONUtils", "jsonToExpansionEx " + e.toString());
        }

        return ret;

    }


    /**
     * Keeps only each expansion's value and discards its timestamp. Every map value must be
     * non-null, since getValue is called on it directly. A null or empty map returns null, not an
     * empty map.
     */
    public static HashMap<String, String> convertExpansionToMap(Map<String, MessageExpansion> map) {
        HashMap<String, String> ret = new HashMap();
        if (map != null && map.size() != 0) {
            Iterator iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                ret.put((entry.getKey()).toString(), ((MessageExpansion) entry.getValue()).getValue());
            }
            return ret;
        }
        return null;
    }
}

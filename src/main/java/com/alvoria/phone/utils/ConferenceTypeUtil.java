package com.alvoria.phone.utils;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Names of conference types. MainActivity stores the server's CONFTYPE dictionary in MMKV with
 * each type code as the key ("1", "3-8" ...); names read from there are cached until clear()
 * (a new login may bring another server). A template code with a leading zero ("03") names the
 * same type as "3". A code with no name is shown as it is.
 */
public class ConferenceTypeUtil {
    private static final Map<String, String> names = new ConcurrentHashMap<>();

    public static String getTypeName(String code) {
        if (TextUtils.isEmpty(code)) return "";
        String name = names.get(code);
        if (name != null) return name;
        name = MmkvStore.getString(code, "");
        if (TextUtils.isEmpty(name) && code.startsWith("0")) {
            name = MmkvStore.getString(code.replaceFirst("^0+", ""), "");
        }
        if (TextUtils.isEmpty(name)) return code;
        names.put(code, name);
        return name;
    }

    public static void clear() {
        names.clear();
    }
}

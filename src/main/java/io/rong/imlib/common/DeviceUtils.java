/*
 * The id is a random UUID without hyphens, 32 hex characters, and is lost when the app's data is
 * cleared.
 */
package io.rong.imlib.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A stable id of this install, made once and kept in the app's preferences.
 */
public class DeviceUtils {
    /**
     * Synchronized so two threads cannot both find no id and store different ones.
     */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("rc_device", Context.MODE_PRIVATE);
        String id = sp.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("id", id).apply();
        }
        return id;
    }
}

/*
 * Returns an app-generated device identifier: a random UUID made on the first call, saved under
 * device_id in MmkvStore and read back afterwards, so it stays stable until that key is cleared.
 */
package com.alvoria.phone.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class DeviceIdUtil {
    /*
      获取手机唯一标识
    **/
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String deviceId = MmkvStore.getString("device_id", "");
        if (deviceId.isEmpty()){
            // 生成随机的唯一标识符
            deviceId = UUID.randomUUID().toString();
            MmkvStore.putString("device_id", deviceId);
        }
        Log.d("generateUniqueDeviceId", deviceId);

        return deviceId;
    }

}

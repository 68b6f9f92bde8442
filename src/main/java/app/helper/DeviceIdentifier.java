package app.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

public class DeviceIdentifier {
    /**
     * Returns the Android ID of the device.
     *
     * @param context used to get device id.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        // Reads the ANDROID_ID setting through the context's content resolver, then writes it to
        // the debug log before returning it.
        String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.d("generateUniqueDeviceId", androidId);
        return androidId;
    }
}

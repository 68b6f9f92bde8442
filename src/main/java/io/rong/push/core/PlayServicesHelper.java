package io.rong.push.core;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether Google Play services is on this device: 0 when it is, else an error code.
 */
public class PlayServicesHelper {
    /** Play services is not installed. */
    public static final long SERVICE_MISSING = 1;

    public static long checkPlayServices(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
    }
}

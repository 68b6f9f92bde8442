/*
 * Checks only whether the Play services package is installed, by asking PackageManager for its
 * package info. It returns SUCCESS when the package is found and SERVICE_MISSING when the lookup
 * throws NameNotFoundException.
 */
package io.rong.push.core;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

/**
 * Whether Google Play services is on this device: 0 when it is, else an error code.
 */
public class PlayServicesHelper {
    /** Play services is not installed. */
    public static final long SERVICE_MISSING = ConnectionResult.SERVICE_MISSING;

    public static long checkPlayServices(Context context) {
        try {
            // The returned info is not read; finding the package is enough for SUCCESS, whatever
            // its version.
            context.getPackageManager().getPackageInfo(GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
    }
}

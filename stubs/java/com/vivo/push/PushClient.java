package com.vivo.push;

import android.content.Context;

import com.vivo.push.util.VivoPushException;

/**
 * Stand-in for the Vivo push SDK (a vendor service that runs only on Vivo phones): initialising
 * fails as on a device without the service.
 */
public class PushClient {
    /** The device has no Vivo push service. */
    public static final int NOT_SUPPORTED = 101;

    public static PushClient getInstance(Context context) {
        return new PushClient();
    }

    public void initialize() throws VivoPushException {
        throw new VivoPushException(NOT_SUPPORTED, "push service not supported");
    }

    public void turnOnPush(IPushActionListener listener) {
        listener.onStateChanged(NOT_SUPPORTED);
    }
}

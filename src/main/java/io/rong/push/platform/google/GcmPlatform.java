/*
 * Registers the device with Google Cloud Messaging through the Play Services instance ID API. Play
 * Services availability is checked first, and any failure is reported with its result code. The
 * sender ID is then read from a string resource, and the token is passed to PushCenter, or an IO
 * error code is sent if the request fails.
 */
package io.rong.push.platform.google;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import io.rong.common.fwlog.FwLog;
import io.rong.push.PushCenter;
import io.rong.push.PushErrorCode;
import io.rong.push.PushType;
import io.rong.push.core.PlayServicesHelper;
import io.rong.push.platform.PushPlatform;
import io.rong.push.pushconfig.PushConfig;
import io.rong.common.rlog.RemoteLog;

import java.io.IOException;

public class GcmPlatform implements PushPlatform {
    private final String tag = GcmPlatform.class.getSimpleName();

    @Override
    public void register(Context context, PushConfig pushConfig, long requestId) {
        FwLog.write(FwLog.LogTag.L_PUSH_CONFIG_REGISTER_T,
                FwLog.param("id", requestId).add("pushType", PushType.GOOGLE_GCM.getName()).add("info", "start register")
        );
        long result = PlayServicesHelper.checkPlayServices(context);
        // Unlike the FCM path, a Play Services failure ends registration here.
        if (result != ConnectionResult.SUCCESS) {
            PushCenter.getInstance().onErrorResponse(context, PushType.GOOGLE_GCM, "checkPlayServices", result);
            return;
        }

        InstanceID instanceID = InstanceID.getInstance(context);
        String token;
        try {
            // The resource is looked up by name at runtime, so the app must define a string named
            // gcm_defaultSenderId.
            String senderId = context.getResources().getString(context.getResources().getIdentifier("gcm_defaultSenderId", "string", context.getPackageName()));
            // This call blocks on the calling thread until the token arrives or an IOException is
            // thrown; only IOException is caught, so anything else reaches the caller.
            token = instanceID.getToken(senderId,
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            PushCenter.getInstance().onReceiveToken(context, PushType.GOOGLE_GCM, token, true);
        } catch (IOException e) {
            RemoteLog.error(tag, e.getMessage());
            PushCenter.getInstance().onErrorResponse(context, PushType.GOOGLE_GCM, "checkPlayServices", PushErrorCode.IO_EXCEPTION.getCode());
        }
    }
}

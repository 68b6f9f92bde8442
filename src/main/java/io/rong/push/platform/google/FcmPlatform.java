/*
 * Registers the device with Firebase Cloud Messaging and hands the resulting token to PushCenter.
 * The Firebase app is first set up from the app's resource configuration; if that config is absent
 * or initialization throws, registration stops with only a log entry. A Play Services problem is
 * reported as an error but does not stop the token request. The token arrives asynchronously, and
 * a failed request falls back to any token cached earlier under the FCM push type name.
 */
package io.rong.push.platform.google;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;

import io.rong.common.fwlog.FwLog;
import io.rong.common.RongLog;
import io.rong.push.PushCenter;
import io.rong.push.PushType;
import io.rong.push.core.PlayServicesHelper;
import io.rong.push.platform.PushPlatform;
import io.rong.push.pushconfig.PushConfig;
import io.rong.push.util.PushCacheHelper;

public class FcmPlatform implements PushPlatform {

    @Override
    public void register(Context context, PushConfig pushConfig, long requestId) {
        FwLog.write(FwLog.LogTag.L_PUSH_CONFIG_REGISTER_T,
                FwLog.param("id", requestId).add("pushType", PushType.GOOGLE_FCM.getName()).add("info", "start register")
        );

        // A null result means the app's resources hold no Firebase configuration, so there is
        // nothing to initialize and no error is sent to PushCenter.
        if (FirebaseOptions.fromResource(context) == null) {
            FwLog.write(FwLog.LogTag.L_PUSH_CONFIG_REGISTER_R,
                    FwLog.param("id", requestId).add("pushType", PushType.GOOGLE_FCM.getName()).add("info", "load fcm sdk applicationId failed, please check.")
            );
            return;
        }
        try {
            FirebaseApp.initializeApp(context);
        } catch (Exception e) {
            FwLog.write(FwLog.LogTag.L_PUSH_CONFIG_REGISTER_R,
                    FwLog.param("id", requestId).add("pushType", PushType.GOOGLE_FCM.getName()).add("info", "FirebaseApp initializeApp failed\uff0ce:" + e.getMessage())
            );
            return;
        }

        try {
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
            // The check result is reported but registration carries on, so a device with outdated
            // Play Services can still try for a token.
            long playServicesErrorCode = PlayServicesHelper.checkPlayServices(context);
            if (playServicesErrorCode != ConnectionResult.SUCCESS) {
                PushCenter.getInstance().onErrorResponse(context, PushType.GOOGLE_FCM, "checkPlayServices", playServicesErrorCode);
            }
            // The catch below covers only these synchronous calls; the listener runs later,
            // outside it.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            // The cache is read on every completion, but it is used only when the
                            // request fails.
                            String cachedToken = PushCacheHelper.getInstance().getCachedTokens(context).get(PushType.GOOGLE_FCM.getName());
                            if (!task.isSuccessful()) {
                                FwLog.write(FwLog.LogTag.L_PUSH_CONFIG_S,
                                        FwLog.param("cachedToken", cachedToken).add("pushType", PushType.GOOGLE_FCM.getName()).add("info", "get fcm token error ")
                                );
                                // On failure, a previously cached token is re-delivered so
                                // PushCenter still receives one; with no cached token, nothing is
                                // reported.
                                if (!TextUtils.isEmpty(cachedToken)) {
                                    PushCenter.getInstance().onReceiveToken(context, PushType.GOOGLE_FCM, cachedToken, true);
                                }
                                return;
                            }
                            String token = task.getResult();
                            PushCenter.getInstance().onReceiveToken(context, PushType.GOOGLE_FCM, token, true);

                        }
                    });
        } catch (Exception e) {
            RongLog.logError("FCMPush", "getInstance() is null", e);
        }
    }
}

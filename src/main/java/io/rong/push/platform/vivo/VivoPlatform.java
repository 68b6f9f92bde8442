/*
 * Starts vivo push by initializing the vivo client and then turning push on. An initialization
 * failure reports the SDK's error code to PushCenter. A missing vivo SDK class is only logged, so
 * PushCenter gets no error in that case. No token is delivered from this method.
 */
package io.rong.push.platform.vivo;

import android.content.Context;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;

import io.rong.common.fwlog.FwLog;
import io.rong.push.PushCenter;
import io.rong.push.PushType;
import io.rong.push.platform.PushPlatform;
import io.rong.push.pushconfig.PushConfig;
import io.rong.common.rlog.RemoteLog;

public class VivoPlatform implements PushPlatform {

    private final String tag = VivoPlatform.class.getSimpleName();

    @Override
    public void register(Context context, PushConfig pushConfig, long requestId) {
        FwLog.write(FwLog.LogTag.L_PUSH_CONFIG_REGISTER_T,
                FwLog.param("id", requestId).add("pushType", PushType.VIVO.getName()).add("info", "start register")
        );
        try {
            // The application context is used so the client does not hold on to a shorter-lived
            // context passed in by the caller.
            PushClient.getInstance(context.getApplicationContext()).initialize();
        } catch (VivoPushException e) {
            RemoteLog.info(tag, "Vivo push initialize VivoPushException code=" + e.getCode());
            PushCenter.getInstance().onErrorResponse(context, PushType.VIVO, "push_initialize", e.getCode());
            return;
        } catch (NoClassDefFoundError error) {
            RemoteLog.info(tag, "Failed resolution of: Lcom/vivo/push/PushClient");
            return;
        }
        try {
            // The listener ignores the state it receives, and any exception from turning push on
            // is only logged as a warning.
            PushClient.getInstance(context.getApplicationContext()).turnOnPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                }
            });
        } catch (Exception e) {
            RemoteLog.warning(tag, "vivo push exception");
        }
    }
}

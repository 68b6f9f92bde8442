/*
 * Registers with Meizu push once the Meizu app ID and key in the config are both non-empty;
 * otherwise it reports a parameter error. If the Meizu SDK already holds a push ID, that ID goes
 * straight to PushCenter as the token. If not, a new registration is started and no token is
 * reported from this method.
 */
package io.rong.push.platform.meizu;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.cloud.pushsdk.PushManager;

import io.rong.common.fwlog.FwLog;
import io.rong.push.PushCenter;
import io.rong.push.PushErrorCode;
import io.rong.push.PushType;
import io.rong.push.platform.PushPlatform;
import io.rong.push.pushconfig.PushConfig;
import io.rong.common.rlog.RemoteLog;

public class MeizuPlatform implements PushPlatform {
    private final String tag = MeizuPlatform.class.getSimpleName();

    @Override
    public void register(Context context, PushConfig pushConfig, long requestId) {
        FwLog.write(FwLog.LogTag.L_PUSH_CONFIG_REGISTER_T,
                FwLog.param("id", requestId).add("pushType", PushType.MEIZU.getName()).add("info", "start register")
        );
        if (TextUtils.isEmpty(pushConfig.getMzAppId())
                || TextUtils.isEmpty(pushConfig.getMzAppKey())
                ) {
            RemoteLog.error(tag, "appId or appKey can't be empty!");
            PushCenter.getInstance().onErrorResponse(context, PushType.MEIZU, "request_token", PushErrorCode.PARAMETER_ERROR.getCode());
            return;
        }
        // An empty ID means the device has not yet registered with Meizu push, so a fresh
        // registration is needed.
        String id = PushManager.getPushId(context);
        if (TextUtils.isEmpty(id)) {
            PushManager.register(context, pushConfig.getMzAppId(), pushConfig.getMzAppKey());
        } else {
            PushCenter.getInstance().onReceiveToken(context, PushType.MEIZU, id, true);
        }
    }
}

/*
 * Starts Xiaomi push registration once the Xiaomi app ID and key in the config are both non-empty,
 * and reports a parameter error if either is empty. No token is reported from this method.
 */
package io.rong.push.platform.xiaomi;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;

import io.rong.common.fwlog.FwLog;
import io.rong.push.PushCenter;
import io.rong.push.PushErrorCode;
import io.rong.push.PushType;
import io.rong.push.platform.PushPlatform;
import io.rong.push.pushconfig.PushConfig;
import io.rong.common.rlog.RemoteLog;

public class XiaomiPlatform implements PushPlatform {

    private final String tag = XiaomiPlatform.class.getSimpleName();

    @Override
    public void register(Context context, PushConfig pushConfig, long requestId) {
        FwLog.write(FwLog.LogTag.L_PUSH_CONFIG_REGISTER_T,
                FwLog.param("id", requestId).add("pushType", PushType.XIAOMI.getName()).add("info", "start register")
        );
        if (TextUtils.isEmpty(pushConfig.getMiAppId())
                || TextUtils.isEmpty(pushConfig.getMiAppKey())
                ) {
            RemoteLog.error(tag, "appId or appKey can't be empty!");
            PushCenter.getInstance().onErrorResponse(context, PushType.XIAOMI, "request_token", PushErrorCode.PARAMETER_ERROR.getCode());
            return;
        }
        // This only starts registration with the given credentials; the token is not returned
        // here.
        MiPushClient.registerPush(context, pushConfig.getMiAppId(), pushConfig.getMiAppKey());
    }
}

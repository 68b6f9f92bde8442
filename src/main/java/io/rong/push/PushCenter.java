/*
 * The single point that push platforms report to. A received token replaces the cached one for its
 * push type, keyed by the type's short name, and an error goes to the remote log.
 */
package io.rong.push;

import android.content.Context;

import io.rong.common.rlog.RemoteLog;
import io.rong.push.util.PushCacheHelper;

/**
 * Receives the tokens and errors of the push platforms; a token is kept per push type.
 */
public class PushCenter {
    private static final PushCenter INSTANCE = new PushCenter();

    public static PushCenter getInstance() {
        return INSTANCE;
    }

    public void onReceiveToken(Context context, PushType type, String token, boolean fromPlatform) {
        // The key comes from getName(), for example "FCM" for GOOGLE_FCM, so a second token for
        // the same type overwrites the first.
        PushCacheHelper.getInstance().getCachedTokens(context).put(type.getName(), token);
    }

    public void onErrorResponse(Context context, PushType type, String action, long code) {
        RemoteLog.error("PushCenter", type.getName() + " " + action + " failed: " + code);
    }
}

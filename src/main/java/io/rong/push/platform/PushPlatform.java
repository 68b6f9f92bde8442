/*
 * A vendor push service that registers this device, given the app's push settings and a request
 * id.
 */
package io.rong.push.platform;

import android.content.Context;

import io.rong.push.pushconfig.PushConfig;

/**
 * A vendor push service that can register this device for a token.
 */
public interface PushPlatform {
    void register(Context context, PushConfig config, long requestId);
}

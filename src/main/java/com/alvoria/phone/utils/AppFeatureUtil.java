/*
 * Decides whether features are available: chat needs a stored IM token plus session permission,
 * and screenshots follow a boolean resource.
 */
package com.alvoria.phone.utils;

import android.content.Context;

import com.mideto.ulink.poc.R;

/**
 * 统一管理app功能开关
 */
public class AppFeatureUtil {
    /**
     * 客户端聊天功能是否可用
     */
    public static boolean isChatAvailable() {
        // Both conditions must hold, so a missing or empty "im_token" entry disables chat whatever
        // the permission.
        return (!MmkvStore.getString("im_token", "").isEmpty()) && UserSession.hasPermission("chat");
    }

    /**
     * 客户端屏幕截屏功能是否可用
     * 在config xml文件中 可以控制功能的开启与关闭
     */
    public static boolean isScreenShotEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.screen_shot_enable);
    }
}

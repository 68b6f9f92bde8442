/*
 * Turns device tilt angles into four orientation buckets. When the bucket changes and system
 * auto-rotate is on, it releases the activity's requested orientation so the system can rotate the
 * screen.
 */
package com.alvoria.phone.utils;

import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.alvoria.phone.activity.BaseActivity;

/**
 * 视屏旋转角度监听，自动旋转屏幕
 *
 */
public class AutoRotateListener extends OrientationEventListener {
    private boolean rotationLocked = false; //旋转锁定标识
    /**
     * Updated only when the angle falls inside a ±10-degree band. An angle between bands, such as
     * 45, keeps the previous value.
     */
    private int lastOrientation = -1; //屏幕的上一次方向, 设定-1初始状态,0竖屏,90右横屏,180反竖屏,270左横屏
    private BaseActivity activity;

    public AutoRotateListener(BaseActivity context) {
        super(context);
        activity = context;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (activity == null || activity.isFinishing()) return;

        int oldOrientation = lastOrientation;
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            lastOrientation = -1;
            return;
        } else if ((orientation > 350) || (orientation < 10)) {
            lastOrientation = 0;
        } else if ((orientation > 80) && (orientation < 100)) {
            lastOrientation = 90;
        } else if ((orientation > 170) && (orientation < 190)) {
            lastOrientation = 180;
        } else if ((orientation > 260) && (orientation < 280)) {
            lastOrientation = 270;
        }

        // The bucket is recorded before this check, so tracking stays current while rotation is
        // locked.
        if (rotationLocked) return;

        // 系统自动旋转关闭时不处理
        try {
            // A missing setting is only logged and treated as enabled, so processing continues.
            if (Settings.System.getInt(activity.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION) == 0) return;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // Only a bucket change triggers the call. Because unknown angles reset the value to -1,
        // moving from unknown back to 0 counts as a change.
        if (oldOrientation != lastOrientation) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}

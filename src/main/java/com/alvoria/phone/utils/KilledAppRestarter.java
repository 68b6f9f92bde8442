/*
 * Detects activities being recreated after the process was killed and sends the user back through
 * the splash screen. It relies on UlinkApplication.isKilled, which here is cleared only by a
 * SplashActivity created as the task root or while no activity is started. Any activity created
 * while the flag is still true relaunches the splash in a fresh task and finishes itself.
 */
package com.alvoria.phone.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.alvoria.phone.UlinkApplication;
import com.alvoria.phone.activity.SplashActivity;

public class KilledAppRestarter implements Application.ActivityLifecycleCallbacks {
    /**
     * Started minus stopped activities; 0 means none are started when the new one is created.
     */
    private int startedCount;
    private static final String tag = KilledAppRestarter.class.getSimpleName();

    /**
     * 应用被系统杀死后重建Activity时，重新从启动页启动应用
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (activity instanceof SplashActivity) {
            if (startedCount == 0 || activity.isTaskRoot()) {
                LogUtils.logError(tag, "onActivityCreated set isKilled false ");
                UlinkApplication.isKilled = false;
            }
        }
        // Checked after the splash test, so a splash that just cleared the flag is not itself
        // restarted.
        if (UlinkApplication.isKilled) {
            LogUtils.logError(tag, "onActivityCreated isKilled == true, start restartApp");
            restartApp(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
    }

    private void restartApp(Activity activity) {
        // 跳转到入口类
        Intent intent = new Intent(activity, SplashActivity.class);

        // 新建任务栈并清除原有任务栈中的Activity
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        activity.startActivity(intent);
        // Zero animation ids make the switch to the splash instant.
        activity.overridePendingTransition(0, 0);

        // 结束当前Activity
        activity.finish();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

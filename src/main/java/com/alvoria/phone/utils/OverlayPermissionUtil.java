/*
 * Starts and stops ScreenSharingOverlayService, asking first for the draw-over-other-apps
 * permission on Android 6.0 and later. Two static flags coordinate the prompt. overlayPrompting is
 * set while a permission dialog is pending or showing and is cleared on dismiss. overlayDenied is
 * set once the user taps reject. startOverlayService reads both, so dialogs don't stack and none
 * is shown again after a refusal in this process.
 */
package com.alvoria.phone.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.alvoria.phone.service.ScreenSharingOverlayService;
import com.alvoria.phone.view.NormalDialog;

public class OverlayPermissionUtil {

    private static boolean overlayDenied;
    private static boolean overlayPrompting;

    public static void stopOverlayService(Context context) {
        Intent intent = new Intent(context, ScreenSharingOverlayService.class);
        context.stopService(intent);
    }

    public static void showOverlayPermissionDialog(Context context) {
        overlayPrompting = true;
        // Posting to the main looper lets callers ask from any thread; the dialog is skipped when
        // the context is an activity that is finishing.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
                    new NormalDialog(context).titleHide(true).setContent("为了在会议中退到后台，程序仍然能够运行，请打开悬浮窗权限")
                            .setYesOnclickListener(
                                    "进入设置", (view, dialog) -> {
                                        dialog.dismiss();
                                        try {
                                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                                    Uri.parse("package:" + context.getPackageName()));
                                            context.startActivity(intent);
                                        } catch (Exception e) {
                                            // Opening the overlay settings screen can fail, for
                                            // example when no activity handles the intent, and the
                                            // error is only printed.
                                            e.printStackTrace();
                                        }
                                    }).setNoOnclickListener("拒绝", (view, dialog) -> {
                        dialog.dismiss();
                        // overlayDenied is never reset in this class, so after a refusal
                        // startOverlayService returns without prompting or starting the service.
                        overlayDenied = true;
                    }).setOnDialogDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            overlayPrompting = false;
                        }
                    }).show();
                }
            }
        });
    }

    public static void startOverlayService(Context context) {
        // 检查Android版本，确保其大于或等于Android M (API 23)
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查是否有权限在其他应用上方显示浮窗
            if (!Settings.canDrawOverlays(context)) {
                // 应用没有被授权显示浮窗，则弹出对话框提示用户授予权限
                if (!overlayPrompting && !overlayDenied) {
                    showOverlayPermissionDialog(context);
                }
                // Without the permission nothing is started; once the user grants it in settings,
                // startOverlayService must be called again.
                return;
            } else {
                // 应用有权显示浮窗，启动服务并显示浮窗
                intent = new Intent(context, ScreenSharingOverlayService.class);
                context.startService(intent);
            }
        } else {
            // 对于Android 6.0以下的版本，直接启动服务并显示浮窗
            intent = new Intent(context, ScreenSharingOverlayService.class);
            context.startService(intent);
        }
    }
}

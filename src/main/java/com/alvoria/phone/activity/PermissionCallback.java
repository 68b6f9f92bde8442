/*
 * Receives the permission result for the direct-call path started by checkPermissionsThenCall,
 * holding the call target and the switch states captured when the request was made.
 */
package com.alvoria.phone.activity;

import sip.rtc.FastPermissions;

import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.view.LoadingProgressDialog;

import java.util.Map;

// 权限回调
class PermissionCallback implements FastPermissions.PermissionCallback {

    final ManualJoinActivity activity;
    final String target;
    final boolean audioOn;
    final boolean videoOn;

    PermissionCallback(ManualJoinActivity activity, String target, boolean audioOn, boolean videoOn) {
        this.activity = activity;
        this.target = target;
        this.audioOn = audioOn;
        this.videoOn = videoOn;
    }

    @Override
    public void onResult(int requestCode, boolean allGranted, Map<String, Boolean> statusMap) {
        if (requestCode == 2 && allGranted) {
            if (UserSession.isEcmBound()) {
                activity.makeCall(target, null, audioOn, videoOn);
            } else {
                LoadingProgressDialog.stopLoading();
                activity.runOnUiThread(new ShowCallerNameRunnable(this));
                LogUtils.logDebug(ManualJoinActivity.TAG, "输入用户名");
            }
        } else {
            LogUtils.logWarn(ManualJoinActivity.TAG, "权限被拒绝");
            LoadingProgressDialog.stopLoading();
        }
    }
}

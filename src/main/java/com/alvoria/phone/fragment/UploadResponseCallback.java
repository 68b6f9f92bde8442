/*
 * Reports on the log zip upload. It shows a cancelable loading dialog when the upload starts and
 * toasts the outcome. It dismisses the log dialog only when the server answers with result
 * SUCCESS, and it deletes the zip file on completion or cancel. It reaches the fragment and the
 * dialog through the chain ZipUploadCallback, LogZipTask, UploadConfirmListener.
 */
package com.alvoria.phone.fragment;

import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.mideto.base.http.callback.HttpResultCallback;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class UploadResponseCallback extends HttpResultCallback {
    final ZipUploadCallback zipCallback;

    UploadResponseCallback(ZipUploadCallback zipCallback) {
        this.zipCallback = zipCallback;
    }

    @Override
    public void onUploadStart() {
        super.onUploadStart();
        LogUtils.logDebug(SettingsRootFragment.TAG, "上传开始");

        final File file = this.zipCallback.file;

        // The same "uploadLog" string as the request tag in ZipUploadCallback is passed here.
        // Canceling deletes the zip if it still exists.
        LoadingProgressDialog.showLoading(this.zipCallback.logZipTask.confirmListener.fragment.activity, "上传中", "uploadLog", cancel -> {
            if (file.exists()) {
                boolean deleted = file.delete();
                LogUtils.logDebug("sisyphus", "取消上传，删除日志压缩文件：" + deleted);
            }
        });
    }

    @Override
    public void onFailure(int id, String error) {
        LogUtils.logError(SettingsRootFragment.TAG, "上传失败：" + error);
        ToastUtils.showToast(this.zipCallback.logZipTask.confirmListener.fragment.activity, "上传失败：" + error);
    }

    @Override
    public void onUploadSuccess(String response) {
        LogUtils.logDebug(SettingsRootFragment.TAG, "上传成功：" + response);
        try {
            JSONObject json = new JSONObject(response);
            // A body like {"result":"SUCCESS"} counts as success. Any other result, including a
            // missing one, shows the message field instead.
            if ("SUCCESS".equals(json.optString("result"))) {
                ToastUtils.showToast(this.zipCallback.logZipTask.confirmListener.fragment.activity, "上传成功");
                zipCallback.logZipTask.dialog.dismiss();
            } else {
                ToastUtils.showToast(this.zipCallback.logZipTask.confirmListener.fragment.activity, "上传失败：" + json.optString("message"));
            }

        } catch (JSONException e) {
            // Invalid JSON is also reported as a failure.
            e.printStackTrace();
            ToastUtils.showToast(this.zipCallback.logZipTask.confirmListener.fragment.activity, "上传失败：" + e.getLocalizedMessage());
        }
    }


    @Override
    public void onUploadComplete() {
        super.onUploadComplete();
        LogUtils.logDebug(SettingsRootFragment.TAG, "上传完成");
        LoadingProgressDialog.stopLoading();
        // The exists() check skips a zip that the cancel hook has already removed.
        if (zipCallback.file.exists()) {
            boolean deleted = this.zipCallback.file.delete();
            LogUtils.logDebug(SettingsRootFragment.TAG, "上传完成，删除日志压缩文件：" + deleted);
        }
    }
}

/*
 * Receives FileZipUtil's progress for the log zip. Start shows a compressing dialog, and error
 * clears it and drops the zip. Success posts the zip as a multipart upload whose response
 * UploadResponseCallback handles.
 */
package com.alvoria.phone.fragment;

import com.alvoria.phone.model.Config;
import com.alvoria.phone.utils.FileZipUtil;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.mideto.base.crypto.CryptoConfig;
import com.mideto.base.crypto.Md5Util;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.request.HttpTask;

import java.io.File;
import java.util.UUID;

class ZipUploadCallback implements FileZipUtil.ZipProgressListener {
    final LogZipTask logZipTask;
    final File file;

    ZipUploadCallback(LogZipTask logZipTask, File file) {
        this.logZipTask = logZipTask;
        this.file = file;
    }

    private void showCompressingLoading(){
        LoadingProgressDialog.showLoading(this.logZipTask.confirmListener.fragment.activity, "压缩中");
    }

    @Override
    public void onError(int code, String msg) {
        LogUtils.logError(SettingsRootFragment.TAG, "压缩失败：" + msg);
        // UI work goes through the fragment's postRunnable because zipFiles is called from the
        // executor thread.
        this.logZipTask.confirmListener.fragment.postRunnable(LoadingProgressDialog::stopLoading);
        ToastUtils.showToast(this.logZipTask.confirmListener.fragment.activity, "压缩失败：" + msg);
        if (file.exists()) {
            // deleteOnExit marks the file for removal when the JVM exits rather than deleting it
            // now.
            file.deleteOnExit();
            LogUtils.logDebug(SettingsRootFragment.TAG, "压缩失败，删除压缩文件");
        }
    }

    @Override
    public void onStart(){
        LogUtils.logDebug(SettingsRootFragment.TAG, "压缩开始");
        this.logZipTask.confirmListener.fragment.postRunnable(()->showCompressingLoading());
    }

    @Override
    public void onSuccess() {
        LogUtils.logDebug(SettingsRootFragment.TAG, "压缩成功");
        String api = "uploadLog";
        // A fresh UUID is made for each upload. sign is its MD5 and code is its encrypted form, so
        // both params come from the same value.
        String uuid = UUID.randomUUID().toString();
        HttpTask task = (HttpTask) HttpClient2.post().tag(api)
                .multipart(true)
                .addParam("sign", Md5Util.md5(uuid))
                .addParam("code", CryptoConfig.encrypt(uuid))
                .addFile("file", file)
                .url(Config.getVmsUrl() + "/admin/ecm/terminalLog/upload");
        // The callback keeps this object so it can reach the file and the task chain.
        task.build().execute(new UploadResponseCallback(this));
    }
}

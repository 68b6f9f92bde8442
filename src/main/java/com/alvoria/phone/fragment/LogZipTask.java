/*
 * Zips the log files picked in the upload dialog on the fragment's executor thread, then hands a
 * ZipUploadCallback holding this task and the zip file to the upload step.
 */
package com.alvoria.phone.fragment;

import android.app.Dialog;

import com.alvoria.phone.model.LogFileInfo;
import com.alvoria.phone.utils.FileZipUtil;
import com.alvoria.phone.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class LogZipTask implements Runnable {

    final UploadConfirmListener confirmListener;
    final Dialog dialog;

    LogZipTask(UploadConfirmListener confirmListener, Dialog dialog) {
        this.confirmListener = confirmListener;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        List<File> files = new ArrayList<>();
        // This is the same list the dialog toggles, so it holds the selection as it stood at
        // confirm.
        for (LogFileInfo lf : (List<LogFileInfo>) this.confirmListener.selected) {
            files.add(lf.getFile());
        }
        String zipFilePath = LogUtils.buildLogZipPath();
        File file = new File(zipFilePath);
        FileZipUtil.zipFiles(files, file,
                new ZipUploadCallback(this, file));
    }
}

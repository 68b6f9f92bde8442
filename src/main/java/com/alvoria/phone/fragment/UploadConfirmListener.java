/*
 * Confirm handler: with an empty selection it shows a toast and leaves the dialog open; otherwise
 * it queues a LogZipTask on the fragment's executor.
 */
package com.alvoria.phone.fragment;

import android.app.Dialog;
import android.view.View;

import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.view.NormalDialog;

import java.util.List;

class UploadConfirmListener implements NormalDialog.YesClickListener {
    final SettingsRootFragment fragment;
    final List selected;

    UploadConfirmListener(SettingsRootFragment fragment, List selected) {
        this.fragment = fragment;
        this.selected = selected;
    }

    @Override
    public void onClick(View view, Dialog dialog) {
        if (selected.isEmpty()) {
            ToastUtils.showToast(this.fragment.activity, "请至少选择一个日志文件");
        } else {
            // The dialog goes along so that a successful upload can dismiss it.
            this.fragment.executor.execute(new LogZipTask(this, dialog));
        }
    }
}

/*
 * Second stage of a rename: when the server accepts the participant name, it closes the activity's
 * rename dialog, stores the name as the local name and shows a success toast, while errors are
 * toasted.
 */
package com.alvoria.phone.activity;

import app.callback.ResultCallback;

import cm.model.UlinkError;

import com.alvoria.phone.utils.ToastUtils;

class RenameResultCallback implements ResultCallback<Void> {

    final RenameCallback callback;

    RenameResultCallback(RenameCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Void result) {
        callback.activity.renameDialog.dismiss();
        callback.activity.localName = callback.name;
        ToastUtils.show(callback.activity, "修改成功");
    }

    @Override
    public void onError(UlinkError error) {
        ToastUtils.show(callback.activity, error.errorMessage);
    }
}

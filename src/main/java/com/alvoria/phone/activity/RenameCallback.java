/*
 * First stage of a rename: once the nickname check succeeds, it sends the new name for the local
 * participant of the current conference with a RenameResultCallback, and any error from the check
 * is shown as a toast.
 */
package com.alvoria.phone.activity;

import app.callback.ResultCallback;

import cm.model.UlinkError;

import com.alvoria.phone.utils.ToastUtils;

class RenameCallback implements ResultCallback<Void> {

    final SipConferenceActivity activity;
    final String name;

    RenameCallback(SipConferenceActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    @Override
    public void onSuccess(Void result) {
        activity.setParticipantName(activity.confInfo.getId(), activity.localUri, name,
                new RenameResultCallback(this));
    }

    @Override
    public void onError(UlinkError error) {
        ToastUtils.show(activity, error.errorMessage);
    }
}

/*
 * Receives the result of an audio mute toggle and posts it to the tapped button, so the button and
 * activity updates run on the UI thread.
 */
package com.alvoria.phone.activity;

import android.widget.ImageView;

import cm.model.UlinkError;

import app.callback.ResultCallback;

class SwitchAudioCallback implements ResultCallback<Void> {

    final SipCallActivity activity;
    final ImageView view;

    /**
     * Keeps the activity and the tapped button; both tasks read these fields.
     */
    SwitchAudioCallback(SipCallActivity sipCallActivity, ImageView imageView) {
        activity = sipCallActivity;
        view = imageView;
    }

    @Override
    public void onSuccess(Void unused) {
        view.post(new SwitchAudioSuccessTask(this));
    }

    @Override
    public void onError(UlinkError ulinkError) {
        view.post(new SwitchAudioErrorTask(this, ulinkError));
    }
}

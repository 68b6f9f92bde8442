/*
 * Receives the result of a video mute toggle started by the activity's switchVideo. It passes that
 * result to the UI thread by posting an error or success runnable on the same button, and each
 * runnable re-enables that button.
 */
package com.alvoria.phone.activity;

import android.widget.ImageView;

import cm.model.UlinkError;

import app.callback.ResultCallback;

class VideoSwitchCallback implements ResultCallback<Void> {
    final UlinkCallActivity activity;
    final ImageView view;
    final boolean wasSelected;

    VideoSwitchCallback(UlinkCallActivity activity, ImageView view, boolean wasSelected) {
        this.activity = activity;
        this.view = view;
        this.wasSelected = wasSelected;
    }

    @Override
    public void onError(UlinkError ulinkError) {
        view.post(new VideoSwitchErrorRunnable(this, ulinkError));
    }

    @Override
    public void onSuccess(Void unused) {
        view.post(new VideoSwitchSuccessRunnable(this));
    }
}

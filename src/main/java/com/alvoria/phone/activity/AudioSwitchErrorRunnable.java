/*
 * Posted to the audio button after a failed toggle. It re-enables the button, leaves its selection
 * as it was and shows the error text as a toast.
 */
package com.alvoria.phone.activity;

import cm.model.UlinkError;

import com.alvoria.phone.utils.ToastUtils;

class AudioSwitchErrorRunnable implements Runnable {
    final AudioSwitchCallback callback;
    final UlinkError error;

    AudioSwitchErrorRunnable(AudioSwitchCallback callback, UlinkError error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void run() {
        callback.view.setClickable(true);
        ToastUtils.showToast(callback.activity, error.errorMessage);
    }
}

/*
 * Runs on the UI thread after a failed audio mute toggle: re-enables the button and shows the
 * error message.
 */
package com.alvoria.phone.activity;

import cm.model.UlinkError;

import com.alvoria.phone.utils.ToastUtils;

class SwitchAudioErrorTask implements Runnable {
    final SwitchAudioCallback callback;
    final UlinkError error;

    SwitchAudioErrorTask(SwitchAudioCallback switchAudioCallback, UlinkError er) {
        callback = switchAudioCallback;
        error = er;
    }

    @Override
    public void run() {
        callback.view.setClickable(true);
        ToastUtils.show(callback.activity, error.errorMessage);
    }
}

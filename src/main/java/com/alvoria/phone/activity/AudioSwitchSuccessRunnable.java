/*
 * Posted to the audio button after a successful toggle; it re-enables the button and flips its
 * selected state.
 */
package com.alvoria.phone.activity;

class AudioSwitchSuccessRunnable implements Runnable {
    final AudioSwitchCallback callback;

    AudioSwitchSuccessRunnable(AudioSwitchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.view.setClickable(true);
        callback.view.setSelected(!callback.wasSelected);
    }
}

/*
 * Runs on the UI thread after a successful audio mute toggle and syncs the button with the
 * session.
 */
package com.alvoria.phone.activity;

class SwitchAudioSuccessTask implements Runnable {

    final SwitchAudioCallback callback;

    SwitchAudioSuccessTask(SwitchAudioCallback switchAudioCallback) {
        callback = switchAudioCallback;
    }

    @Override
    public void run() {
        callback.view.setClickable(true);
        // Selected means the microphone is now disabled, read from the session after the change.
        callback.view.setSelected(!callback.activity.callSession.isAudioEnabled());
    }
}

/*
 * Posted to the video button after a successful toggle; it re-enables the button and flips its
 * selected state.
 */
package com.alvoria.phone.activity;

class VideoSwitchSuccessRunnable implements Runnable {
    final VideoSwitchCallback callback;

    VideoSwitchSuccessRunnable(VideoSwitchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.view.setClickable(true);
        callback.view.setSelected(!callback.wasSelected);
    }
}

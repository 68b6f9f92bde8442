/*
 * One-second tick of GiftDialog's auto-return countdown, run on the Timer thread. While
 * countTimeSeconds is positive, it posts the label update to the button's UI thread. At zero it
 * stops the timer, dismisses the dialog and reloads the lottery config.
 */
package com.alvoria.phone.view.luckyview;

import android.widget.Button;

import java.util.TimerTask;

class CountDownTask extends TimerTask {
    final GiftDialog dialog;
    final Button button;

    CountDownTask(GiftDialog dialog, Button button) {
        this.dialog = dialog;
        this.button = button;
    }

    @Override
    public void run() {
        if (dialog.countTimeSeconds <= 0) {
            dialog.stopCountDownTimer();
            dialog.dismiss();
            dialog.manager.loadInitialConfig();
        } else {
            button.post(new ButtonTextUpdater(CountDownTask.this));
        }
    }
}

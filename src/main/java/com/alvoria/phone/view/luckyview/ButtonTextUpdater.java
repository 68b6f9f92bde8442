/*
 * CountDownTask posts this to the button once per tick. It writes the current countTimeSeconds
 * into the button label, then decrements that shared counter.
 */
package com.alvoria.phone.view.luckyview;

class ButtonTextUpdater implements Runnable{
    final CountDownTask countDownTask;

    ButtonTextUpdater(CountDownTask countDownTask) {
        this.countDownTask = countDownTask;
    }

    @Override
    public void run() {
        countDownTask.button.setText(String.format("继续抽奖(%ds后返回)", countDownTask.dialog.countTimeSeconds));
        countDownTask.dialog.countTimeSeconds--;
    }
}

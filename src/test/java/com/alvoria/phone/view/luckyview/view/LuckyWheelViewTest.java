/*
 * Drives a LuckyWheelView whose child 0 is the wheel and child 1 the go button, recording listener
 * events in order. A click reports onStartClick until the wheel is made unclickable. Each
 * startRotate ends, once the looper has advanced, with onRotateEnd for the asked position and its
 * prize title.
 */
package com.alvoria.phone.view.luckyview.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.os.Looper;
import android.widget.ImageView;

import com.alvoria.phone.view.luckyview.listener.RotateListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LuckyWheelViewTest {

    @Test
    public void theWheelStopsOnTheAskedSectorAndIgnoresTapsWhileLocked() {
        LuckyWheelView wheel = new LuckyWheelView(RuntimeEnvironment.getApplication());
        StringBuilder events = new StringBuilder();
        wheel.setRotateListener(new RotateListener() {
            @Override
            public void onRotating(ValueAnimator animation) {
            }

            @Override
            public void onRotateEnd(int position, String prizeTitle) {
                events.append(position).append(prizeTitle).append(' ');
            }

            @Override
            public void onStartClick(ImageView btnGo) {
                events.append("start ");
            }
        });
        ImageView go = (ImageView) wheel.getChildAt(1);
        // The first click records "start"; after setClickable(false) the second click records
        // nothing.
        go.performClick();
        wheel.setClickable(false);
        go.performClick();
        wheel.startRotate(2);
        // Five seconds of main-looper time let the rotation animation run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        wheel.startRotate(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("start 2谢谢参与 1中奖 ", events.toString());
        // Stopping on sector 1 leaves the wheel at a whole number of turns.
        assertEquals(0f, wheel.getChildAt(0).getRotation() % 360, 0.01f);
    }
}

/*
 * Lays out a SwipeCaptchaView at 600×300 and swipes twice against its random hole at targetX. The
 * first swipe is three tolerances away and the second exactly one tolerance away. The listener
 * records failure then success, in call order.
 */
package com.alvoria.phone.view.captcha;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwipeCaptchaViewTest {

    @Test
    public void thePiecePassesOnlyOnTheHole() {
        SwipeCaptchaView view = new SwipeCaptchaView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 300);
        StringBuilder results = new StringBuilder();
        view.setCaptchaListener(new SwipeCaptchaView.CaptchaListener() {
            @Override
            public void onVerifySuccess(SwipeCaptchaView v) {
                results.append("ok ");
            }

            @Override
            public void onVerifyFailed(SwipeCaptchaView v) {
                results.append("failed ");
            }
        });
        // a miss on whichever side of the (random) hole has room
        view.setCurrentSwipeValue(view.targetX < 300 ? view.targetX + view.tolerance * 3 : view.targetX - view.tolerance * 3);
        view.matchCaptcha();
        // A failed match puts the piece back to offset 0.
        assertEquals("a miss puts the piece back", 0, view.offset);
        // Exactly targetX + tolerance still passes, so the tolerance bound is inclusive.
        view.setCurrentSwipeValue(view.targetX + view.tolerance);
        view.matchCaptcha();
        assertEquals("failed ok ", results.toString());
    }
}

/*
 * Builds a CountdownCircleView from layout attributes (start 90°, end 270°, 20 px stroke) and sets
 * clip type with progress 10. It then measures the view and calls onDraw on a Canvas subclass that
 * records every drawArc. The recorded arcs show the dial's bounds and angles without any bitmap
 * drawing.
 */
package com.alvoria.phone.view.checkinview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.mideto.ulink.poc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountdownCircleViewTest {

    /** The clip dial spans the start to end angles of the layout attributes, inset by half the stroke. */
    @Test
    public void clipDialDrawsBetweenTheAttributeAngles() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CountdownCircleView view = new CountdownCircleView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ccv_startAngle, "90")
                .addAttribute(R.attr.ccv_endAngle, "270")
                .addAttribute(R.attr.ccv_progressWidth, "20px")
                .build());
        view.setProgressType(CountdownCircleView.TYPE_CLIP);
        view.setProgress(10, false);
        // Offered 200×300, the view reports a height of 200 to match its width.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        assertEquals(200, view.getMeasuredHeight());

        List<float[]> arcs = new ArrayList<>();
        // Only drawArc is overridden. It captures oval left and right, start angle and sweep for
        // each arc, in drawing order.
        view.onDraw(new Canvas() {
            @Override
            public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
                arcs.add(new float[]{oval.left, oval.right, startAngle, sweepAngle});
            }
        });
        // background arc, then the progress arc: (270 - 90) * 100 / 360 = 50 % of the circle
        assertEquals(2, arcs.size());
        // The oval runs from 10 to 190: the 0–200 box inset by half of the 20 px stroke. In clip
        // mode the progress arc sweeps the same 180° as the background despite progress 10.
        assertArrayEquals(new float[]{10, 190, 90, 180}, arcs.get(0), 0.01f);
        assertArrayEquals(new float[]{10, 190, 90, 180}, arcs.get(1), 0.01f);
    }
}

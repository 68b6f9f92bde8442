/*
 * Drives the picker dialogs in Robolectric as a user would, building a time picker and a
 * three-level options picker and checking the values passed to their selection callbacks. The
 * wheels and the confirm button are found by child position in the dialog container. The first
 * child is taken as a bar whose third child is the confirm button, and the second child holds the
 * wheels in order. The options test shows the picker and idles the main looper before dragging, so
 * the wheels are measured when the drag begins.
 */
package com.alvoria.phone.view.widget.pickerview.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.alvoria.phone.view.picker.widget.builder.TimePickerBuilder;
import com.alvoria.phone.view.picker.widget.view.TimePickerView;
import com.alvoria.phone.view.widget.pickerview.builder.OptionsPickerBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickerViewTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void confirm(BasePickerView picker) {
        ViewGroup bar = (ViewGroup) picker.getDialogContainerLayout().getChildAt(0);
        bar.getChildAt(2).performClick();
    }

    private static WheelView wheel(BasePickerView picker, int i) {
        return (WheelView) ((ViewGroup) picker.getDialogContainerLayout().getChildAt(1)).getChildAt(i);
    }

    /** Drags the wheel up by one row, as a finger would, and lets it settle. */
    private static void dragOneRowUp(WheelView wheel) {
        // The wheel is treated as showing five rows, so a fifth of its measured height moves the
        // selection by exactly one item; a measured height of 500 pixels gives a finger travel of
        // 100 pixels.
        float row = wheel.getMeasuredHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, 200 - row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 200 - row, 0));
        // Idling for a second lets the wheel's scroll settle, so its selected index is final
        // before the next drag or the confirm reads it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void theTimePickerGivesBackTheDateItShowsDownToTheMinute() {
        Date[] picked = new Date[1];
        Calendar date = Calendar.getInstance();
        date.clear();
        // February 29 with hours and minutes set and everything below cleared checks that a leap
        // day and minute precision survive the round trip. The second date checks that setDate on
        // an already built picker moves the wheels too.
        date.set(2024, Calendar.FEBRUARY, 29, 14, 35);
        TimePickerView picker = new TimePickerBuilder(activity, (d, v) -> picked[0] = d)
                .setDate(date).setType(new boolean[]{true, true, true, true, true, false}).build();
        confirm(picker);
        assertEquals(date.getTime(), picked[0]);
        date.set(2023, Calendar.MARCH, 31, 0, 5);
        picker.setDate(date);
        confirm(picker);
        assertEquals(date.getTime(), picked[0]);
    }

    @Test
    public void eachWheelListsTheChildrenOfTheOptionChosenBeforeIt() {
        int[] picked = new int[3];
        OptionsPickerView<String> picker = new OptionsPickerBuilder(activity, (o1, o2, o3, v) -> {
            picked[0] = o1;
            picked[1] = o2;
            picked[2] = o3;
        }).isRestoreItem(true).build();
        List<List<String>> seconds = Arrays.asList(Collections.singletonList("a1"), Arrays.asList("b1", "b2"));
        List<List<List<String>>> thirds = Arrays.asList(Collections.singletonList(Collections.singletonList("x")),
                Arrays.asList(Collections.singletonList("y"), Arrays.asList("z1", "z2")));
        picker.setPicker(Arrays.asList("A", "B"), seconds, thirds);
        picker.show();
        shadowOf(Looper.getMainLooper()).idle();
        // Each drag moves one wheel from index 0 to 1. The later wheels must reload from the
        // children of "B" and then of "b2", so the confirmed choice is B, b2, z2 and the callback
        // gets the indexes [1, 1, 1].
        dragOneRowUp(wheel(picker, 0));
        dragOneRowUp(wheel(picker, 1));
        dragOneRowUp(wheel(picker, 2));
        confirm(picker);
        assertEquals("[1, 1, 1]", Arrays.toString(picked));
    }
}

/*
 * Checks two overlays added over an activity's content. PopupMessageView stacks notices attached
 * to a header view, removes them after their time, and drops the oldest when the stack would
 * exceed its maximum height. WatermarkBuilder adds a watermark layer to the content frame, and a
 * new one takes the old one's place.
 */
package com.alvoria.phone.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alvoria.phone.view.popupmessageview.PopupMessage;
import com.alvoria.phone.view.popupmessageview.PopupMessageType;
import com.alvoria.phone.view.popupmessageview.PopupMessageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OverlayViewsTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own freshly set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void noticesStackUpToTheMaximumHeightAndLeaveAfterTheirTime() {
        View header = new View(activity);
        activity.setContentView(header);
        PopupMessageView stack = new PopupMessageView(activity).attach(header, 50, 50, ViewGroup.LayoutParams.WRAP_CONTENT, 10000);
        stack.show(new PopupMessage(PopupMessageType.JOINED_ROOM, "A加入了会议"));
        stack.show(new PopupMessage(PopupMessageType.WAITING_ROOM, "B进入会议等候室"));
        assertEquals(2, stack.getChildCount());
        // Advancing the main looper by 4 s runs the timed removals, and both notices are gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, stack.getChildCount());

        // With a maximum height of 1, two notices cannot fit, so the second pushes out the first.
        PopupMessageView small = new PopupMessageView(activity).attach(header, 0, 0, -1, 1);
        small.show(new PopupMessage(PopupMessageType.JOINED_ROOM, "A加入了会议"));
        small.show(new PopupMessage(PopupMessageType.JOINED_ROOM, "C加入了会议"));
        assertEquals("the oldest goes when the stack is too high", 1, small.getChildCount());
    }

    @Test
    public void aNewWatermarkReplacesTheOldOne() {
        activity.setContentView(new View(activity));
        WatermarkBuilder.builder().text("a 2024-01-01").degree(-30).color(0x33000000).font(14).show(activity);
        WatermarkBuilder.builder().text("b 2024-01-01").degree(-30).color(0x33000000).font(14).show(activity);
        FrameLayout content = activity.findViewById(android.R.id.content);
        // One child is the content view itself, so exactly one watermark remains after two shows.
        assertEquals(2, content.getChildCount());
    }
}

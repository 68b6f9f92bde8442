/*
 * Draws a list of strings as a vertical wheel: selected is the index in the middle row, and offset
 * is how far a drag has moved the rows away from it. Touch moves change only offset. On release,
 * the drag plus a share of the fling speed is rounded to a target index, and snapTo animates
 * offset to that item's row before folding it into selected and resetting offset to zero. The
 * listener hears only of changes made this way, never of setItems or setCurrentItem.
 */
package com.alvoria.phone.view.widget.pickerview.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text items; the item in the middle row is the selected one. Dragging or
 * flinging turns it, and it always comes to rest on an item.
 */
public class WheelView extends View {
    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> items = new ArrayList<>();
    private int selected;
    /** Drag distance in px; positive brings earlier items down into the middle. */
    private float offset;
    private int visibleCount = 5;
    private float lineSpacing = 2f;
    private boolean alphaGradient;
    private float lastY;
    private VelocityTracker velocityTracker;
    private ValueAnimator snap;
    private OnItemSelectedListener listener;

    public WheelView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setItems(List<String> items) {
        this.items = items;
        // Clamps the old selection into the new list: index 7 with three new items becomes 2, and
        // an empty list gives max(0, -1) = 0.
        selected = Math.max(0, Math.min(selected, items.size() - 1));
        offset = 0;
        requestLayout();
        invalidate();
    }

    public void setVisibleCount(int count) {
        // an odd count keeps one row in the middle
        visibleCount = count % 2 == 0 ? count + 1 : count;
        requestLayout();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        lineSpacing = multiplier;
        requestLayout();
    }

    public void setAlphaGradient(boolean alphaGradient) {
        this.alphaGradient = alphaGradient;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public int getCurrentItem() {
        return selected;
    }

    /** Selects without telling the listener. */
    public void setCurrentItem(int index) {
        // The end listener is removed before cancelling, because cancel still fires
        // onAnimationEnd, which would overwrite the new selection with the old target.
        if (snap != null) {
            snap.removeAllListeners();
            snap.cancel();
        }
        selected = items.isEmpty() ? 0 : Math.max(0, Math.min(index, items.size() - 1));
        offset = 0;
        invalidate();
    }

    private float itemHeight() {
        return paint.getTextSize() * lineSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height holds exactly visibleCount rows: five rows of 96 px make 480 px.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), (int) (itemHeight() * visibleCount));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        int half = visibleCount / 2;
        // Counts the rows the drag has carried past the middle. An offset of 1.5h gives shift 1,
        // so the loop starts one row further up; floor makes an offset of -0.5h give -1.
        int shift = (int) Math.floor(offset / h);
        for (int i = -half - 1 - shift; i <= half + 1 - shift; i++) {
            int index = selected + i;
            if (index < 0 || index >= items.size()) {
                continue;
            }
            float y = centerY + i * h + offset;
            float distance = Math.abs(y - centerY) / h;
            paint.setColor(distance < 0.5f ? Color.parseColor("#333333") : Color.parseColor("#A8A8A8"));
            if (alphaGradient) {
                // Fades linearly to zero at half + 1 rows out: with five visible rows, a row two
                // away keeps a third of full alpha.
                paint.setAlpha((int) (255 * Math.max(0f, 1f - distance / (half + 1))));
            }
            // Moves the baseline by half of ascent plus descent, so the text is centred on y
            // instead of resting on it.
            canvas.drawText(items.get(index), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
        paint.setColor(Color.parseColor("#E0E0E0"));
        canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, paint);
        canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float h = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (snap != null && snap.isRunning()) {
                    // end, rather than cancel, finishes the running snap at once, so selected and
                    // offset are settled before the new drag begins.
                    snap.end();
                }
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // no further than the first and last items
                offset = Math.max(-(items.size() - 1 - selected) * h, Math.min(offset, selected * h));
                invalidate();
                break;
            default:
                velocityTracker.computeCurrentVelocity(1000);
                // A fifth of the speed in px/s is added as extra drag: 1000 px/s adds 200 px.
                float fling = velocityTracker.getYVelocity() * 0.2f;
                velocityTracker.recycle();
                velocityTracker = null;
                // A positive drag brings earlier items into the middle, hence the subtraction.
                // With selected 3, offset 150, no fling and h = 96, round(3 - 1.5625) gives 1.
                int target = Math.round(selected - (offset + fling) / h);
                snapTo(Math.max(0, Math.min(target, items.size() - 1)));
                break;
        }
        return true;
    }

    private void snapTo(int target) {
        float h = itemHeight();
        float from = offset;
        // The offset at which the target's row sits in the middle, so ending there and then
        // resetting offset to 0 shows no jump.
        float to = (selected - target) * h;
        snap = ValueAnimator.ofFloat(from, to);
        snap.setDuration(200);
        snap.addUpdateListener(a -> {
            offset = (float) a.getAnimatedValue();
            invalidate();
        });
        snap.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                boolean changed = selected != target;
                selected = target;
                offset = 0;
                invalidate();
                if (changed && listener != null) {
                    listener.onItemSelected(target);
                }
            }
        });
        snap.start();
    }
}

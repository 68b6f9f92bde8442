/*
 * Stacks a drawn WheelView and a centred start button in a frame. A tap on the button reports
 * onStartClick only when the frame is clickable and no spin is running. The caller then picks the
 * sector and calls startRotate, which animates the wheel's view rotation for four seconds and
 * reports each frame and the final sector with its title. WheelView and startRotate share TITLES,
 * so its length fixes both the number of sectors drawn and the angle per sector.
 */
package com.alvoria.phone.view.luckyview.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alvoria.phone.view.luckyview.listener.RotateListener;
import com.mideto.ulink.poc.R;

/**
 * Prize wheel with a start button in its middle. Sector 1 is centred under the pointer at the top
 * when the wheel is at rest; {@link #startRotate(int)} spins a few turns and stops with the given
 * sector under the pointer. Odd sectors are prizes, even ones "thanks for taking part", so 1 means
 * a prize and 2 none.
 */
public class LuckyWheelView extends FrameLayout {
    /**
     * Six entries give 60-degree sectors; even indexes, that is odd sector numbers, are prizes.
     */
    private static final int[] TITLES = {R.string.lucky_win, R.string.lucky_none, R.string.lucky_win, R.string.lucky_none, R.string.lucky_win, R.string.lucky_none};
    /**
     * Full turns added before the final angle.
     */
    private static final int TURNS = 5;

    private final WheelView wheel;
    private final ImageView btnGo;
    private RotateListener rotateListener;
    private ValueAnimator animator;

    public LuckyWheelView(Context context) {
        this(context, null);
    }

    public LuckyWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setClickable(false) locks the start button while a draw is pending
        setClickable(true);
        wheel = new WheelView(context);
        addView(wheel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        btnGo = new ImageView(context);
        btnGo.setImageResource(android.R.drawable.ic_media_play);
        btnGo.setBackgroundColor(Color.parseColor("#D62828"));
        btnGo.setContentDescription(context.getString(R.string.start));
        // The button is 64dp square, centred over the wheel.
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        addView(btnGo, new LayoutParams(size, size, Gravity.CENTER));
        btnGo.setOnClickListener(v -> {
            // Blocks a second spin: the tap is ignored while the frame is locked, without a
            // listener, or during a running animation.
            if (isClickable() && rotateListener != null && (animator == null || !animator.isRunning())) {
                rotateListener.onStartClick(btnGo);
            }
        });
    }

    public void setRotateListener(RotateListener listener) {
        this.rotateListener = listener;
    }

    /** Spins and stops on sector {@code position} (1-based). */
    public void startRotate(int position) {
        int count = TITLES.length;
        // Wraps any position into 0..count-1, including zero and negatives: 7 gives 0, and 0 gives
        // 5.
        int index = ((position - 1) % count + count) % count;
        float sector = 360f / count;
        // Starting from the rest angle modulo 360 keeps the start below the target, which is at
        // least 1800, so the wheel always turns clockwise.
        float start = wheel.getRotation() % 360;
        // sector i sits at -i * sector once the wheel has turned i * sector back
        float target = 360f * TURNS + (360f - index * sector) % 360f;
        // Example: position 2 gives index 1 and target 1800 + 300 = 2100; the wheel ends at 300
        // degrees, which carries sector 2's middle from -30 degrees to the top.
        animator = ValueAnimator.ofFloat(start, target);
        animator.setDuration(4000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(a -> {
            wheel.setRotation((float) a.getAnimatedValue());
            if (rotateListener != null) {
                rotateListener.onRotating(a);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Setting the rotation to the target modulo 360 keeps the same visible angle and
                // leaves a small value for the next spin's start.
                wheel.setRotation(target % 360);
                if (rotateListener != null) {
                    // index + 1 turns the wrapped index back into a 1-based sector number.
                    rotateListener.onRotateEnd(index + 1, getContext().getString(TITLES[index]));
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // Listeners are removed first because cancel also ends the animation, which would
            // otherwise call onRotateEnd for a detached view.
            animator.removeAllListeners();
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    /** The sectors, sector 1 centred at the top. */
    private static class WheelView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();

        WheelView(Context context) {
            super(context);
            paint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The wheel is a circle with the smaller side as its diameter, centred in the view.
            float size = Math.min(getWidth(), getHeight());
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            oval.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
            float sector = 360f / TITLES.length;
            paint.setTextSize(size / 14);
            for (int i = 0; i < TITLES.length; i++) {
                paint.setColor(i % 2 == 0 ? Color.parseColor("#FCBF49") : Color.parseColor("#FFF3D6"));
                // Canvas angles start at 3 o'clock; -90 puts the sector's middle at 12 o'clock
                canvas.drawArc(oval, -90 - sector / 2 + i * sector, sector, true, paint);
                canvas.save();
                // Rotating the canvas by the sector's angle lets each title be drawn upright at
                // the top and still land in the middle of its sector, 0.32 of the size above the
                // centre.
                canvas.rotate(i * sector, cx, cy);
                paint.setColor(Color.parseColor("#7A3B00"));
                canvas.drawText(getContext().getString(TITLES[i]), cx, cy - size * 0.32f, paint);
                canvas.restore();
            }
        }
    }
}

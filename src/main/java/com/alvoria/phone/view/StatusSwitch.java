/*
 * Draws a round stroked mark whose look depends on status. While status is null, an endless
 * animator turns a grey 270-degree arc. Once a status is set, a one-shot animator draws in a ring
 * and a tick or a cross. Both animators write the shared progress field and invalidate, and onDraw
 * reads progress as degrees or as a 0..1 share depending on status. Call setStatus before
 * startAnima or failAnima, since only the anima call replaces the spin animator and restarts
 * progress at 0.
 */
package com.alvoria.phone.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Check result mark: a turning arc while the check runs, then a green tick (success) or a red
 * cross (failure) drawn in by {@link #startAnima()} / {@link #failAnima()}.
 */
public class StatusSwitch extends View {

    public enum Status {LoadSuccess, LoadFail}

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private Status status;
    /** Turning angle while loading, drawn share of the mark afterwards (0..1). */
    private float progress;
    private ValueAnimator animator;

    public StatusSwitch(Context context) {
        this(context, null);
    }

    public StatusSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 3dp wide, and onDraw also uses this width as the inset of the ring.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
        invalidate();
    }

    /** Draws in the mark of the status set (a tick for LoadSuccess). */
    public void startAnima() {
        animate(0f, 1f, 300, 0);
    }

    /** Draws in the mark of the status set (a cross for LoadFail). */
    public void failAnima() {
        animate(0f, 1f, 300, 0);
    }

    /**
     * Cancels any running animator first, so only one animator ever writes progress; repeat is a
     * repeat count, ValueAnimator.INFINITE for the spin.
     */
    private void animate(float from, float to, long duration, int repeat) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.setRepeatCount(repeat);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The spin starts only if no status was set before attaching; a status set earlier shows
        // its mark straight away.
        if (status == null) {
            animate(0f, 360f, 1000, ValueAnimator.INFINITE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animator so it no longer invalidates a detached view.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Insetting by the full stroke width keeps the stroke, which is centred on the path,
        // inside the view.
        float inset = paint.getStrokeWidth();
        oval.set(inset, inset, w - inset, h - inset);
        if (status == null) {
            paint.setColor(Color.GRAY);
            // Here progress is the start angle (0..360 over one second), so the 90-degree gap
            // turns round.
            canvas.drawArc(oval, progress, 270, false, paint);
            return;
        }
        boolean ok = status == Status.LoadSuccess;
        paint.setColor(ok ? Color.parseColor("#2BA245") : Color.parseColor("#D62828"));
        // The ring grows clockwise from 12 o'clock as progress rises.
        canvas.drawArc(oval, -90, 360 * progress, false, paint);
        if (ok) {
            // tick: two strokes, the second begins where the first ends
            float p1 = Math.min(progress * 2, 1f);
            float p2 = Math.max(progress * 2 - 1, 0f);
            canvas.drawLine(w * .28f, h * .52f, w * (.28f + .16f * p1), h * (.52f + .16f * p1), paint);
            canvas.drawLine(w * .44f, h * .68f, w * (.44f + .30f * p2), h * (.68f - .34f * p2), paint);
        } else {
            // At progress 1, d = 0.36, so the strokes end at 0.68 and 0.32 of the width and cross
            // at the centre.
            float d = .36f * progress;
            canvas.drawLine(w * .32f, h * .32f, w * (.32f + d), h * (.32f + d), paint);
            canvas.drawLine(w * .68f, h * .32f, w * (.68f - d), h * (.32f + d), paint);
        }
    }
}

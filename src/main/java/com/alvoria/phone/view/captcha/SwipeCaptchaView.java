/*
 * Holds the puzzle state in plain int fields. The hole position is chosen on each size change or
 * miss, and the piece's left edge is set from outside through setCurrentSwipeValue. matchCaptcha
 * compares the two and reports to the listener. Piece and hole share the same row, so only the
 * horizontal position is checked.
 */
package com.alvoria.phone.view.captcha;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Swipe puzzle: a piece is moved along by a slider until it covers the hole drawn at a random
 * place. {@link #matchCaptcha()} passes when the piece lies within {@link #tolerance} of the hole.
 */
public class SwipeCaptchaView extends View {

    public interface CaptchaListener {
        void onVerifySuccess(SwipeCaptchaView view);

        void onVerifyFailed(SwipeCaptchaView view);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private CaptchaListener listener;
    int pieceSize;
    int targetX;
    int targetY;
    /** Left edge of the piece. */
    int offset;
    /**
     * Allowed error in pixels, 4dp; at density 3 that is 12px.
     */
    int tolerance;

    public SwipeCaptchaView(Context context) {
        this(context, null);
    }

    public SwipeCaptchaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tolerance = (int) (4 * getResources().getDisplayMetrics().density);
    }

    public void setCaptchaListener(CaptchaListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The piece side is a third of the height, and a new puzzle follows every size change.
        pieceSize = h / 3;
        createCaptcha();
    }

    /** Puts the hole at a new random place in the right part of the view and the piece back left. */
    public void createCaptcha() {
        // For a 600×150 view: piece 50, minX 75, max swipe 550, so targetX falls in 75..549 and
        // targetY in 25..74. Math.max keeps the nextInt bound at least 1, since nextInt throws on
        // 0 or less.
        int minX = pieceSize * 3 / 2;
        targetX = minX + random.nextInt(Math.max(getMaxSwipeValue() - minX, 1));
        targetY = pieceSize / 2 + random.nextInt(Math.max(getHeight() - pieceSize * 2, 1));
        offset = 0;
        invalidate();
    }

    public int getMaxSwipeValue() {
        // Subtracting the piece keeps it inside the view; the result is 0 before layout.
        return Math.max(getWidth() - pieceSize, 0);
    }

    public void setCurrentSwipeValue(int value) {
        // Clamps the value into 0..getMaxSwipeValue().
        offset = Math.max(0, Math.min(value, getMaxSwipeValue()));
        invalidate();
    }

    /** Tells the listener whether the piece covers the hole; after a miss a new puzzle is set. */
    public void matchCaptcha() {
        boolean success = Math.abs(offset - targetX) <= tolerance;
        if (!success) {
            // The new puzzle is set before the listener runs, so a failure callback already sees
            // the reset offset and the new hole.
            createCaptcha();
        }
        if (listener != null) {
            if (success) {
                listener.onVerifySuccess(this);
            } else {
                listener.onVerifyFailed(this);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new LinearGradient(0, 0, getWidth(), getHeight(), Color.parseColor("#4A90E2"), Color.parseColor("#50C8A8"), Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setShader(null);
        paint.setColor(0x99000000);
        // Drawing order is the gradient ground, then the dark hole, then the gold piece with a
        // white outline on top.
        canvas.drawRect(targetX, targetY, targetX + pieceSize, targetY + pieceSize, paint);
        paint.setColor(Color.parseColor("#FCBF49"));
        canvas.drawRect(offset, targetY, offset + pieceSize, targetY + pieceSize, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawRect(offset, targetY, offset + pieceSize, targetY + pieceSize, paint);
    }
}

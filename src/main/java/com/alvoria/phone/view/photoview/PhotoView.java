/*
 * Shows an image through a matrix made of two parts: base fits the drawable into the view,
 * centred, and user holds the pinch, drag, double-tap and rotation changes, applied after base.
 * apply multiplies the two into drawMatrix. It does so only after enable has switched to matrix
 * scale type and created the gesture detectors; before that, the plain ImageView behaviour stays
 * in charge. base is rebuilt when the size or the drawable changes, and scale tracks the zoom in
 * user so zoomTo can clamp it.
 */
package com.alvoria.phone.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that, once {@link #enable()}d, fits the image in the view and lets it be pinched
 * (1x to 4x), dragged and double-tapped (2x / back); {@link #enableRotate()} adds two-finger
 * rotation.
 */
public class PhotoView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;
    private final Matrix base = new Matrix();
    private final Matrix user = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private boolean zoomEnabled;
    private boolean rotateEnabled;
    /**
     * The zoom user currently applies, kept apart from the matrix so zoomTo and double tap can
     * read and clamp it directly.
     */
    private float scale = 1f;
    /**
     * Finger angle at the previous two-finger move, or NaN between rotations, so the first move
     * only records an angle.
     */
    private float lastAngle = Float.NaN;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must run before touches arrive: once zoomEnabled is true, onTouchEvent uses the detectors
     * made here.
     */
    public void enable() {
        zoomEnabled = true;
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // The detector's factor is relative to the previous event, so multiplying by scale
                // gives the new absolute zoom for zoomTo to clamp.
                zoomTo(scale * d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx and dy run opposite to the finger, hence the negation.
                user.postTranslate(-dx, -dy);
                apply();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scale > 1f) {
                    reset();
                } else {
                    zoomTo(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only once a double tap is ruled out, so a double tap never also clicks.
                return performClick();
            }
        });
        reset();
    }

    public void enableRotate() {
        rotateEnabled = true;
    }

    /** The current zoom, 1 when the image fits the view. */
    public float getScale() {
        return scale;
    }

    private void zoomTo(float target, float focusX, float focusY) {
        // Clamped to 1..MAX_SCALE, then applied as a ratio around the focus; at scale 2 a target
        // of 6 becomes 4, a post-scale of 2.
        target = Math.max(1f, Math.min(target, MAX_SCALE));
        user.postScale(target / scale, target / scale, focusX, focusY);
        scale = target;
        apply();
    }

    private void reset() {
        user.reset();
        scale = 1f;
        updateBase();
    }

    private void updateBase() {
        Drawable d = getDrawable();
        base.reset();
        // With no drawable, an unsized one, or a view not laid out yet, base stays identity.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0) {
            base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    private void apply() {
        if (zoomEnabled) {
            drawMatrix.set(base);
            drawMatrix.postConcat(user);
            setImageMatrix(drawMatrix);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image starts fitted, with no zoom, drag or rotation left over.
        if (zoomEnabled) {
            reset();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the fit is recomputed; user changes are kept.
        updateBase();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        if (rotateEnabled && event.getPointerCount() == 2 && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Angle of the line from the first to the second finger; the change since the last
            // move is rotated about their midpoint.
            float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
            if (!Float.isNaN(lastAngle)) {
                user.postRotate(angle - lastAngle, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                apply();
            }
            lastAngle = angle;
        } else if (event.getPointerCount() < 2) {
            lastAngle = Float.NaN;
        }
        // While pinching, drags and taps are withheld so the image does not pan or double-tap-zoom
        // as well.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }
}

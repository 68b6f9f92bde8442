/*
 * Tracks the pinch scale of a target view. onScale applies lastScale times the detector's factor,
 * onScaleEnd commits the result, and clampScale, when enabled, snaps the committed value into the
 * range 1 to 5.
 */
package com.alvoria.phone.view.floating;

import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

public class ScaleHandler implements ScaleGestureDetector.OnScaleGestureListener {

    private float scale = 1.f;
    private float lastScale = 1.f;
    private boolean enabled = false;

    private View targetView;

    ScaleHandler(View target, ViewGroup container) {
        targetView = target;
    }

    float getScale() {
        return scale;
    }

    void clampScale() {
        if (!enabled)
            return;

        // Example: a pinch ending at 0.6 snaps back to 1, and one ending at 7 snaps to 5.
        if (lastScale < 1.f) {
            scale = 1.f;
            targetView.setScaleX(1.f);
            targetView.setScaleY(scale);
            lastScale = scale;
        }

        else if (lastScale > 5.f) {
            scale = 5.f;
            targetView.setScaleX(5.f);
            targetView.setScaleY(scale);
            lastScale = scale;
        }
    }

    public void reset() {
        lastScale = 1.f;
        scale = 1.f;
        targetView.setScaleX(1.f);
        targetView.setScaleY(scale);
    }


    void setEnabled(boolean value) {
        enabled = value;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        scale = lastScale * detector.getScaleFactor();

        targetView.setScaleX(scale);
        targetView.setScaleY(scale);

        // Returning false makes the detector keep accumulating since the last handled event, so
        // getScaleFactor stays relative to the gesture start. This matches multiplying by the
        // committed lastScale.
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        lastScale = scale;
    }
}

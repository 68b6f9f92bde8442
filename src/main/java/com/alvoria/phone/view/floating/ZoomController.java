/*
 * Wires pinch-zoom and pan onto a target view inside a container. The container's touch listener
 * sends one-finger touches to a pan detector and pinches to a scale detector. After each pinch
 * event it passes the current scale to PanHandler, so the pan limits follow the zoom, and reports
 * it to an optional TransformListener. A double tap resets scale and translation. Enabling zoom
 * turns on clamping and fit-to-bounds panning and resizes the target to fit the container.
 */
package com.alvoria.phone.view.floating;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class ZoomController {

    private View targetView;
    private ViewGroup container;

    private ScaleHandler scaleHandler;
    private PanHandler panHandler;
    private PinchDetector pinchDetector;
    private PanDetector panDetector;
    private boolean released = true;
    private boolean zoomEnabled = false;

    private TransformListener transformListener;

    private ZoomController(Context context, ViewGroup container, View target) {

        targetView = target;
        this.container = container;

        scaleHandler = new ScaleHandler(target, container);
        panHandler = new PanHandler(target, container);

        pinchDetector = new PinchDetector(context, scaleHandler);
        panDetector = new PanDetector(context, panHandler);

        target.setClickable(false);

        panHandler.setDoubleTapListener(this::onDoubleTap);

        container.setOnTouchListener(this::onTouch);
    }

    public static ZoomController create(Context context, ViewGroup containerLayout, View target) {
        return new ZoomController(context, containerLayout, target);
    }

    /**
     * Waits for the next pre-draw pass so the sizes are measured, and runs only once. If the
     * target is narrower than the container and the matching height fits, it grows the target to
     * the container's width at the same aspect ratio. Otherwise, if the target is shorter and the
     * matching width fits, it grows it to the container's height. If neither holds, the params
     * keep their values. Example: a 200x100 target in a 600x800 container gets width scale 3 and
     * height 300, so it becomes 600x300.
     */
    private void fitToContainer() {
        ViewTreeObserver vto = targetView.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                targetView.getViewTreeObserver().removeOnPreDrawListener(this);
                float targetViewWidth = targetView.getWidth();
                float targetViewHeight = targetView.getHeight();

                float containerWidth = container.getWidth();
                float containerHeight = container.getHeight();

                float scale;

                ViewGroup.LayoutParams lps = targetView.getLayoutParams();

                float widthScale = containerWidth / targetViewWidth;
                float scaledTargetViewHeight = widthScale * targetViewHeight;

                if (targetViewWidth < containerWidth
                        && scaledTargetViewHeight <= containerHeight) {
                    lps.width = (int) containerWidth;
                    lps.height = (int) scaledTargetViewHeight;
                }

                else {
                    scale = containerHeight / targetViewHeight;
                    float scaledTargetViewWidth = scale * targetViewWidth;

                    if (targetViewHeight < containerHeight && scaledTargetViewWidth <= containerWidth) {
                        lps.height = (int) containerHeight;
                        lps.width = (int) scaledTargetViewWidth;
                    }
                }

                targetView.setLayoutParams(lps);

                return true;
            }
        });
    }

    private boolean onDoubleTap(MotionEvent event) {
        reset();
        return false;
    }

    /**
     * A single pointer reaches the pan detector only while no pinch is in progress. Once two
     * pointers appear, every event, including one-finger ones, takes the pinch path until
     * ACTION_UP marks the release. At that point the scale is clamped before PanHandler and the
     * listener see it. Three or more pointers while released are left unconsumed.
     */
    private boolean onTouch(View view, MotionEvent event) {
            if (event.getPointerCount() == 1 && released) {
                return panDetector.onTouchEvent(event);
            }
            else if (event.getPointerCount() == 2 || !released) {
                released = event.getAction() == MotionEvent.ACTION_UP;
                if (released) {
                    scaleHandler.clampScale();
                }
                panHandler.applyScale(scaleHandler.getScale());

                if (transformListener != null) {
                    transformListener.onScaleChanged(scaleHandler.getScale());
                }
                return pinchDetector.onTouchEvent(event);
            }
            return false;
    }

    public void reset() {
        if (scaleHandler != null)
            scaleHandler.reset();

        if (panHandler != null)
            panHandler.reset();
    }

    public void setZoomEnabled(boolean value) {
        zoomEnabled = value;
        scaleHandler.setEnabled(value);
        panHandler.setFitToBounds(value);
        fitToContainer();
    }

    public interface TransformListener {

        void onScaleChanged(float scale);
    }
}

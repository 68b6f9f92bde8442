/*
 * Moves a target view inside its container in response to pans and taps from a PanDetector,
 * keeping the possibly scaled view within per-side limits. The first onDown captures view and
 * container sizes and the starting limits. ZoomController calls applyScale on each pinch event so
 * that limits and offsets follow the scale, and onScroll then translates the view within them.
 * offsetX and offsetY mirror the translation last set on the view.
 */
package com.alvoria.phone.view.floating;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class PanHandler extends GestureDetector.SimpleOnGestureListener {

    /**
     * Lets the owner take over double taps; its return value becomes onDoubleTap's result.
     */
    public interface DoubleTapListener {
        boolean onDoubleTap(MotionEvent ev);
    }

    private View view;
    private ViewGroup container;

    private float lastScale = 1.f;

    private float offsetX = 0;
    private float offsetY = 0;

    private float scaledWidth = 0;
    private float scaledHeight = 0;

    private float lastScaledWidth = 0;
    private float lastScaledHeight = 0;

    private boolean initialized = false;

    private int viewWidth = 0;
    private int viewHeight = 0;
    private int containerWidth = 0;
    private int containerHeight = 0;

    /**
     * Largest allowed translation on each side, stored as positive distances: offsetX stays within
     * [-limitLeft, limitRight] and offsetY within [-limitTop, limitBottom].
     */
    private float limitLeft = 0;
    private float limitTop = 0;
    private float limitRight = 0;
    private float limitBottom = 0;

    private boolean fitToBounds = false;

    private DoubleTapListener doubleTapListener;

    PanHandler(View target, ViewGroup container) {
        view = target;
        this.container = container;
    }

    /**
     * Moves by distance (positive is rightward) when the result stays inside the limits, and
     * otherwise snaps to the limit it would cross. Example: limitLeft 50, offsetX -40 and distance
     * -20 give -60, which is beyond -50, so offsetX becomes -50. A zero distance, or a result
     * landing exactly on a limit, changes nothing.
     */
    private void scrollHorizontal(float distance) {
        if (distance < 0.f && -(offsetX + distance) < limitLeft) {
            offsetX += distance;
            view.setTranslationX(offsetX);
        }

        else if (distance > 0.f && offsetX + distance < limitRight) {
            offsetX += distance;
            view.setTranslationX(offsetX);
        }

        else if (distance < 0.f && Math.abs(offsetX + distance) > limitLeft) {
            offsetX = -limitLeft;
            view.setTranslationX(-limitLeft);
        }

        else if (distance > 0.f && offsetX + distance > limitRight) {
            offsetX = limitRight;
            view.setTranslationX(limitRight);
        }
    }

    /**
     * Same rule as scrollHorizontal on the vertical axis, bounded by limitTop and limitBottom.
     */
    private void scrollVertical(float distance) {
        if (distance < 0.f && -(offsetY + distance) < limitTop) {
            offsetY += distance;
            view.setTranslationY(offsetY);
        }

        else if (distance > 0.f && offsetY + distance < limitBottom) {
            offsetY += distance;
            view.setTranslationY(offsetY);
        }

        else if (distance < 0.f && Math.abs(offsetY + distance) > limitTop) {
            offsetY = -limitTop;
            view.setTranslationY(-limitTop);
        }

        else if (distance > 0.f && offsetY + distance > limitBottom) {
            offsetY = limitBottom;
            view.setTranslationY(limitBottom);
        }
    }

    /**
     * Clearing initialized makes the next onDown re-read sizes. applyScale(1) resets the limits
     * using the previously captured sizes, and with both offsets at zero none of its pull-back
     * branches run.
     */
    public void reset() {
        initialized = false;
        offsetX = 0;
        offsetY = 0;
        applyScale(1.f);
        view.setTranslationX(0);
        view.setTranslationY(0);
    }

    void setFitToBounds(boolean value) {
        fitToBounds = value;
    }

    public void setDoubleTapListener(DoubleTapListener listener) {
        doubleTapListener = listener;
    }

    /**
     * Recomputes pan limits for a new scale, treating the size change as split evenly between both
     * sides, as with a centred pivot. It pulls the offset back when the change leaves it past the
     * new limit. If the scaled view fits the container, the limits keep it fully inside; if it is
     * larger, they keep its edges at or beyond the container's edges. Example: a 400-wide view at
     * left 100 in a 600-wide container has both limits at 100 - 40 = 60 at scale 1.2 (480 wide),
     * and at 200 - 100 = 100 at scale 2 (800 wide).
     */
    void applyScale(float scale) {
        scaledWidth = viewWidth * scale;
        scaledHeight = viewHeight * scale;

        // Compares with the container width cached at onDown, while the limits below read current
        // view and container positions.
        if (scaledWidth < containerWidth) {

            // With fit-to-bounds on, a view that fits is re-centred at its laid-out position.
            if (fitToBounds) {
                offsetX = 0;
                view.setTranslationX(offsetX);
            }

            limitLeft = view.getLeft() - (scaledWidth - viewWidth) / 2.f;
            limitRight = (container.getWidth() - view.getRight()) - (scaledWidth - viewWidth) / 2.f;

            // Growing while already past the new left limit: the view shifts right by half the
            // width gained since the last call.
            if (scale > lastScale && offsetX < 0 && -offsetX > limitLeft) {
                float horizontalOffset = (scaledWidth - lastScaledWidth) / 2.f;
                view.setTranslationX(view.getTranslationX() + horizontalOffset);
                offsetX += horizontalOffset;
            }

            else if (scale > lastScale && offsetX > 0 && offsetX > limitRight) {
                float horizontalOffset = (scaledWidth - lastScaledWidth) / 2.f;
                view.setTranslationX(view.getTranslationX() - horizontalOffset);
                offsetX -= horizontalOffset;
            }
        }

        else {
            limitLeft = (scaledWidth - viewWidth) / 2.f - (container.getWidth() - view.getRight());
            limitRight = (scaledWidth - viewWidth) / 2.f - view.getLeft();

            // Shrinking while still wider than the container: an offset past the tighter limit
            // moves back toward zero by half the width lost.
            if (scale < lastScale && offsetX < 0 && -offsetX > limitLeft) {
                float horizontalOffset = (lastScaledWidth - scaledWidth) / 2.f;
                view.setTranslationX(view.getTranslationX() + horizontalOffset);
                offsetX += horizontalOffset;
            }

            else if (scale < lastScale && offsetX > 0 && offsetX > limitRight) {
                float horizontalOffset = (lastScaledWidth - scaledWidth) / 2.f;
                view.setTranslationX(view.getTranslationX() - horizontalOffset);
                offsetX -= horizontalOffset;
            }
        }

        if (scaledHeight < containerHeight) {
            limitTop = view.getTop() - (scaledHeight - viewHeight) / 2.f;
            limitBottom = (container.getHeight() - view.getBottom()) - (scaledHeight - viewHeight) / 2.f;

            if (fitToBounds) {
                offsetY = 0;
                view.setTranslationY(offsetY);
            }

            if (scale > lastScale && offsetY < 0 && -offsetY > limitTop) {
                float verticalOffset = (scaledHeight - lastScaledHeight) / 2.f;
                view.setTranslationY(view.getTranslationY() + verticalOffset);
                offsetY += verticalOffset;
            }

            else if (scale > lastScale && offsetY > 0 && offsetY > limitBottom) {
                float verticalOffset = (scaledHeight - lastScaledHeight) / 2.f;
                view.setTranslationY(view.getTranslationY() - verticalOffset);
                offsetY -= verticalOffset;
            }
        }

        else {
            limitTop = (scaledHeight - viewHeight) / 2.f - (container.getHeight() - view.getBottom());
            limitBottom = (scaledHeight - viewHeight) / 2.f - view.getTop();

            if (scale < lastScale && offsetY < 0 && -offsetY > limitTop) {
                float verticalOffset = (lastScaledHeight - scaledHeight) / 2.f;
                view.setTranslationY(view.getTranslationY() + verticalOffset);
                offsetY += verticalOffset;
            }

            else if (scale < lastScale && offsetY > 0 && offsetY > limitBottom) {
                float verticalOffset = (lastScaledHeight - scaledHeight) / 2.f;
                view.setTranslationY(view.getTranslationY() - verticalOffset);
                offsetY -= verticalOffset;
            }
        }

        lastScaledWidth = scaledWidth;
        lastScaledHeight = scaledHeight;

        lastScale = scale;
    }

    /**
     * With no listener, this falls back to the base class, which does not consume the tap.
     */
    @Override
    public boolean onDoubleTap(MotionEvent event) {
        if (doubleTapListener != null) {
            return doubleTapListener.onDoubleTap(event);
        }
        return super.onDoubleTap(event);
    }

    /**
     * Runs its setup only on the first touch after construction or reset. At scale 1 the limits
     * are just the gaps between the view and the container edges. Returning true lets the
     * container's touch listener claim the down event, so the rest of the gesture reaches this
     * detector.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        if (!initialized) {
            initialized = true;

            limitLeft = view.getLeft();
            limitTop = view.getTop();
            limitRight = (container.getWidth() - view.getRight());
            limitBottom = (container.getHeight() - view.getBottom());

            viewWidth = view.getWidth();
            viewHeight = view.getHeight();

            lastScaledWidth = viewWidth;
            lastScaledHeight = viewHeight;

            scaledWidth = viewWidth;
            scaledHeight = viewHeight;

            containerWidth = container.getWidth();
            containerHeight = container.getHeight();
        }
        return true;
    }

    /**
     * GestureDetector reports distance as previous minus current position, so negating it makes a
     * positive value mean the finger moved right or down. At scale 1 or below without
     * fit-to-bounds, the view pans freely within its limits. Otherwise an axis pans only when the
     * scaled view is larger than the container on that axis.
     */
    @Override
    public boolean onScroll(MotionEvent event, MotionEvent eventTwo, float distanceX, float distanceY) {
        distanceX = -distanceX;
        distanceY = -distanceY;

        if (!fitToBounds && lastScale <= 1.f) {
            scrollHorizontal(distanceX);
            scrollVertical(distanceY);
        }

        else {
            if (scaledWidth > containerWidth)
                scrollHorizontal(distanceX);

            if (scaledHeight > containerHeight)
                scrollVertical(distanceY);

        }

        return super.onScroll(event, eventTwo, distanceX, distanceY);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // Only forward the click when the tap lands on the visible (scaled) area of the view
        float left = scaledWidth > containerWidth ? 0 : view.getLeft() + offsetX - (scaledWidth - viewWidth) / 2.f;
        float top = scaledHeight > containerHeight ? 0 : view.getTop() + offsetY - (scaledHeight - viewHeight) / 2.f;
        // This reduces to view.getRight() plus the offset and half the growth. On an axis larger than the
        // container, the whole container span counts.
        float right = scaledWidth > containerWidth
                ? containerWidth
                : container.getWidth() - (container.getWidth() - view.getRight() - offsetX - (scaledWidth - viewWidth) / 2.f);
        float bottom = scaledHeight > containerHeight
                ? containerHeight
                : container.getHeight() - (container.getHeight() - view.getBottom() - offsetY - (scaledHeight - viewHeight) / 2.f);

        // Event coordinates are in the container's space, since ZoomController feeds the
        // container's touches here. Example: left 100, offsetX 20 and a 400-wide view scaled to
        // 480 put the visible left edge at 100 + 20 - 40 = 80.
        if (new RectF(left, top, right, bottom).contains(event.getX(), event.getY())) {
            view.performClick();
        }
        return super.onSingleTapUp(event);
    }
}

/*
 * A FrameLayout that wraps a SurfaceViewRenderer and can lay a UserMask (avatar text plus name)
 * over it. attachStream, detachStream and reattachStream move one remembered Stream on and off the
 * inner renderer. showUserMask sizes the mask for either a small window or a full-window layout.
 * shrink animates the whole view's position and scale and adjusts the mask to match. handleMove
 * holds drag-and-tap logic that clamps the scaled view to the screen and reports short taps
 * through RendererClickListener.
 */
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alvoria.phone.utils.DensityUtils;

import owt.base.Stream;

public class SurfaceViewRendererWithMask extends FrameLayout {

    private static final String TAG = SurfaceViewRendererWithMask.class.getSimpleName();


    private SurfaceViewRenderer renderer;
    private UserMask mask;
    /**
     * Raw screen coordinates of the previous touch event; each ACTION_MOVE measures its delta from
     * here.
     */
    private float startX;
    private float startY;
    /**
     * Wall-clock time of the last ACTION_DOWN, used to tell a tap from a drag on ACTION_UP.
     */
    private long lastDownTime;
    private RendererClickListener listener;
    private Stream activeStream;
    private boolean showUserMask;

    public SurfaceViewRendererWithMask(Context context) {
        super(context);
        initView();
    }

    public SurfaceViewRendererWithMask(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SurfaceViewRendererWithMask(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Returns true for DOWN and MOVE so the gesture keeps flowing, and false for every other
     * action.
     */
    private boolean handleMove(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getRawX() - startX;
                float deltaY = event.getRawY() - startY;
                float newX = getX() + deltaX;
                float newY = getY() + deltaY;
                // Visual size after scaling, which can differ from getWidth/getHeight once shrink
                // has run.
                int currentWidth = (int) (getWidth() * getScaleX());
                int currentHeight = (int) (getHeight() * getScaleY());
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                int windowWidth = metrics.widthPixels;
                int windowHeight = metrics.heightPixels;
                // keep the scaled view inside the screen
                float minX = (currentWidth - windowWidth) / 2f;
                // Example, assuming the unscaled view spans the 1080-px-wide window and the scale
                // is 0.5: currentWidth is 540, so minX is -270. Scaling about the center puts the
                // visual left edge at x + 270, so x = -270 lands it at 0. The upper bound is -270
                // + 1080 - 540 = 270, which puts the visual right edge at 1080.
                if (newX < minX) {
                    newX = minX;
                } else if (newX + currentWidth > windowWidth + minX) {
                    newX = minX + windowWidth - currentWidth;
                }
                float minY = (currentHeight - windowHeight) / 2f;
                if (newY < minY) {
                    newY = minY;
                } else if (newY + currentHeight > minY + windowHeight) {
                    newY = minY + windowHeight - currentHeight;
                }

                setX(newX);
                setY(newY);
                break;
            case MotionEvent.ACTION_UP:
                // Release within 200 ms of the down counts as a click. The case then falls through
                // to default, so ACTION_UP returns false and does not update startX/startY.
                if (System.currentTimeMillis() - lastDownTime < 200) {
                    if (listener != null) {
                        listener.onClick(this);
                    }
                }
            default:
                return false;
        }
        // Reached for DOWN and MOVE only, so the next MOVE delta is relative to this event.
        startX = event.getRawX();
        startY = event.getRawY();
        return true;
    }

    private void initView() {
        renderer = new SurfaceViewRenderer(getContext());
        // The mask is created but not added here; showUserMask is what inserts it above the
        // renderer.
        mask = new UserMask(getContext());
        addView(renderer);

    }

    /**
     * stream must be non-null. The previous stream is cleared and passed to detach() before it is
     * replaced, and the new one gets attach() only when hasVideo() is true.
     */
    public void attachStream(Stream stream) {
        if (activeStream != null && activeStream.hasVideo()) {
            renderer.clearImage();
            activeStream.detach(renderer);
        }
        // Stored even when the stream has no video, so getActiveStream and reattachStream still
        // see it.
        activeStream = stream;
        if (stream.hasVideo()) {
            stream.attach(renderer);
        }
    }

    /**
     * Keeps the activeStream reference so reattachStream can attach the same stream again later.
     */
    public void detachStream() {
        if (activeStream != null && activeStream.hasVideo()) {
            renderer.clearImage();
            activeStream.detach(renderer);
        }
    }

    public Stream getActiveStream() {
        return activeStream;
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        renderer.init(sharedContext, rendererEvents);
    }

    public boolean isShowUserMask() {
        return showUserMask;
    }

    public boolean isShrink() {
       // True while a scale below 1 (as applied by shrink) is in effect; only the X scale is
       // checked.
       return getScaleX() < 1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Attaches without clearing or detaching first, so it is meant to follow detachStream.
     */
    public void reattachStream() {
        if (activeStream != null && activeStream.hasVideo()) {
            activeStream.attach(renderer);
        }
    }

    public void release() {
        renderer.release();
    }

    public void setEnableHardwareScaler(boolean enabled) {
        renderer.setEnableHardwareScaler(enabled);
    }


    public void setMirror(boolean mirror) {
        renderer.setMirror(mirror);
    }

    public void setOnRendererClickListener(RendererClickListener listener) {
        this.listener = listener;
    }

    public void setScalingType(RendererCommon.ScalingType type) {
        renderer.setScalingType(type);
    }


    public void setUserName(String userName) {
        mask.setUserName(userName);
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        renderer.setZOrderMediaOverlay(isMediaOverlay);
    }

    /**
     * Requires layout params to be set already, because getLayoutParams() is read below.
     * removeView comes first so the mask is never added while it still has a parent, which Android
     * rejects.
     */
    public void showUserMask(boolean show) {
        this.showUserMask = show;
        // A width other than MATCH_PARENT is treated as the small floating window, which gets a 40
        // dp head and small text.
        boolean smallWindow = getLayoutParams().width != ViewGroup.LayoutParams.MATCH_PARENT;
        if (show) {
            removeView(mask);
            if (smallWindow) {
                ViewGroup.LayoutParams maskLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                addView(mask, maskLayoutParams);
                ViewGroup.LayoutParams headLp = mask.getTvUserHead().getLayoutParams();
                headLp.width = DensityUtils.dp2px(getContext(), 40f);
                headLp.height = DensityUtils.dp2px(getContext(), 40f);
                mask.getTvUserHead().setLayoutParams(headLp);
                mask.getTvUserHead().setTextSize(10f);
                mask.getTvUserName().setTextSize(8f);
            } else {
                WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                // In the full-window case the mask height is the display height in pixels rather
                // than MATCH_PARENT.
                ViewGroup.LayoutParams maskLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, windowManager.getDefaultDisplay().getHeight());
                addView(mask, maskLayoutParams);
                ViewGroup.LayoutParams headLp = mask.getTvUserHead().getLayoutParams();
                headLp.width = DensityUtils.dp2px(getContext(), 100f);
                headLp.height = DensityUtils.dp2px(getContext(), 100f);
                mask.getTvUserHead().setLayoutParams(headLp);
                mask.getTvUserHead().setTextSize(25f);
                mask.getTvUserName().setTextSize(20f);
            }
        } else {
            removeView(mask);
        }
    }

    /**
     * x and y are absolute positions and the animation runs for 300 ms. The mask adjustment below
     * runs only when the mask is currently shown.
     */
    public void shrink(int translationX, int translationY, float scale) {
        animate().x(translationX).y(translationY).scaleX(scale).scaleY(scale).setDuration(300).start();
        if (showUserMask) {
            ViewPropertyAnimator animator;
            if (scale < 1) {
                // When shrunk, the name is hidden and the head text is enlarged 1.8× inside the
                // scaled-down view; scale 1 or above restores both.
                mask.getTvUserName().setVisibility(GONE);
                animator = mask.getTvUserHead().animate()
                        .scaleX(1.8f)
                        .scaleY(1.8f);
            } else {
                mask.getTvUserName().setVisibility(VISIBLE);
                animator = mask.getTvUserHead().animate()
                        .scaleX(1f)
                        .scaleY(1f);
            }
            animator.setDuration(300).start();
        }
    }

    /**
     * Called from handleMove after a tap shorter than 200 ms.
     */
    public interface RendererClickListener {
        void onClick(SurfaceViewRendererWithMask view);
    }
}

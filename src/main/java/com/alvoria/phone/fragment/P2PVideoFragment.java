/*
 * Runs a peer-to-peer call view with two WebRTC renderers: a small draggable window and a
 * full-screen one. Each renderer shows one of three cached streams (local, ordinary, share).
 * classifyStream files each incoming stream into localStream, primaryStream or secondaryStream.
 * attachSmallStream, attachFullStream, resetRenderers and applySwapLayout attach those fields,
 * while swapStreams exchanges whatever the two renderers currently show, together with their
 * user-mask flags. initData configures both renderers and passes them to the RendererListener, so
 * setRendererListener must run before initData for the listener to hear about them. Resizing and
 * the two layout presets are posted with postRunnable rather than run inline.
 */
package com.alvoria.phone.fragment;

import android.content.res.Configuration;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import app.helper.StreamTypes;

import com.alvoria.phone.utils.DensityUtils;
import com.mideto.ulink.poc.R;
import com.gyf.immersionbar.ImmersionBar;

import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRendererWithMask;

import owt.base.Stream;

/**
 * Full-screen peer-to-peer video layer. It keeps the local stream in the
 * small preview window and supports swapping primary/screen-share streams.
 */
public class P2PVideoFragment extends BaseFragment {
    private static final String TAG = P2PVideoFragment.class.getSimpleName();

    @BindView(R.id.small_renderer)
    SurfaceViewRendererWithMask smallRenderer;

    @BindView(R.id.full_renderer)
    SurfaceViewRendererWithMask fullRenderer;

    /**
     * Receives both renderers once initData has configured them; while null, nobody is told.
     */
    private RendererListener rendererListener;
    /**
     * Display size in pixels. It is refreshed on a configuration change, before each move
     * animation and on every ACTION_DOWN, and the drag clamping reads it.
     */
    private final Point screenSize = new Point();
    /**
     * Offset from the raw touch point to the view's position at ACTION_DOWN. Adding it to later
     * raw coordinates keeps the grab point under the finger instead of snapping the view's corner
     * there.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    /**
     * Set only in onConfigurationChanged, so it stays false until the first change and the
     * portrait 90x160 dp size is used before then.
     */
    private boolean landscape;
    /**
     * Last value passed to setSmallRendererHidden. resetRenderers reapplies it after restoring the
     * default layout.
     */
    private boolean smallHidden;
    /**
     * Latest stream of each kind seen by classifyStream. A later stream of the same kind replaces
     * the earlier one, and each field stays null until one arrives.
     */
    private Stream localStream;
    private Stream primaryStream;
    private Stream secondaryStream;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_p2p;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
        // Both surfaces are put in the media-overlay layer so they can sit above other surface
        // views.
        fullRenderer.setZOrderMediaOverlay(true);
        smallRenderer.setZOrderMediaOverlay(true);

        // Only the small renderer is mirrored. Fill crops the small window to its box, while fit
        // on the large one keeps the whole frame visible.
        smallRenderer.setMirror(true);
        smallRenderer.setEnableHardwareScaler(true);
        smallRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);

        fullRenderer.setEnableHardwareScaler(true);
        fullRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);

        // Hands over the renderers only after scaling and mirroring are set.
        if (rendererListener != null) {
            rendererListener.onRenderersBound(smallRenderer, fullRenderer);
        }
    }

    /**
     * Acts on the renderer passed in, not on the field of the same name.
     */
    public void reattachRenderer(SurfaceViewRendererWithMask smallRenderer) {
        smallRenderer.reattachStream();
    }

    public void detachRenderer(SurfaceViewRendererWithMask smallRenderer) {
        smallRenderer.detachStream();
    }

    /**
     * Defers resetRenderers, which puts the primary stream back full screen and the local stream
     * back in the small window.
     */
    public void postResetRenderers() {
        postRunnable(this::resetRenderers);
    }

    /**
     * Swap the streams and user masks of the small and large video renderers.
     */
    public void swapStreams() {
        // Both masks and both streams are read before anything is written. Reading after the first
        // attach would give both renderers the same stream.
        boolean isSmallVideoMaskEnabled = smallRenderer.isShowUserMask();
        boolean isLargeVideoMaskEnabled = fullRenderer.isShowUserMask();

        Stream newLargeStream = smallRenderer.getActiveStream();
        Stream newSmallStream = fullRenderer.getActiveStream();

        smallRenderer.showUserMask(isLargeVideoMaskEnabled);
        smallRenderer.attachStream(newSmallStream);

        fullRenderer.showUserMask(isSmallVideoMaskEnabled);
        fullRenderer.attachStream(newLargeStream);
    }

    /**
     * Control whether the small preview window is visible. Visibility is only
     * changed when the current stream source is local.
     *
     * @param hidden whether to hide the small window
     */
    public void setSmallRendererHidden(boolean hidden) {
        // The flag is stored before the checks, so resetRenderers honours it even when this call
        // changes no visibility.
        this.smallHidden = hidden;

        // Three cases. If the local stream is already small, only the window's visibility changes.
        // If it is in neither renderer, only the flag is kept. If it is full screen, the renderers
        // swap first so it lands in the small window, which is then hidden or shown. Example:
        // hidden=true with local full screen swaps, then sets the small window to GONE, leaving
        // the remote stream full screen.
        if (StreamTypes.isLocalStream(smallRenderer.getActiveStream())) {
            smallRenderer.setVisibility(hidden ? View.GONE : View.VISIBLE);
            return;
        }

        if (!StreamTypes.isLocalStream(fullRenderer.getActiveStream())) {
            return;
        }

        swapStreams();

        smallRenderer.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    /**
     * Store the incoming stream in the field matching its type.
     *
     * @param stream video stream to be classified
     */
    public void classifyStream(Stream stream) {
        // Checks run in this order, so a stream matching more than one type is filed under the
        // first match. A stream matching none is ignored.
        if (StreamTypes.isLocalStream(stream)) {
            localStream = stream;
        } else if (StreamTypes.isOrdinaryStream(stream)) {
            primaryStream = stream;
        } else if (StreamTypes.isShareStream(stream)) {
            secondaryStream = stream;
        }
    }

    public void setRendererListener(RendererListener rendererListener) {
        this.rendererListener = rendererListener;
    }

    /**
     * Attaches whatever classifyStream last stored, which may still be null.
     */
    public void attachSmallStream() {
        smallRenderer.attachStream(localStream);
    }

    public void attachFullStream() {
        fullRenderer.attachStream(primaryStream);
    }

    /**
     * The mask follows the ordinary stream to whichever renderer shows it after swaps. If neither
     * shows it, nothing changes.
     */
    public void setPrimaryUserMask(boolean visible) {
        if (StreamTypes.isOrdinaryStream(smallRenderer.getActiveStream())) {
            smallRenderer.showUserMask(visible);
        } else if (StreamTypes.isOrdinaryStream(fullRenderer.getActiveStream())) {
            fullRenderer.showUserMask(visible);
        }
    }

    public void updateSmallRendererLayout() {
        postRunnable(this::updateSmallRendererSize);
    }

    public void applySwapLayoutLater() {
        postRunnable(this::applySwapLayout);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The orientation and screen size are updated before the resize is posted, so the posted
        // runnable sees the new values.
        landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        updateSmallRendererLayout();
    }

    private void updateSmallRendererSize() {
        int margin = DensityUtils.dpToPx(activity, 16.0F);
        SurfaceViewRendererWithMask renderer = smallRenderer;

        ViewGroup.LayoutParams layoutParams = renderer.getLayoutParams();
        // The window keeps a 16:9 box: 160x90 dp in landscape, 90x160 dp in portrait.
        if (landscape) {
            layoutParams.width = DensityUtils.dpToPx(activity, 160.0F);
            layoutParams.height = DensityUtils.dpToPx(activity, 90.0F);
        } else {
            layoutParams.width = DensityUtils.dpToPx(activity, 90.0F);
            layoutParams.height = DensityUtils.dpToPx(activity, 160.0F);
        }

        renderer.setLayoutParams(layoutParams);
        // The move is queued on the view so it runs after the new size has been set.
        renderer.post(() -> moveSmallRenderer(layoutParams, margin));
        // The drag and tap listener is installed here, so the small window reacts to touch only
        // after a layout update has run.
        renderer.setOnTouchListener(touchListener);
    }

    private void moveSmallRenderer(ViewGroup.LayoutParams layoutParams, int margin) {
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);

        // Targets the top-right corner, a margin from the right edge and a margin below the status
        // bar. Example: a 1080 px screen, a 270 px window and a 48 px margin give x = 1080 - 270 -
        // 48 = 762.
        float lessX = screenSize.x - layoutParams.width - margin;
        float lessY = ImmersionBar.getStatusBarHeight(this) + margin;
        smallRenderer.animate().x(lessX).y(lessY).setDuration(300).start();
    }

    /**
     * Share layout. The primary stream moves to the small window, which is forced visible whatever
     * smallHidden says, and takes the full renderer's mask state. The share stream fills the
     * screen with no mask.
     */
    private void applySwapLayout() {
        smallRenderer.setVisibility(View.VISIBLE);
        smallRenderer.showUserMask(fullRenderer.isShowUserMask());
        smallRenderer.attachStream(primaryStream);
        fullRenderer.showUserMask(false);
        fullRenderer.attachStream(secondaryStream);
    }

    /**
     * Listener interface for video renderers.
     */
    public interface RendererListener {
        /**
         * Called once from initData with the small renderer first and the full renderer second.
         */
        void onRenderersBound(SurfaceViewRendererWithMask localRenderer, SurfaceViewRendererWithMask remoteRenderer);
    }

    /**
     * Default layout, the counterpart of applySwapLayout. The small window's mask state moves to
     * the full renderer along with the primary stream, and the small window goes back to the local
     * stream, unmasked, with visibility from smallHidden.
     */
    private void resetRenderers() {
        fullRenderer.showUserMask(smallRenderer.isShowUserMask());
        fullRenderer.attachStream(primaryStream);
        smallRenderer.setVisibility(smallHidden ? View.GONE : View.VISIBLE);
        smallRenderer.showUserMask(false);
        smallRenderer.attachStream(localStream);
    }

    /**
     * Small window drag-and-drop and click-to-swap listener
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Time of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
        private long lastDownTime = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Events for any other view are consumed and do nothing.
            if (v.getId() != R.id.small_renderer) {
                return true;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The screen size is refreshed at the start of each drag so the clamping below
                    // uses current bounds.
                    lastDownTime = System.currentTimeMillis();
                    activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
                    touchOffsetX = v.getX() - event.getRawX();
                    touchOffsetY = v.getY() - event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float newX = event.getRawX() + touchOffsetX;
                    float newY = event.getRawY() + touchOffsetY;

                    // Limit the position to be within the visible area of the screen
                    if ((newX + v.getWidth()) > screenSize.x) {
                        // Example: on a 1080 px wide screen with a 270 px view, newX 900 would
                        // overflow and becomes 810. The y axis below clamps against the full
                        // display height, status bar included.
                        newX = screenSize.x - v.getWidth();
                    } else if (newX < 0) {
                        newX = 0;
                    }

                    if ((newY + v.getHeight()) > screenSize.y) {
                        newY = screenSize.y - v.getHeight();
                    } else if (newY < 0) {
                        newY = 0;
                    }

                    // Zero duration moves the view at once, following the finger.
                    v.animate().x(newX).y(newY).setDuration(0).start();
                    break;
                case MotionEvent.ACTION_UP:
                    // 当按下到抬起的间隔时间小于200ms时认为点击事件
                    if (System.currentTimeMillis() - lastDownTime < 200) {
                        // Only the press time is checked, not the distance moved, so a fast short
                        // drag also counts as a tap and swaps.
                        swapStreams();
                    }
                    break;
            }
            // Returning true consumes every event, so no other click handling on the window runs.
            return true;
        }
    };
}

/*
 * Shows a video call in two renderers, a full-size one and a small draggable window, and overlays
 * per-stream send and receive statistics. Streams are bound through bindStreamWithMirror, which
 * detaches whatever the renderer's tag names, files the new stream into the local, remote or
 * remote-screen field, and attaches it. switchRenderers later reads those fields to swap the two
 * views. Whether the full renderer holds screen content is read back from its tag, and that drives
 * the watermark and the RendererListener callbacks. setEglBase, setListener and setBannerHeight
 * need to be called before initData, which sets up the renderers and places the small window.
 */
package com.alvoria.phone.fragment;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;

import sip.rtc.SipConferenceConnection;

import com.alvoria.phone.activity.ConferenceActivity;
import com.alvoria.phone.activity.SipConferenceActivity;
import com.alvoria.phone.model.WaterMarkConfig;
import com.alvoria.phone.utils.DateUtils;
import com.alvoria.phone.utils.DensityUtils;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.view.floating.ZoomController;
import com.mideto.ulink.poc.R;
import com.gyf.immersionbar.ImmersionBar;

import java.math.BigInteger;
import java.util.Map;

import org.webrtc.EglBase;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.SurfaceViewRendererWithWaterMark;

import owt.base.LocalStream;
import owt.base.Stream;
import owt.conference.RemoteStream;
import owt.conference.RemoteMixedStream;

/**
 * Relies on BaseFragment for activity, rootView and postRunnable, through which every view update
 * here is deferred.
 */
public class VideoFragment extends BaseFragment {
    @BindView(R.id.full_renderer)
    SurfaceViewRendererWithWaterMark fullRenderer;
    @BindView(R.id.small_renderer)
    SurfaceViewRenderer smallRenderer;
    @BindView(R.id.fl_small_renderer_wrapper)
    FrameLayout smallRendererWrapper;
    /**
     * Shared GL context for both renderers; if it is still null when initData runs, neither
     * renderer is initialized. onDestroy releases its surface.
     */
    private EglBase eglBase;

    /**
     * Last stream recognised as the local camera; written by bindStreamWithMirror or
     * setLocalStream and read by switchRenderers.
     */
    private Stream localStream;
    private Stream remoteStream;
    /**
     * Holds whichever remote stream isScreenStream classed as screen content; the other remote
     * stream goes to remoteStream.
     */
    private Stream remoteScreenStream;
    /**
     * Flipped by every switchRenderers call; after the first call it is true, which puts
     * localStream (or remoteStream while sharing) in the full renderer.
     */
    private boolean switchSmallAndFull;
    /**
     * Set on the first ACTION_MOVE and never cleared in this class.
     */
    private boolean dragged = false;

    /**
     * Difference between the window's position and the raw finger position at ACTION_DOWN, so the
     * window keeps its grab point while dragged.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    /**
     * Pixels reserved at the top; the portrait corner position and the initial top of the small
     * window sit below it.
     */
    private float bannerHeight;
    /**
     * Refilled from the display on each touch-down and each layout update; used for drag clamping
     * and corner placement.
     */
    private final Point screenSize = new Point();
    /**
     * Compared with ACTION_UP time to tell a tap from a drag.
     */
    private long lastTouchDownTime;
    /**
     * Chooses which stream pair switchRenderers swaps; set by onScreenShareStarted and cleared by
     * onScreenShareStopped.
     */
    private volatile boolean screenSharing;
    private RendererListener listener;
    /**
     * Zoom controller over the full renderer; reset on every orientation change.
     */
    private ZoomController floatWindow;


    @BindView(R.id.layout_audio_mode)
    ConstraintLayout layoutAudioMode;

    // 是否显示共享画面的水印
    private boolean showSlideWatermark;
    // 是否显示主画面的水印
    private boolean showMainWatermark;

    // 统计数据
    @BindView(R.id.ll_recv_stats)
    LinearLayout llRecvStats;
    @BindView(R.id.ll_content_recv_stats)
    LinearLayout llContentRecvStats;
    @BindView(R.id.ll_sent_stats)
    LinearLayout llSentStats;
    @BindView(R.id.tv_stats_outbound_bitrate)
    TextView tvStatsOutboundBitrate;
    @BindView(R.id.tv_stats_outbound_res)
    TextView tvStatsOutboundRes;
    @BindView(R.id.tv_stats_outbound_fps)
    TextView tvStatsOutboundFps;
    @BindView(R.id.tv_stats_outbound_encoder)
    TextView tvStatsOutboundEncoder;
    @BindView(R.id.tv_stats_outbound_loserate)
    TextView tvStatsOutboundLoseRate;
    @BindView(R.id.tv_stats_outbound_jitter)
    TextView tvStatsOutboundJitter;
    @BindView(R.id.tv_stats_outbound_delay)
    TextView tvStatsOutboundDelay;

    @BindView(R.id.tv_user_head)
    TextView tvUserHead;
    @BindView(R.id.tv_user_displayname)
    TextView tvUserDisplayname;

    @BindView(R.id.tv_stats_inbound_bitrate)
    TextView tvStatsInboundBitrate;
    @BindView(R.id.tv_stats_inbound_res)
    TextView tvStatsInboundRes;
    @BindView(R.id.tv_stats_inbound_fps)
    TextView tvStatsInboundFps;
    @BindView(R.id.tv_stats_inbound_encoder)
    TextView tvStatsInboundEncoder;
    @BindView(R.id.tv_stats_inbound_loserate)
    TextView tvStatsInboundLoserate;
    @BindView(R.id.tv_stats_inbound_jitter)
    TextView tvStatsInboundJitter;
    @BindView(R.id.tv_stats_inbound_delay)
    TextView tvStatsInboundDelay;

    @BindView(R.id.tv_stats_content_bitrate)
    TextView tvStatsContentBitrate;
    @BindView(R.id.tv_stats_content_res)
    TextView tvStatsContentRes;
    @BindView(R.id.tv_stats_content_fps)
    TextView tvStatsContentFps;
    @BindView(R.id.tv_stats_content_encoder)
    TextView tvStatsContentEncoder;
    @BindView(R.id.tv_stats_content_loserate)
    TextView getTvStatsContentLoserate;
    @BindView(R.id.tv_stats_content_jitter)
    TextView tvStatsContentJitter;
    @BindView(R.id.tv_stats_content_delay)
    TextView tvStatsContentDelay;

    @BindView(R.id.btn_stats_close)
    Button btnStatsClose;

    @BindView(R.id.sv_stats)
    ScrollView svStats;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video;
    }

    @Override
    public void initViews() {
        // Both watermark flags default to true when the argument is absent or no arguments were
        // given.
        final Bundle arguments = getArguments();
        if (arguments != null) {
            this.showSlideWatermark = arguments.getBoolean("need_slide_watermark", true);
            this.showMainWatermark = arguments.getBoolean("need_main_watermark", true);
        }
        // A stored config with isShow() true turns both flags off, so updateWaterMark then leaves
        // the renderer's watermark state unchanged.
        WaterMarkConfig waterMarkConfig = MmkvStore.getParcelable("watermark_config", WaterMarkConfig.class);
        if (waterMarkConfig != null && waterMarkConfig.isShow()) {
            this.showSlideWatermark = false;
            this.showMainWatermark = false;
        }

        // At start the full renderer is taken to hold no screen content.
        postUpdateWaterMark(false);
    }

    @Override
    public void initData() {
        // Renderers are initialized only when setEglBase was called before this point.
        if (eglBase != null) {
            fullRenderer.init(eglBase.getEglBaseContext(), null);
            fullRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            fullRenderer.setEnableHardwareScaler(true);
            fullRenderer.setOnClickListener(v -> onFullClick(v));
            // The date is fixed when this runs; updateWaterMarkUser rebuilds the text with a fresh
            // date.
            final String buildWaterMarkText = buildWaterMarkText();
            fullRenderer.setWaterMarkContent(buildWaterMarkText);

            smallRenderer.init(eglBase.getEglBaseContext(), null);
            smallRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            smallRenderer.setEnableHardwareScaler(true);
            // Draws the small surface above the full renderer's surface so it is not hidden behind
            // it.
            smallRenderer.setZOrderMediaOverlay(true);

            // Dragging and tapping are handled on the wrapper, so the whole frame moves rather
            // than the surface alone.
            smallRendererWrapper.setOnTouchListener(smallRendererTouchListener);
            // 添加布局变化监听器
            SurfaceHolder holder = smallRenderer.getHolder();
            // Each size change of the small surface re-runs the layout so the window returns to
            // its corner.
            holder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(@NonNull SurfaceHolder holder) {
                }

                @Override
                public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
                    updateSmallRendererLayout();
                }

                @Override
                public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
                }
            });
        }

        // Hands both renderers to the owner so it can attach streams to them directly.
        if (listener != null) {
            listener.bindRenderers(smallRenderer, fullRenderer);
        }
        View parent = rootView.findViewById(R.id.parent);
        // Assumes the layout has a view with id parent that is a ViewGroup.
        floatWindow = ZoomController.create(activity, (ViewGroup) parent, fullRenderer);
        floatWindow.setZoomEnabled(true);
        // 全屏沉浸式适配
        int statusBarHeight = ImmersionBar.getStatusBarHeight(this);
        int navigationHeight = ImmersionBar.getNavigationBarHeight(this);
        LinearLayout.LayoutParams sentLp = (LinearLayout.LayoutParams) llSentStats.getLayoutParams();
        sentLp.topMargin = statusBarHeight;
        llSentStats.setLayoutParams(sentLp);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) btnStatsClose.getLayoutParams();
        layoutParams.bottomMargin = navigationHeight;
        btnStatsClose.setLayoutParams(layoutParams);
        LogUtils.logDebug("test", "bannerHeight: " + bannerHeight);
        // For example, a 100 px banner at density 3 gives 100 + 48 = 148 px from the top.
        setSmallRendererTop((int) (bannerHeight + DensityUtils.dpToPx(activity, 16)));
    }

    private String buildWaterMarkText() {
        // The current user name followed by today's date formatted as yyyy-MM-dd.
        return String.format("%s %s", UserSession.getUlinkName(), DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"));
    }

    /**
     * Read in initData and in animateSmallPortrait, so a later change applies at the next portrait
     * layout update.
     */
    public void setBannerHeight(float bannerHeight) {
        this.bannerHeight = bannerHeight;
    }

    public void setListener(RendererListener listener) {
        this.listener = listener;
    }

    // Called when full screen clicked
    private void onFullClick(View view) {
        if (listener != null) {
            listener.onFullRendererClick();
        }
    }


    public void setEglBase(EglBase eglBase) {
        this.eglBase = eglBase;
    }

    /**
     * Missing streams are only logged; bindStream with null still detaches the renderer but
     * attaches nothing.
     */
    public void switchRenderers() {
        LogUtils.logDebug("VideoFragment", "screenSharing:" + screenSharing + ", switchSmallAndFull=" + switchSmallAndFull);
        if (localStream == null) {
            LogUtils.logError("VideoFragment", "localStream is null");
        }
        if (remoteStream == null) {
            LogUtils.logError("VideoFragment", "remoteStream is null");
        }

        if (remoteScreenStream == null) {
            LogUtils.logError("VideoFragment", "remoteScreenStream is null");
        }
        Stream smallRendererStream;
        Stream fullRendererStream;
        // Not sharing: first call puts remoteStream small and localStream full, the next call
        // reverses them. Sharing: remoteScreenStream small and remoteStream full, then reversed.
        if (switchSmallAndFull) {
            smallRendererStream = (screenSharing) ? remoteStream : localStream;
            fullRendererStream = (screenSharing) ? remoteScreenStream : remoteStream;
        } else {
            smallRendererStream = (screenSharing) ? remoteScreenStream : remoteStream;
            fullRendererStream = (screenSharing) ? remoteStream : localStream;
        }
        bindStream(smallRendererStream, smallRenderer);
        bindStream(fullRendererStream, fullRenderer);
        switchSmallAndFull = !switchSmallAndFull;

        // Read from the full renderer's tag after binding, since the tag reflects what was
        // actually attached.
        final boolean isFullScreenContent = isFullScreenContent();
        LogUtils.logDebug("VideoFragment", "共享画面全屏显示：" + isFullScreenContent);
        postUpdateWaterMark(isFullScreenContent);
        // Only during sharing is the listener told which watermark to show: main when screen
        // content is full-size, slide otherwise.
        if (listener != null && screenSharing) {
            listener.onScreenShareChanged(isFullScreenContent, !isFullScreenContent);
        }
    }

    /**
     * Previous cumulative counters per direction; received bytes and frames keep separate
     * baselines for camera and content, while sent has one. Each starts at zero, so the first
     * report shows everything counted since the stream began.
     */
    private BigInteger lastBytesSent = BigInteger.valueOf(0);
    private BigInteger lastBytesReceived = BigInteger.valueOf(0);
    private BigInteger lastContentBytesReceived = BigInteger.valueOf(0);
    private long lastFramesSent = 0;
    private long lastFramesReceived = 0;
    private long lastContentFramesReceived = 0;

    /**
     * Turns one stats report into display text: byte and frame deltas against the stored
     * baselines, the frame size, and the codec mime type, then posts the text to the matching
     * panel.
     */
    public void updateStats(RTCStatsReport report, boolean isSent, boolean isContent) {
        String mimeType = "";
        long targetBitrate = 0;
        long fps = 0;
        long frameWidth = 0;
        long frameHeight = 0;
        String idCodec = null;
        for (RTCStats stats : report.getStatsMap().values()) {
            // Only the RTP entry of the requested direction counts; isContent further selects
            // which received baseline is used.
            if (stats.getType().equals(isSent ? "outbound-rtp" : "inbound-rtp")) {
                // video
                Map<String, Object> members = stats.getMembers();
                if (members.get("mediaType").equals("video")) {
                    idCodec = (String) members.get("codecId");
                    if (isSent) {
                        BigInteger val = ((BigInteger) members.get("bytesSent"));
                        // The difference since the previous report; the baseline is then advanced
                        // to the new total.
                        targetBitrate = val.longValue() - lastBytesSent.longValue();
                        lastBytesSent = val;
                    } else {
                        BigInteger val = ((BigInteger) members.get("bytesReceived"));
                        long l = val.longValue();
                        if (!isContent) {
                            targetBitrate = l - lastBytesReceived.longValue();
                            lastBytesReceived = val;
                        } else {
                            targetBitrate = l - lastContentBytesReceived.longValue();
                            lastContentBytesReceived = val;
                        }
                    }

                }
            }
            // Frame size and frame counters come from the video track entry, not the RTP entry.
            if ("track".equals(stats.getType())) {
                Map<String, Object> members = stats.getMembers();
                if ("video".equals(members.get("kind"))) {
                    // A missing width or height shows as 0.
                    frameWidth = members.get("frameWidth") != null ? (long) members.get("frameWidth") : 0;
                    frameHeight = members.get("frameHeight") != null ? (long) members.get("frameHeight") : 0;
                    if (isSent && members.get("framesSent") != null) {
                        long framesSent = (long) members.get("framesSent");
                        fps = framesSent - lastFramesSent;
                        lastFramesSent = framesSent;
                    } else if (!isContent && members.get("framesReceived") != null) {
                        long framesReceived = (long) members.get("framesReceived");
                        fps = framesReceived - lastFramesReceived;
                        lastFramesReceived = framesReceived;
                    } else if (isContent && members.get("framesReceived") != null) {
                        long framesReceived = (long) members.get("framesReceived");
                        fps = framesReceived - lastContentFramesReceived;
                        lastContentFramesReceived = framesReceived;
                    }
                }
            }
        }
        // The codec entry is looked up by the id found on the RTP entry; with no video RTP entry,
        // the mime type stays empty.
        if (idCodec != null) {
            RTCStats codecStats = report.getStatsMap().get(idCodec);
            Map<String, Object> members = codecStats.getMembers();
            mimeType = (String) members.get("mimeType");
        }
        // The divisor treats the delta as five seconds of traffic: 625000 bytes gives 625000 × 8 /
        // 5000 = 1000 kbps.
        final long bitrateKbps = (targetBitrate * 8 / 5000L);
        final long fFps = fps;
        final String fMimeType = mimeType;
        final long fFrameWidth = frameWidth;
        final long fFrameHeight = frameHeight;
        postRunnable(() -> {
            String dataText = bitrateKbps + "kbps";
            String resText = fFrameWidth + "x" + fFrameHeight;
            // Same five-second span: 150 new frames show as 30.
            String fpsText = (fFps / 5L) + "";
            String encoderText = fMimeType;
            updateStatsText(isSent, dataText, encoderText, resText, fpsText, isContent);
        });
    }

    /**
     * Replaces the watermark name and refreshes its visibility for whatever the full renderer now
     * holds.
     */
    public void updateWaterMarkUser(final String name) {
        fullRenderer.setWaterMarkContent(String.format("%s %s", name, DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd")));
        postUpdateWaterMark(isFullScreenContent());
    }

    /**
     * Only a RemoteStream in the tag can count as screen content; a local stream or empty tag
     * gives false.
     */
    private boolean isFullScreenContent() {
        final Object fullRendererStream = fullRenderer.getTag(R.id.render_stream);
        if (fullRendererStream instanceof RemoteStream) {
            return isScreenStream((RemoteStream) fullRendererStream);
        }
        return false;
    }

    /**
     * A stream is screen content if any of the source, attribute, slide or sipscreen checks match.
     */
    private boolean isScreenStream(RemoteStream stream) {
        return isScreenCastStream(stream) || isSlideOrSipScreen(stream);
    }

    private boolean isSlideOrSipScreen(RemoteStream stream) {
        if (stream != null) {
            // The "slide" check runs first, so a RemoteMixedStream whose id() contains "slide" returns
            // true without its l field being compared.
            if (stream.id().contains("slide")) {
                LogUtils.logDebug("VideoFragment", "是slide");
                return true;
            } else if (stream instanceof RemoteMixedStream) {
                final RemoteMixedStream sipStream = (RemoteMixedStream) stream;
                LogUtils.logDebug("VideoFragment", "是sipscreen: " + "sipscreen".equals(sipStream.view));
                return "sipscreen".equals(sipStream.view);
            }
        }
        return false;
    }

    /**
     * Matches either a SCREEN_CAST video source or a type attribute equal to screen-cast.
     */
    private boolean isScreenCastStream(RemoteStream stream) {
        if (stream != null) {
            final boolean isScreenCast = (stream.getStreamSourceInfo().videoSourceInfo == Stream.StreamSourceInfo.VideoSourceInfo.SCREEN_CAST);
            if (isScreenCast) {
                LogUtils.logDebug("VideoFragment", "是SCREEN_CAST");
                return true;
            }
            if (stream.getAttributes() != null) {
                if ("screen-cast".equals(stream.getAttributes().get("type"))) {
                    LogUtils.logDebug("VideoFragment", "是screen-cast");
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }


    /**
     * Drags the small window inside the screen bounds and turns a short tap into a view swap.
     */
    private final View.OnTouchListener smallRendererTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchDownTime = System.currentTimeMillis();
                    activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
                    // Storing view minus finger lets MOVE add the offset back to the raw finger
                    // position.
                    touchOffsetX = v.getX() - event.getRawX();
                    touchOffsetY = v.getY() - event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    dragged = true;
                    float newX = event.getRawX() + touchOffsetX;
                    float newY = event.getRawY() + touchOffsetY;
                    // Boundary checks
                    if (newX + v.getWidth() > screenSize.x) {
                        newX = screenSize.x - v.getWidth();
                    } else if (newX < 0) {
                        newX = 0;
                    }

                    if (newY + v.getHeight() > screenSize.y) {
                        newY = screenSize.y - v.getHeight();
                    } else if (newY < 0) {
                        newY = 0;
                    }

                    // Zero duration moves the window at once, following the finger.
                    v.animate().x(newX).y(newY).setDuration(0).start();
                    break;
                case MotionEvent.ACTION_UP:
                    // A tap swaps views only when the wrapper's first child is visible and the
                    // press lasted under 200 ms. The conference activity swaps locally, while the
                    // SIP activity delegates the swap to the connection.
                    if (smallRendererWrapper.getChildCount() > 0 && smallRendererWrapper.getChildAt(0).getVisibility() == View.VISIBLE) {
                        if (System.currentTimeMillis() - lastTouchDownTime < 200) {
                            if (activity instanceof ConferenceActivity) {
                                switchRenderers();
                            } else if (activity instanceof SipConferenceActivity) {
                                SipConferenceConnection.getInstance().switchVideoViews();
                            }
                        }
                    }
                    break;
            }
            // Consuming every event keeps the touches from reaching the wrapper's other handlers.
            return true;
        }
    };


    @OnClick(R.id.btn_stats_close)
    public void onCloseStatsClick() {
        // Only the conference activity handles the close button.
        if (activity instanceof ConferenceActivity) {
            ((ConferenceActivity) activity).toggleStats();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait fills the width and wraps the height; landscape does the reverse, so the video
        // fits the long side.
        ViewGroup.LayoutParams layoutParams = fullRenderer.getLayoutParams();
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                // 切换到竖屏
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                // 切换到横屏
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                break;
        }
        // Clears any zoom before the geometry changes, then re-places the small window.
        dismissFloatWindow();
        // 更新small流的大小
        updateSmallRendererLayout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared context's surface when the fragment is destroyed.
        if (eglBase != null) {
            eglBase.releaseSurface();
        }
    }

    /**
     * Resizes the small window for the current orientation and posts an animation to its default
     * corner; does nothing when the fragment is detached.
     */
    public void updateSmallRendererLayout() {
        if (!isAdded()) {
            return;
        }
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        int dps = 16;
        final int margin = DensityUtils.dpToPx(activity, dps);
        // 获取当前屏幕方向
        final int orientation = getResources().getConfiguration().orientation;
        final ViewGroup.LayoutParams layoutParams = smallRendererWrapper.getLayoutParams();
        Runnable runnable;
        // At density 3, portrait gives 270×480 px and landscape 480×270 px, with a 48 px margin.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏时的尺寸：宽90dp，高160dp
            layoutParams.width = DensityUtils.dpToPx(activity, 90);
            layoutParams.height = DensityUtils.dpToPx(activity, 160);
            runnable = () -> animateSmallPortrait(layoutParams, margin);
        } else {
            // 横屏时的尺寸：宽160dp，高90dp
            layoutParams.width = DensityUtils.dpToPx(activity, 160);
            layoutParams.height = DensityUtils.dpToPx(activity, 90);
            runnable = () -> animateSmallLandscape(margin, layoutParams);
        }

        postRunnable(runnable);
    }

    /**
     * Bottom-left corner: with a 1080 px tall screen, y = 1080 − 270 − 48 = 762.
     */
    private void animateSmallLandscape(int margin, ViewGroup.LayoutParams layoutParams) {
        // 默认在左下角
        float x = margin;
        float y = screenSize.y - layoutParams.height - margin;
        smallRendererWrapper.animate().x(x).y(y).setDuration(300).start();
    }

    /**
     * Top-right corner below the banner: with a 1080 px wide screen, x = 1080 − 270 − 48 = 762, y
     * = bannerHeight + 48.
     */
    private void animateSmallPortrait(ViewGroup.LayoutParams layoutParams, int margin) {
        // 默认在右上角
        float x = screenSize.x - layoutParams.width - margin;
        float y = bannerHeight + margin;
        smallRendererWrapper.animate().x(x).y(y).setDuration(300).start();
    }

    /**
     * Moves the window vertically only and skips the call until the view is bound.
     */
    public void setSmallRendererTop(int top) {
        if (smallRendererWrapper != null) {
            smallRendererWrapper.animate().y(top).setDuration(300).start();
        }
    }

    /**
     * Small renderer gets the first stream and full renderer the second; the listener is asked for
     * the main watermark only.
     */
    public void onScreenShareStarted(RemoteStream localScreenStream, RemoteStream fullScreenStream) {
        screenSharing = true;
        bindStream(localScreenStream, smallRenderer);
        bindStream(fullScreenStream, fullRenderer);
        updateSmallRendererLayout();
        if (listener != null) {
            listener.onScreenShareChanged(true, false);
        }
        postUpdateWaterMark(true);
    }

    /**
     * Restores the camera in the small window; a true shouldRestoreMirror makes the renderer
     * hidden when attached.
     */
    public void onScreenShareStopped(LocalStream localCameraStream, RemoteStream fullRendererStream, boolean shouldRestoreMirror) {
        screenSharing = false;
        bindStreamWithMirror(localCameraStream, smallRenderer, shouldRestoreMirror);
        bindStream(fullRendererStream, fullRenderer);
        updateSmallRendererLayout();
        if (listener != null) {
            listener.onScreenShareChanged(false, true);
        }
        postUpdateWaterMark(false);
    }

    /**
     * Implemented by the owner to receive the renderers, full-screen taps and watermark choices
     * when sharing changes.
     */
    public interface RendererListener {
        void bindRenderers(final SurfaceViewRenderer smallRender, final SurfaceViewRenderer fullRender);

        void onFullRendererClick();

        void onScreenShareChanged(boolean showMainWatermark, boolean showSlideWatermark);
    }

    /**
     * isSent picks the outbound panel; otherwise isContent picks content over camera receive. Each
     * update also makes its panel visible.
     */
    private void updateStatsText(boolean isSent, String dataText, String encoderText, String resText, String fpsText, boolean isContent) {
        if (isSent) {
            llSentStats.setVisibility(View.VISIBLE);
            tvStatsOutboundBitrate.setText(dataText);
            tvStatsOutboundEncoder.setText(encoderText);
            tvStatsOutboundRes.setText(resText);
            tvStatsOutboundFps.setText(fpsText);
        } else {
            if (!isContent) {
                llRecvStats.setVisibility(View.VISIBLE);
                tvStatsInboundBitrate.setText(dataText);
                tvStatsInboundEncoder.setText(encoderText);
                tvStatsInboundRes.setText(resText);
                tvStatsInboundFps.setText(fpsText);
            } else {
                llContentRecvStats.setVisibility(View.VISIBLE);
                tvStatsContentBitrate.setText(dataText);
                tvStatsContentEncoder.setText(encoderText);
                tvStatsContentRes.setText(resText);
                tvStatsContentFps.setText(fpsText);
            }
        }

    }

    /**
     * Local copy keeps the null check and the call on the same reference.
     */
    private void dismissFloatWindow() {
        final ZoomController floatWindow = this.floatWindow;
        if (floatWindow != null) {
            floatWindow.reset();
        }
    }

    /**
     * Both flags: always show. Main only: show unless screen content is full-size. Slide only:
     * show only for screen content. Neither: no change.
     */
    private void updateWaterMark(boolean isFullScreenContent) {
        if (showMainWatermark && showSlideWatermark) {
            fullRenderer.showWaterMark(true);
        } else if (showMainWatermark) {
            fullRenderer.showWaterMark(!isFullScreenContent);
        } else if (showSlideWatermark) {
            fullRenderer.showWaterMark(isFullScreenContent);
        }
    }

    /**
     * Deferred through postRunnable so it can be called from any of the binding paths.
     */
    private void postUpdateWaterMark(boolean isFullScreenContent) {
        postRunnable(() -> updateWaterMark(isFullScreenContent));
    }

    /**
     * Hides the panel chosen by the same isSent and isContent rule as updateStatsText.
     */
    public void updateStatsVisibility(boolean isSent, boolean isContent) {
        postRunnable(() -> hideStatsPanel(isSent, isContent));
    }

    private void hideStatsPanel(boolean isSent, boolean isContent) {
        LinearLayout panel = isSent ? llSentStats : (isContent ? llContentRecvStats : llRecvStats);
        panel.setVisibility(View.GONE);
    }

    /**
     * Shows or hides the stats scroll view and its close button together.
     */
    public void setStatsVisible(boolean visible) {
        svStats.setVisibility(visible ? View.VISIBLE : View.GONE);
        btnStatsClose.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Binding without hiding the renderer.
     */
    public void bindStream(Stream stream, SurfaceViewRenderer renderer) {
        bindStreamWithMirror(stream, renderer, false);
    }


    /**
     * Detaches the old stream, records the new one in the field switchRenderers reads, sets
     * mirroring, then attaches it.
     */
    public void bindStreamWithMirror(Stream stream, SurfaceViewRenderer renderer, boolean restoreMirror) {
        if (renderer != null) {
            stopRender(renderer);
            // Local streams use the stored preview_mirror preference; remote streams are never
            // mirrored.
            if (stream instanceof LocalStream) {
                boolean savedMirror = MmkvStore.getBoolean("preview_mirror", false);
                LogUtils.logDebug("VideoFragment", "设置localStream，mirror：" + savedMirror);
                localStream = stream;
                renderer.setMirror(savedMirror);
            } else if (stream instanceof RemoteStream) {
                // remote stream
                if (isScreenStream((RemoteStream) stream)) {
                    LogUtils.logDebug("VideoFragment", "设置remoteScreenStream");
                    remoteScreenStream = stream;
                } else {
                    LogUtils.logDebug("VideoFragment", "设置remoteStream");
                    remoteStream = stream;
                }
                renderer.setMirror(false);
            }
            // A null or video-less stream still updates the fields above but attaches nothing.
            attachStream(stream, renderer, restoreMirror);
        }
    }

    /**
     * The tag is set right away so isFullScreenContent sees the new stream, while clearing,
     * visibility and attach are posted.
     */
    public void attachStream(final Stream stream, final SurfaceViewRenderer renderer, final boolean restoreMirror) {
        // Nothing is attached unless stream.hasVideo() returns true, and the tag is then left pointing at
        // the previous stream.
        if (stream != null && stream.hasVideo() && renderer != null) {
            LogUtils.logDebug("VideoFragment", "attachVideoInternal");
            renderer.setTag(R.id.render_stream, stream);
            postRunnable(() -> {
                renderer.clearImage();
                // true restoreMirror leaves the renderer gone even though the stream is attached.
                renderer.setVisibility(restoreMirror ? View.GONE : View.VISIBLE);
                // 开始播放流
                stream.attach(renderer);
            });

        }
    }

    /**
     * The renderer tag is the only record of what is attached. Detaching happens only when the
     * tagged stream's hasVideo() is true.
     */
    public void stopRender(SurfaceViewRenderer renderer) {
        if (renderer != null) {
            final boolean tag = renderer.getTag(R.id.render_stream) instanceof Stream;
            if (tag) {
                final Stream stream = (Stream) renderer.getTag(R.id.render_stream);
                if (stream.hasVideo()) {
                    stream.detach(renderer);
                    // The tag is kept, so startRender can later reattach the same stream.
                    renderer.clearImage();
                }
            }
        }
    }

    /**
     * Reattaches whatever the tag names, the counterpart to stopRender.
     */
    public void startRender(SurfaceViewRenderer targetRenderer) {
        if (targetRenderer != null && targetRenderer.getTag(R.id.render_stream) instanceof Stream) {
            final Stream tag = (Stream) targetRenderer.getTag(R.id.render_stream);
            if (tag.hasVideo()) {
                tag.attach(targetRenderer);
            }
        }
    }


    /**
     * Records the stream without attaching it to any renderer.
     */
    public void setLocalStream(Stream localStream) {
        this.localStream = localStream;
    }

    /**
     * Reports whether the small window has ever been dragged.
     */
    public boolean isDragged() {
        return dragged;
    }

    /**
     * true after an odd number of switchRenderers calls.
     */
    public boolean isSwitched() {
        return switchSmallAndFull;
    }

}

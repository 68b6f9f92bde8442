/*
 * Hosts a Tencent TXLivePlayer in a fragment and builds a live or replay video screen around it:
 * the cover, loading and refresh overlays, the control groups, the seek bar and the rate and
 * buffering popups. initViews reads the URL, live info and replay flag from the arguments.
 * initData then builds the player, wires its event listener and calls updateLiveUiByStatus, which
 * picks what to show from the live status and starts playback through startPlayback. Later status
 * changes arrive through updateLiveInfo, and an ended live is queried again over HTTP to decide
 * whether a recording can be played. Player events, taps and a ten-second timer all toggle the
 * same views, and the lock icon's selected state and isSeeking limit what those handlers may
 * change.
 */
package com.alvoria.phone.fragment;

import static com.tencent.rtmp.TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION;
import static com.tencent.rtmp.TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import api.model.Result;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvoria.phone.activity.BaseActivity;
import com.alvoria.phone.activity.LivingAcitivity;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.utils.DateUtils;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.base.json.JsonUtils;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import ecm.model.LiveInfo;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own seek bar, so dragging shows a time tip and releasing seeks the player.
 */
public class LivingVideoFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = LivingVideoFragment.class.getSimpleName();
    /**
     * Live stream address from the "living_url" argument, or an empty string when that argument is
     * absent; status 1 plays from this value.
     */
    private String liveUrl;
    /**
     * When false, the seek bar and the strip around it swallow touches, so the viewer cannot drag
     * the progress.
     */
    private boolean replayControlEnabled;
    /**
     * Holds the current render mode; switchRenderMode flips it between the two imported constants
     * and pushes it to the player.
     */
    private int renderMode = RENDER_MODE_ADJUST_RESOLUTION;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch, so progress events do not
     * move the thumb while the user drags it.
     */
    private boolean isSeeking;
    /**
     * Set only when startPlayback gets an .mp4 URL; after that every show or hide of the controls
     * also includes vodControlls.
     */
    private boolean isVod;
    /**
     * Largest playback position in milliseconds reported by progress events; it only grows, so
     * seeking back does not lower it.
     */
    private int maxPlayProgress = 0;
    private PlayStateListener playStateListener;
    /**
     * Timer for the pending auto-hide of the controls; null after cancelHideControls.
     */
    private Timer hideTimer;
    /**
     * Live record that picks the branch in updateLiveUiByStatus and the cover image; the ended
     * branch replaces it with the server's reply.
     */
    private LiveInfo liveInfo;
    private TXLivePlayer player;
    @BindView(R.id.video_view)
    TXCloudVideoView videoView;
    @BindView(R.id.sb_living_play)
    SeekBar sbPlay;
    @BindView(R.id.tv_play_time)
    TextView tvPlayTime;
    @BindView(R.id.tv_render_mode)
    TextView tvRenderMode;
    @BindView(R.id.tv_total_time)
    TextView tvTotalTime;
    @BindView(R.id.group_live_controlls)
    Group liveControlls;
    @BindView(R.id.tv_play_url)
    TextView tvPlayUrl;
    @BindView(R.id.iv_cover)
    ImageView ivCover;
    @BindView(R.id.iv_refresh)
    ImageView ivRefresh;
    @BindView(R.id.fl_refresh)
    FrameLayout flRefresh;
    @BindView(R.id.iv_lock)
    ImageView icLock;
    @BindView(R.id.tv_live_status_desc)
    TextView tvLiveStatusDesc;
    @BindView(R.id.group_vod_controlls)
    Group vodControlls;
    @BindView(R.id.iv_play)
    ImageView ivPlay;
    @BindView(R.id.pb_living_loading)
    ProgressBar pbLoading;
    @BindView(R.id.tv_strategy)
    TextView tvStrategy;
    @BindView(R.id.tv_play_rate)
    TextView tvPlayRate;
    @BindView(R.id.iv_exit_full_screen)
    ImageView ivExitFullScreen;
    @BindView(R.id.iv_device_orientation)
    ImageView ivDeviceOrientation;
    @BindView(R.id.cover_views)
    Group coverViews;
    @BindView(R.id.sb_parent_layout)
    LinearLayout llParentLayout;
    @BindView(R.id.group_seek_tip)
    Group seekTips;
    @BindView(R.id.tv_seek_time)
    TextView tvSeekTime;
    @BindView(R.id.pb_seek_progress)
    ProgressBar pbSeekProgress;
    @BindView(R.id.tv_resolution)
    TextView tvResolution;

    public int getMaxPlayProgress() {
        return maxPlayProgress;
    }

    public boolean isPlaying() {
        // False when initData has not yet created the player.
        return null != player && player.isPlaying();
    }

    /**
     * Flips the requested orientation from the current one: landscape goes to portrait, and any
     * other value goes to landscape.
     */
    @OnClick({R.id.iv_device_orientation, R.id.iv_device_orientation2})
    public void changeDeviceOrientation() {
        if (activity instanceof LivingAcitivity) {
            LivingAcitivity livingAcitivity = (LivingAcitivity) this.activity;
            livingAcitivity.setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @OnClick({R.id.iv_exit_full_screen})
    public void exit() {
        if (activity instanceof LivingAcitivity) {
            LivingAcitivity livingAcitivity = (LivingAcitivity) this.activity;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                livingAcitivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @OnClick({R.id.iv_fullscreen})
    public void fullScreen() {
        // Requests landscape first, then lets the activity switch into its full-screen layout.
        if (activity instanceof LivingAcitivity) {
            ((LivingAcitivity) this.activity).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            ((LivingAcitivity) activity).enterFullScreen();
        }
    }

    @OnClick({R.id.iv_lock})
    public void lockScreen() {
        if (icLock.isSelected()) {
            icLock.setVisibility(View.VISIBLE);
            liveControlls.setVisibility(View.VISIBLE);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ivExitFullScreen.setVisibility(View.VISIBLE);
            }
            if (isVod) {
                vodControlls.setVisibility(View.VISIBLE);
            }
            icLock.setSelected(false);
        } else {
            liveControlls.setVisibility(View.GONE);
            ivExitFullScreen.setVisibility(View.GONE);
            if (isVod) {
                vodControlls.setVisibility(View.GONE);
            }
            icLock.setSelected(true);
        }
    }

    public void setPlayStateListener(PlayStateListener listener) {
        playStateListener = listener;
    }

    /**
     * Chooses what the screen shows. A stored ISP name of "isp_live" wins over everything, even
     * when liveInfo is null, and shows a fixed notice on the cover. After that, the live status
     * picks the branch. Player events and updateLiveInfo both call this method again, so each
     * branch must be safe to run again.
     */
    public void updateLiveUiByStatus() {
        String ispName = MmkvStore.getString("isp_name", "");
        LogUtils.logDebug(TAG, "showLiveUIByStatus: " + ispName);
        if("isp_live".equals(ispName)){
            showCover("内网策略限制，请关闭WIFI，切换到4G/5G接入观看直播。");
            return;
        }
        if (liveInfo == null) {
            return;
        }
        LogUtils.logDebug(TAG, "更新直播信息：" + JsonUtils.toJson(liveInfo));
        switch (liveInfo.getStatus()) {
            // not started yet
            case 0:
                showCover(getStringSafely(R.string.live_will_start));
                break;
            // live in progress
            case 1:
                // The cover is hidden before the null check, so a live status clears it even when
                // there is no player yet.
                hideCoverViews();
                if (player == null) {
                    return;
                }
                if (liveInfo.getHasStream() == 1) {
                    // A user pause is kept: the view is made visible again but playback is not
                    // restarted. Playback restarts from liveUrl only when the player is neither
                    // paused nor playing.
                    if (isPlayPaused()) {
                        videoView.setVisibility(View.VISIBLE);
                    } else if (!player.isPlaying()) {
                        LogUtils.logDebug(TAG, "播放：" + liveUrl);
                        this.startPlayback(liveUrl);
                    }
                } else {
                    LogUtils.logDebug(TAG, "没有流，停止播放");
                    player.stopPlay(true);
                    showCover(getStringSafely(R.string.live_aborted));
                }
                break;
            // ended
            case 10:
                // Stops the live stream before the detail request, so the ended screen never keeps
                // playing the old stream.
                if (null != player) {
                    player.stopPlay(true);
                }
                requestLiveDetail(liveInfo.getId(), new ResultCallback<Result<LiveInfo>>() {
                    @Override
                    public void onError(int code, String msg) {
                        LogUtils.logError(TAG, msg);
                        showCover(getStringSafely(R.string.live_ended));
                    }

                    @Override
                    public void onSuccess(Result<LiveInfo> response) {
                        // A non-zero code only logs, so the screen keeps whatever it showed
                        // before.
                        if (response.getCode() != 0) {
                            LogUtils.logError(TAG, response.getMessage());
                        } else if (response.getData() != null) {
                            liveInfo = response.getData();
                            showCover(getStringSafely(R.string.live_ended));
                            // Replay starts only when all hold: the path is not empty, it matches
                            // Patterns.WEB_URL, replay is allowed (isRecordPlay 1) and the
                            // recording is ready (isRecordReady 1). Every other case shows a cover
                            // text that names the reason.
                            if (!TextUtils.isEmpty(liveInfo.getRecordFilePath())) {
                                if (!Patterns.WEB_URL.matcher(liveInfo.getRecordFilePath()).matches()) {
                                    ToastUtils.show(activity, "回放地址不正确");
                                    return;
                                }
                                if (liveInfo.getIsRecordPlay() == 1) {
                                    if (liveInfo.getIsRecordReady() == 1) {
                                        hideCoverViews();
                                        startPlayback(liveInfo.getRecordFilePath());
                                        return;
                                    }
                                    showCover(getStringSafely(R.string.live_ended_recording_file_not_ready));
                                } else {
                                    showCover(getStringSafely(R.string.live_ended_no_replay));
                                }
                            } else {
                                showCover(getStringSafely(R.string.live_ended_no_replay));
                            }
                        } else {
                            showCover(getStringSafely(R.string.live_ended));
                        }
                    }
                });
                break;
            // canceled
            case 2:
                showCover(getStringSafely(R.string.live_canceled));
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ivExitFullScreen.setVisibility(View.GONE);
        } else if (liveControlls.getVisibility() == View.VISIBLE) {
            ivExitFullScreen.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        cancelHideControls();
        if (null != player) {
            player.stopPlay(true);
        }
        if (null != videoView) {
            videoView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            seekTips.setVisibility(View.VISIBLE);
            final int max = seekBar.getMax();
            tvSeekTime.setText(DateUtils.format(Integer.valueOf(progress), "mm:ss") + "/" + DateUtils.format(Integer.valueOf(max), "mm:ss"));
            pbSeekProgress.setMax(max);
            pbSeekProgress.setProgress(progress);
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the auto-hide while the finger is down, so the controls stay up during the drag.
        isSeeking = true;
        cancelHideControls();
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStopTrackingTouch(SeekBar seekBar) {
        seekTips.setVisibility(View.GONE);
        isSeeking = false;
        // Starts a fresh ten-second auto-hide after the drag ends.
        scheduleHideControls();
        if (null != player) {
            // The bar works in milliseconds but seek takes whole seconds; integer division
            // truncates, so a release at 65999 ms seeks to 65.
            player.seek(seekBar.getProgress() / 1000);
        }
        LogUtils.logDebug("LiveVideoFragment", "onStopTrackingTouch=" + seekBar.getProgress());
    }

    @OnClick({R.id.iv_play})
    public void play() {
        if (player.isPlaying()) {
            LogUtils.logDebug(TAG, "暂停播放");
            player.pause();
            ivPlay.setSelected(true);
        } else {
            LogUtils.logDebug(TAG, "开始播放");
            player.resume();
            ivPlay.setSelected(false);
        }
        ((LivingAcitivity) activity).showScreenOffNotification();
    }

    @OnClick({R.id.iv_refresh})
    public void refresh() {
        if (null != player) {
            this.player.pause();
            this.player.resume();
            flRefresh.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.tv_strategy})
    public void strategyClick() {
        showStrategyMenu();
    }

    @OnClick({R.id.tv_play_rate})
    public void switchPlayRate() {
        showRateMenu();
    }

    @OnClick({R.id.tv_render_mode})
    public void switchRenderMode() {
        if (renderMode == RENDER_MODE_ADJUST_RESOLUTION) {
            renderMode = RENDER_MODE_FULL_FILL_SCREEN;
            tvRenderMode.setText(R.string.render_fill);
        } else {
            renderMode = RENDER_MODE_ADJUST_RESOLUTION;
            tvRenderMode.setText(R.string.render_adjust);
        }
        player.setRenderMode(renderMode);
    }

    /**
     * Null-safe toggle for callers outside the fragment. The listener gets player.isPlaying() read
     * after the pause or resume call.
     */
    public void togglePlayPause() {
        if (null != player) {
            if (player.isPlaying()) {
                player.pause();
                ivPlay.setSelected(true);
            } else {
                player.resume();
                ivPlay.setSelected(false);
            }
            PlayStateListener listener = playStateListener;
            if (listener != null) {
                listener.onPlayStateChanged(player.isPlaying());
            }
        }
    }

    @OnClick({R.id.video_view})
    public void videoViewClick() {
        if (icLock.isSelected()) {
            icLock.setVisibility(icLock.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (liveControlls.getVisibility() == View.VISIBLE) {
            cancelHideControls();
            icLock.setVisibility(View.GONE);
            liveControlls.setVisibility(View.GONE);
            ivExitFullScreen.setVisibility(View.GONE);
            if (isVod) {
                vodControlls.setVisibility(View.GONE);
            }
        } else {
            scheduleHideControls();
            icLock.setVisibility(View.VISIBLE);
            liveControlls.setVisibility(View.VISIBLE);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ivExitFullScreen.setVisibility(View.VISIBLE);
            }
            if (isVod) {
                vodControlls.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Replaces the live record and redraws the screen from its status.
     */
    public void updateLiveInfo(LiveInfo liveInfo) {
        this.liveInfo = liveInfo;
        updateLiveUiByStatus();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_living_video;
    }

    @Override
    public void initViews() {
        if (getArguments() != null) {
            replayControlEnabled = getArguments().getBoolean("replay_controll_enable");
            liveInfo = getArguments().getParcelable("live_info");
            liveUrl = getArguments().getString("living_url", "");
        }
    }

    @Override
    public void initData() {
        TXLivePlayConfig config;
        player = new TXLivePlayer(activity);
        player.setPlayerView(videoView);
        player.setRenderMode(renderMode);
        player.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);
        player.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onNetStatus(Bundle bundle) {
                int videoWidth = bundle.getInt("VIDEO_WIDTH");
                int videoHeight = bundle.getInt("VIDEO_HEIGHT");
                if (isAdded()) {
                    activity.runOnUiThread(() -> {
                        tvResolution.setText(formatResolution(videoWidth + "x" + videoHeight));
                        tvPlayUrl.setText(bundle.getString("SERVER_IP"));
                    });
                }
            }

            @Override
            public void onPlayEvent(int event, Bundle bundle) {
                // Event codes are handled as raw numbers. The -2301 and 3005 codes show the
                // aborted cover only while status is 1; other statuses are handled again by
                // updateLiveUiByStatus. Codes 2014 and the aborted path break to the end of the
                // switch, which shows the refresh overlay. Every other handled code returns before
                // that line.
                if (isAdded()) {
                    LogUtils.logDebug("live", "playEvent=" + event);
                    switch (event) {
                        case -2301:
                        case 3005:
                            if (liveInfo == null || liveInfo.getStatus() != 1) {
                                updateLiveUiByStatus();
                                return;
                            }
                            showCover(getStringSafely(R.string.live_aborted));
                            pbLoading.setVisibility(View.GONE);
                            break;
                        case 2001:
                            flRefresh.setVisibility(View.GONE);
                            pbLoading.setVisibility(View.GONE);
                            return;
                        case 2004:
                            hideCoverViews();
                            flRefresh.setVisibility(View.GONE);
                            pbLoading.setVisibility(View.GONE);
                            return;
                        case 2005:
                            // Progress is always folded into maxPlayProgress, even while seeking;
                            // only the bar and time labels wait until the drag ends.
                            int progress = bundle.getInt("EVT_PLAY_PROGRESS_MS");
                            maxPlayProgress = Math.max(progress, maxPlayProgress);
                            if (!isSeeking) {
                                int duration = bundle.getInt("EVT_PLAY_DURATION_MS");
                                sbPlay.setMax(duration);
                                tvTotalTime.setText(DateUtils.format(Integer.valueOf(duration), "mm:ss"));
                                int playable = bundle.getInt("EVT_PLAYABLE_DURATION_MS");
                                // Secondary progress shows the playable (buffered) position next
                                // to the play position.
                                sbPlay.setSecondaryProgress(playable);
                                sbPlay.setProgress(progress);
                                tvPlayTime.setText(DateUtils.format(Integer.valueOf(progress), "mm:ss"));
                                LogUtils.logDebug("LiveVideoFragment", "max=" + duration + ", playable=" + playable + ", progress=" + progress);
                                return;
                            }
                            return;
                        case 2007:
                            flRefresh.setVisibility(View.GONE);
                            pbLoading.setVisibility(View.VISIBLE);
                            return;
                        case 2014:
                            break;
                        case 2103:
                            flRefresh.setVisibility(View.GONE);
                            pbLoading.setVisibility(View.VISIBLE);
                            return;
                        default:
                            return;
                    }
                    flRefresh.setVisibility(View.VISIBLE);
                }
            }
        });
        config = new TXLivePlayConfig();
        // Cache time adapts between 1 and 5, which is also what the auto buffering choice sets
        // later.
        config.setAutoAdjustCacheTime(true);
        // 播放器缓存设置
        config.setMinAutoAdjustCacheTime(1);
        config.setMaxAutoAdjustCacheTime(5);
        // 失败重试设置
        config.setConnectRetryCount(99999);
        config.setConnectRetryInterval(3);
        player.setConfig(config);
        // Consumes every touch on the cover, so taps on it do not reach views beneath it.
        ivCover.setOnTouchListener((view, motionEvent) -> true);
        updateLiveUiByStatus();
        scheduleHideControls();
        adjustControlPadding();
        sbPlay.setOnSeekBarChangeListener(this);
        // Returns true when dragging is off, which blocks the bar's own handling; the toast shows
        // once per press, on ACTION_DOWN.
        sbPlay.setOnTouchListener((view, motionEvent) -> isSeekTouchAllowed(view, motionEvent));
        // 拦截跟进度条无关的Touch事件
        llParentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // 不允许拖动进度条
                if (!replayControlEnabled) {
                    return true;
                }
                Rect voiceSeekBarRect = new Rect();
                sbPlay.getHitRect(voiceSeekBarRect);

                // 如果触摸B区域的事件在A区域内, 则drop给A区域
                if (motionEvent.getY() >= voiceSeekBarRect.top - 500
                        && motionEvent.getY() <= voiceSeekBarRect.bottom + 500) {
                    float y = voiceSeekBarRect.top + (voiceSeekBarRect.height() / 2);
                    float x = motionEvent.getX() - voiceSeekBarRect.left;
                    if (x < 0) {
                        x = 0;
                    } else if (x > voiceSeekBarRect.width()) {
                        x = voiceSeekBarRect.width();
                    }

                    MotionEvent barEvent = MotionEvent.obtain(motionEvent.getDownTime(), motionEvent.getEventTime(), motionEvent.getAction(), x, y, motionEvent.getMetaState());
                    return sbPlay.onTouchEvent(barEvent);
                }
                return false;
            }
        });
    }

    private void hideCoverViews() {
        if (coverViews != null) {
            coverViews.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the play button's selected state, which play and togglePlayPause set to true on pause.
     */
    private boolean isPlayPaused() {
        return ivPlay.isSelected();
    }

    private boolean isSeekTouchAllowed(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && !replayControlEnabled) {
            ToastUtils.show(getActivity(), "很抱歉！该视频不允许拖动进度条");
        }
        return !replayControlEnabled;
    }

    private void onRateSelected(PopupWindow popupWindow, View view) {
        // Rate stays 1.0 for any tapped child whose id is not listed. The label prints the float,
        // so 1.25f shows "1.25X" and 2.0f shows "2.0X".
        float rate = 1.0f;
        switch (view.getId()) {
            case R.id.tv_rate_0_5:
                rate = 0.5f;
                break;
            default:
                break;
            case R.id.tv_rate_1_25:
                rate = 1.25f;
                break;
            case R.id.tv_rate_1_5:
                rate = 1.5f;
                break;
            case R.id.tv_rate_2_0:
                rate = 2.0f;
                break;
        }
        player.setRate(rate);
        popupWindow.dismiss();
        tvPlayRate.setText(rate + "X");
    }

    private void onSpeedStrategySelected(PopupWindow popupWindow, View view) {
        // The speed choice fixes the cache time at 1 by giving the same value for minimum and
        // maximum.
        popupWindow.dismiss();
        TXLivePlayConfig config = new TXLivePlayConfig();
        config.setAutoAdjustCacheTime(true);
        config.setMinAutoAdjustCacheTime(1);
        config.setMaxAutoAdjustCacheTime(1);
        player.setConfig(config);
        tvStrategy.setText("极速");
    }

    private void onSmoothStrategySelected(PopupWindow popupWindow, View view) {
        // The smooth choice turns adaptation off and fixes the cache time at 5.
        popupWindow.dismiss();
        TXLivePlayConfig config = new TXLivePlayConfig();
        config.setAutoAdjustCacheTime(false);
        config.setMinAutoAdjustCacheTime(5);
        config.setMaxAutoAdjustCacheTime(5);
        player.setConfig(config);
        tvStrategy.setText("流畅");
    }

    private void onAutoStrategySelected(PopupWindow popupWindow, View view) {
        // The auto choice restores the 1 to 5 adaptive range used at start-up.
        popupWindow.dismiss();
        TXLivePlayConfig config = new TXLivePlayConfig();
        config.setAutoAdjustCacheTime(true);
        config.setMinAutoAdjustCacheTime(1);
        config.setMaxAutoAdjustCacheTime(5);
        player.setConfig(config);
        tvStrategy.setText("自动");
    }

    private void adjustControlPadding() {
        // Each control and its four numbers are passed to the activity's addTouchTarget. The call
        // is skipped when the host is not a LivingAcitivity.
        if (activity instanceof LivingAcitivity) {
            BaseActivity baseActivity = (LivingAcitivity) this.activity;
            baseActivity.addTouchTarget(ivExitFullScreen, 50, 10, 50, 30);
            baseActivity.addTouchTarget(tvStrategy, 10, 10, 10, 30);
            baseActivity.addTouchTarget(tvPlayRate, 10, 10, 10, 30);
            baseActivity.addTouchTarget(tvRenderMode, 10, 10, 10, 30);
            baseActivity.addTouchTarget(ivDeviceOrientation, 10, 10, 10, 30);
            baseActivity.addTouchTarget(icLock, 10, 30, 10, 30);
        }
    }

    private String formatResolution(String resolution) {
        // Only exact 1280x720 or 1920x1080 strings, in either order, get a short label; any other
        // size, such as "854x480", is shown as it is.
        switch (resolution) {
            case "1280x720":
            case "720x1280":
                return "720P";
            case "1080x1920":
            case "1920x1080":
                return "1080P";
            default:
                return resolution;
        }
    }

    private void requestLiveDetail(String liveId, ResultCallback<Result<LiveInfo>> callback) {
        // Sends {"id": liveId} as a JSON POST body. The reply is parsed into Result<LiveInfo> and
        // handed to the callback.
        JSONObject params = new JSONObject();
        try {
            params.put("id", liveId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2.getInstance().url(Config.getVmsUrl() + "/admin/api/v2/associated/getLiveDetail")
                .tag("queryLiveInfoAndJoin")
                .params(params.toString())
                .json(true)
                .type(new TypeToken<Result<LiveInfo>>() {
                }.getType())
                .parser(new TypedJsonParser<Result<LiveInfo>>())
                .post()
                .enqueue(callback);
    }


    private void showRateMenu() {
        // Each child of the rate layout gets the same click listener, and onRateSelected tells
        // them apart by view id. The content is measured first so its height is known before the
        // popup is placed.
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.layout_rate, null, false);
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final View.OnClickListener clickListener = view -> {
            onRateSelected(popupWindow, view);
        };
        int childCount = contentView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            contentView.getChildAt(i).setOnClickListener(clickListener);
        }
        popupWindow.setAnimationStyle(R.anim.anim_pop);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor((view, motionEvent) -> false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        int height = 0;
        // In landscape the popup is moved up by the anchor height plus its own height, so it opens
        // above the button; for example, 40 + 200 gives an offset of -240. In portrait the offset
        // is 0 and the popup drops below.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            height = tvPlayRate.getMeasuredHeight() + contentView.getMeasuredHeight();
        }
        popupWindow.showAsDropDown(tvPlayRate, 0, -height);
    }

    private void showStrategyMenu() {
        // Same placement as the rate menu. Each of the three items gets its own handler, and each
        // handler dismisses the popup and applies a new buffering config.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_strategy, null, false);
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        TextView tvSpeed = contentView.findViewById(R.id.tv_speed);
        TextView tvSmoth = contentView.findViewById(R.id.tv_smooth);
        TextView tvAuto = contentView.findViewById(R.id.tv_auto);
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.anim.anim_pop);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor((view, motionEvent) -> false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        int height = 0;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            height = tvStrategy.getMeasuredHeight() + contentView.getMeasuredHeight();
        }
        popupWindow.showAsDropDown(tvStrategy, 0, -height);
        tvSpeed.setOnClickListener(view -> {
            onSpeedStrategySelected(popupWindow, view);
        });
        tvSmoth.setOnClickListener(view -> {
            onSmoothStrategySelected(popupWindow, view);
        });
        tvAuto.setOnClickListener(view -> {
            onAutoStrategySelected(popupWindow, view);
        });
    }

    /**
     * With a default cover (isDefaultCover 1), the status text is pinned to all four parent edges,
     * which centres it; otherwise it is pinned only to top and start. If the image load fails, the
     * text is centred again through postRunnable. With no liveInfo, the bundled default background
     * is loaded instead of a cover URL.
     */
    private void showCover(String desc) {
        if (coverViews == null) {
            return;
        }
        ConstraintLayout.LayoutParams layoutParams;
        if (liveInfo != null && liveInfo.getIsDefaultCover() == 1) {
            layoutParams = (ConstraintLayout.LayoutParams) tvLiveStatusDesc.getLayoutParams();
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        } else {
            layoutParams = (ConstraintLayout.LayoutParams) tvLiveStatusDesc.getLayoutParams();
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.UNSET;
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        }
        tvLiveStatusDesc.setLayoutParams(layoutParams);
        coverViews.setVisibility(View.VISIBLE);
        tvLiveStatusDesc.setText(desc);
        RequestOptions imageOptions = new RequestOptions()
                .placeholder(R.mipmap.default_live_video_bg)
                .error(R.mipmap.default_live_video_bg);
        Glide.with(ivCover.getContext())
                .applyDefaultRequestOptions(imageOptions)
                .addDefaultRequestListener(new RequestListener() {
                    @Override
                    public boolean onLoadFailed(GlideException glideException, Object model, Target target, boolean isFirstResource) {
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tvLiveStatusDesc.getLayoutParams();
                        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                        postRunnable(() -> {
                            applyLayoutParams(layoutParams);
                        });
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }

                    private void applyLayoutParams(ConstraintLayout.LayoutParams layoutParams) {
                        tvLiveStatusDesc.setLayoutParams(layoutParams);
                    }
                })
                .load(liveInfo == null ? R.mipmap.default_live_video_bg : liveInfo.getCoverUrl())
                .into(ivCover);
    }

    private void scheduleHideControls() {
        // Hides the controls after 10000 ms. The task runs on the Timer thread, so it posts the
        // view changes to the UI thread and skips them when the fragment is no longer added.
        hideTimer = new Timer();
        hideTimer.schedule(new TimerTask() {

            private void hideControls() {
                ivExitFullScreen.setVisibility(View.GONE);
                liveControlls.setVisibility(View.GONE);
                icLock.setVisibility(View.GONE);
                if (isVod) {
                    vodControlls.setVisibility(View.GONE);
                }
            }
            @Override
            public void run() {
                if (isAdded()) {
                    activity.runOnUiThread(() -> {
                        hideControls();
                    });
                }
            }
        }, 10000);
    }

    private void startPlayback(String url) {
        if (url.startsWith("rtmp")) {
            player.startPlay(url, TXLivePlayer.PLAY_TYPE_LIVE_RTMP);
        } else if (url.startsWith("http")) {
            if (url.contains(".flv")) {
                player.startPlay(url, TXLivePlayer.PLAY_TYPE_LIVE_FLV);
            } else if (url.contains(".m3u8")) {
                player.startPlay(url, TXLivePlayer.PLAY_TYPE_VOD_HLS);
            } else if (url.contains(".mp4")) {
                isVod = true;
                vodControlls.setVisibility(View.VISIBLE);
                player.startPlay(url, TXLivePlayer.PLAY_TYPE_VOD_MP4);
            } else {
                ToastUtils.show(activity, getStringSafely(R.string.unsupport_live_type) + url);
            }
        } else {
            ToastUtils.show(activity, getStringSafely(R.string.unsupport_live_type) + url);
        }
    }

    private void cancelHideControls() {
        // Safe to call when no timer is pending; clearing the field keeps a second call from
        // cancelling the same timer again.
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    /**
     * Callback for outside code, fired only by togglePlayPause with the state read after the
     * toggle.
     */
    public interface PlayStateListener {
        void onPlayStateChanged(boolean isPlaying);
    }
}

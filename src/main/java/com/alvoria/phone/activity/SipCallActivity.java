/*
 * Runs the screen for one SIP call, audio or video, incoming or outgoing. initData reads the call
 * from the intent extras, registers for call and connection events and joins the session; initView
 * then picks the ringing layout and starts the alert sound. Answering, by accept or by the other
 * side, starts a chronometer and shows the control bar; for video calls a P2PVideoFragment is
 * added on connect and hands its renderers back through onRenderersBound. Screen sharing passes
 * MediaProjection consent and overlay permission before the session starts it, and the share
 * buttons stay unclickable until each attempt settles. Lifecycle callbacks post a sticky
 * background-status event and detach or reattach renderers, and every way out of the call ends by
 * finishing the activity, at once or after a three-second delay.
 */
package com.alvoria.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import butterknife.BindView;
import butterknife.OnClick;

import cm.model.UlinkError;
import cm.model.call.OneCall;
import sip.rtc.CallControl;

import call.manager.CallManager;
import app.callback.CallListener;
import app.callback.ResultCallback;
import app.callback.RoomListener;
import app.stream.util.ScreenShareUtils;
import app.conference.SharedEgl;

import com.alvoria.phone.fragment.AudioSwitchFragment;
import com.alvoria.phone.fragment.DtmfFragment;
import com.alvoria.phone.fragment.P2PVideoFragment;
import com.alvoria.phone.model.MeetingBackgroundModel;
import com.alvoria.phone.model.VideoChatType;
import com.alvoria.phone.utils.CallAlertPlayer;
import com.alvoria.phone.utils.DensityUtils;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.OverlayPermissionUtil;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.mideto.base.log.AppLogger;
import com.mideto.ulink.poc.R;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.SurfaceViewRendererWithMask;

import owt.base.MediaConstraints;
import owt.base.RemoteStream;

public class SipCallActivity extends BaseActivity
        implements P2PVideoFragment.RendererListener, CallListener, RoomListener, AudioSwitchFragment.AudioOutputListener {
    private static final String TAG = "SipCallActivity";
    @BindView(R.id.tv_user_head)
    TextView tvUserHead;
    @BindView(R.id.tv_username)
    TextView tvUsername;
    @BindView(R.id.include_audio_calling)
    ConstraintLayout clAudioCalling;
    @BindView(R.id.include_video_calling)
    ConstraintLayout clVideoCalling;
    @BindView(R.id.iv_audio)
    ImageView ivAudio;
    @BindView(R.id.tv_video_call_user)
    TextView tvVideoCallUser;
    @BindView(R.id.tv_video_call_user_head)
    TextView tvVideoCallUserHead;
    @BindView(R.id.tv_video_calling)
    TextView tvVideoCalling;
    @BindView(R.id.tv_audio_call_user)
    TextView tvAudioCallUser;
    @BindView(R.id.tv_audio_call_user_head)
    TextView tvAudioCallUserHead;
    @BindView(R.id.video_call_time)
    Chronometer videoCallTimer;
    @BindView(R.id.audio_call_time)
    Chronometer audioCallTimer;
    @BindView(R.id.tv_audio_calling)
    TextView tvAudioCalling;
    @BindView(R.id.iv_video)
    ImageView ivVideo;
    @BindView(R.id.group_audio_answer)
    Group groupAudioAnswer;
    @BindView(R.id.group_audio_reject)
    Group groupAudioReject;
    @BindView(R.id.group_audio_cancel)
    Group groupAudioCancel;
    @BindView(R.id.group_video_answer)
    Group groupVideoAnswer;
    @BindView(R.id.group_video_reject)
    Group groupVideoReject;
    @BindView(R.id.group_video_cancel)
    Group groupVideoCancel;
    @BindView(R.id.include_video_call_control)
    ConstraintLayout layoutVideoCallControl;
    @BindView(R.id.include_audio_call_control)
    ConstraintLayout layoutAudioCallControl;
    @BindView(R.id.group_video_more)
    Group groupVideoMore;
    @BindView(R.id.iv_screen_sharing)
    ImageView ivScreenSharing;
    @BindView(R.id.tv_speaker_tilte)
    TextView tvAudioModeDesc;
    @BindView(R.id.tv_speaker_tilte2)
    TextView tvAudioModeDesc2;
    @BindView(R.id.group_audio_more)
    Group groupAudioMore;
    @BindView(R.id.iv_screen_sharing2)
    ImageView ivScreenSharing2;
    @BindView(R.id.fl_video_container)
    FrameLayout flVideoContainer;
    @BindView(R.id.group_audio_call_info)
    Group groupAudioCallInfo;
    /**
     * Used only in audio calls: initView initialises it and a remote screen-share stream is
     * attached to it, and a tap on it toggles the controls like the video container.
     */
    @BindView(R.id.svr_audio_call_screen)
    SurfaceViewRenderer audioCallScreenRenderer;
    private P2PVideoFragment p2pVideoFragment;
    /**
     * Consent result from the MediaProjection request; below Android 14 it is kept and reused for
     * later shares, from 14 a new consent is asked each time.
     */
    private Intent projectionIntent;
    private boolean isOutgoing;
    private String calledName;
    private String callerName;
    private boolean isVideoCall;
    private String callId;
    /**
     * Changed only in onMediaStateChanged for this side's own share, so it lags behind start and
     * stop requests until the session reports back.
     */
    private boolean screenSharing;
    /**
     * True between onStop and onResume; carried in the sticky status events.
     */
    private boolean inBackground;
    /**
     * Set when a request fails with code 501 and cleared in onResume, which then restarts capture.
     */
    private boolean cameraPaused;
    private DtmfFragment dtmfFragment;
    /**
     * Both are null until onRenderersBound runs, and so stay null for audio calls.
     */
    private SurfaceViewRendererWithMask localRenderer;
    private SurfaceViewRendererWithMask remoteRenderer;

    /**
     * One thread, so queued delayed finishes run one after another instead of all at once.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public int getLayoutId() {
        return R.layout.activity_p2p_call;
    }

    /**
     * The flag is set only once delayedFinish starts on the executor, so it blocks a second
     * schedule made after that point.
     */
    private void scheduleFinish() {
        if (!finishScheduled) {
            // Sleeping on the executor keeps the three-second wait off the UI thread.
            executor.execute(() -> delayedFinish());
        }
    }

    /**
     * Both share buttons, video and audio layout, are toggled together so neither can start a
     * second share while one is pending.
     */
    private void setScreenSharingClickable(boolean clickable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ivScreenSharing.setClickable(clickable);
                ivScreenSharing2.setClickable(clickable);
            }
        });
    }

    /**
     * Returns the active chronometer's base, the elapsedRealtime value set at answer time, not an
     * elapsed span; before answering it is whatever base the chronometer started with.
     */
    private long getCallDuration() {
        return isVideoCall ? videoCallTimer.getBase() : audioCallTimer.getBase();
    }

    private void hideAudioScreenOnUi() {
        runOnUiThread(() -> resetAudioCallLayout());
    }

    private boolean isScreenSharing() {
        return screenSharing;
    }

    private void delayedFinish() {
        finishScheduled = true;
        // Waits three seconds so a hang-up request has time to reach the other side before the
        // screen closes.
        SystemClock.sleep(3000);
        runOnUiThread(this::finish);
    }

    /**
     * Undoes showScreenSharingInAudioCall: hides the share view, shows the audio controls and
     * moves the avatar back to the centre.
     */
    private void resetAudioCallLayout() {
        if (audioCallScreenRenderer != null) {
            audioCallScreenRenderer.setVisibility(View.GONE);
            updateCallControls(true);
            enlargeUserHead();
        }
    }

    private void showScreenSharingInAudioCall(RemoteStream stream) {
        AppLogger.debug(TAG, "showScreenSharingInAudioCall");
        audioCallScreenRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        audioCallScreenRenderer.setVisibility(View.VISIBLE);
        // Puts this surface above other media surfaces in the window so the shared screen is not
        // drawn underneath.
        audioCallScreenRenderer.setZOrderMediaOverlay(true);
        stream.attach(audioCallScreenRenderer);
        // Moves the avatar into the top-right corner so it does not cover the shared screen.
        shrinkUserHead();
    }

    /**
     * Adds the output switcher once; the tag lookup makes a later call from accept or
     * onCallAnswered a no-op.
     */
    private void showAudioSwitchFragment() {
        AudioSwitchFragment fragment = (AudioSwitchFragment) getSupportFragmentManager()
                .findFragmentByTag(AudioSwitchFragment.class.getSimpleName());
        if (fragment == null) {
            if (isVideoCall) {
                fragment = new AudioSwitchFragment();
                fragment.setOutputListener(this);
                // Committed synchronously, so the tag lookup in the next call already finds it;
                // state loss is allowed because answering can happen while state is saved.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fl_video_source2, fragment, AudioSwitchFragment.class.getSimpleName())
                        .commitNowAllowingStateLoss();
            } else {
                fragment = new AudioSwitchFragment();
                fragment.setOutputListener(this);
                Bundle args = new Bundle();
                // Only audio calls pass default_audio_source, set to 3, and they use a different
                // container from video calls.
                args.putInt("default_audio_source", 3);

                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fl_audio_source1, fragment, AudioSwitchFragment.class.getSimpleName())
                        .commitNowAllowingStateLoss();
            }
        }
    }

    /**
     * Called when the remote share stops: a video call resets the fragment's renderers and small
     * view, an audio call hides its share view.
     */
    private void shrinkLocalViews() {
        if (p2pVideoFragment != null) {
            p2pVideoFragment.postResetRenderers();
            p2pVideoFragment.updateSmallRendererLayout();
        } else if (audioCallScreenRenderer != null) {
            hideAudioScreenOnUi();
        }
    }

    /**
     * Screen sharing needs two grants in order: MediaProjection consent (request 1), then overlay
     * permission (request 2), then startProjectionSession. Below Android 14 a consent intent kept
     * from an earlier grant skips straight to the overlay check; from 14 each grant is single-use.
     */
    private void startScreenSharing() {
        // Asks for consent when none is stored, or always from Android 14; otherwise goes straight
        // to the overlay check with the stored consent.
        if (projectionIntent == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            String tip;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                if (mediaProjectionManager == null) {
                    return;
                }
                Intent intent = mediaProjectionManager.createScreenCaptureIntent();
                if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    // Returns with the share buttons still disabled; onActivityResult request 1
                    // re-enables them or goes on to the overlay check.
                    startActivityForResult(intent, 1);
                    return;
                } else {
                    tip = "屏幕录制请求被拒绝";
                    setScreenSharingClickable(true);
                }
            } else {
                // Before Lollipop there is no MediaProjection, so only the tip is shown.
                tip = "暂不支持屏幕共享";
            }
            ToastUtils.show(this, tip);
        } else {
            checkOverlayPermission();
        }
    }

    /**
     * Each renderer is checked because local and remote exist only after onRenderersBound in video
     * calls.
     */
    private void releaseRenderers() {
        if (localRenderer != null) {
            localRenderer.release();
        }
        if (remoteRenderer != null) {
            remoteRenderer.release();
        }

        if (audioCallScreenRenderer != null) {
            audioCallScreenRenderer.release();
        }
    }

    private void checkOverlayPermission() {
        // Below Android M overlay permission needs no runtime grant, so the share starts at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            startProjectionSession();
        } else {
            try {
                // Opens this app's overlay settings page; the outcome is checked in
                // onActivityResult under request 2.
                startActivityForResult(new Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())
                ), 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Centres the avatar at 100 dp with larger text, the layout used when no shared screen is
     * showing.
     */
    private void enlargeUserHead() {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tvUserHead.getLayoutParams();
        layoutParams.width = DensityUtils.dp2px(this, 100.0f);
        layoutParams.height = DensityUtils.dp2px(this, 100.0f);
        layoutParams.horizontalBias = 0.5f;
        layoutParams.verticalBias = 0.35f;
        tvUserHead.setLayoutParams(layoutParams);

        tvUserHead.setTextSize(25.0f);
        tvUsername.setTextSize(20.0f);
    }

    /**
     * Shows the last two characters of the trimmed name, e.g. "abcde" gives "de"; a one-character
     * name is kept whole, a blank name clears the view, and null leaves the view as it was.
     */
    private void setAvatarText(String username, TextView textView) {
        if (username != null) {
            String tempStr = username.trim();
            if (tempStr.length() > 0) {
                if (tempStr.length() - 2 >= 0) {
                    tempStr = tempStr.substring(tempStr.length() - 2);
                }
            } else {
                tempStr = "";
            }

            textView.setText(tempStr);
        }
    }


    /**
     * Always hides both ringing layouts, so once a call is answered they do not come back; the
     * argument only decides whether the in-call control bar is shown.
     */
    private void updateCallControls(boolean visible) {
        clAudioCalling.setVisibility(View.GONE);
        clVideoCalling.setVisibility(View.GONE);

        if (isVideoCall) {
            // Selected state marks a disabled track, so a muted microphone or camera shows as
            // selected.
            ivAudio.setSelected(!callSession.isAudioEnabled());
            ivVideo.setSelected(!callSession.isVideoEnabled());
            layoutAudioCallControl.setVisibility(View.GONE);
            layoutVideoCallControl.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            // In audio calls the caller info group is shown even when the control bar is hidden.
            groupAudioCallInfo.setVisibility(View.VISIBLE);
            layoutVideoCallControl.setVisibility(View.GONE);
            layoutAudioCallControl.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Runs the view changes on the UI thread, since the stream callback that calls this may come
     * from another thread.
     */
    private void showScreenSharing(RemoteStream stream) {
        if (stream == null || audioCallScreenRenderer == null) {
            return;
        }
        runOnUiThread(() -> showScreenSharingInAudioCall(stream));
    }

    @Override
    public void onMediaStateChanged(boolean sharing, boolean ownShare) {
        if (ownShare) {
            this.screenSharing = sharing;
            if (sharing) {
                // Sticky, so a subscriber that registers later still receives the latest call
                // state.
                EventBus.getDefault().postSticky(new MeetingBackgroundModel("共享中", getCallDuration(), inBackground, true, VideoChatType.SIP_P2P));
            } else {
                EventBus.getDefault().postSticky(new MeetingBackgroundModel("通话中", getCallDuration(), inBackground, false, VideoChatType.SIP_P2P));
            }
        } else if (!sharing) {
            shrinkLocalViews();
        }
    }

    @Override
    public void onRenderersBound(SurfaceViewRendererWithMask localRenderer, SurfaceViewRendererWithMask remoteRenderer) {
        this.localRenderer = localRenderer;
        this.remoteRenderer = remoteRenderer;

        localRenderer.init(SharedEgl.getEglBase().getEglBaseContext(), null);
        remoteRenderer.init(SharedEgl.getEglBase().getEglBaseContext(), null);

        if (isOutgoing) {
            // Both renderers get the remote party's name, chosen by call direction.
            remoteRenderer.setUserName(calledName);
            localRenderer.setUserName(calledName);
        } else {
            remoteRenderer.setUserName(callerName);
            localRenderer.setUserName(callerName);
        }
        // Attaches the local camera stream to the small view.
        p2pVideoFragment.classifyStream(callSession.getLocalStream());
        p2pVideoFragment.attachSmallStream();
        // If the camera was already off when the renderers bound, the local view starts hidden.
        if (!callSession.isVideoEnabled()) {
            localRenderer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called only for video calls, from onConnected. The container stays non-clickable until the
     * call is answered, so a tap cannot toggle the controls while ringing.
     */
    private void addVideoFragment() {
        flVideoContainer.setVisibility(View.VISIBLE);
        flVideoContainer.setClickable(false);
        p2pVideoFragment = new P2PVideoFragment();
        p2pVideoFragment.setRendererListener(this);
        switchFragment(p2pVideoFragment, R.id.fl_video_container);
    }

    /**
     * Shrinks the avatar to 50 dp and moves it near the top-right corner (bias 0.9, 0.1) to leave
     * room for the shared screen.
     */
    private void shrinkUserHead() {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tvUserHead.getLayoutParams();
        layoutParams.width = DensityUtils.dp2px(this, 50.0f);
        layoutParams.height = DensityUtils.dp2px(this, 50.0f);
        layoutParams.horizontalBias = 0.9f;
        layoutParams.verticalBias = 0.1f;
        tvUserHead.setLayoutParams(layoutParams);

        tvUserHead.setTextSize(16.0f);
        tvUsername.setTextSize(13.0f);
    }

    /**
     * Starts the overlay service before the share; either result only re-enables the buttons,
     * because the share flag changes through onMediaStateChanged.
     */
    private void startProjectionSession() {
        OverlayPermissionUtil.startOverlayService(this);
        callSession.startScreenShare(projectionIntent, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                setScreenSharingClickable(true);
            }

            @Override
            public void onError(UlinkError ulinkError) {
                setScreenSharingClickable(true);
            }
        });
    }

    /**
     * Sharing stops through the session's stopScreenShare.
     */
    private void stopScreenShare() {
        // Buttons are re-enabled at once, while screenSharing is cleared later by
        // onMediaStateChanged.
        callSession.stopScreenShare();
        setScreenSharingClickable(true);
    }

    @Override
    public void onCallRefused(OneCall call) {
        // Stops the outgoing ringback before closing the screen.
        CallAlertPlayer.getInstance(this).stopSound();
        ToastUtils.show(this, "对方已拒绝");
        finish();
    }

    @Override
    public void onCallAnswered(OneCall call) {
        CallAlertPlayer.getInstance(this).stopSound();
        AppLogger.debug(TAG, "onAnswer");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For an incoming call accept has already added the switcher, and the tag check
                // keeps it from being added twice.
                showAudioSwitchFragment();
                if (isVideoCall) {
                    videoCallTimer.setBase(SystemClock.elapsedRealtime());
                    videoCallTimer.start();
                } else {
                    audioCallTimer.setBase(SystemClock.elapsedRealtime());
                    audioCallTimer.start();

                }
                updateCallControls(true);
                // Enables taps on the video container, which addVideoFragment left non-clickable
                // while ringing.
                if (isVideoCall) {
                    flVideoContainer.setClickable(true);
                    AppLogger.debug(TAG, "answer shrinkLocalView");
                    p2pVideoFragment.updateSmallRendererLayout();
                } else {
                    // Picks the remote party's name by call direction, the same rule initView
                    // uses.
                    setAvatarText(isOutgoing ? calledName : callerName, tvUserHead);
                    tvUsername.setText(isOutgoing ? calledName : callerName);
                }
            }
        });
    }

    @Override
    public void onCallEnded(OneCall call) {
        CallAlertPlayer.getInstance(this).stopSound();
        ToastUtils.show(this, "对方已挂断");
        finish();
    }

    @Override
    public void onCallFailed(int code, String reason, OneCall call) {
        finish();
    }

    @Override
    public void onIncomingCall(OneCall call) {

    }

    @Override
    public void onCallPlaced(OneCall call) {

    }

    @Override
    public void onCallRinging(OneCall call) {

    }

    @Override
    public void onRequestFailed(int errorCode, String reason) {
        AppLogger.error(TAG, "onError: " + reason);
        // Code 0 additionally asks the other side to hang up before closing.
        if (errorCode == 501) {
            cameraPaused = true;
        } else {
            ToastUtils.show(this, reason);
            if (errorCode == 0) {
                OneCall call = CallManager.getInstance().findCall(callId);
                // 出现异常时请求挂断对方
                if (call != null) {
                    JSONObject json = new JSONObject();
                    try {
                        // The reason is sent to both parties as the hang-up message, with code 522
                        // on the call.
                        json.put("caller", reason);
                        json.put("called", reason);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    call.setMessage(json);
                    call.setCode(522);
                    // The hang-up result is ignored; finish below runs without waiting for it.
                    CallManager.getInstance().hangUpCall(call, new ResultCallback<Void>() {
                        @Override
                        public void onSuccess(Void unused) {

                        }

                        @Override
                        public void onError(UlinkError ulinkError) {

                        }
                    });
                }
            }
            finish();
        }

    }

    @Override
    public void onDisconnect() {
        finish();
    }

    @OnClick({R.id.btn_video_accept, R.id.btn_audio_accept})
    public void accept() {
        CallAlertPlayer.getInstance(this).stop();
        showAudioSwitchFragment();
        // The loading dialog stays up until acceptCall reports back, and both outcomes stop it on
        // the UI thread.
        LoadingProgressDialog.showLoading(this, getString(R.string.loading), "accept");
        OneCall call = CallManager.getInstance().findCall(callId);
        CallManager.getInstance().acceptCall(call, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingProgressDialog.stopLoading();

                        updateCallControls(true);
                        setAvatarText(callerName, tvUserHead);
                        tvUsername.setText(callerName);
                        if (isVideoCall) {
                            flVideoContainer.setClickable(true);
                            AppLogger.debug(TAG, "accept shrinkLocalView");
                            p2pVideoFragment.updateSmallRendererLayout();
                        }
                        if (isVideoCall) {
                            videoCallTimer.setBase(SystemClock.elapsedRealtime());
                            videoCallTimer.start();
                        } else {
                            audioCallTimer.setBase(SystemClock.elapsedRealtime());
                            audioCallTimer.start();
                        }

                    }
                });

            }

            @Override
            public void onError(UlinkError ulinkError) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingProgressDialog.stopLoading();
                        ToastUtils.show(SipCallActivity.this, ulinkError.errorMessage);
                    }
                });
            }
        });
    }

    @Override
    public void onStreamAdded(RemoteStream stream) {
        if (isOutgoing) {
            CallAlertPlayer.getInstance(this).stopSound();
        } else {
            CallAlertPlayer.getInstance(this).stop();
        }
        // Audio call: a screen-share stream goes to the audio share view and returns; any other
        // stream falls through to onCallAnswered.
        if (!isVideoCall) {
            if (ScreenShareUtils.isScreenShare(stream)) {
                showScreenSharing(stream);
                return;
            }
        } else if (p2pVideoFragment == null) {
            return;
        } else {
            p2pVideoFragment.classifyStream(stream);
            // A remote screen share keeps the camera in the small view and swaps layouts later
            // instead of replacing the main view.
            if (ScreenShareUtils.isScreenShare(stream)) {
                AppLogger.debug(TAG, "onScreenStreamAdded shrinkLocalView");
                p2pVideoFragment.updateSmallRendererLayout();
                p2pVideoFragment.applySwapLayoutLater();
                return;
            }
            AppLogger.debug(TAG, "onRemoteStreamAdded shrinkLocalView");
            // The remote camera stream fills the main view.
            p2pVideoFragment.attachFullStream();

        }

        // A remote media stream counts as answered, so the timer and controls start even if the
        // answered event arrives separately.
        onCallAnswered(null);
    }

    @Override
    public void onMuteChanged(boolean muted) {
        LogUtils.logDebug(TAG, "远端视频：" + muted);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Audio calls have no video fragment.
                if (p2pVideoFragment != null) p2pVideoFragment.setPrimaryUserMask(muted);
            }
        });
    }

    @Override
    public void onConnected() {
        if (isVideoCall) {
            addVideoFragment();
        }
    }

    @OnClick({R.id.btn_audio_reject, R.id.btn_video_reject})
    public void reject() {
        CallAlertPlayer.getInstance(this).stop();
        OneCall call = CallManager.getInstance().findCall(callId);
        if (call != null) {
            CallManager.getInstance().rejectCall(call, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void unused) {
                    finish();
                }

                @Override
                public void onError(UlinkError ulinkError) {
                    ToastUtils.show(SipCallActivity.this, "挂断失败：" + ulinkError.errorMessage);
                    finish();

                }
            });
        } else {
            ToastUtils.show(this, "无效的的呼叫：" + callId);
            finish();
        }

    }

    @OnClick({R.id.btn_audio_cancel, R.id.btn_video_cancel})
    public void cancel() {
        CallAlertPlayer.getInstance(this).stopSound();
        OneCall call = CallManager.getInstance().findCall(callId);
        if (call != null) {
            CallManager.getInstance().hangUpCall(call, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void unused) {
                    finish();
                }

                @Override
                public void onError(UlinkError ulinkError) {
                    ToastUtils.show(SipCallActivity.this, "挂断失败：" + ulinkError.errorMessage);
                }
            });
        } else {
            ToastUtils.show(this, "无效的的呼叫：" + callId);
        }
        // Runs after every branch, so the screen closes within about three seconds even when the
        // hang-up fails or the call id is unknown.
        scheduleFinish();
    }

    @OnClick({R.id.iv_hangup, R.id.iv_hangup2})
    public void hangup() {
        OneCall call = CallManager.getInstance().findCall(callId);
        if (call != null) {
            CallManager.getInstance().hangUpCall(call, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void unused) {
                }

                @Override
                public void onError(UlinkError ulinkError) {
                    ToastUtils.show(SipCallActivity.this, "挂断失败：" + ulinkError.errorMessage);
                }
            });
        } else {
            ToastUtils.show(this, "无效的的呼叫：" + callId);
        }
        scheduleFinish();
    }

    @OnClick({R.id.iv_screen_sharing, R.id.iv_screen_sharing2})
    public void screenSharingClick(View view) {
        // Disabled until the share attempt settles; each path in the share flow turns them back
        // on.
        setScreenSharingClickable(false);
        // Hides the "more" menu that holds the tapped button, video or audio layout.
        if (view.getId() == R.id.iv_screen_sharing) {
            groupVideoMore.setVisibility(View.GONE);
        } else if (view.getId() == R.id.iv_screen_sharing2) {
            groupAudioMore.setVisibility(View.GONE);
        }
        // Toggles on the last state the session reported, not on a pending request.
        if (isScreenSharing()) {
            stopScreenShare();
        } else {
            startScreenSharing();
        }
    }

    @OnClick({R.id.iv_more, R.id.iv_more2})
    public void showMore(View view) {
        if (view.getId() == R.id.iv_more) {
            groupVideoMore.setVisibility(groupVideoMore.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (view.getId() == R.id.iv_more2) {
            groupAudioMore.setVisibility(groupAudioMore.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    @OnClick({R.id.iv_numpad, R.id.iv_numpad2})
    public void showNumpad() {
        if (dtmfFragment == null) {
            dtmfFragment = new DtmfFragment();
            dtmfFragment.setListener(new DtmfFragment.DtmfListener() {
                @Override
                public void onDigitClick(String keyEvent) {
                    callSession.sendDtmf(keyEvent, callId, new ResultCallback<Void>() {
                        @Override
                        public void onSuccess(Void unused) {
                            AppLogger.debug(TAG, "发送成功");
                        }

                        @Override
                        public void onError(UlinkError ulinkError) {
                            // Errors may arrive off the UI thread, so the toast is posted there.
                            runOnUiThread(() -> {
                                ToastUtils.show(SipCallActivity.this, ulinkError.errorMessage);
                            });
                        }
                    });
                }

                @Override
                public void onDismiss() {

                }
            });
        }
        dtmfFragment.show(getSupportFragmentManager(), "DtmfFragment");
    }

    @OnClick({R.id.iv_audio, R.id.iv_audio2})
    public void switchAudio(ImageView view) {
        view.setClickable(false);
        // Passes the current enabled state as the mute flag: an enabled microphone is muted, a
        // muted one is unmuted.
        callSession.muteTrack(MediaConstraints.TrackKind.AUDIO, callSession.isAudioEnabled(),
                new SwitchAudioCallback(this, view));
    }

    @OnClick(R.id.iv_video)
    public void switchVideo(ImageView button) {
        button.setClickable(false);
        callSession.muteTrack(MediaConstraints.TrackKind.VIDEO,
                callSession.isVideoEnabled(),
                new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        button.post(new Runnable() {
                            @Override
                            public void run() {
                                button.setClickable(true);
                                boolean muted;
                                // Reads the session state after the change, so the button shows
                                // the real result: selected means the camera is off.
                                if (callSession.isVideoEnabled()) {
                                    muted = false;
                                    p2pVideoFragment.setSmallRendererHidden(false);
                                } else {
                                    muted = true;
                                    p2pVideoFragment.setSmallRendererHidden(true);
                                }
                                button.setSelected(muted);
                            }
                        });
                    }

                    @Override
                    public void onError(UlinkError ulinkError) {
                        button.post(new Runnable() {
                            @Override
                            public void run() {
                                button.setClickable(true);
                                ToastUtils.show(SipCallActivity.this, ulinkError.errorMessage);
                            }
                        });

                    }
                });
    }

    @OnClick({R.id.fl_video_container, R.id.svr_audio_call_screen})
    public void screenClick() {
        if (isVideoCall) {
            updateCallControls(layoutVideoCallControl.getVisibility() == View.GONE);
        } else {
            updateCallControls(layoutAudioCallControl.getVisibility() == View.GONE);
        }
    }

    @Override
    public void initView() {

        // From Android R the status bar is left visible; older versions hide it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ImmersionBar.with(this).fitsSystemWindows(true).init();
        } else {
            ImmersionBar.with(this).fitsSystemWindows(true).hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init();
        }
        // Keeps the screen on for the whole time the activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Outgoing calls play the ringback, incoming ones the ringtone; both are stopped on
        // answer, reject, cancel or destroy.
        if (isOutgoing) {
            CallAlertPlayer.getInstance(this).playRing();
        } else {
            CallAlertPlayer.getInstance(this).playRingtone();
        }

        if (isVideoCall) {
            clVideoCalling.setVisibility(View.VISIBLE);
            // Incoming calls show accept and reject, outgoing calls only cancel.
            groupVideoAnswer.setVisibility(isOutgoing ? View.GONE : View.VISIBLE);
            groupVideoReject.setVisibility(isOutgoing ? View.GONE : View.VISIBLE);
            groupVideoCancel.setVisibility(isOutgoing ? View.VISIBLE : View.GONE);
            setAvatarText(isOutgoing ? calledName : callerName, tvVideoCallUserHead);
            tvVideoCallUser.setText(isOutgoing ? calledName : callerName);
            tvVideoCalling.setText(isOutgoing ? "等待对方接听" : "邀请您进行视频通话");
        } else {
            AppLogger.debug(TAG, "init renderer");
            // The audio share view lives in the layout, so it is initialised here; the video
            // renderers are initialised in onRenderersBound.
            audioCallScreenRenderer.init(SharedEgl.getEglBase().getEglBaseContext(), null);
            clAudioCalling.setVisibility(View.VISIBLE);
            groupAudioAnswer.setVisibility(isOutgoing ? View.GONE : View.VISIBLE);
            groupAudioReject.setVisibility(isOutgoing ? View.GONE : View.VISIBLE);
            groupAudioCancel.setVisibility(isOutgoing ? View.VISIBLE : View.GONE);
            setAvatarText(isOutgoing ? calledName : callerName, tvAudioCallUserHead);
            tvAudioCallUser.setText(isOutgoing ? calledName : callerName);
            tvAudioCalling.setText(isOutgoing ? "等待对方接听" : "邀请您进行语音通话");
        }
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // The constant is on the left, so a missing direction extra gives false, treated as
        // incoming.
        isOutgoing = "call_outgoing".equals(intent.getStringExtra("call_direction"));
        calledName = intent.getStringExtra("called_name");
        callerName = intent.getStringExtra("caller_name");
        isVideoCall = intent.getBooleanExtra("call_video_call", false);
        callId = intent.getStringExtra("call_id");
        // Listeners are added before joining, so any callback the join triggers already reaches
        // this activity.
        CallManager.getInstance().addCallListener(SipCallActivity.this);
        CallManager.getInstance().addConnectionListener(this);
        LogUtils.logDebug("CMServer", "CallManager.getInstance().start");
        callSession = CallManager.getInstance().joinCall(SipCallActivity.this, callId);
    }

    /**
     * Session returned by joinCall; mute, camera, share and DTMF all go through it, so it must be
     * set before any of them runs.
     */
    CallControl callSession;

    /**
     * Set only inside delayedFinish, read by scheduleFinish.
     */
    private boolean finishScheduled;


    @OnClick({R.id.iv_camera_flip})
    public void switchCamera() {
        callSession.switchCamera();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String errorTip;
        // Request 1 is the MediaProjection consent; on success it is stored and the overlay check
        // follows.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                projectionIntent = data;
                checkOverlayPermission();
                return;
            } else {
                errorTip = "桌面共享权限被拒绝";
            }
        } else if (requestCode == 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                startProjectionSession();
                return;
            } else {
                errorTip = "权限授予失败，无法在会议中开启悬浮窗";
            }
        } else {
            // Any other request leaves the share buttons as they are.
            return;
        }
        // Either refusal re-enables the share buttons and shows why.
        setScreenSharingClickable(true);
        ToastUtils.show(this, errorTip);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OverlayPermissionUtil.stopOverlayService(this);
        CallAlertPlayer.getInstance(this).stopSound();
        CallAlertPlayer.getInstance(this).stop();
        releaseRenderers();
        CallManager.getInstance().removeCallListener(SipCallActivity.this);
        CallManager.getInstance().removeConnectionListener(this);
    }

    @Override
    public void onOutputChanged(AudioSwitchFragment.AudioOutputType type) {
        String modeDesc;
        switch (type) {
            case SPEAKER:
                modeDesc = "扬声器";
                break;
            case EARPIECE:
                modeDesc = "听筒";
                break;
            case BLUETOOCH:
                modeDesc = "蓝牙耳机";
                break;
            case HEADSET:
                modeDesc = "有线耳机";
                break;
            default:
                return;
        }
        tvAudioModeDesc.setText(modeDesc);
        tvAudioModeDesc2.setText(modeDesc);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Posts a foreground status with the current share flag, sticky so late subscribers see
        // it.
        EventBus.getDefault().postSticky(new MeetingBackgroundModel("共享中", getCallDuration(), false,
                isScreenSharing(), VideoChatType.SIP_P2P));
        // 回到前台时重新绑定渲染视图
        if (p2pVideoFragment != null) {
            p2pVideoFragment.reattachRenderer(localRenderer);
            p2pVideoFragment.reattachRenderer(remoteRenderer);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        inBackground = false;
        // Restarts capture once if an earlier 501 error paused the camera.
        if (cameraPaused) {
            cameraPaused = false;
            AppLogger.error(TAG, "恢复camera");
            callSession.restartCapture();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        inBackground = true;
        // 启动后台 Service
        OverlayPermissionUtil.startOverlayService(this);
        // 发布后台通话状态
        if (isScreenSharing()) {
            EventBus.getDefault().postSticky(
                    new MeetingBackgroundModel("共享中", getCallDuration(), true, true, VideoChatType.SIP_P2P));
        } else {
            EventBus.getDefault().postSticky(
                    new MeetingBackgroundModel("通话中", getCallDuration(), true, false, VideoChatType.SIP_P2P));
        }
        // 退入后台时解绑渲染视图
        if (p2pVideoFragment != null) {
            p2pVideoFragment.detachRenderer(localRenderer);
            p2pVideoFragment.detachRenderer(remoteRenderer);
        }
    }


}

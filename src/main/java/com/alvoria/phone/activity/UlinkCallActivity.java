/*
 * Drives a one-to-one audio or video call screen. initData reads the call extras, registers with
 * CallManager and joins the call; initView then shows the ringing layout, and the answer, reject,
 * cancel and hang-up buttons plus CallManager callbacks switch to in-call controls or close the
 * screen. Video goes through a P2PVideoFragment that returns its renderers via onRenderersBound,
 * while audio calls show a remote screen share in their own renderer. Screen sharing passes
 * capture consent (request 1), then overlay permission (request 2), then a start on the executor.
 * Lifecycle and call events post sticky MeetingBackgroundModel events with a label, timer base,
 * stopped flag and sharing flag.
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

import call.manager.CallManager;
import app.callback.CallListener;
import app.callback.ResultCallback;
import app.callback.RoomListener;
import app.stream.util.ScreenShareUtils;
import cm.model.UlinkError;
import cm.model.call.OneCall;
import sip.rtc.CallControl;
import app.conference.SharedEgl;

import com.alvoria.phone.fragment.AudioSwitchFragment;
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

/**
 * Registered with CallManager as both call listener and connection listener in initData, and
 * removed from both in onDestroy; it also listens to its own P2PVideoFragment and
 * AudioSwitchFragment.
 */
public class UlinkCallActivity extends BaseActivity implements P2PVideoFragment.RendererListener, CallListener, RoomListener, AudioSwitchFragment.AudioOutputListener {

    @BindView(R.id.include_audio_calling)
    ConstraintLayout clAudioCalling;

    /**
     * Shows a remote screen share during audio calls; it is initialized with the shared EGL
     * context only in the audio branch of initView and released in onDestroy.
     */
    @BindView(R.id.svr_audio_call_screen)
    SurfaceViewRenderer audioCallScreenRenderer;

    @BindView(R.id.include_video_calling)
    ConstraintLayout clVideoCalling;

    @BindView(R.id.group_video_reject)
    Group groupVideoReject;

    @BindView(R.id.group_video_cancel)
    Group groupVideoCancel;

    @BindView(R.id.tv_video_call_user_head)
    TextView tvVideoCallUserHead;

    @BindView(R.id.tv_video_call_user)
    TextView tvVideoCallUser;

    @BindView(R.id.tv_video_calling)
    TextView tvVideoCalling;

    @BindView(R.id.tv_audio_call_user_head)
    TextView tvAudioCallUserHead;

    @BindView(R.id.tv_audio_call_user)
    TextView tvAudioCallUser;

    @BindView(R.id.group_audio_reject)
    Group groupAudioReject;

    @BindView(R.id.group_audio_cancel)
    Group groupAudioCancel;

    @BindView(R.id.group_video_answer)
    Group groupVideoAnswer;

    @BindView(R.id.group_video_more)
    Group groupVideoMore;

    @BindView(R.id.group_audio_answer)
    Group groupAudioAnswer;

    @BindView(R.id.group_audio_more)
    Group groupAudioMore;

    @BindView(R.id.tv_audio_calling)
    TextView tvAudioCalling;

    @BindView(R.id.tv_username)
    TextView tvUsername;

    @BindView(R.id.video_call_time)
    Chronometer videoCallTimer;

    @BindView(R.id.audio_call_time)
    Chronometer audioCallTimer;

    @BindView(R.id.tv_user_head)
    TextView tvUserHead;

    @BindView(R.id.fl_video_container)
    FrameLayout flVideoContainer;

    @BindView(R.id.include_video_call_control)
    ConstraintLayout layoutVideoCallControl;

    @BindView(R.id.include_audio_call_control)
    ConstraintLayout layoutAudioCallControl;

    @BindView(R.id.group_audio_call_info)
    Group groupAudioCallInfo;

    /**
     * This label and the one below always receive the same text from onOutputChanged.
     */
    @BindView(R.id.tv_speaker_tilte)
    TextView tvAudioModeDesc;

    @BindView(R.id.tv_speaker_tilte2)
    TextView tvAudioModeDesc2;

    /**
     * Either share button runs screenSharingClick; setScreenSharingClickable always switches both
     * buttons together.
     */
    @BindView(R.id.iv_screen_sharing)
    ImageView ivScreenSharing;

    @BindView(R.id.iv_screen_sharing2)
    ImageView ivScreenSharing2;


    /**
     * True only when the call_direction extra is call_outgoing; it picks ring or ringtone, which
     * ringing buttons show, whose name is displayed and whether onStreamAdded publishes.
     */
    private boolean outgoing;
    private boolean videoCall;
    private P2PVideoFragment videoFragment;

    /**
     * Single worker thread, so screen-share starts and the delayed finish run one at a time in
     * submission order; a pending three-second finish holds back any share start queued after it.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Every findCall lookup uses this id from the call_id extra; when no call matches, the button
     * handlers show the id in a toast.
     */
    private String callId;
    /**
     * Session returned by joinCall in initData; screen share, capture restart, camera switch, mute
     * and publish all go through it.
     */
    private CallControl callSession;
    private String callerName;
    private String calledName;
    /**
     * Both renderers are set and initialized only in onRenderersBound, detached from the fragment
     * in onStop, reattached in onRestart and released in onDestroy.
     */
    private SurfaceViewRendererWithMask localRenderer;
    private SurfaceViewRendererWithMask remoteRenderer;
    /**
     * Screen-capture grant taken from the request-1 result and passed to startScreenShare.
     */
    private Intent projectionIntent;
    /**
     * Set by waitAndFinish when it starts running, after which scheduleFinish queues nothing more.
     */
    private boolean finishing;
    /**
     * Set when onRequestFailed reports code 501; onResume clears it and restarts capture.
     */
    private boolean cameraInterrupted;
    /**
     * True once the call is answered here or onCallAnswered fires. onStop uses it to choose the
     * background label.
     */
    private boolean connected;
    /**
     * Updated only by onMediaStateChanged for our own share's events.
     */
    private boolean screenSharing;
    /**
     * True from onStop until the next onResume; the answer paths read it to post an in-call
     * background event when the call connects while the screen is stopped.
     */
    private boolean stopped;

    /**
     * Queues waitAndFinish unless one is already running; cancel and hangup use it so the screen
     * still closes when the hang-up fails or the call id is unknown.
     */
    private void scheduleFinish() {
        if (!finishing) {
            executor.execute(this::waitAndFinish);
        }
    }

    /**
     * Posts to the UI thread so it can be called from any thread; runOnUiThread runs it at once
     * when the caller is already on the UI thread.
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
     * Returns the base of the timer this call type uses. The answer paths set that base to
     * elapsedRealtime at connect, so the call length is now minus base: connected at 10000 ms and
     * read at 70000 ms gives 60 s.
     */
    private long getChronometerBase() {
        if (videoCall) {
            return videoCallTimer.getBase();
        } else {
            return audioCallTimer.getBase();
        }
    }

    private void hideAudioScreenOnUi() {
        runOnUiThread(this::hideAudioScreenRenderer);
    }

    private boolean isScreenSharing() {
        return this.screenSharing;
    }

    /**
     * Runs on the executor: it marks finishing, blocks this worker for 3000 ms, then finishes on
     * the UI thread.
     */
    private void waitAndFinish() {
        finishing = true;
        SystemClock.sleep(3000);
        runOnUiThread(this::finish);
    }


    /**
     * Hides the share renderer, shows the call controls again and returns the user head to its
     * large centered size.
     */
    private void hideAudioScreenRenderer() {
        if (audioCallScreenRenderer != null) {
            audioCallScreenRenderer.setVisibility(View.GONE);
            updateCallControls(true);
            layoutSharingTile();
        }
    }

    /**
     * Draws a remote share over the audio layout. Fit scaling keeps the whole shared screen
     * visible, the surface is layered as a media overlay, and the user head shrinks into a corner.
     */
    private void showScreenShareInAudio(RemoteStream stream) {
        LogUtils.logDebug("P2PCallActivity", "showScreenSharingInAudioCall");
        audioCallScreenRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        audioCallScreenRenderer.setVisibility(View.VISIBLE);
        audioCallScreenRenderer.setZOrderMediaOverlay(true);
        stream.attach(audioCallScreenRenderer);
        layoutSmallUserHead();
    }

    /**
     * Runs on the executor after the consent and overlay checks; it starts the overlay service and
     * then asks the session to share using projectionIntent.
     */
    private void startScreenSharing() {
        OverlayPermissionUtil.startOverlayService(this);
        // Both outcomes re-enable the share buttons and post a sticky event carrying the current
        // stopped flag, with the sharing flag set to whether the start succeeded.
        callSession.startScreenShare(projectionIntent, new ResultCallback<Void>() {
            @Override
            public void onError(UlinkError ulinkError) {
                setScreenSharingClickable(true);
                EventBus.getDefault().postSticky(new MeetingBackgroundModel("会议中", getChronometerBase(), stopped, false, VideoChatType.P2P));
                ToastUtils.showToast(UlinkCallActivity.this, "共享失败：" + ulinkError.errorMessage);
            }

            @Override
            public void onSuccess(Void unused) {
                setScreenSharingClickable(true);
                EventBus.getDefault().postSticky(new MeetingBackgroundModel("共享中", getChronometerBase(), stopped, true, VideoChatType.P2P));
                ToastUtils.showToast(UlinkCallActivity.this, "共享成功");
            }
        });
    }

    /**
     * Looked up by tag first, so calls from both accept and onCallAnswered add the fragment only
     * once. Audio calls pass default_audio_source 3 and use the audio container. Video calls keep
     * the fragment's default.
     */
    private void addAudioSwitchFragment() {
        // commitNowAllowingStateLoss commits synchronously, so a later tag lookup finds the
        // fragment at once, and it does not throw if state was already saved.
        AudioSwitchFragment audioSwitchFragment = (AudioSwitchFragment) getSupportFragmentManager().findFragmentByTag(AudioSwitchFragment.class.getSimpleName());
        if (null == audioSwitchFragment) {
            if (videoCall) {
                audioSwitchFragment = new AudioSwitchFragment();
                audioSwitchFragment.setOutputListener(this);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fl_video_source2, audioSwitchFragment, AudioSwitchFragment.class.getSimpleName())
                        .commitNowAllowingStateLoss();
            } else {
                audioSwitchFragment = new AudioSwitchFragment();
                audioSwitchFragment.setOutputListener(this);
                Bundle bundle = new Bundle();
                // The audio variant goes into the audio control container; the video variant below
                // goes into fl_video_source2 without arguments.
                bundle.putInt("default_audio_source", 3);
                audioSwitchFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fl_audio_source1, audioSwitchFragment, AudioSwitchFragment.class.getSimpleName())
                        .commitNowAllowingStateLoss();
            }
        }
    }

    //重置画面布局
    private void resetVideoLayout() {
        // Video calls reset the renderers inside the fragment; only audio calls, which never
        // create a fragment, fall back to hiding the share renderer.
        if (videoFragment != null) {
            videoFragment.postResetRenderers();
            videoFragment.updateSmallRendererLayout();
        } else if (audioCallScreenRenderer != null) {
            hideAudioScreenOnUi();
        }
    }

    //请求屏幕录制
    private void requestScreenCapture() {
        // Below Android 14 an earlier capture grant in this activity is reused, so the system
        // consent dialog appears only once. From Android 14 each grant is single-use.
        if (projectionIntent != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            checkOverlayPermission();
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (projectionManager != null) {
            Intent intent = projectionManager.createScreenCaptureIntent();
            // If no activity can handle the consent intent, the buttons are re-enabled and a toast
            // is shown; otherwise the result arrives in onActivityResult with request code 1.
            if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                startActivityForResult(intent, 1);
            } else {
                setScreenSharingClickable(true);
                ToastUtils.showToast(UlinkCallActivity.this, "屏幕录制请求被拒绝");
            }
        }
    }

    /**
     * Releases each renderer that has been set; the local and remote ones stay null until
     * onRenderersBound.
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


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is capture consent: on approval the grant is kept and the overlay check
        // follows; on refusal the share buttons are re-enabled.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                projectionIntent = data;
                checkOverlayPermission();
            } else {
                setScreenSharingClickable(true);
                ToastUtils.showToast(UlinkCallActivity.this, "桌面共享权限被拒绝");
            }
        } else if (requestCode == 2) {
            // Request 2 returns from the overlay settings screen; the permission is read again
            // instead of being taken from resultCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    startScreenSharingTask();
                } else {
                    setScreenSharingClickable(true);
                    ToastUtils.showToast(UlinkCallActivity.this, "权限授予失败，无法在会议中开启悬浮窗");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down the overlay service, alert sounds and renderers, then removes both listeners
        // added in initData.
        OverlayPermissionUtil.stopOverlayService(this);
        CallAlertPlayer.getInstance(this).stopSound();
        CallAlertPlayer.getInstance(this).stop();
        releaseRenderers();
        CallManager.getInstance().removeCallListener(this);
        CallManager.getInstance().removeConnectionListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is reported as handled and the default key handling is never called; every other
        // key returns false.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    private void checkOverlayPermission() {
        // From Android 6, drawing over other apps needs the user's grant, so the settings screen
        // opens with request code 2; with the grant, or on older versions, sharing starts right
        // away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Uri packageUri = Uri.parse("package:" + getPackageName());
            Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    packageUri);
            try {
                // If the settings screen cannot be opened, only the stack trace is printed.
                startActivityForResult(permissionIntent, 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            startScreenSharingTask();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Posts a stopped flag of false with the current sharing flag, then reattaches the
        // renderers that onStop detached.
        MeetingBackgroundModel meetingBackgroundEvent = new MeetingBackgroundModel("共享中", getChronometerBase(), false, isScreenSharing(), VideoChatType.P2P);
        EventBus.getDefault().postSticky(meetingBackgroundEvent);
        if (videoFragment != null) {
            videoFragment.reattachRenderer(localRenderer);
            videoFragment.reattachRenderer(remoteRenderer);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        stopped = false;
        if (cameraInterrupted) {
            cameraInterrupted = false;
            AppLogger.error("P2PCallActivity", "恢复camera");
            callSession.restartCapture();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
        // The overlay service starts on every stop; in this class it is stopped only in onDestroy.
        OverlayPermissionUtil.startOverlayService(this);
        // Label choice follows this order: own share first, then connected with the running timer
        // base, otherwise ringing with base 0, because no timer has started yet.
        if (isScreenSharing()) {
            EventBus.getDefault().postSticky(new MeetingBackgroundModel("共享中", getChronometerBase(), true, true, VideoChatType.P2P));

        } else if (connected) {
            MeetingBackgroundModel meetingBackgroundEvent = new MeetingBackgroundModel("通话中", getChronometerBase(), true, false, VideoChatType.P2P);
            EventBus.getDefault().postSticky(meetingBackgroundEvent);
        } else {
            EventBus.getDefault().postSticky(new MeetingBackgroundModel("呼叫中", 0, true, false, VideoChatType.P2P));
        }
        // Detached here and reattached in onRestart; the renderers themselves stay alive until
        // onDestroy.
        if (videoFragment != null) {
            videoFragment.detachRenderer(localRenderer);
            videoFragment.detachRenderer(remoteRenderer);
        }
    }

    /**
     * Shrinks the user head to 50 dp and moves it toward the top right (bias 0.9, 0.1) when an
     * audio call shows a screen share.
     */
    private void layoutSmallUserHead() {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) tvUserHead.getLayoutParams();
        params.width = DensityUtils.dpToPx(this, 50f);
        params.height = DensityUtils.dpToPx(this, 50f);
        params.horizontalBias = 0.9f;
        params.verticalBias = 0.1f;
        tvUserHead.setLayoutParams(params);
        tvUserHead.setTextSize(16);
        tvUsername.setTextSize(13);
    }

    /**
     * Restores the 100 dp head, centered horizontally and a little above the middle (bias 0.5,
     * 0.35), which undoes layoutSmallUserHead.
     */
    private void layoutSharingTile() {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) tvUserHead.getLayoutParams();
        params.width = DensityUtils.dpToPx(this, 100f);
        params.height = DensityUtils.dpToPx(this, 100f);
        params.horizontalBias = 0.5f;
        params.verticalBias = 0.35f;
        tvUserHead.setLayoutParams(params);
        tvUserHead.setTextSize(25);
        tvUsername.setTextSize(20);

    }

    /**
     * Runs startScreenSharing on the executor, behind any task already queued there.
     */
    private void startScreenSharingTask() {
        executor.execute(this::startScreenSharing);
    }

    /**
     * The session's stopScreenShare ends the share. An empty label is posted with the sharing flag
     * false.
     */
    private void stopScreenSharing() {
        callSession.stopScreenShare();
        EventBus.getDefault().postSticky(new MeetingBackgroundModel("", getChronometerBase(), false, false, VideoChatType.P2P));
        setScreenSharingClickable(true);
    }

    /**
     * For our own share's events, the sharing flag says whether sharing is on. The end of a remote
     * share resets the layout.
     */
    @Override
    public void onMediaStateChanged(boolean sharing, boolean ownShare) {
        if (ownShare) {
            screenSharing = sharing;
        } else if (!sharing) {
            resetVideoLayout();
        }
    }

    @Override
    public void onCallEnded(OneCall madiaCall) {
        CallAlertPlayer.getInstance(UlinkCallActivity.this).stopSound();
        ToastUtils.showToast(this, "对方已挂断");
        finish();
    }

    @Override
    public void onCallRefused(OneCall madiaCall) {
        CallAlertPlayer.getInstance(UlinkCallActivity.this).stopSound();
        ToastUtils.showToast(this, "对方已拒绝");
        finish();
    }

    @Override
    public void onRenderersBound(SurfaceViewRendererWithMask local, SurfaceViewRendererWithMask remote) {
        // Whichever of onRenderersBound and onConnected runs second attaches the local stream:
        // this method needs the stream to exist, and onConnected needs localRenderer to be set.
        if (callSession.getLocalStream() != null) {
            videoFragment.classifyStream(callSession.getLocalStream());
            videoFragment.attachSmallStream();
        }
        localRenderer = local;
        remoteRenderer = remote;
        // Both renderers use the shared EGL context, the same one the audio share renderer
        // receives in initView.
        localRenderer.init(SharedEgl.getEglBase().getEglBaseContext(), null);
        remoteRenderer.init(SharedEgl.getEglBase().getEglBaseContext(), null);
    }

    @Override
    public void onCallAnswered(OneCall madiaCall) {
        connected = true;
        CallAlertPlayer.getInstance(this).stopSound();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addAudioSwitchFragment();
                if (videoCall) {
                    // The timer base is the connect moment, which getChronometerBase reads later.
                    videoCallTimer.setBase(SystemClock.elapsedRealtime());
                    videoCallTimer.start();
                } else {
                    audioCallTimer.setBase(SystemClock.elapsedRealtime());
                    audioCallTimer.start();
                }
                // A stop before this point posted the ringing state, so it is replaced with an
                // in-call event that uses the new timer base.
                if (stopped) {
                    EventBus.getDefault().postSticky(new MeetingBackgroundModel("通话中", getChronometerBase(), true, false, VideoChatType.P2P));
                }
                updateCallControls(true);
                if (videoCall) {
                    flVideoContainer.setClickable(true);
                    LogUtils.logDebug("P2PCallActivity", "answer shrinkLocalView");
                    videoFragment.updateSmallRendererLayout();
                } else {
                    // This path shows the called party's name; accept shows the caller's name
                    // instead.
                    setShortName(calledName, tvUserHead);
                    tvUsername.setText(calledName);
                }
            }
        });
    }

    @Override
    public void onConnected() {
        // localRenderer is set only in onRenderersBound, so this attaches the local stream when
        // the connection arrives after the renderers.
        if (localRenderer != null) {
            videoFragment.classifyStream(callSession.getLocalStream());
            videoFragment.attachSmallStream();
        }
    }

    @Override
    public void onDisconnect() {
        finish();
    }

    @Override
    public void onStreamAdded(RemoteStream stream) {
        if (videoCall) {
            // Screen-cast streams join as a second view and the layout swaps later; camera streams
            // fill the full view, and the side that did not place the call publishes its own media
            // when one arrives.
            if (ScreenShareUtils.isScreenCast(stream)) {
                LogUtils.logDebug("P2PCallActivity", "onScreenStreamAdded shrinkLocalView");
                if (videoFragment != null) {
                    videoFragment.classifyStream(stream);
                    videoFragment.updateSmallRendererLayout();
                    videoFragment.applySwapLayoutLater();
                }
            } else {
                if (!outgoing) {
                    callSession.publish(null);
                }
                if (videoFragment != null) {
                    LogUtils.logDebug("P2PCallActivity", "onVideoStreamAdded shrinkLocalView");
                    videoFragment.classifyStream(stream);
                    videoFragment.attachFullStream();
                }
            }
        } else {
            // Audio calls display only screen casts; other remote streams are not attached here.
            if (ScreenShareUtils.isScreenCast(stream))
                showScreenShareInAudioOnUi(stream);
        }
    }

    @Override
    public void onCallFailed(int code, String reason, OneCall madiaCall) {
        // The hang-up result is ignored; the screen shows the reason and closes either way.
        CallManager.getInstance().hangUpCall(madiaCall, new ResultCallback<Void>() {
            @Override
            public void onError(UlinkError ulinkError) {

            }

            @Override
            public void onSuccess(Void unused) {

            }
        });
        ToastUtils.showToast(this, reason);
        finish();
    }

    @Override
    public void onCallPlaced(OneCall madiaCall) {

    }

    @Override
    public void onIncomingCall(OneCall madiaCall) {

    }

    @Override
    public void onCallRinging(OneCall madiaCall) {

    }

    @OnClick({R.id.btn_video_answer, R.id.btn_audio_answer})
    public void accept(View view) {
        // The button stays disabled until acceptCall reports back; connected and the audio
        // fragment are set before the request, so onStop already treats the call as connected.
        view.setClickable(false);
        connected = true;
        addAudioSwitchFragment();
        OneCall madiaCall = CallManager.getInstance().findCall(callId);
        CallManager.getInstance().acceptCall(madiaCall, new ResultCallback<Void>() {

            @Override
            public void onError(UlinkError ulinkError) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setClickable(true);
                        LoadingProgressDialog.stopLoading();
                        ToastUtils.showToast(UlinkCallActivity.this, ulinkError.errorMessage);
                    }
                });
            }

            @Override
            public void onSuccess(Void unused) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setClickable(true);
                        // Stops the ringtone; the in-call head then shows the caller's name.
                        CallAlertPlayer.getInstance(UlinkCallActivity.this).stop();
                        updateCallControls(true);
                        setShortName(callerName, tvUserHead);
                        tvUsername.setText(callerName);
                        if (videoCall) {
                            flVideoContainer.setClickable(true);
                            AppLogger.debug("P2PCallActivity", "accept shrinkLocalView");
                            videoFragment.updateSmallRendererLayout();
                        }
                        if (videoCall) {
                            videoCallTimer.setBase(SystemClock.elapsedRealtime());
                            videoCallTimer.start();
                        } else {
                            audioCallTimer.setBase(SystemClock.elapsedRealtime());
                            audioCallTimer.start();
                        }
                        if (stopped) {
                            EventBus.getDefault().postSticky(new MeetingBackgroundModel("通话中", getChronometerBase(), true, false, VideoChatType.P2P));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onMuteChanged(boolean muted) {

    }

    @Override
    public void onRequestFailed(int errorCode, String errorMessage) {
        AppLogger.error("P2PCallActivity", "onError: " + errorMessage);
        // 摄像头被中断，在 onResume 中恢复
        if (errorCode == 501) {
            // Code 501 only sets the flag and leaves the screen open; every other code shows a
            // toast and finishes.
            cameraInterrupted = true;
        } else {
            ToastUtils.showToast(this, errorMessage);
            // For code 0 the call, if found, carries the message under both the caller and called
            // keys plus code 522 before the hang-up, whose result is ignored.
            if (errorCode == 0) {
                OneCall madiaCall = CallManager.getInstance().findCall(callId);
                if (madiaCall != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("caller", errorMessage);
                        jsonObject.put("called", errorMessage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    madiaCall.setMessage(jsonObject);
                    madiaCall.setCode(522);
                    CallManager.getInstance().hangUpCall(madiaCall, new ResultCallback<Void>() {
                        @Override
                        public void onError(UlinkError ulinkError) {

                        }

                        @Override
                        public void onSuccess(Void unused) {

                        }
                    });
                }
            }
            finish();
        }
    }

    @OnClick({R.id.btn_audio_cancel, R.id.btn_video_cancel})
    public void cancel() {
        CallAlertPlayer.getInstance(UlinkCallActivity.this).stopSound();
        OneCall madiaCall = CallManager.getInstance().findCall(callId);
        if (madiaCall != null) {
            CallManager.getInstance().hangUpCall(madiaCall, new ResultCallback<Void>() {
                @Override
                public void onError(UlinkError ulinkError) {
                    ToastUtils.showToast(UlinkCallActivity.this, "挂断失败：" + ulinkError.errorMessage);
                }

                @Override
                public void onSuccess(Void unused) {
                    finish();
                }
            });
        } else {
            ToastUtils.showToast(this, "无效的的呼叫：" + callId);
        }
        // Runs even after a successful hang-up request or an unknown call, so the screen also
        // closes about three seconds later when no success arrives.
        scheduleFinish();
    }

    /**
     * Reject closes the screen on success, on failure and on an unknown call alike, without the
     * delayed finish that cancel and hangup use.
     */
    @OnClick({R.id.btn_audio_reject, R.id.btn_video_reject})
    public void reject() {
        CallAlertPlayer.getInstance(UlinkCallActivity.this).stop();
        OneCall madiaCall = CallManager.getInstance().findCall(callId);
        if (madiaCall != null) {
            CallManager.getInstance().rejectCall(madiaCall, new ResultCallback<Void>() {
                @Override
                public void onError(UlinkError ulinkError) {
                    ToastUtils.showToast(UlinkCallActivity.this, "挂断失败：" + ulinkError.errorMessage);
                    finish();
                }

                @Override
                public void onSuccess(Void unused) {
                    finish();
                }
            });
        } else {
            ToastUtils.showToast(this, "无效的的呼叫：" + callId);
            finish();
        }

    }

    /**
     * Works like cancel, except the alert sound is not stopped here.
     */
    @OnClick({R.id.btn_audio_hangup, R.id.btn_video_hangup})
    public void hangup() {
        OneCall madiaCall = CallManager.getInstance().findCall(callId);
        if (madiaCall != null) {
            CallManager.getInstance().hangUpCall(madiaCall, new ResultCallback<Void>() {
                @Override
                public void onError(UlinkError ulinkError) {
                    ToastUtils.showToast(UlinkCallActivity.this, "挂断失败：" + ulinkError.errorMessage);
                }

                @Override
                public void onSuccess(Void unused) {
                    finish();
                }
            });
        } else {
            ToastUtils.showToast(this, "无效的的呼叫：" + callId);
        }
        scheduleFinish();
    }

    @Override
    public void initView() {
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Outgoing calls play the ring and incoming ones the ringtone; the answer, end and destroy
        // paths stop the alert player.
        if (outgoing) {
            CallAlertPlayer.getInstance(this).playRing();
        } else {
            CallAlertPlayer.getInstance(this).playRingtone();
        }
        // Ringing layout: incoming calls show answer and reject, outgoing calls show cancel, and
        // the head shows the other party.
        if (videoCall) {
            addVideoFragment();
            clVideoCalling.setVisibility(View.VISIBLE);
            groupVideoAnswer.setVisibility(outgoing ? View.GONE : View.VISIBLE);
            groupVideoReject.setVisibility(outgoing ? View.GONE : View.VISIBLE);
            groupVideoCancel.setVisibility(outgoing ? View.VISIBLE : View.GONE);
            setShortName(outgoing ? calledName : callerName, tvVideoCallUserHead);
            tvVideoCallUser.setText(outgoing ? calledName : callerName);
            tvVideoCalling.setText(outgoing ? "等待对方接听" : "邀请您进行视频通话");
        } else {
            LogUtils.logDebug("P2PCallActivity", "init renderer");
            // Only audio calls initialize this renderer here; the video renderers are initialized
            // in onRenderersBound.
            audioCallScreenRenderer.init(SharedEgl.getEglBase().getEglBaseContext(), null);
            clAudioCalling.setVisibility(View.VISIBLE);
            groupAudioAnswer.setVisibility(outgoing ? View.GONE : View.VISIBLE);
            groupAudioReject.setVisibility(outgoing ? View.GONE : View.VISIBLE);
            groupAudioCancel.setVisibility(outgoing ? View.VISIBLE : View.GONE);
            setShortName(outgoing ? calledName : callerName, tvAudioCallUserHead);
            tvAudioCallUser.setText(outgoing ? calledName : callerName);
            tvAudioCalling.setText(outgoing ? "等待对方接听" : "邀请您进行语音通话");
        }
    }

    /**
     * Shows the last two characters, counted against the trimmed length: Alice gives ce, a
     * one-letter name stays whole, blank text becomes empty, and null leaves the view unchanged.
     */
    private void setShortName(String name, TextView textView) {
        if (name != null) {
            int nameLength = name.trim().length();
            if (nameLength > 0) {
                int startPosition = nameLength - 2;
                if (startPosition >= 0) {
                    name = name.substring(startPosition);
                }
            } else {
                name = "";
            }
            textView.setText(name);
        }
    }

    /**
     * Always hides both ringing layouts, then shows only the control bar for this call type, or
     * hides it when controlsVisible is false; audio calls also show the call info group.
     */
    private void updateCallControls(boolean controlsVisible) {
        clAudioCalling.setVisibility(View.GONE);
        clVideoCalling.setVisibility(View.GONE);
        if (videoCall) {
            layoutAudioCallControl.setVisibility(View.GONE);
            layoutVideoCallControl.setVisibility(controlsVisible ? View.VISIBLE : View.GONE);
        } else {
            groupAudioCallInfo.setVisibility(View.VISIBLE);
            layoutVideoCallControl.setVisibility(View.GONE);
            layoutAudioCallControl.setVisibility(controlsVisible ? View.VISIBLE : View.GONE);
        }
    }


    private void showScreenShareInAudioOnUi(RemoteStream stream) {
        if (stream != null && audioCallScreenRenderer != null) {
            runOnUiThread(() -> showScreenShareInAudio(stream));
        }
    }

    /**
     * The container stays unclickable while ringing, so taps cannot toggle the controls. accept
     * and onCallAnswered enable it.
     */
    private void addVideoFragment() {
        flVideoContainer.setVisibility(View.VISIBLE);
        flVideoContainer.setClickable(false);
        videoFragment = new P2PVideoFragment();
        videoFragment.setRendererListener(this);
        switchFragment(videoFragment, R.id.fl_video_container);
    }

    @OnClick({R.id.fl_video_container, R.id.svr_audio_call_screen})
    public void screenClick() {
        // Passes true when the bar is hidden, so each tap toggles it; it also hides the ringing
        // layouts.
        updateCallControls(videoCall ? layoutVideoCallControl.getVisibility() == View.GONE : layoutAudioCallControl.getVisibility() == View.GONE);
    }


    @OnClick(R.id.iv_camera)
    public void switchCamera() {
        callSession.switchCamera();
    }


    @OnClick({R.id.iv_mike, R.id.iv_audio2})
    public void switchAudio(ImageView view) {
        // Sends the inverse of the current selection; on success the selection flips to match, so
        // it follows the last value sent, e.g. an unselected button sends true and becomes
        // selected.
        boolean active = view.isSelected();
        view.setClickable(false);
        callSession.muteTrack(MediaConstraints.TrackKind.AUDIO, !active, new AudioSwitchCallback(this, view, active));
    }


    @OnClick(R.id.iv_video)
    public void switchVideo(ImageView view) {
        // Same toggle scheme as switchAudio, applied to the video track.
        boolean active = view.isSelected();
        view.setClickable(false);
        callSession.muteTrack(MediaConstraints.TrackKind.VIDEO, !active, new VideoSwitchCallback(this, view, active));
    }

    @OnClick({R.id.iv_screen_sharing2, R.id.iv_screen_sharing})
    public void screenSharingClick(View view) {
        // Both buttons stay disabled until the stop, consent, overlay or share-start path
        // re-enables them.
        setScreenSharingClickable(false);
        if (view.getId() == R.id.iv_screen_sharing) {
            groupVideoMore.setVisibility(View.GONE);
        } else if (view.getId() == R.id.iv_screen_sharing2) {
            groupAudioMore.setVisibility(View.GONE);
        }
        // The choice reads screenSharing, which changes only when onMediaStateChanged reports our
        // own share.
        if (isScreenSharing()) {
            stopScreenSharing();
        } else {
            requestScreenCapture();
        }
    }

    @OnClick({R.id.iv_more, R.id.iv_more2})
    public void showMore(View view) {
        if (view.getId() == R.id.iv_more) {
            // Each more button toggles only its own group.
            groupVideoMore.setVisibility(groupVideoMore.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
        } else if (view.getId() == R.id.iv_more2) {
            groupAudioMore.setVisibility(groupAudioMore.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_p2p_call;
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // Any direction other than call_outgoing, including a missing extra, counts as incoming; a
        // missing video extra means an audio call.
        outgoing = "call_outgoing".equals(intent.getStringExtra("call_direction"));
        calledName = intent.getStringExtra("called_name");
        callerName = intent.getStringExtra("caller_name");
        videoCall = intent.getBooleanExtra("call_video_call", false);
        callId = intent.getStringExtra("call_id");
        CallManager.getInstance().addCallListener(this);
        CallManager.getInstance().addConnectionListener(this);
        // joinCall returns the session that every media control in this class uses.
        callSession = CallManager.getInstance().joinCall(UlinkCallActivity.this, callId);
    }

    @Override
    public void onOutputChanged(AudioSwitchFragment.AudioOutputType outputType) {

        // Both labels get the same text for each output type.
        switch (outputType) {
            case EARPIECE:
                tvAudioModeDesc.setText("听筒");
                tvAudioModeDesc2.setText("听筒");
                break;
            case BLUETOOCH:
                tvAudioModeDesc.setText("蓝牙耳机");
                tvAudioModeDesc2.setText("蓝牙耳机");
                break;
            case HEADSET:
                tvAudioModeDesc.setText("有线耳机");
                tvAudioModeDesc2.setText("有线耳机");
                break;
            case SPEAKER:
                tvAudioModeDesc.setText("扬声器");
                tvAudioModeDesc2.setText("扬声器");
                break;
        }
    }
}

/*
 * Runs a SIP video conference screen. It reads call details from the launching intent, gets a
 * display name and camera and microphone permissions, then adds the video fragment, whose renderer
 * hook sets up the shared SipConferenceConnection and starts the join. After a join the
 * chronometer starts, the footer controls become clickable and the camera is published; mute,
 * DTMF, screen share, settings, stats and rename then go through that connection or through HTTP
 * calls to the VMS server. Request codes 0, 1 and 2 route permission and settings results back to
 * the step that asked. The screen finishes on disconnect, room error, failed join or a leave
 * broadcast.
 */
package com.alvoria.phone.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import api.model.Result;

import call.manager.CallManager;
import app.callback.ResultCallback;

import cm.model.UlinkError;
import sip.rtc.SipConferenceConnection;

import com.alvoria.phone.fragment.DtmfFragment;
import com.alvoria.phone.fragment.SettingsFragment;
import com.alvoria.phone.fragment.StatsFragment;
import com.alvoria.phone.fragment.VideoFragment;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.MeetingBackgroundModel;
import com.alvoria.phone.model.VideoChatType;
import com.alvoria.phone.utils.AudioRouteUtils;
import com.alvoria.phone.utils.CallAlertPlayer;
import com.alvoria.phone.utils.DensityUtils;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.OverlayPermissionUtil;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.view.BottomDialog;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.alvoria.phone.view.NormalDialog;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.base.json.JsonUtils;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import app.conference.SharedEgl;
import app.callback.ConferenceListener;

import ecm.model.CallMessage;
import ecm.model.ConfInfo;
import ecm.model.SubscribeMessage;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SurfaceViewRenderer;

import owt.base.ActionCallback;
import owt.base.OwtError;
import owt.conference.ConferenceInfo;
import owt.conference.Participant;
import owt.conference.Publication;

/**
 * 视频会议
 */
public class SipConferenceActivity extends BaseActivity implements View.OnClickListener, VideoFragment.RendererListener,
        ConferenceListener {

    //脚部菜单，麦克风、摄像头、开启摄像头界面、更多
    private boolean audioMuted;
    /**
     * True means the camera is off; initData seeds both mute flags from inverted intent defaults,
     * and updateMediaUI changes them only for non-local updates.
     */
    private boolean videoMuted;
    /**
     * Read when publishing sets the control icons; in this code it changes only through
     * updateMediaUI for a control with the onlooker id.
     */
    private boolean onlookerMode;
    /**
     * Starts true and is kept in step with header and footer visibility by setHeaderVisible; it
     * also picks the first banner height and status bar mode.
     */
    private boolean headerVisible = true;
    private BottomDialog moreDialog;
    /**
     * Package-visible so RenameResultCallback can dismiss it once the name is saved; built on
     * first use and reused.
     */
    NormalDialog renameDialog;
    private VideoFragment videoFragment;
    private DtmfFragment dtmfFragment;
    private SettingsFragment settingsFragment;
    private StatsFragment statsFragment;
    /**
     * Holds the capture consent returned under request code 1 and is handed to publishScreen.
     */
    private Intent projectionIntent;
    /**
     * Non-null while a screen share is published; it chooses the share or stop label and which
     * background event text is posted.
     */
    private Publication screenShareSession;
    /**
     * Set true in onResume and onRestart and false in onStop; its negation goes into each
     * background event.
     */
    private boolean inForeground;
    private SipConferenceActivity.LeaveConfReceiver leaveConfReceiver;
    private CallMessage callMessage;
    //会议相关的参数
    private String gateway;
    private String callId;
    private String calledName;
    private String emcuUrl;
    private Chronometer chronometer;
    /**
     * Package-visible because RenameCallback sends it as the participant number.
     */
    String localUri;
    private String remoteUri;
    private boolean outgoingCall;
    /**
     * Name sent on join; it comes from the intent and is replaced by the display-name dialog or by
     * a successful rename.
     */
    String localName;
    /**
     * Starts from the intent and is replaced by ConfInfo subscription messages; its id, number,
     * pin and booking user feed the rename, header and settings.
     */
    ConfInfo confInfo;
    private ImageView camDirectionSwitch;
    private TextView leaveText;
    private TextView meetingIdText;
    private TextView meetingPasswordText;
    private LinearLayout micSwitchLayout;
    private LinearLayout camSwitchLayout;
    private LinearLayout numpadLayout;
    private LinearLayout moreLayout;
    private LinearLayout footerLayout;
    private ConstraintLayout headerLayout;
    private FrameLayout videoContainer;
    private ConstraintLayout callingLayout;
    private TextView audioCallUserHead;
    private TextView audioCallUser;
    private Group audioCancelGroup;
    private ImageView audioCancelButton;
    private NormalDialog exitDialog;

    /**
     * Posts the conference id, participant number and name as JSON to the VMS endpoint, with the
     * VMS token as Authorization. A result code of 0 maps to callback success; any other code, or
     * a transport error, becomes a UlinkError carrying that code and message. A loading dialog
     * tagged with the request name stays up from start to finish.
     */
    final void setParticipantName(String confId, String number, String name,
                            ResultCallback<Void> callback) {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("confId", confId);
            requestData.put("number", number);
            requestData.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2.getInstance().url(Config.getVmsUrl() + "/admin/api/v2/conference/setParticipantName")
                .tag("setParticipantName")
                .json(true)
                .body(requestData)
                .header("Authorization", Config.getVmsToken())
                .responseClass(Result.class)
                .parser(new TypedJsonParser<>())
                .build()
                .enqueue(new com.mideto.base.http.callback.ResultCallback<Result>() {
                    @Override
                    public void onSuccess(Result result) {
                        if (result.getCode() == 0) {
                            callback.onSuccess(null);
                        } else {
                            callback.onError(new UlinkError(result.getCode(), result.getMessage()));
                        }
                    }

                    @Override
                    public void onError(int error, String errorMessage) {
                        callback.onError(new UlinkError(error, errorMessage));
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(SipConferenceActivity.this, getString(R.string.loading), "setParticipantName");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }
                });
    }

    /**
     * Intent flag, false when absent; when set, initView hides the DTMF pad control.
     */
    private boolean isUlinkSip() {
        return getIntent().getBooleanExtra("ulink_sip", false);

    }

    private String getCalledName() {
        return calledName;
    }

    /**
     * Renderer hook of the video fragment listener that startVideoFragment registers. Without
     * stored EMCU credentials the screen closes at once; otherwise the shared connection is
     * configured and the join begins.
     */
    @Override
    public void bindRenderers(SurfaceViewRenderer mainRenderer, SurfaceViewRenderer thumbRenderer) {
        String emcuAuth = MmkvStore.getString("sp_emcu_auth", "");
        // Logs only whether the credential is present and masks its value.
        LogUtils.logDebug(SipConferenceActivity.class.getSimpleName(), "auth=" + ("".equals(emcuAuth) ? "" : "***"));
        if ("".equals(emcuAuth)) {
            ToastUtils.show(SipConferenceActivity.this, "认证信息为空");
            finish();
            return;
        }
        // The builder calls set the ICE servers, the EMCU base URL, the credential, both renderers
        // and the camera and screen resolutions before the client is created with this activity as
        // listener and initialized.
        SipConferenceConnection.getInstance()
                .setActivity(SipConferenceActivity.this)
                .setIceServers(Config.getIceServers())
                .setBaseUrl(emcuUrl)
                .setAppKey(Config.getVmsUrl())
                .setBasicCredential(emcuAuth)
                .setMainRenderer(mainRenderer)
                .setSecondaryRenderer(thumbRenderer)
                .setCameraResolution("640x360")
                .setScreenResolution("1280x720")
                .setBackCameraPath("Android-Projection")
                .createConferenceClient(this)
                .init();
        // The alert keeps playing until the join succeeds or onDestroy stops it.
        CallAlertPlayer.getInstance(this).playRingtone();
        // The join reads localName, so it runs only after the display-name step and the permission
        // grant that led to this fragment.
        joinMeeting();
    }
    /**
     * Below Android M, or when overlay drawing is already allowed, it goes straight to capture;
     * otherwise it opens the overlay settings page under request code 2, whose result
     * onActivityResult checks again.
     */
    private void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            startScreenCapture();
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 2);
        } catch (Exception e) {
            e.printStackTrace();
            setScreenShareClickable(true);
        }
    }

    /**
     * Starts the video fragment at once when both camera and microphone are granted; otherwise it
     * asks for both under request code 0, which onRequestPermissionsResult handles.
     */
    private void checkMediaPermissionsAndStart() {
        if (hasMediaPermissions()) {
            startVideoFragment();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 0);
        }
    }

    /**
     * Shows the conference number, and the pin or the no-password text when the pin is null or
     * empty.
     */
    private void refreshMeetingInfo() {
        meetingIdText.setText(confInfo.getConfNum());
        meetingPasswordText.setText(TextUtils.isEmpty(confInfo.getPin()) ? getString(R.string.no_password) : confInfo.getPin());
    }

    /**
     * Creates the DTMF fragment once. Each digit is sent on the current call id, and a failure is
     * toasted on the UI thread.
     */
    private void showDtmfPad() {
        if (dtmfFragment == null) {
            dtmfFragment = new DtmfFragment();
            dtmfFragment.setListener(new DtmfFragment.DtmfListener() {
                @Override
                public void onDigitClick(String tone) {
                    SipConferenceConnection.getInstance().sendDtmf(tone, callId, new ResultCallback<Void>() {
                        private void showError(UlinkError error) {
                            ToastUtils.show(SipConferenceActivity.this, error.errorMessage);
                        }

                        @Override
                        public void onSuccess(Void result) {
                        }

                        @Override
                        public void onError(UlinkError error) {
                            runOnUiThread(() -> showError(error));
                        }
                    });
                }

                @Override
                public void onDismiss() {
                    // Clears the selected state that onClick set on the pad control, once the pad
                    // closes.
                    if (numpadLayout != null)
                        numpadLayout.setSelected(false);
                }
            });
        }
        // A showing dialog is dismissed, so a second tap closes the pad; when no dialog exists yet
        // the fragment is shown.
        if (dtmfFragment.getDialog() != null && (dtmfFragment.getDialog().isShowing() || !dtmfFragment.isAdded())) {
            if (dtmfFragment.getDialog().isShowing()) {
                dtmfFragment.dismiss();
            }
        } else {
            dtmfFragment.show(getSupportFragmentManager(), DtmfFragment.class.getSimpleName());
        }
    }

    /**
     * Builds the leave dialog once, worded for ending a call on IPT calls and for leaving the room
     * otherwise. Calling it again while it shows cancels it, so the back key toggles it.
     */
    private void showLeaveDialog() {
        if (exitDialog == null) {
            exitDialog = new NormalDialog(this)
                    .setTitle(getString(R.string.prompt))
                    .setContent(isIptCall() ? "是否结束本次通话？" : getString(R.string.prompt_leave_room))
                    .setYesOnclickListener(getString(R.string.dialog_confirm), (view, dialog) -> onLeaveConfirmed(view, dialog))
                    .setNoOnclickListener(getString(R.string.dialog_cancel), (view, dialog) -> dialog.cancel());
        } else if (exitDialog.isShowing()) {
            exitDialog.cancel();
            return;
        }
        exitDialog.show();
    }
    /**
     * Builds the bottom menu once, with preview, statistics and settings as the only toggled items
     * made visible. Each opening refreshes the preview label from the main renderer's visibility
     * and the share label from screenShareSession.
     */
    private void showMoreDialog() {
        if (moreDialog == null) {
            moreDialog = new BottomDialog(this, R.layout.dialog_more);
            moreDialog.showItem(R.id.tv_open_chat, false);
            moreDialog.showItem(R.id.tv_hands, false);
            moreDialog.showItem(R.id.tv_rename_participant, false);
            moreDialog.showItem(R.id.tv_takeback_host, false);
            moreDialog.showItem(R.id.tv_virtual_background, false);
            moreDialog.showItem(R.id.tv_change_resolution, false);
            moreDialog.showItem(R.id.tv_disable_chat, false);
            moreDialog.showItem(R.id.tv_preview, true);
            moreDialog.showItem(R.id.tv_open_statistics, true);
            moreDialog.showItem(R.id.tv_open_meeting_settings, true);
            moreDialog.setOnItemClickListener((view, tag) -> onMoreItemClick(view, tag));
        }
        boolean previewHidden = SipConferenceConnection.getInstance().getMainRenderer().getVisibility() == View.GONE;
        moreDialog.changeItemText(R.id.tv_preview, previewHidden ? R.string.preview_display : R.string.preview_hide);
        moreDialog.changeItemText(R.id.tv_screen_sharing, getString(screenShareSession == null ? R.string.screen_sharing : R.string.stop_screen_sharing));
        moreDialog.show();
    }
    /**
     * The dialog is created on first use and then reused; confirm starts the nickname check and
     * rename chain, and dismissing it hides the keyboard.
     */
    private void showRenameDialog() {
        final View container = LayoutInflater.from(this).inflate(R.layout.layout_rename, null);
        EditText nameEditText = container.findViewById(R.id.et_name);
        // Prefills the current local name.
        nameEditText.setText(localName);
        if (renameDialog == null) {
            renameDialog = new NormalDialog(this)
                    .setTitle(getString(R.string.rename_participant))
                    .setContent(container)
                    .setYesOnclickListener(getString(R.string.dialog_confirm), (view, dialog) -> onRenameConfirmed(view, dialog))
                    .setNoOnclickListener(getString(R.string.dialog_cancel), (view, dialog) -> {
                        dialog.dismiss();
                    })
                    .setOnDialogDismissListener((dialog) -> onRenameDismissed(dialog));
        }
        renameDialog.show();
    }

    /**
     * Asks for a display name before permissions when the session is not ECM bound, prefilled with
     * the stored name. It is made non-cancelable, so only confirm, which continues to permissions,
     * or cancel, which finishes the screen, closes it.
     */
    private void showDisplayNameDialog() {
        final View container = LayoutInflater.from(this).inflate(R.layout.dialog_displayname, null);
        EditText nameEditText = container.findViewById(R.id.et_displayname);
        nameEditText.setText(MmkvStore.getString("ulink_name", ""));
        NormalDialog dialog = new NormalDialog(this)
                .setTitle("显示名")
                .setContent(container)
                .setDialogCancelable(false)
                .setYesOnclickListener(getString(R.string.dialog_confirm), (view, subdialog) -> onDisplayNameConfirmed(nameEditText, view, subdialog))
                .setNoOnclickListener(getString(R.string.dialog_cancel), (view, subdialog) -> onDisplayNameCancelled(view, subdialog));
        dialog.show();
    }

    /**
     * Creates a new video fragment with the shared EGL context and a 55 dp banner height while the
     * header shows, registers this activity for its renderer callbacks and swaps it into the video
     * container.
     */
    private void startVideoFragment() {
        videoFragment = new VideoFragment();
        videoFragment.setEglBase(SharedEgl.getEglBase());
        videoFragment.setBannerHeight(headerVisible ? DensityUtils.dp2px(this, 55f) : 0f);
        videoFragment.setListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_video_container, videoFragment).commit();
    }

    /**
     * Starts the overlay service, then publishes the screen with the stored consent intent. Both
     * results re-enable the share item and post a sticky background event: failure with sharing
     * false and a toast of the error, success with sharing true after storing the publication.
     */
    private void startScreenCapture() {
        OverlayPermissionUtil.startOverlayService(this);
        SipConferenceConnection.getInstance().publishScreen(projectionIntent, new ActionCallback<Publication>() {
            @Override
            public void onFailure(OwtError connectionError) {
                setScreenShareClickable(true);
                EventBus.getDefault().postSticky(new MeetingBackgroundModel("会议中", chronometer.getBase(), !inForeground, false, VideoChatType.SIP_CONF));
                ToastUtils.show(SipConferenceActivity.this, connectionError.errorMessage);
            }

            @Override
            public void onSuccess(Publication screenShareSession) {
                SipConferenceActivity.this.screenShareSession = screenShareSession;
                setScreenShareClickable(true);
                EventBus.getDefault().postSticky(new MeetingBackgroundModel("共享中", chronometer.getBase(), !inForeground, true, VideoChatType.SIP_CONF));
                ToastUtils.show(SipConferenceActivity.this, getString(R.string.successful_sharing));
            }
        });
    }

    /**
     * Covers the mic, camera, pad and more controls; the leave control is not touched here, so the
     * user can leave while the join is pending.
     */
    private void setControlsClickable(boolean clickable) {
        micSwitchLayout.setClickable(clickable);
        camSwitchLayout.setClickable(clickable);
        numpadLayout.setClickable(clickable);
        moreLayout.setClickable(clickable);
    }

    /**
     * Stops the overlay service and unpublishes; success and failure both clear screenShareSession
     * and re-enable the share item, so the menu offers sharing again either way.
     */
    private void stopScreenShare() {
        OverlayPermissionUtil.stopOverlayService(this);
        SipConferenceConnection.getInstance().stopPublishing(new ActionCallback<Void>() {
            @Override
            public void onFailure(OwtError connectionError) {
                screenShareSession = null;
                setScreenShareClickable(true);
            }

            @Override
            public void onSuccess(Void unused) {
                screenShareSession = null;
                setScreenShareClickable(true);
            }
        });
    }

    /**
     * Skips when no receiver was created.
     */
    private void unregisterLeaveReceiver() {
        if (leaveConfReceiver != null) {
            unregisterReceiver(leaveConfReceiver);
        }
    }

    /**
     * Reorders the arguments for updateMediaUI and runs it on the UI thread. controlSelected
     * becomes the icon state and isControlOperating the clickability, and useLocalValue true
     * leaves the stored mute flag unchanged.
     */
    private void updateControlState(LinearLayout controlView, boolean controlSelected, boolean isControlOperating, boolean useLocalValue) {
        runOnUiThread(() -> updateMediaUI(controlView, useLocalValue, controlSelected, isControlOperating));
    }

    /**
     * Posts a sticky MeetingBackgroundModel, so a later EventBus subscriber still gets the latest
     * state; the third field is true while the screen is not in the foreground. When not sharing
     * it also starts the overlay service, which startScreenCapture already started when sharing.
     */
    private void postMeetingBackgroundEvent() {
        if (screenShareSession == null) {
            OverlayPermissionUtil.startOverlayService(this);
            EventBus.getDefault().postSticky(new MeetingBackgroundModel("会议中", chronometer.getBase(), !inForeground, false, VideoChatType.SIP_CONF));
        } else {
            EventBus.getDefault().postSticky(new MeetingBackgroundModel("共享中", chronometer.getBase(), !inForeground, true, VideoChatType.SIP_CONF));
        }
    }
    /**
     * Sends the nickname to the VMS check endpoint without an Authorization header and parses a
     * string Result. Code 0 means the name passes; other codes and transport errors reach the
     * callback as UlinkError, and the loading dialog spans the request.
     */
    private void checkNickName(String nickName, ResultCallback<Void> callback) {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("nickName", nickName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2.getInstance().url(Config.getVmsUrl() + "/admin/noauth/checkNickName")
                .tag("checkNickName")
                .body(requestData)
                .json(true)
                .parser(new TypedJsonParser<>())
                .responseType(new TypeToken<Result<String>>() {
                }.getType())
                .build()
                .enqueue(new com.mideto.base.http.callback.ResultCallback<Result<String>>() {
                    @Override
                    public void onSuccess(Result<String> result) {
                        if (result.getCode() == 0) {
                            callback.onSuccess(null);
                        } else {
                            callback.onError(new UlinkError(result.getCode(), result.getMessage()));
                        }
                    }

                    @Override
                    public void onError(int error, String errorMessage) {
                        callback.onError(new UlinkError(error, errorMessage));
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(SipConferenceActivity.this, getString(R.string.loading), "checkNickName");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }
                });
    }
    /**
     * The share item lives in the more menu; nothing happens before the menu is first built or if
     * the item is missing.
     */
    private void setScreenShareClickable(boolean clickable) {
        if (moreDialog != null) {
            View dialogScreenSharingItemLayout = moreDialog.findViewById(R.id.tv_screen_sharing);
            if (dialogScreenSharingItemLayout != null) {
                dialogScreenSharingItemLayout.setClickable(clickable);
            }
        }
    }

    /**
     * Returns the last two characters for the avatar text: "Alice" has trimmed length 5, so
     * beginIndex 3 gives "ce". A one-letter name gives beginIndex -1 and is kept whole, and null
     * or blank gives an empty string.
     */
    private String getNameSuffix(String name) {
        String realName = "";
        if (name != null) {
            int length = name.trim().length();
            if (length > 0) {
                int beginIndex = length - 2;
                if (beginIndex >= 0) {
                    name = name.substring(beginIndex);
                }
                realName = name;
            }
        }
        return realName;
    }

    /**
     * Below Android M permissions are granted at install, so this returns true; otherwise a denied
     * camera or microphone permission returns false.
     */
    private boolean hasMediaPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Hides the soft keyboard only when some view holds focus with a window token.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Intent flag, false when absent; it switches the screen to the audio calling layout and the
     * call-ending leave text.
     */
    private boolean isIptCall() {
        return getIntent().getBooleanExtra("ipt_call", false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sip_conference;
    }

    /**
     * The mute flags invert the default extras: sp_audio_default false gives audioMuted true, so
     * publishing later sends no audio. The EMCU URL falls back to a fixed default, and the leave
     * receiver is registered here and unregistered in onDestroy.
     */
    @Override
    public void initData() {
        Intent intent = getIntent();
        callMessage = intent.getParcelableExtra("message");
        // Only the exact value call_outgoing marks an outgoing call; a missing extra counts as
        // incoming.
        outgoingCall = "call_outgoing".equals(intent.getStringExtra("call_direction"));
        calledName = intent.getStringExtra("called_name");
        localName = intent.getStringExtra("local_name");
        localUri = intent.getStringExtra("local_uri");
        remoteUri = intent.getStringExtra("remote_uri");
        gateway = intent.getStringExtra("gateway");
        confInfo = intent.getParcelableExtra("sip_conf_info");
        audioMuted = !intent.getBooleanExtra("sp_audio_default", true);
        videoMuted = !intent.getBooleanExtra("sp_video_default", true);
        callId = intent.getStringExtra("call_id");
        emcuUrl = MmkvStore.getString("sp_emcu_url", "https://192.168.241.176");
        registerLeaveReceiver();
    }

    /**
     * Binds views and click handlers, adjusts the layout for the call type, then starts either the
     * permission check or the display-name prompt.
     */
    @Override
    public void initView() {
        // Keeps the screen on for the whole meeting.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Not added to any view; it only supplies the base time sent in background events and is
        // started on join.
        chronometer = new Chronometer(this);
        camDirectionSwitch = findViewById(R.id.iv_cam_direction_switch);
        leaveText = findViewById(R.id.tv_leave);
        meetingIdText = findViewById(R.id.tv_meeting_id);
        meetingPasswordText = findViewById(R.id.tv_meeting_password);
        micSwitchLayout = findViewById(R.id.ll_mic_switch);
        camSwitchLayout = findViewById(R.id.ll_cam_switch);
        numpadLayout = findViewById(R.id.ll_numpad);
        moreLayout = findViewById(R.id.ll_more);
        footerLayout = findViewById(R.id.include_conference_footer);
        headerLayout = findViewById(R.id.include_conference_header);
        videoContainer = findViewById(R.id.fl_video_container);
        callingLayout = findViewById(R.id.calling);
        audioCancelGroup = findViewById(R.id.group_audio_cancel);
        audioCallUserHead = findViewById(R.id.tv_audio_call_user_head);
        audioCallUser = findViewById(R.id.tv_audio_call_user);
        audioCancelButton = findViewById(R.id.btn_audio_cancel);
        camDirectionSwitch.setOnClickListener(this);
        leaveText.setOnClickListener(this);
        micSwitchLayout.setOnClickListener(this);
        camSwitchLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        numpadLayout.setOnClickListener(this);
        videoContainer.setOnClickListener(this);
        // uLink SIP calls get no DTMF pad.
        if (isUlinkSip()) {
            numpadLayout.setVisibility(View.GONE);
        }
        // IPT calls hide the header and footer and show the calling layout with the callee name,
        // its last two characters as avatar, and a cancel button that exits the meeting.
        if (isIptCall()) {
            setHeaderVisible(false);
            audioCallUserHead.setText(getNameSuffix(getCalledName()));
            audioCallUser.setText(getCalledName());
            callingLayout.setVisibility(View.VISIBLE);
            audioCancelGroup.setVisibility(View.VISIBLE);
            audioCancelButton.setOnClickListener(this);
            numpadLayout.setVisibility(View.GONE);
        }

        // From Android R the bars are left as they are; below it the status bar is hidden when the
        // header is hidden.
        ImmersionBar immersionBar = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
                ImmersionBar.with(this) :
                ImmersionBar.with(this).hideBar(headerVisible ? BarHide.FLAG_SHOW_BAR : BarHide.FLAG_HIDE_STATUS_BAR);
        immersionBar
                .titleBar(headerLayout)
                .statusBarDarkFont(false)
                .keyboardEnable(true)
                .init();
        refreshMeetingInfo();
        // The controls stay disabled until joinMeeting succeeds.
        setControlsClickable(false);
        // Without ECM binding a display name is asked first; both paths end in the permission
        // check.
        if (UserSession.isEcmBound()) {
            checkMediaPermissionsAndStart();
        } else {
            showDisplayNameDialog();
        }
    }

    /**
     * Only ConfInfo payloads are used: they replace confInfo and refresh the header and any
     * settings fragment on the UI thread.
     */
    @Override
    public void onSubscribe(SubscribeMessage message) {
        super.onSubscribe(message);
        if (message.getInfo() instanceof ConfInfo) {
            confInfo = (ConfInfo) message.getInfo();
            runOnUiThread(() -> refreshSettings());
        }
    }

    /**
     * Code 1 is the screen-capture consent from toggleScreenShare: on OK it is kept and the
     * overlay check follows, otherwise the share item is re-enabled with a toast. Code 2 returns
     * from overlay settings, which only open on Android M and up, and capture starts only if
     * drawing is now allowed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    projectionIntent = data;
                    requestOverlayPermission();
                } else {
                    setScreenShareClickable(true);
                    ToastUtils.show(this, getString(R.string.sharing_permission_denied));
                }
                break;
            case 2:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(this))
                        startScreenCapture();
                    else {
                        setScreenShareClickable(true);
                        ToastUtils.show(this, getString(R.string.floating_permission_denied));
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_leave) {
            showLeaveDialog();
        } else if (id == R.id.ll_mic_switch) {
            // The mute toggle is optimistic. From audioMuted false the target is true, so the flag
            // and icon flip at once and the control is disabled. Failure restores the opposite
            // state and re-enables the control; success re-enables it with the target.
            boolean targetState = !audioMuted;
            updateControlState(micSwitchLayout, targetState, false, false);
            SipConferenceConnection.getInstance().setAudioMuted(targetState, targetState, new ActionCallback<Void>() {
                @Override
                public void onFailure(OwtError connectionError) {
                    ToastUtils.show(SipConferenceActivity.this, "操作失败：" + connectionError.errorMessage);
                    updateControlState(micSwitchLayout, !targetState, true, false);
                }

                @Override
                public void onSuccess(Void unused) {
                    updateControlState(micSwitchLayout, targetState, true, false);
                }
            });
        } else if (id == R.id.ll_cam_switch) {
            // The camera follows the same optimistic flow.
            boolean targetState = !videoMuted;
            updateControlState(camSwitchLayout, targetState, false, false);
            SipConferenceConnection.getInstance().setVideoMuted(targetState, true, new ActionCallback<Void>() {
                @Override
                public void onFailure(OwtError connectionError) {
                    ToastUtils.show(SipConferenceActivity.this, "操作失败：" + connectionError.errorMessage);
                    updateControlState(camSwitchLayout, !targetState, true, false);
                }

                @Override
                public void onSuccess(Void unused) {
                    updateControlState(camSwitchLayout, targetState, true, false);
                }
            });
        } else if (id == R.id.ll_numpad) {
            // Marks the pad control selected while the pad shows; the pad's dismiss listener
            // clears it.
            view.setSelected(true);
            showDtmfPad();
        } else if (id == R.id.ll_more) {
            showMoreDialog();
        } else if (id == R.id.iv_cam_direction_switch) {
            SipConferenceConnection.getInstance().switchCamera();
        } else if (id == R.id.tv_more_cancel) {
            moreDialog.dismiss();
        } else if (id == R.id.btn_audio_cancel) {
            exitMeeting();
        }
    }

    /**
     * The more menu refits its window first. Landscape gives the header and footer a
     * half-transparent dark background (alpha 0x80) over the video, and portrait makes it opaque.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (moreDialog != null) {
            moreDialog.fitWindows();
        }
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                headerLayout.setBackgroundColor(0x80141414);
                footerLayout.setBackgroundColor(0x80141414);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                headerLayout.setBackgroundColor(0xFF141414);
                footerLayout.setBackgroundColor(0xFF141414);
                break;
        }
    }

    /**
     * Tears down the overlay service, connection resources, join alert, audio route listener and
     * leave receiver in that order. A showing exit dialog is dismissed so it does not outlive the
     * window.
     */
    @Override
    protected void onDestroy() {
        OverlayPermissionUtil.stopOverlayService(this);
        SipConferenceConnection.getInstance().releaseResources();
        CallAlertPlayer.getInstance(this).stop();
        AudioRouteUtils.setListener(this, null);
        unregisterLeaveReceiver();
        if (exitDialog != null && exitDialog.isShowing())
            exitDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Back is consumed: it closes the more menu if open and otherwise toggles the leave dialog, so
     * the back key alone never closes the screen. Other keys return false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (moreDialog != null && moreDialog.isShowing())
                moreDialog.dismiss();
            else {
                showLeaveDialog();
            }
            return true;
        }
        return false;
    }

    /**
     * Code 0 is the camera and microphone request; if either is still denied the screen finishes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0) {
            if (hasMediaPermissions()) {
                startVideoFragment();
            } else {
                finish();
            }
        }
    }

    /**
     * Returning from the background marks the foreground and reposts the sticky event with the
     * flag cleared.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        inForeground = true;
        postMeetingBackgroundEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        inForeground = true;
    }

    /**
     * Leaving the foreground reposts the event with the background flag set.
     */
    @Override
    protected void onStop() {
        super.onStop();
        inForeground = false;
        postMeetingBackgroundEvent();
    }

    /**
     * Connects the SIP call with the local name and URIs, gateway, conference pin, call id, and
     * the CallManager client's session id and self id. Failure toasts and finishes; success stops
     * the alert, starts the chronometer, enables the controls and publishes the camera.
     */
    private void joinMeeting() {
        String cmToken = CallManager.getInstance().getClient().getSessionId();
        String translationId = CallManager.getInstance().getClient().getSelfId();
        SipConferenceConnection.getInstance().connectSip(localName, localUri, remoteUri, gateway, confInfo.getPin(),
                callId, cmToken, translationId, outgoingCall, new ActionCallback<ConferenceInfo>() {
                    @Override
                    public void onFailure(OwtError connectionError) {
                        LogUtils.logDebug(SipConferenceActivity.class.getSimpleName(), "join error: " + connectionError.errorMessage);
                        ToastUtils.show(SipConferenceActivity.this, "入会失败：" + connectionError.errorMessage);
                        finish();
                    }

                    @Override
                    public void onSuccess(ConferenceInfo conferenceInfo) {
                        LogUtils.logDebug(SipConferenceActivity.class.getSimpleName(), "join success: " + JsonUtils.toJson(conferenceInfo));
                        CallAlertPlayer.getInstance(SipConferenceActivity.this).stop();
                        chronometer.start();
                        setControlsClickable(true);
                        startPublishing();
                    }
                });
    }

    /**
     * Runs on the UI thread after a ConfInfo update.
     */
    private void refreshSettings() {
        refreshMeetingInfo();
        if (settingsFragment != null) {
            settingsFragment.setConfInfo(confInfo);
        }
    }

    /**
     * Shows or hides the header and footer together and updates the video fragment, whose banner
     * height becomes the measured header height or 0. In portrait, unless the small renderer was
     * dragged, its top is the 16 dp margin plus the header height, e.g. 48 px + 150 px = 198 px at
     * density 3, or just 48 px when hidden.
     */
    public void setHeaderVisible(boolean headerVisible) {
        this.headerVisible = headerVisible;
        footerLayout.setVisibility(headerVisible ? View.VISIBLE : View.GONE);
        headerLayout.setVisibility(!this.headerVisible ? View.GONE : View.VISIBLE);
        ImmersionBar immersionBar = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
                ImmersionBar.with(this) :
                ImmersionBar.with(this).hideBar(headerVisible ? BarHide.FLAG_SHOW_BAR : BarHide.FLAG_HIDE_STATUS_BAR);
        immersionBar
                .titleBar(headerLayout)
                .keyboardEnable(true)
                .init();
        int mode = getResources().getConfiguration().orientation;
        if (videoFragment != null) {
            videoFragment.setBannerHeight(headerVisible ? headerLayout.getHeight() : 0f);
            if (mode == Configuration.ORIENTATION_PORTRAIT && !videoFragment.isDragged()) {
                int videoMargin = DensityUtils.dp2px(this, 16f);
                videoFragment.setSmallRendererTop(headerVisible ? (videoMargin + headerLayout.getHeight()) : videoMargin);
            }
        }
    }

    /**
     * Shows a spinner and asks the connection to leave; it does not finish the screen itself,
     * which onRoomDisconnected does after stopping the spinner.
     */
    private void exitMeeting() {
        LoadingProgressDialog.showLoading(this, "退出中...");
        SipConferenceConnection.getInstance().leaveRoom();
    }

    /**
     * Starts leaving, then closes the dialog.
     */
    private void onLeaveConfirmed(View view, Dialog dialog) {
        exitMeeting();
        dialog.cancel();
    }

    /**
     * Closes the menu before acting. The share item stays unclickable until the share or stop flow
     * re-enables it, so repeated taps cannot start a second request. Preview toggles the main
     * renderer between visible and gone.
     */
    private void onMoreItemClick(View view, String tag) {
        moreDialog.dismiss();
        int itemId = view.getId();
        if (itemId == R.id.tv_open_statistics) {
            showStats();
        } else if (itemId == R.id.tv_open_meeting_settings) {
            showSettings();
        } else if (itemId == R.id.tv_rename_participant) {
            showRenameDialog();
        } else if (itemId == R.id.tv_screen_sharing) {
            setScreenShareClickable(false);
            if (screenShareSession == null) {
                toggleScreenShare();
            } else {
                stopScreenShare();
            }
        } else if (itemId == R.id.tv_preview) {
            boolean hidden = SipConferenceConnection.getInstance().getMainRenderer().getVisibility() == View.GONE;
            SipConferenceConnection.getInstance().getMainRenderer().setVisibility(hidden ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reads the typed name and starts the two-step rename: nickname check, then participant name
     * update.
     */
    private void onRenameConfirmed(View view, Dialog dialog) {
        EditText nameEditText = view.findViewById(R.id.et_name);
        String nickName = nameEditText.getText().toString();
        checkNickName(nickName, new RenameCallback(this, nickName));
    }

    /**
     * Hides the keyboard left open by the name field.
     */
    private void onRenameDismissed(DialogInterface dialog) {
        hideKeyboard();
    }

    /**
     * An empty name keeps the dialog open with a toast; otherwise the name becomes localName for
     * the join and the permission check continues.
     */
    private void onDisplayNameConfirmed(EditText nameEditText, View view, Dialog dialog) {
        String name = nameEditText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(this, "用户名不能为空");
        } else {
            dialog.dismiss();
            localName = name;
            hideKeyboard();
            checkMediaPermissionsAndStart();
        }
    }
    /**
     * Cancelling the name prompt closes the whole screen.
     */
    private void onDisplayNameCancelled(View view, Dialog dialog) {
        dialog.dismiss();
        finish();
    }

    /**
     * A selected icon means muted for the mic and camera. isLocal true only redraws and leaves
     * audioMuted and videoMuted alone. The onlooker branch also swaps the pad label between its
     * enter and exit texts.
     */
    private void updateMediaUI(LinearLayout controlLayout, boolean isLocal, boolean stateValue, boolean isClickable) {
        int id = controlLayout.getId();
        if (id == R.id.ll_mic_switch) {
            if (!isLocal) audioMuted = stateValue;
            LogUtils.logDebug("SipConferenceActivity", "updateMediaUI: 设置麦克风按钮：" + isClickable);
            controlLayout.setClickable(isClickable);
            micSwitchLayout.getChildAt(0).setSelected(stateValue);
        } else if (id == R.id.ll_cam_switch) {
            if (!isLocal) videoMuted = stateValue;
            LogUtils.logDebug("SipConferenceActivity", "updateMediaUI: 设置摄像头按钮：" + isClickable);
            controlLayout.setClickable(isClickable);
            camSwitchLayout.getChildAt(0).setSelected(stateValue);
        }  else if (id == R.id.ll_onlooker) {
            onlookerMode = stateValue;
            LogUtils.logDebug("SipConferenceActivity", "updateMediaUI: 设置旁观者按钮：" + isClickable);
            controlLayout.setClickable(isClickable);
            View icon = numpadLayout.getChildAt(0);
            icon.setSelected(onlookerMode);
            TextView label = (TextView) numpadLayout.getChildAt(1);
            label.setText(getString(onlookerMode ? R.string.footer_exit_onlooker : R.string.footer_onlooker_mode));
        }
    }

    /**
     * Publishes the camera with audio and video as the mute flags allow. On success each icon
     * shows selected when muted or in onlooker mode, e.g. audioMuted false outside onlooker mode
     * leaves the mic unselected; on failure both show selected unless in onlooker mode. Either way
     * the controls become clickable and the mute flags stay untouched.
     */
    private void startPublishing() {
        SipConferenceConnection.getInstance().publishCamera(!audioMuted, !videoMuted, new ActionCallback<Publication>() {
            @Override
            public void onFailure(OwtError connectionError) {
                // Failures without a message skip the toast.
                if (!TextUtils.isEmpty(connectionError.errorMessage)) {
                    ToastUtils.show(SipConferenceActivity.this, "推流失败：" + connectionError.errorMessage);
                }
                updateControlState(numpadLayout, !onlookerMode, true, true);
                updateControlState(camSwitchLayout, !onlookerMode, true, true);
                updateControlState(micSwitchLayout, !onlookerMode, true, true);
            }

            @Override
            public void onSuccess(Publication screenShareSession) {
                updateControlState(numpadLayout, onlookerMode, true, true);
                updateControlState(camSwitchLayout, onlookerMode || videoMuted, true, true);
                updateControlState(micSwitchLayout, onlookerMode || audioMuted, true, true);
            }
        });
    }

    private void toggleScreenShare() {
        // Below Android 14, once consent is held, only the overlay step is repeated; from 14 each
        // grant is single-use.
        if (projectionIntent == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // MediaProjection exists only from API 21; its consent screen returns under request
            // code 1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                if (projectionManager != null) {
                    Intent intent = projectionManager.createScreenCaptureIntent();
                    // If no activity can show the consent screen, the share item is re-enabled
                    // with the denied toast.
                    if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        startActivityForResult(intent, 1);
                    } else {
                        setScreenShareClickable(true);
                        ToastUtils.show(this, getString(R.string.sharing_permission_denied));
                    }
                }
            }
        } else {
            requestOverlayPermission();
        }
    }

    private void registerLeaveReceiver() {
        leaveConfReceiver = new LeaveConfReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LeaveConf");
        // Targeting 34, an app broadcast receiver needs its export flag (ConfInfoActivity, same app, sends it).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(leaveConfReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(leaveConfReceiver, intentFilter);
        }
    }

    /**
     * A tap on the full video hides the keyboard and toggles the header and footer.
     */
    @Override
    public void onFullRendererClick() {
        hideKeyboard();
        toggleHeader();
    }

    public void toggleHeader() {
        setHeaderVisible(!headerVisible);
    }

    /**
     * The user is host when the stored user id equals the booking user id; only then is the
     * terminal name passed as host, else an empty string. The fragment is created once and given
     * fresh arguments on each opening.
     */
    public void showSettings() {
        if (settingsFragment == null) {
            settingsFragment = new SettingsFragment();
        }
        boolean isHost = MmkvStore.getString("sp_userid", "").equals(confInfo.getBookingUserId());
        Bundle bundle = new Bundle();
        bundle.putString("uuid", MmkvStore.getString("sp_ecm_terminal_name", ""));
        bundle.putString("host", isHost ? MmkvStore.getString("sp_ecm_terminal_name", "") : "");
        bundle.putParcelable("confInfo", confInfo);
        bundle.putString("ulink_meeting_passowrd",confInfo.getPin());
        settingsFragment.setArguments(bundle);
        switchFragment(settingsFragment, R.id.fl_fragment_settings);
    }
    /**
     * Hides the header and footer before showing statistics.
     */
    public void showStats() {
        if (statsFragment == null) {
            statsFragment = new StatsFragment();
        }
        setHeaderVisible(false);
        switchFragment(statsFragment, R.id.fl_fragment_stats);
    }
    /**
     * Acts only on broadcasts whose packageName extra equals this app's package; it leaves the
     * room and finishes directly, without the spinner.
     */
    public class LeaveConfReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!getPackageName().equals(intent.getStringExtra("packageName")))
                return;
            LogUtils.logDebug(SipConferenceActivity.class.getSimpleName(), "收到离开会议通知");
            SipConferenceConnection.getInstance().leaveRoom();
            finish();
        }
    }

    @Override
    public void onScreenShareChanged(boolean conferenceSharing, boolean isLocal) {

    }

    /**
     * No action here; the join callback handles a successful connect.
     */
    @Override
    public void onRoomConnected() {
    }

    /**
     * A room error ends the meeting, as a failed join does.
     */
    @Override
    public void onRoomError(int code, String message) {
        ToastUtils.show(this, message);
        finish();
    }

    @Override
    public void onParticipantLeft(Participant participant) {
    }

    @Override
    public void onParticipantJoined(Participant participant) {
    }

    /**
     * The room is left or lost: the leaving dialog closes with the screen.
     */
    @Override
    public void onRoomDisconnected() {
        LoadingProgressDialog.stopLoading();
        finish();
    }
}

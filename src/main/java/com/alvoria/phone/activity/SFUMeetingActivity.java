/*
 * Runs one SFU video conference screen. It joins a conference through a ConferenceView kept in
 * ConferenceClientHolder, or resumes one when coming from the waiting room, then publishes camera
 * and microphone, subscribes remote streams, and routes ParticipantListener events to the chat,
 * participants, settings and stats fragments. initData creates or reuses the client; initView
 * wires the controls and starts the join chain: nickname dialog if the intent has no "ulink_name",
 * then camera/audio permissions, then joinConference. Media buttons stay unclickable until
 * onJoined. Screen sharing chains a capture-permission result (request 1), an overlay-permission
 * check (request 2) and a publish on a worker thread, while lifecycle callbacks post sticky
 * MeetingBackgroundModel events describing the meeting state.
 */
package com.alvoria.phone.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import api.model.JoinInfo;
import api.model.ParticipantInfo;
import api.model.PublishSettings;
import api.model.Result;
import api.view.VideoLayout;

import cm.model.UlinkError;

import com.alvoria.phone.fragment.AudioSwitchFragment;
import com.alvoria.phone.fragment.ChatFragment;
import com.alvoria.phone.fragment.ParticipantsFragment;
import com.alvoria.phone.fragment.SFUStatsFragment;
import com.alvoria.phone.fragment.SettingsFragment;
import com.alvoria.phone.fragment.VideoBackgroundSelectorFragment;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.MeetingBackgroundModel;
import com.alvoria.phone.model.VideoChatType;
import com.alvoria.phone.utils.DensityUtils;
import com.alvoria.phone.utils.FixSizeLinkedList;
import com.alvoria.phone.utils.ImageUtil;
import com.alvoria.phone.utils.KeyboardUtil;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.OverlayPermissionUtil;
import com.alvoria.phone.utils.SoftKeyBoardListener;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.view.BottomDialog;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.alvoria.phone.view.MultiItemBottomDialog;
import com.alvoria.phone.view.NormalDialog;
import com.alvoria.phone.view.popupmessageview.PopupMessage;
import com.alvoria.phone.view.popupmessageview.PopupMessageType;
import com.alvoria.phone.view.popupmessageview.PopupMessageView;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.base.json.JsonUtils;
import com.mideto.base.log.AppLogger;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import app.callback.ResultCallback;

import app.conference.ConferenceClientHolder;
import app.conference.ConferenceView;
import app.conference.VirtualBackgroundProcessor;
import conference.listener.ParticipantListener;

import ecm.EcmClient;
import ecm.model.ChatMessage;
import ecm.model.ChatMessagePayload;
import ecm.model.ConfInfo;
import ecm.model.ConfMessage;
import ecm.model.LiveOperator;
import ecm.model.LocalChatMessagePayload;
import ecm.model.SubscribeMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.RTCStatsReport;

import owt.base.MediaConstraints;
import owt.base.ActionCallback;
import owt.base.OwtError;
import owt.conference.RemoteMixedStream;
import owt.conference.RemoteStream;

public class SFUMeetingActivity extends BaseActivity implements View.OnClickListener,
        ParticipantListener,
        VideoLayout.OnVideoLayoutClickListener {

    /**
     * Log tag passed to every AppLogger call in this activity.
     */
    private final String tag = "SFUMeetingActivity";
    /**
     * Two worker threads; publishScreenShare is submitted here so the screen-share publish starts
     * off the UI thread.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Carries only the delayed toast dismissals, so replaceToast and onDestroy can clear all of
     * its pending posts with removeCallbacksAndMessages(null).
     */
    private final Handler handler = new Handler();
    /**
     * Conference client for this screen, assigned in initData and shared through
     * ConferenceClientHolder.
     */
    private ConferenceView conferenceController;
    private VideoLayout videoLayout;
    private TextView meetingIdText;
    private TextView meetingPasswordText;
    private LinearLayout micSwitchLayout;
    private LinearLayout camSwitchLayout;
    private LinearLayout participantsLayout;
    private LinearLayout moreLayout;
    private LinearLayout onlookerLayout;
    private ImageView camDirectionButton;
    private LinearLayout conferenceFooter;
    private ConstraintLayout conferenceHeader;
    private TextView recordingTipsText;
    /**
     * Confirmed mute state of the microphone; it changes only in success callbacks of mute/unmute
     * calls, while the button look may briefly show the requested state.
     */
    private boolean micMuted;
    /**
     * Confirmed mute state of the camera, kept the same way as micMuted.
     */
    private boolean camMuted;
    private Chronometer chronometer;
    private ChatFragment chatFragment;
    private AudioSwitchFragment audioSwitchFragment;
    private SettingsFragment settingsFragment;
    private ParticipantsFragment participantsFragment;
    /**
     * Read from "come_from_waiting_room" in initData; when true the client already in
     * ConferenceClientHolder is reused and joinConference goes straight to onJoined instead of
     * calling join().
     */
    private boolean fromWaitingRoom;
    /**
     * Set only in onWaitingChanged when the local user is moved to waiting; onDestroy then calls
     * releaseMedia() rather than leave().
     */
    private boolean leaveToWaitingRoom;
    private TextView shareToastView;
    private TextView leaveButton;
    /**
     * Set true in onRestart and onResume, false in onStop; its negation goes into each
     * MeetingBackgroundModel as the background flag.
     */
    private boolean inForeground;
    private NormalDialog leaveDialog;
    private BottomDialog moreDialog;
    /**
     * Current visibility of header and footer; setControlsVisible stores the negation of its
     * argument, so passing this field toggles them.
     */
    private boolean controlsVisible = true;
    private MultiItemBottomDialog resolutionDialog;
    /**
     * Updated only by onHostChanged; gates host-only items in the more dialog, the join popup, the
     * chat host mode and record.error toasts.
     */
    private boolean isHost;
    /**
     * Holds received chat messages while no ChatFragment exists; handed to the fragment the first
     * time showChatFragment builds it.
     */
    private FixSizeLinkedList<ChatMessage> chatMessages;
    private NormalDialog renameDialog;
    private SFUStatsFragment statsFragment;
    /**
     * Polls fetchStats while the stats panel is visible; cancelled when it hides and in onDestroy.
     */
    private Timer statsTimer;
    /**
     * Result data from the screen-capture permission activity; shareScreen reads it each time a
     * screen share is published.
     */
    private Intent screenCaptureIntent;
    private PopupMessageView popupMessageView;
    /**
     * Local list fed by onParticipantJoined and trimmed in onParticipantLeft; separate from
     * conferenceController.getParticipants(), which the fragments and stream subscription read.
     */
    private List<ParticipantInfo> participants = new ArrayList<>();


    /**
     * 显示离开对话框
     */
    private void showLeaveDialog() {
        // Built once and reused. A call while it is showing cancels it, so repeated back presses
        // from onKeyDown open and close it. Confirming calls ConferenceClientHolder.release();
        // this method does not call finish itself.
        if (leaveDialog == null) {
            leaveDialog = new NormalDialog(this)
                    .setTitle(getString(R.string.prompt))
                    .setContent(getString(R.string.prompt_leave_room))
                    .setYesOnclickListener(getString(R.string.dialog_confirm), (view, dialog) -> ConferenceClientHolder.release())
                    .setNoOnclickListener(getString(R.string.dialog_cancel), (view, dialog) -> dialog.cancel());
        } else if (leaveDialog.isShowing()) {
            leaveDialog.cancel();
            return;
        }
        leaveDialog.show();
    }

    /**
     * 显示更多对话框
     */
    private void showMoreDialog() {
        // The dialog and its listener are created once; the item labels and visibility below are
        // refreshed on every call because sharing, preview, chat and host state change during the
        // meeting.
        if (moreDialog == null) {
            moreDialog = new BottomDialog(
                    this,
                    R.layout.dialog_more
            );
            moreDialog.setOnItemClickListener(new BottomDialog.OnItemClickListener() {

                // Passed to VideoBackgroundSelectorFragment as a method reference so the fragment
                // can change the local preview mirror through the controller.
                private void setMirror(boolean mirror) {
                    conferenceController.setLocalMirror(mirror);
                }

                @Override
                public void onItemClick(View view, String tag) {
                    // Every item first closes the dialog, then dispatches on the clicked view id;
                    // ids with no branch do nothing more.
                    moreDialog.dismiss();
                    int viewId = view.getId();
                    if (viewId == R.id.tv_open_chat) {
                        // 主持人禁用聊天后，只有聊天界面已打开时才能继续使用
                        if ((chatFragment != null && !chatFragment.isHidden())
                                || conferenceController.getConfInfo().isConfTalkEnable()) {
                            showChatFragment();
                        } else {
                            ToastUtils.show(
                                    SFUMeetingActivity.this,
                                    "主持人已禁用聊天功能"
                            );
                        }
                    } else if (viewId == R.id.tv_open_meeting_settings) {
                        showSettingsFragment();
                    } else if (viewId == R.id.tv_preview) {
                        conferenceController.showLocalView(
                                !conferenceController.isLocalViewShown()
                        );
                    } else if (viewId == R.id.tv_screen_sharing) {
                        // One item both starts and stops sharing depending on the current state;
                        // its label is switched to match in the refresh below.
                        if (conferenceController.isScreenSharing()) {
                            stopScreenShare();
                        } else {
                            requestScreenCapture();
                        }
                    } else if (viewId == R.id.tv_rename_participant) {
                        showRenameDialog();
                    } else if (viewId == R.id.tv_open_statistics) {
                        toggleStatsFragment();
                    } else if (viewId == R.id.tv_change_resolution) {
                        showResolutionDialog();
                    } else if (viewId == R.id.tv_takeback_host) {
                        // Offered only to a non-host who booked the meeting (see the visibility
                        // rules below); it requests host rights for the local terminal name.
                        setHost(
                                conferenceController.getConfInfo().getId(),
                                conferenceController.getSelfInfo().getTerminalName()
                        );
                    } else if (viewId == R.id.tv_disable_chat) {
                        // Asks the server to flip the chat-enabled flag of this conference; the
                        // local ConfInfo is not changed here.
                        setConfTalkEnabled(
                                conferenceController.getConfInfo().getId(),
                                !conferenceController.getConfInfo().isConfTalkEnable()
                        );
                    } else if (viewId == R.id.tv_virtual_background) {
                        // The cast requires getVideoProcessor() to return a
                        // VirtualBackgroundProcessor; otherwise it throws ClassCastException.
                        VideoBackgroundSelectorFragment fragment = new VideoBackgroundSelectorFragment(
                                conferenceController.getLocalStream(),
                                (VirtualBackgroundProcessor) conferenceController.getVideoProcessor(),
                                this::setMirror
                        );
                        fragment.show(
                                getSupportFragmentManager(),
                                "VideoBackgroundSelectorFragment"
                        );
                    }
                }
            });
        }
        moreDialog.changeItemText(
                R.id.tv_screen_sharing,
                getString(conferenceController.isScreenSharing() ? R.string.stop_screen_sharing : R.string.screen_sharing)
        );
        moreDialog.changeItemText(
                R.id.tv_preview,
                getString(conferenceController.isLocalViewShown() ? R.string.preview_hide : R.string.preview_display)
        );
        moreDialog.changeItemText(
                R.id.tv_disable_chat,
                conferenceController.getConfInfo().isConfTalkEnable() ? R.string.more_disable_chat : R.string.more_enable_chat
        );
        // Host sees the chat on/off item; raise-hand and resolution items are always hidden;
        // statistics and rename are always shown; take-back-host appears only for a non-host whom
        // UserSession.isBookedByMe reports as the organizer.
        moreDialog.showItem(R.id.tv_disable_chat, isHost);
        moreDialog.showItem(R.id.tv_hands, false);
        moreDialog.showItem(R.id.tv_change_resolution, false);
        moreDialog.showItem(R.id.tv_open_statistics, true);
        moreDialog.showItem(R.id.tv_rename_participant, true);
        moreDialog.showItem(R.id.tv_takeback_host, !isHost
                && UserSession.isBookedByMe(conferenceController.getConfInfo()));
        moreDialog.show();
    }

    /**
     * 显示重命名对话框
     */
    private void showRenameDialog() {
        View renameLayout = LayoutInflater.from(this).inflate(R.layout.layout_rename, null);
        EditText etName = renameLayout.findViewById(R.id.et_name);
        String terminalName = conferenceController.getSelfInfo().getUserName();
        etName.setText(terminalName);
        // Created on first use and reused afterwards; confirm runs submitRename, and closing the
        // dialog in any way hides the soft keyboard through onRenameDialogDismiss.
        if (renameDialog == null) {
            renameDialog = new NormalDialog(this)
                    .setTitle(getString(R.string.rename_participant))
                    .setContent(renameLayout)
                    .setYesOnclickListener(getString(R.string.dialog_confirm), this::submitRename)
                    .setNoOnclickListener(getString(R.string.dialog_cancel), (v, dialog) -> dialog.dismiss())
                    .setOnDialogDismissListener(this::onRenameDialogDismiss);
        }
        renameDialog.show();
    }

    /**
     * 弹出修改昵称的对话框消失的时候，隐藏键盘
     */
    private void onRenameDialogDismiss(DialogInterface dialog) {
        KeyboardUtil.hideKeyboard(this);
    }

    private void showResolutionDialog() {
        if (resolutionDialog == null) {
            // Keys and labels are the same strings; the key comes back as the tag in
            // setShareResolution, which maps it to a camera size.
            HashMap<String, String> items = new HashMap<>();
            items.put("360x240", "360x240");
            items.put("640x360", "640x360");
            items.put("960x540", "960x540");
            items.put("1280x720", "1280x720");
            resolutionDialog = new MultiItemBottomDialog(
                    this,
                    items
            );
            resolutionDialog.setOnItemClickListener(this::setShareResolution);
        }
        resolutionDialog.show();
    }

    /**
     * 修改分辨率
     */
    private void setShareResolution(TextView view, String tag) {
        // Example: tag "960x540" calls changeCameraFormat(960, 540); any tag not listed falls to
        // default and leaves the camera format unchanged.
        switch (tag) {
            case "360x240":
                conferenceController.changeCameraFormat(360, 240);
                break;
            case "640x360":
                conferenceController.changeCameraFormat(640, 360);
                break;
            case "960x540":
                conferenceController.changeCameraFormat(960, 540);
                break;
            case "1280x720":
                conferenceController.changeCameraFormat(1280, 720);
                break;
            default:
                break;
        }
    }


    /**
     * 显示输入用户名称的对话框
     */
    private void showDisplayNameDialog() {
        // The stored "username_input_hints" value serves as both the field hint and the title; an
        // empty value falls back to the generic prompt title.
        String hint = MmkvStore.getString("username_input_hints", "");
        View inputDisplayName = LayoutInflater.from(this).inflate(R.layout.dialog_displayname, null);
        EditText etDisplayName = inputDisplayName.findViewById(R.id.et_displayname);
        etDisplayName.setHint(hint);
        // Not cancelable, so the user must either confirm a name or press cancel, which finishes
        // the activity before any join starts.
        new NormalDialog(this)
                .setTitle(hint.isEmpty() ? getString(R.string.prompt) : hint)
                .setContent(inputDisplayName)
                .setDialogCancelable(false)
                .setYesOnclickListener(getString(R.string.dialog_confirm), (view, dialog) -> {
                    submitDisplayName(etDisplayName, view, dialog);
                })
                .setNoOnclickListener(getString(R.string.dialog_cancel), (view, dialog) -> {
                    cancelJoin(view, dialog);
                }).show();
    }

    private void cancelJoin(View view, Dialog dialog) {
        dialog.dismiss();
        finish();
    }

    /**
     * 提交用户昵称
     */
    private void submitDisplayName(EditText etDisplayName, View view, Dialog dialog) {
        // Only a name the server accepts (code 0) is written into the intent as "ulink_name",
        // where joinConference reads it, before the permission step runs; any other code or an
        // HTTP error just shows the message and keeps the dialog open for another try.
        String name = etDisplayName.getText().toString();
        // 检测用户名是否可用
        checkNickName(name, new ActionCallback<Result<String>>() {
            @Override
            public void onSuccess(Result<String> result) {
                if (result.getCode() == 0) {
                    dialog.dismiss();
                    KeyboardUtil.hideKeyboard(SFUMeetingActivity.this);
                    getIntent().putExtra("ulink_name", name);
                    requestMediaPermissions();
                } else {
                    ToastUtils.show(SFUMeetingActivity.this, result.getMessage());
                }
            }

            @Override
            public void onFailure(OwtError error) {
                ToastUtils.show(SFUMeetingActivity.this, error.errorMessage);
            }
        });
    }

    /**
     * 启动屏幕分享服务
     */
    private void startScreenSharing() {
        // Starts the overlay service, then publishes on the executor; reached only after the
        // capture result and overlay permission are both in place.
        OverlayPermissionUtil.startOverlayService(this);
        executor.execute(this::publishScreenShare);
    }


    /**
     * Posted to the UI thread because this is also called from onJoined.
     */
    private void setMediaButtonsClickable(final boolean clickable) {
        // Covers mic, camera, participants, more and camera-direction controls; the leave button
        // is not part of this set and stays usable while joining.
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        micSwitchLayout.setClickable(clickable);
                        camSwitchLayout.setClickable(clickable);
                        participantsLayout.setClickable(clickable);
                        moreLayout.setClickable(clickable);
                        camDirectionButton.setClickable(clickable);
                    }
                }
        );
    }

    /**
     * 检查昵称是否可用
     *
     * @param nickName 要检查的昵称
     */
    private void checkNickName(String nickName,
                               ActionCallback<Result<String>> callback) {
        // A JSONException from put is only printed, so the request still goes out with whatever
        // the object holds.
        JSONObject o = new JSONObject();
        try {
            o.put("nickName", nickName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends {"nickName": ...} as JSON to the VMS no-auth check endpoint and parses the reply
        // as Result<String>. A loading dialog spans start to finish, and HTTP errors become an
        // OwtError with the same code and description, so callers handle one callback type.
        HttpClient2.getInstance().url(Config.getVmsUrl() + "/admin/noauth/checkNickName")
                .tag("checkNickName")
                .body(o)
                .json(true)
                .parser(new TypedJsonParser<>())
                .resultType(new TypeToken<Result<String>>() {
                }.getType())
                .build()
                .execute(new HttpCallback<Result<String>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(SFUMeetingActivity.this, getString(R.string.loading), "checkNickName");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onError(int code, String description) {
                        callback.onFailure(new OwtError(code, description));
                    }

                    @Override
                    public void onSuccess(Result<String> result) {
                        callback.onSuccess(result);
                    }
                });

    }

    private void requestMediaPermissions() {
        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
        };
        // Below API 23 hasPermissions is always true, so the request branch runs only on API 23
        // and later; the answer arrives in onRequestPermissionsResult with request code 0.
        if (hasPermissions(permissions)) {
            // 已有权限
            AppLogger.debug(tag, "requestVideoAndAudioPermission: 有权限");
            joinConference();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AppLogger.debug(tag, "requestVideoAndAudioPermission: 没有权限，申请权限");
                requestPermissions(permissions, 0);
            }
        }
    }

    /**
     * 请求录屏的权限
     */
    private void requestScreenCapture() {
        // Below Android 14 the granted capture intent is kept, so later shares skip the capture
        // prompt and go straight to the overlay check. From Android 14 each grant is single-use.
        if (screenCaptureIntent == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // The result of request code 1 is handled in onActivityResult; if no activity resolves
            // the capture intent the user only sees the permission-denied toast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                MediaProjectionManager mpm = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                if (mpm != null) {
                    Intent intent = mpm.createScreenCaptureIntent();
                    PackageManager pm = getPackageManager();
                    ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (resolveInfo != null) {
                        startActivityForResult(intent, 1);
                    } else {
                        ToastUtils.show(this, getString(R.string.sharing_permission_denied));
                    }
                }
            }
        } else {
            checkOverlayPermission();
        }
    }


    /**
     * Asks the VMS control API, with the stored token in the Authorization header, to make
     * newHostUuid host of confId. Only a non-zero result code or an HTTP error is surfaced, as a
     * toast.
     */
    private void setHost(String confId, String newHostUuid) {
        JSONObject param = new JSONObject();
        try {
            param.put("hostUuid", newHostUuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2.getInstance()
                .url(Config.getVmsUrl() + "/admin/api/v2/control/" + confId + "/setHost")
                .header("Authorization", Config.getVmsToken())
                .tag("setHost")
                .json(true)
                .body(param)
                .resultClass(Result.class)
                .parser(new TypedJsonParser<>())
                .build()
                .execute(new HttpCallback<Result>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(SFUMeetingActivity.this, SFUMeetingActivity.this.getString(R.string.loading), "setHost");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onSuccess(Result result) {
                        if (result.getCode() != 0) {
                            ToastUtils.show(SFUMeetingActivity.this, result.getMessage());
                        }
                    }

                    @Override
                    public void onError(int code, String description) {
                        ToastUtils.show(SFUMeetingActivity.this, description);
                    }
                });
    }

    /**
     * Sends {"confTalkEnable": newValue} to the conference config endpoint with the stored token;
     * success is silent and HTTP errors show a toast.
     */
    private void setConfTalkEnabled(String confId, boolean newValue) {
        JSONObject param = new JSONObject();
        try {
            param.put("confTalkEnable", newValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2.getInstance()
                .url(Config.getVmsUrl() + "/admin/api/v2/control/setConferenceConfigTemplate/" + confId)
                .header("Authorization", Config.getVmsToken())
                .tag("enableConfTalk")
                .json(true)
                .body(param)
                .resultClass(Result.class)
                .parser(new TypedJsonParser<>())
                .build()
                .execute(new HttpCallback<Result<Void>>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(SFUMeetingActivity.this, getString(R.string.loading), "enableConfTalk");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onSuccess(Result<Void> result) {
                    }

                    @Override
                    public void onError(int code, String description) {
                        ToastUtils.show(SFUMeetingActivity.this, description);
                    }
                });
    }

    /**
     * Uses the orientation-based settings from buildPublishSettings; called on an executor thread
     * from startScreenSharing.
     */
    private void publishScreenShare() {
        publish(buildPublishSettings());
    }

    private void publish(PublishSettings settings) {
        // Both outcomes post a sticky MeetingBackgroundModel: "共享中" with the sharing flag true on
        // success, "会议中" with it false on error, each carrying the chronometer base and whether
        // the activity is in the background.
        conferenceController.shareScreen(screenCaptureIntent, settings, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void v) {
                EventBus.getDefault().postSticky(new MeetingBackgroundModel(
                        "共享中",
                        chronometer.getBase(),
                        !inForeground,
                        true,
                        VideoChatType.ULINK_SFU_CONF
                ));
                ToastUtils.show(
                        SFUMeetingActivity.this,
                        getString(R.string.successful_sharing)
                );
            }

            @Override
            public void onError(UlinkError error) {
                EventBus.getDefault().postSticky(
                        new MeetingBackgroundModel(
                                "会议中",
                                chronometer.getBase(),
                                !inForeground,
                                false,
                                VideoChatType.ULINK_SFU_CONF
                        )
                );
                ToastUtils.show(
                        SFUMeetingActivity.this,
                        getString(R.string.failed_sharing) + error.errorMessage
                );
            }
        });
    }

    /**
     * Removes the current toast view from the meeting container; the field keeps pointing at the
     * removed view.
     */
    private void dismissToast() {
        if (shareToastView != null) {
            ViewGroup layContainer =
                    findViewById(R.id.layout_sfu_meeting);
            layContainer.removeView(shareToastView);
        }
    }

    private void replaceToast(
            String toastText,
            String position,
            long duration,
            String msgKey) {
        // Clears every pending delayed dismissal first so an old timer cannot remove the new
        // toast, then removes the current one before showing the next.
        handler.removeCallbacksAndMessages(null);
        dismissToast();
        showToast(toastText, position, duration, msgKey);
    }

    private void showToast(
            String toastText,
            String position,
            long duration,
            String msgKey) {

        // Empty text or zero duration shows nothing; since replaceToast has already removed the
        // old view, zero duration acts as a clear. A negative duration keeps the view until it is
        // replaced or hidden; a positive one is removed after that many milliseconds.
        if (!TextUtils.isEmpty(toastText) && duration != 0) {
            ViewGroup layContainer =
                    findViewById(R.id.layout_sfu_meeting);

            shareToastView = new TextView(this);
            shareToastView.setTag(msgKey);
            shareToastView.setText(toastText);
            shareToastView.setTextColor(Color.WHITE);
            shareToastView.setBackgroundResource(R.drawable.shape_toast);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // "top" places it 60 dp plus the status-bar height below the top of video_layout,
            // "bottom" 60 dp above its bottom, and any other value, including "middle" or "",
            // centers it; every case keeps 10 dp side margins.
            switch (position) {
                case "top":
                    params.topMargin = DensityUtils.dpToPx(this, 60F) + ImmersionBar.getStatusBarHeight(this);
                    params.leftMargin = DensityUtils.dpToPx(this, 10F);
                    params.rightMargin = DensityUtils.dpToPx(this, 10F);
                    params.addRule(RelativeLayout.ALIGN_TOP, R.id.video_layout);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    break;
                case "bottom":
                    params.bottomMargin = DensityUtils.dpToPx(this, 60F);
                    params.leftMargin = DensityUtils.dpToPx(this, 10F);
                    params.rightMargin = DensityUtils.dpToPx(this, 10F);
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.video_layout);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    break;
                default:
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    params.leftMargin = DensityUtils.dpToPx(this, 10F);
                    params.rightMargin = DensityUtils.dpToPx(this, 10F);
                    break;
            }

            // The view is attached on the UI thread, while the timed dismissal below is scheduled
            // on handler.
            runOnUiThread(() -> addToastView(layContainer, params));

            if (duration > 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissToast();
                    }
                }, duration);
            }
        }
    }

    /**
     * Returns false at the first permission not granted; an empty array counts as granted.
     */
    private boolean hasPermissions(String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
    }

    private void joinConference() {
        // The audio switch fragment is added only once, even if joinConference runs again.
        if (audioSwitchFragment == null) {
            audioSwitchFragment = new AudioSwitchFragment();
            switchFragment(audioSwitchFragment, R.id.fl_audio_switch_container);
        }
        // Terminal name and user id come from storage, user name and conference id from the
        // intent; a missing "extra" map is only logged and passed on as null.
        String terminalName = MmkvStore.getString("sp_ecm_terminal_name", "");
        String userId = MmkvStore.getString("sp_userid", "");
        String userName = getIntent().getStringExtra("ulink_name");
        String conferenceId = getIntent().getStringExtra("ulink_confid");
        Map extra = (Map) getIntent().getSerializableExtra("extra");
        if (extra == null) {
            AppLogger.debug(tag, "extra is NULL");
        }
        // The observer is set before either path so that listener callbacks reach this activity.
        conferenceController.setObserver(this);
        // 从等候室进入时已在会中，直接走入会成功的流程
        if (fromWaitingRoom) {
            onJoined();
        } else {
            // Arguments: terminal name, user id, name, conference id, an empty string, the stored
            // "isp_name", the VMS url, false and the extra map; the outcome comes back through the
            // observer set above.
            conferenceController.join(
                    new JoinInfo(
                            terminalName,
                            userId,
                            userName,
                            conferenceId,
                            "",
                            MmkvStore.getString("isp_name", ""),
                            Config.getVmsUrl(),
                            false,
                            extra
                    )
            );
        }
    }

    @Override
    public boolean isRapidClickBlocked() {
        return false;
    }

    /**
     * Below API 23, or when overlays are already allowed, sharing starts at once; otherwise the
     * overlay settings page opens for this package with request code 2, and a failure to open it
     * is only printed.
     */
    private void checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                try {
                    Intent overlayIntent = new Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName())
                    );
                    startActivityForResult(overlayIntent, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                startScreenSharing();
            }
        } else {
            startScreenSharing();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the screen-capture prompt: a granted result is kept in screenCaptureIntent and
        // leads to the overlay check. Code 2 returns from overlay settings, where the permission
        // is re-read with canDrawOverlays rather than taken from resultCode.
        switch (requestCode) {
            case 1:
                // 录屏权限
                if (resultCode == RESULT_OK) {
                    screenCaptureIntent = data;
                    checkOverlayPermission();
                } else {
                    ToastUtils.show(this, getString(R.string.sharing_permission_denied));
                }
                break;
            case 2:
                // 悬浮窗权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(this)) {
                        startScreenSharing();
                    } else {
                        ToastUtils.show(this, getString(R.string.floating_permission_denied));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_cam_direction_switch) {
            conferenceController.switchCamera();
        } else if (id == R.id.tv_leave) {
            showLeaveDialog();
        } else if (id == R.id.ll_mic_switch) {
            // Shows the requested state at once with the button unclickable, so further taps wait
            // for the call. Example: with micMuted false the button turns selected and locked;
            // muteAudio success sets micMuted true and unlocks it still selected, while an error
            // unlocks it unselected again.
            updateMediaButton(micSwitchLayout, !micMuted, false);
            if (micMuted) {
                conferenceController.unmuteAudio(new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void v) {
                        micMuted = !micMuted;
                        updateMediaButton(micSwitchLayout, micMuted, true);
                    }

                    @Override
                    public void onError(UlinkError error) {
                        updateMediaButton(micSwitchLayout, micMuted, true);
                    }
                });
            } else {
                conferenceController.muteAudio(new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void v) {
                        micMuted = !micMuted;
                        updateMediaButton(micSwitchLayout, micMuted, true);
                    }

                    @Override
                    public void onError(UlinkError error) {
                        updateMediaButton(micSwitchLayout, micMuted, true);
                    }
                });
            }
        } else if (id == R.id.ll_cam_switch) {
            // Same pattern for the camera with camMuted and mute/unmuteVideo.
            updateMediaButton(camSwitchLayout, !camMuted, false);
            if (camMuted) {
                conferenceController.unmuteVideo(new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void v) {
                        camMuted = !camMuted;
                        updateMediaButton(camSwitchLayout, camMuted, true);
                    }

                    @Override
                    public void onError(UlinkError error) {
                        updateMediaButton(camSwitchLayout, camMuted, true);
                    }
                });
            } else {
                conferenceController.muteVideo(new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void v) {
                        camMuted = !camMuted;
                        updateMediaButton(camSwitchLayout, camMuted, true);
                    }

                    @Override
                    public void onError(UlinkError error) {
                        updateMediaButton(camSwitchLayout, camMuted, true);
                    }
                });
            }
        } else if (id == R.id.ll_participants) {
            showParticipantsFragment();
        } else if (id == R.id.ll_more) {
            showMoreDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults
        );
        switch (requestCode) {
            case 0:
                // Any denied permission finishes the activity, and an empty result array, which
                // the platform returns when the request is interrupted, also finishes;
                // joinConference runs only when every permission is granted.
                if (grantResults.length > 0) {
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            finish();
                            return;
                        }
                    }
                    AppLogger.debug(
                            tag,
                            "requestVideoAndAudioPermission: 权限请求被允许"
                    );
                    joinConference();
                } else {
                    AppLogger.error(
                            tag,
                            "requestVideoAndAudioPermission: 权限请求被拒绝"
                    );
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back closes the topmost open panel in this order: participants, settings, chat (its
        // emotion panel first), otherwise the leave dialog toggles. Back is always consumed; every
        // other key returns false without reaching super.onKeyDown.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (participantsFragment != null && !participantsFragment.isHidden()) {
                    showParticipantsFragment();
                } else if (settingsFragment != null && !settingsFragment.isHidden()) {
                    showSettingsFragment();
                } else if (chatFragment != null && !chatFragment.isHidden()) {
                    if (chatFragment.isEmotionPanelShown()) {
                        chatFragment.hideEmotionPanel();
                    } else {
                        showChatFragment();
                    }
                } else {
                    showLeaveDialog();
                }
                handled = true;
                break;
        }
        return handled;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sfu_meeting;
    }

    @Override
    public void initView() {
        meetingIdText = findViewById(R.id.tv_meeting_id);
        meetingPasswordText = findViewById(R.id.tv_meeting_password);
        micSwitchLayout = findViewById(R.id.ll_mic_switch);
        camSwitchLayout = findViewById(R.id.ll_cam_switch);
        onlookerLayout = findViewById(R.id.ll_onlooker);
        participantsLayout = findViewById(R.id.ll_participants);
        moreLayout = findViewById(R.id.ll_more);
        conferenceFooter = findViewById(R.id.include_conference_footer);
        conferenceHeader = findViewById(R.id.include_conference_header);
        recordingTipsText = findViewById(R.id.tv_recording_tips);
        camDirectionButton = findViewById(R.id.iv_cam_direction_switch);
        leaveButton = findViewById(R.id.tv_leave);

        // Reads videoLayout, which only initData assigns, so initData must have run before this.
        adjustVideoLayoutSize();
        onlookerLayout.setVisibility(View.GONE);
        // Media buttons stay disabled until onJoined enables them after joining.
        setMediaButtonsClickable(false);
        // ImmersionBar uses conferenceHeader as the title bar with light status-bar text and
        // keyboard handling; setControlsVisible repeats this setup when controls change.
        ImmersionBar.with(this).statusBarDarkFont(false).titleBar(conferenceHeader).keyboardEnable(true).init();

        camDirectionButton.setOnClickListener(this);
        leaveButton.setOnClickListener(this);
        micSwitchLayout.setOnClickListener(this);
        camSwitchLayout.setOnClickListener(this);
        participantsLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        // The "ulink_meeting_passowrd" key is the same one openFeedback writes; an empty password
        // shows the no-password text.
        String meetingNumber = getIntent().getStringExtra("ulink_meeting_number");
        String meetingPassword = getIntent().getStringExtra("ulink_meeting_passowrd");
        meetingIdText.setText(meetingNumber);
        meetingPasswordText.setText(TextUtils.isEmpty(meetingPassword) ?
                getString(R.string.no_password) :
                meetingPassword
        );
        //防止手机自动黑屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // With no name in the intent the nickname dialog comes first and, on success, itself calls
        // requestMediaPermissions.
        if (TextUtils.isEmpty(getIntent().getStringExtra("ulink_name"))) {
            // 输入用户昵称
            showDisplayNameDialog();
        } else {
            //权限检测，弹框申请权限join
            requestMediaPermissions();
        }

        //监听软键盘 弹出时回调
        SoftKeyBoardListener.attach(this, new SoftKeyBoardListener.SoftKeyBoardCallback() {
            // Keyboard shown calls setControlsVisible(true), which sets controlsVisible false and
            // hides header and footer; hiding the keyboard does not bring them back.
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                setControlsVisible(true);
            }

            @Override
            public void onKeyboardHidden() {
            }
        });
    }

    /**
     * 提交用户昵称修改
     */
    private void submitRename(View view, Dialog dialog) {
        // The name is validated with checkNickName first; after a code 0 result the dialog closes,
        // a loading dialog tagged "changeName" opens, and renameParticipant stops it in either
        // outcome.
        EditText etName = view.findViewById(R.id.et_name);
        checkNickName(etName.getText().toString(), new ActionCallback<Result<String>>() {
            @Override
            public void onSuccess(Result<String> result) {
                if (result.getCode() == 0) {
                    dialog.dismiss();
                    LoadingProgressDialog.showLoading(SFUMeetingActivity.this, getString(R.string.loading), "changeName");
                    ParticipantInfo info = conferenceController.getSelfInfo();
                    renameParticipant(info.getId(), etName.getText().toString());
                } else {
                    ToastUtils.show(SFUMeetingActivity.this, result.getMessage());
                }
            }

            @Override
            public void onFailure(OwtError error) {
                ToastUtils.show(SFUMeetingActivity.this, error.errorMessage);
            }
        });
    }

    public void renameParticipant(String id, String newName) {
        // Both callbacks switch to the UI thread to stop the loading dialog and toast the outcome.
        conferenceController.changeParticipantName(id, newName, new ResultCallback<Void>() {

            @Override
            public void onError(UlinkError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingProgressDialog.stopLoading();
                        ToastUtils.show(SFUMeetingActivity.this, "修改失败");
                    }
                });
            }

            @Override
            public void onSuccess(Void aVoid) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingProgressDialog.stopLoading();
                        ToastUtils.show(SFUMeetingActivity.this, "修改成功");
                    }
                });
            }
        });
    }

    @Override
    public void initData() {
        // Buffer created with size 200 for chat messages received before a ChatFragment exists.
        chatMessages = new FixSizeLinkedList<>(200);
        videoLayout = findViewById(R.id.video_layout);
        videoLayout.setOnVideoLayoutClickListener(this);

        fromWaitingRoom = getIntent().getBooleanExtra("come_from_waiting_room", false);
        // From the waiting room the client already in ConferenceClientHolder is reused, cast to
        // ConferenceView; otherwise a new one is built with the configured ICE servers and stored
        // in the holder.
        if (fromWaitingRoom) {
            conferenceController = (ConferenceView) ConferenceClientHolder.getClient();
        } else {
            conferenceController = new ConferenceView(this, Config.getIceServers());
            ConferenceClientHolder.setClient(conferenceController);
        }
        conferenceController.initVideoLayout(videoLayout);
        // Only its base value is read, for the MeetingBackgroundModel events.
        chronometer = new Chronometer(this);
    }

    /**
     * 调整视频界面的大小
     */
    private void adjustVideoLayoutSize() {
        // The cast requires videoLayout's layout params to be LinearLayout params; the view is
        // sized to the full screen width and height each time, including after rotation.
        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
        params.height = DensityUtils.getScreenHeight(this);
        params.width = DensityUtils.getScreenWidth(this);
        videoLayout.setLayoutParams(params);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustVideoLayoutSize();

        // On rotation the screen-share format follows the new orientation, 720x1280 in portrait
        // and 1280x720 in landscape.
        if (conferenceController != null) {
            PublishSettings settings = buildPublishSettings();
            conferenceController.changeScreenFormat(
                    settings.getWidth(),
                    settings.getHeight()
            );
        }
    }

    /**
     * 构造推流的分辨率
     */
    private PublishSettings buildPublishSettings() {
        int resWidth;
        int resHeight;
        // Portrait gets the smaller side as width: min(1280,720)=720 wide and 1280 high; any other
        // orientation, including undefined, gets 1280x720. The 15 and 1500 are passed to
        // PublishSettings unchanged.
        int resOrientation = getResources().getConfiguration().orientation;
        if (resOrientation == Configuration.ORIENTATION_PORTRAIT) {
            resWidth = Math.min(1280, 720);
            resHeight = Math.max(1280, 720);
        } else {
            resWidth = Math.max(1280, 720);
            resHeight = Math.min(1280, 720);
        }

        return new PublishSettings(
                resWidth,
                resHeight,
                15,
                1500
        );
    }


    @Override
    public void onTrackStateChanged(MediaConstraints.TrackKind kind, boolean mute) {
        // A server-driven mute or unmute of the local track is applied through the controller;
        // only on success are micMuted/camMuted and the button set to the requested state, while
        // errors are just logged and leave the UI as it was.
        switch (kind) {
            case AUDIO:
                if (mute) {
                    conferenceController.muteAudio(new ResultCallback<Void>() {
                        @Override
                        public void onError(UlinkError error) {
                            AppLogger.error(tag, "muteAudio error: " + error.errorMessage);
                        }

                        @Override
                        public void onSuccess(Void data) {
                            micMuted = true;
                            updateMediaButton(micSwitchLayout, true, true);
                        }
                    });
                } else {
                    conferenceController.unmuteAudio(new ResultCallback<Void>() {
                        @Override
                        public void onError(UlinkError error) {
                            AppLogger.error(tag, "unmuteAudio error: " + error.errorMessage);
                        }

                        @Override
                        public void onSuccess(Void data) {
                            micMuted = false;
                            updateMediaButton(micSwitchLayout, false, true);
                        }
                    });
                }
                break;
            case VIDEO:
                if (mute) {
                    conferenceController.muteVideo(new ResultCallback<Void>() {
                        @Override
                        public void onError(UlinkError error) {
                            AppLogger.error(tag, "muteVideo error: " + error.errorMessage);
                        }

                        @Override
                        public void onSuccess(Void data) {
                            camMuted = true;
                            updateMediaButton(camSwitchLayout, true, true);
                        }
                    });
                } else {
                    conferenceController.unmuteVideo(new ResultCallback<Void>() {
                        @Override
                        public void onError(UlinkError error) {
                            AppLogger.error(tag, "unmuteVideo error: " + error.errorMessage);
                        }

                        @Override
                        public void onSuccess(Void data) {
                            camMuted = false;
                            updateMediaButton(camSwitchLayout, false, true);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onParticipantJoined(ParticipantInfo info, boolean presentAtJoin) {
        // Every reported participant is added here. The popup is shown only to the host, and only
        // when presentAtJoin is false.
        participants.add(info);
        // Fragments are updated only if they already exist; a fragment built later starts from the
        // controller's participant list instead.
        if (participantsFragment != null) {
            participantsFragment.addParticipant(info);
        }
        if (chatFragment != null) {
            chatFragment.onParticipantJoined(info);
        }
        if (isHost && !presentAtJoin) {
            // The popup view is attached to the header once, on first need; its last argument is
            // 70% of screen height, e.g. 1400 px on a 2000 px screen.
            if (popupMessageView == null) {
                popupMessageView =
                        new PopupMessageView(this).attach(
                                conferenceHeader,
                                50,
                                50,
                                -1,
                                (int) (DensityUtils.getScreenHeight(this) * 0.7)
                        );
            }
            PopupMessageType type = PopupMessageType.JOINED_ROOM;
            String message = String.format("%s加入了会议", info.getUserName());
            // A participant flagged waiting gets the waiting-room message type and text instead of
            // the joined one.
            if (info.isWaiting()) {
                type = PopupMessageType.WAITING_ROOM;
                message = String.format("%s进入会议等候室", info.getUserName());
            }
            popupMessageView.show(
                    new PopupMessage(type, message)
            );
        }
    }

    @Override
    public void onJoined() {
        // 从等候室进入时，订阅已有的远端流
        if (fromWaitingRoom) {
            // Coming from the waiting room no new join happened, so the remote streams already in
            // the client's info are fed through onStreamAdded to be subscribed.
            for (RemoteStream stream : conferenceController.getClient().info().getRemoteStreams()) {
                onStreamAdded(stream);
            }
        }

        // Registers the conference id with EcmClient, enables the media buttons, then publishes a
        // 640x360 stream with audio and video on or off per the intent's default extras (both
        // false if absent).
        EcmClient.getInstance().addConference(conferenceController.getConfInfo().getId());
        setMediaButtonsClickable(true);
        boolean audio = getIntent().getBooleanExtra("sp_audio_default", false);
        boolean video = getIntent().getBooleanExtra("sp_video_default", false);
        AppLogger.debug(tag, "onJoinSuccess: audio=" + audio + ", video=" + video);
        PublishSettings publishSettings = new PublishSettings(640, 360, 15, 512, audio, video);
        conferenceController.publish(publishSettings, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void v) {
                AppLogger.debug(tag, "摄像头推流成功");
                // The stored mirror preference (default false) is applied only after the first
                // publish succeeds.
                boolean previewMirror = MmkvStore.getBoolean("preview_mirror", false);
                conferenceController.setLocalMirror(previewMirror);
            }

            @Override
            public void onError(UlinkError error) {
                AppLogger.error(tag, "摄像头推流失败：" + error.errorMessage);
            }
        });
    }

    @Override
    public void onServerError(int code, String reason) {
        // Posted to the UI thread: shows the reason and finishes, after which onDestroy calls
        // leave() unless leaveToWaitingRoom is set.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(
                        SFUMeetingActivity.this,
                        reason
                );
                finish();
            }
        });
    }

    @Override
    public void onStreamAdded(RemoteStream stream) {
        // Streams that are RemoteMixedStream instances are skipped entirely.
        if (stream instanceof RemoteMixedStream) {
            return;
        }
        // This local list shadows the field of the same name. The stream is subscribed only if its
        // origin equals the id of a participant the controller currently lists; the loop stops at
        // the first match, so each call subscribes at most once and streams from unlisted origins
        // are ignored.
        List<ParticipantInfo> participants = conferenceController.getParticipants();
        for (ParticipantInfo p : participants) {
            if (TextUtils.equals(p.getId(), stream.origin())) {
                // 流所属的参会人在会中时订阅该流
                conferenceController.subscribeRemote(stream, new ResultCallback<Void>() {
                    @Override
                    public void onError(UlinkError error) {
                        AppLogger.error(tag, "订阅: " + JsonUtils.toJson(stream) + "失败: " + error.errorMessage);
                    }

                    @Override
                    public void onSuccess(Void data) {
                        AppLogger.debug(tag, "订阅成功: " + JsonUtils.toJson(stream));
                    }
                });
                break;
            }
        }
    }

    @Override
    public void onStreamRemoved(RemoteStream stream) {
    }

    @Override
    public void onChatEnabledChanged(boolean enabled) {
        if (chatFragment != null) {
            // Forwards the new chat-enabled state only to an existing chat fragment.
            chatFragment.setTalkEnabled(enabled);
        }
    }

    @Override
    public void onConferenceError(int code, String reason) {
        // The conference is removed from EcmClient only when UserSession reports the user is not a
        // participant; feedback opens when ConfInfo is present, then the activity finishes.
        if (!UserSession.isParticipant(conferenceController.getConfInfo())) {
            EcmClient.getInstance().deleteConference(conferenceController.getConfInfo().getId());
        }
        if (conferenceController.getConfInfo() != null) {
            openFeedback(conferenceController.getConfInfo());
        }
        finish();
    }

    /**
     * 会议结束后打开反馈调查
     *
     * @param info 结束的会议信息
     */
    private void openFeedback(ConfInfo info) {
        // Carries the id, FeedbackType 1, the ConfInfo and the audio/video defaults of the current
        // intent over to FeedbackActivity.
        Intent intent = getIntent();
        Intent i = new Intent(this, FeedbackActivity.class);
        i.putExtra("ID", info.getId());
        i.putExtra("FeedbackType", 1);
        i.putExtra("sp_audio_default", intent.getBooleanExtra("sp_audio_default", false));
        i.putExtra("sp_video_default", intent.getBooleanExtra("sp_video_default", false));
        // 使用未经过加密的原始密码
        i.putExtra("ulink_meeting_passowrd", intent.getStringExtra("ulink_meeting_passowrd_unencrypt"));
        i.putExtra("ConfInfo", info);
        startActivity(i);
    }

    public void sendControlMessage(String dataMessage, ResultCallback<Void> callback) {
        // Forwards the string unchanged to the controller's kickParticipant together with the
        // caller's callback.
        conferenceController.kickParticipant(dataMessage, callback);
    }

    public void setControlsVisible(boolean notShowing) {
        // The argument means hide: true hides header and footer, false shows them. Example: with
        // controls visible, setControlsVisible(controlsVisible) passes true and hides them; the
        // next such call passes false and shows them.
        controlsVisible = !notShowing;
        conferenceFooter.setVisibility(controlsVisible ? View.VISIBLE : View.GONE);
        conferenceHeader.setVisibility(controlsVisible ? View.VISIBLE : View.GONE);
        BarHide barHide = controlsVisible ?
                BarHide.FLAG_SHOW_BAR :
                BarHide.FLAG_HIDE_STATUS_BAR;
        // From API 30 ImmersionBar is set up without hideBar, so the status bar is not hidden
        // there; below API 30 the status bar hides along with the controls.
        ImmersionBar immersionBar = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
                ImmersionBar.with(this) :
                ImmersionBar.with(this).hideBar(barHide);
        immersionBar
                .titleBar(conferenceHeader)
                .keyboardEnable(true).init();
    }

    @Override
    public void onShareStreamStateChanged(String operation, String textValue) {
        // "pause" shows a centered toast with duration -1 that stays until replaced; "recovery"
        // uses duration 0, which shows nothing, so its only effect is clearing the pause toast
        // through replaceToast. Other operations are ignored.
        if ("pause".equalsIgnoreCase(operation)) {
            replaceToast(textValue, "middle", -1, "shareStream.pause");
        } else if ("recovery".equalsIgnoreCase(operation)) {
            replaceToast(textValue, "middle", 0, "shareStream.recovery");
        }
    }

    /**
     * 参会人停止共享
     */
    @Override
    public void onShareStopped(ParticipantInfo participantInfo) {
        // When the local user stops, the "会议中" state is posted; when another participant stops, a
        // lingering pause toast is removed. In both cases the participants list clears the sharing
        // flag.
        if (participantInfo.isSelf()) {
            EventBus.getDefault().postSticky(new MeetingBackgroundModel(
                    "会议中",
                    chronometer.getBase(),
                    !inForeground,
                    false,
                    VideoChatType.ULINK_SFU_CONF
            ));
        } else {
            hideShareToast();
        }
        if (participantsFragment != null) {
            participantsFragment.updateParticipantFlag(participantInfo.getId(),
                    false);
        }
    }

    /**
     * 隐藏共享暂停的提示
     */
    private void hideShareToast() {
        // Only a toast tagged "shareStream.pause" is removed; a conference text toast stays.
        if (shareToastView != null && "shareStream.pause".equals(shareToastView.getTag())) {
            ViewGroup layPageContent = findViewById(R.id.layout_sfu_meeting);
            runOnUiThread(() -> removeToastView(layPageContent));
        }
    }

    /**
     * 停止屏幕共享
     */
    private void stopScreenShare() {
        // Both outcomes of the stop request are ignored here.
        conferenceController.stopScreenShare(new ResultCallback<Void>() {
            @Override
            public void onError(UlinkError ulinkError) {
            }

            @Override
            public void onSuccess(Void v) {
            }
        });
    }

    public void showChatFragment() {
        // The arguments bundle is rebuilt on every call; the buffered messages and a participant
        // list without self and without "monitor" or "sip" roles are added only when the fragment
        // is first created.
        Bundle bundle = new Bundle();
        if (chatFragment == null) {
            chatFragment = new ChatFragment();
            // Touching the message list toggles header and footer, like tapping the video.
            chatFragment.setTouchListener(new ChatFragment.MessageTouchListener() {
                @Override
                public void onTouch(View v, MotionEvent event) {
                    setControlsVisible(controlsVisible);
                }
            });
            // 传入之前缓存的聊天消息
            bundle.putParcelable("conference_messages", chatMessages);
            ArrayList<ParticipantInfo> basicParticipants = new ArrayList<>();
            List<ParticipantInfo> participants = conferenceController.getParticipants();
            for (ParticipantInfo participant : participants) {
                if (!participant.isSelf() && !"monitor".equals(participant.getRole()) && !"sip".equals(participant.getRole())) {
                    basicParticipants.add(participant);
                }
            }
            bundle.putParcelableArrayList("conference_participants", basicParticipants);
        }
        // These values are read fresh on every call, so the current talk settings, name and
        // host/organizer role reach the fragment.
        bundle.putString("ulink_confid", conferenceController.getConfInfo().getId());
        bundle.putString("ulink_name", conferenceController.getSelfInfo().getUserName());
        bundle.putString("participant_id", conferenceController.getSelfInfo().getId());
        bundle.putBoolean("conference_talk_enable",
                conferenceController.getConfInfo().isConfTalkEnable());
        bundle.putInt("conference_talk_length",
                conferenceController.getConfInfo().getConfTalkLength());
        bundle.putBoolean("is_host", isHost);
        bundle.putBoolean("is_organizer", UserSession.isBookedByMe(conferenceController.getConfInfo()));
        chatFragment.setArguments(bundle);
        switchFragment(chatFragment, R.id.fl_chat_container);
    }

    public void showParticipantsFragment() {
        Bundle bundle;
        // The fragment is reused across calls; onKeyDown also calls this while it is showing. The
        // initial participant snapshot is added only before the fragment is added, later changes
        // arriving through the add, remove and rename callbacks.
        if (participantsFragment == null) {
            participantsFragment = new ParticipantsFragment();
        }
        String uuid = MmkvStore.getString("sp_ecm_terminal_name", "");
        ConfInfo confInfo = conferenceController.getConfInfo();
        bundle = new Bundle();
        bundle.putString("uuid", uuid);
        bundle.putString("confId", confInfo.getId());
        bundle.putString("host", confInfo.getHostMail());
        bundle.putString("speaker", confInfo.getSpeaker());
        bundle.putBoolean("designatedParticipants", confInfo.isDesignatedParticipants());

        bundle.putParcelable("confInfo", confInfo);
        if (!participantsFragment.isAdded()) {
            // The controller's list is copied into a new ArrayList so the bundle holds its own
            // list.
            ArrayList<ParticipantInfo> fakeParticipants = new ArrayList<>(conferenceController.getParticipants());
            bundle.putParcelableArrayList("participants", fakeParticipants);
        }
        participantsFragment.setArguments(bundle);
        switchFragment(participantsFragment, R.id.fl_fragment_container2);
    }

    /**
     * 显示或隐藏录制提示
     */
    @Override
    public void onRecordingChanged(boolean recording) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Visibility change is posted to the UI thread because this listener callback
                // updates a view.
                recordingTipsText.setVisibility(recording ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onSpeakerChanged(ParticipantInfo info) {
        if (participantsFragment != null) {
            // On a speaker change the participants list clears that participant's flag.
            participantsFragment.clearParticipantFlag(info.getId());
        }
    }

    /**
     * 主持人变更
     */
    @Override
    public void onHostChanged(ParticipantInfo info) {
        // isHost follows whether the new host is the local participant, and the existing fragments
        // refresh their host-dependent actions.
        isHost = info.isSelf();
        if (participantsFragment != null) {
            participantsFragment.updateHostState(info.getTerminalName());
        }
        if (settingsFragment != null) {
            settingsFragment.refreshActions(isHost);
        }
        if (chatFragment != null) {
            chatFragment.setHostMode(isHost);
        }
    }

    public void handleChatMessage(ChatMessage chatMessage) {
        // Without ConfInfo the message is dropped; messages whose liveId names another conference
        // are ignored; accepted ones go to the chat fragment if it exists, otherwise into the
        // buffer.
        if (conferenceController.getConfInfo() == null) {
            return;
        }
        if (TextUtils.equals(conferenceController.getConfInfo().getId(), chatMessage.getLiveId())) {
            if (chatFragment != null) {
                chatFragment.addReceivedMessage(chatMessage);
            } else {
                chatMessages.add(chatMessage);
            }
        }
    }

    @Override
    public void onSubscribe(SubscribeMessage message) {
        super.onSubscribe(message);
        // Only "conf" subscriptions carrying a ConfInfo update the header number and pin (an empty
        // pin shows the no-password text) and the settings fragment, on the UI thread.
        if ("conf".equals(message.getType()) &&
                message.getInfo() instanceof ConfInfo) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ConfInfo confInfo = (ConfInfo) message.getInfo();
                    meetingIdText.setText(confInfo.getConfNum());
                    meetingPasswordText.setText(TextUtils.isEmpty(confInfo.getPin()) ?
                            getString(R.string.no_password) : confInfo.getPin());
                    if (settingsFragment != null) {
                        settingsFragment.setConfInfo(confInfo);
                    }
                }
            });
        }
    }

    public void showSettingsFragment() {
        Bundle bundle;
        // Reused like the participants fragment and given fresh arguments with the pin, host mail
        // and ConfInfo on each call; onKeyDown also calls this while it is showing.
        if (settingsFragment == null) {
            settingsFragment = new SettingsFragment();
        }
        String uuid = MmkvStore.getString("sp_ecm_terminal_name", "");
        ConfInfo confInfo = conferenceController.getConfInfo();
        bundle = new Bundle();
        bundle.putString("uuid", uuid);
        bundle.putString("ulink_meeting_passowrd", confInfo.getPin());
        bundle.putString("host", confInfo.getHostMail());
        bundle.putParcelable("confInfo", confInfo);
        settingsFragment.setArguments(bundle);
        switchFragment(settingsFragment, R.id.fl_fragment_container2);
    }

    /**
     * 收到聊天消息
     */
    @Override
    public void onChat(ChatMessage chatMessage) {
        super.onChat(chatMessage);
        handleChatMessage(chatMessage);
    }

    @Override
    public void onVideoLayoutClick(View view) {
        // A tap on the video hides the keyboard, toggles header and footer, and closes the chat
        // emotion panel.
        KeyboardUtil.hideKeyboard(this);
        setControlsVisible(controlsVisible);
        if (chatFragment != null) {
            chatFragment.hideEmotionPanel();
        }
    }

    @Override
    public void onLiveOperator(LiveOperator operator) {
        super.onLiveOperator(operator);
        switch (operator.getOperate()) {
            case CANCEL_IMAGE:
                // msgId stays null when the operator has no data; otherwise the data must be a
                // JSONObject, and optString yields an empty string for a missing key.
                String msgId = null;
                if (operator.getData() != null) {
                    JSONObject jsonObject = (JSONObject) operator.getData();
                    msgId = jsonObject.optString("msgId");
                }
                if (chatFragment != null) {
                    chatFragment.withdrawMessageById(msgId);
                } else {
                    // With no chat fragment, the buffered image message whose server id equals
                    // msgId has its uri and thumbnail, and its local uri when sent by this user,
                    // replaced by the cancel_image resource; the loop stops at the first match and
                    // skips other message types.
                    for (ChatMessage m : chatMessages) {
                        if (m.getMessageType() == ChatMessage.MessageType.IMAGE) {
                            ChatMessagePayload payload = (ChatMessagePayload) m.getMsg();
                            if (TextUtils.equals(msgId, m.getServerMsgId())) {
                                String cancelImage = ImageUtil.getResourceUri(R.drawable.cancel_image);
                                if (m.isSend()) {
                                    ((LocalChatMessagePayload) payload).setLocalUri(cancelImage);
                                }
                                payload.setThumbnail(cancelImage);
                                payload.setUri(cancelImage);
                                break;
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onWaitingChanged(ParticipantInfo info, boolean waiting) {
        // Fragments receive the new waiting state of any participant; only the local user being
        // moved to waiting reopens the waiting room.
        if (participantsFragment != null) {
            participantsFragment.setParticipantWaiting(info.getId(), waiting);
        }
        if (chatFragment != null) {
            chatFragment.onParticipantStatusChanged(info, waiting);
        }
        if (waiting && info.isSelf()) {
            // This flag makes onDestroy call releaseMedia() instead of leave(), so the user is moved
            // to the waiting room rather than leaving the conference.
            leaveToWaitingRoom = true;
            Intent i = getIntent();
            // The current intent, with all its extras, is redirected to WaitingRoomActivity and
            // marked with "come_from_room".
            i.setClass(this, WaitingRoomActivity.class);
            i.putExtra("come_from_room", true);
            startActivity(i);
            finish();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Foreground is set before posting, so the event reports the activity as not in
        // background.
        inForeground = true;
        postMeetingState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        inForeground = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared before posting, so the posted background flag is true while the activity is
        // stopped.
        inForeground = false;
        postMeetingState();
    }

    /**
     * 发送会议的后台状态
     */
    private void postMeetingState() {
        // While sharing, "共享中" is posted with the sharing flag; otherwise the overlay service is
        // started and "会议中" is posted.
        if (conferenceController.isScreenSharing()) {
            EventBus.getDefault().postSticky(new MeetingBackgroundModel(
                    "共享中",
                    chronometer.getBase(),
                    !inForeground,
                    true,
                    VideoChatType.ULINK_SFU_CONF
            ));
        } else {
            OverlayPermissionUtil.startOverlayService(this);
            EventBus.getDefault().postSticky(new MeetingBackgroundModel(
                    "会议中",
                    chronometer.getBase(),
                    !inForeground,
                    false,
                    VideoChatType.ULINK_SFU_CONF
            ));
        }
    }

    private void updateMediaButton(LinearLayout button, boolean enabled, boolean clickable) {
        // A null button gives id 0, which falls to the log-only branch, so only the mic and camera
        // layouts change. Callers pass micMuted or camMuted as enabled, so a selected first child
        // marks the muted state.
        int id = button != null ? button.getId() : 0;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (id == R.id.ll_mic_switch) {
                    AppLogger.debug(tag, "updateMediaUI: 设置麦克风按钮：" + enabled);
                } else if (id == R.id.ll_cam_switch) {
                    AppLogger.debug(tag, "updateMediaUI: 设置摄像头按钮：" + enabled);
                } else {
                    AppLogger.debug(tag, "非法控件ID：" + id);
                    return;
                }
                button.setClickable(clickable);
                button.getChildAt(0).setSelected(enabled);
            }
        });
    }


    @Override
    public void onParticipantRenamed(ParticipantInfo info) {
        // Rename reaches both lists; the chat also updates its own user name when the renamed
        // participant is the local one.
        if (participantsFragment != null) {
            participantsFragment.renameParticipant(info.getId(), info.getUserName());
        }
        if (chatFragment != null) {
            chatFragment.updateParticipantName(info.getId(), info.getUserName());
            if (info.isSelf()) {
                chatFragment.setUserName(info.getUserName());
            }
        }
    }

    /**
     * 会议文本消息事件
     */
    @Override
    public void onConfMessage(ConfMessage messageEvent) {
        super.onConfMessage(messageEvent);
        // Events are ignored when the controller or its ConfInfo is missing, or when the message
        // belongs to another conference.
        if (conferenceController == null ||
                conferenceController.getConfInfo() == null ||
                !TextUtils.equals(conferenceController.getConfInfo().getId(), messageEvent.getConfId())) {
            return;
        }
        String toastContent;
        String position;
        long duration;
        String msgKey;
        // 文本提示信息
        if ("conf.sendtxt".equalsIgnoreCase(messageEvent.getMsgKey())) {
            toastContent = messageEvent.getMessage();
            position = messageEvent.getPosition();
            // "conf.sendtxt" uses the message's own position and duration: 5 seconds becomes 5000
            // ms, 0 shows nothing, and a negative value keeps the toast until replaced.
            duration = messageEvent.getDurationInSeconds() * 1000L;
            msgKey = messageEvent.getMsgKey();
        } else if ("record.error".equalsIgnoreCase(messageEvent.getMsgKey())) {
            // 会议录制异常
            if (!UserSession.isBookedByMe(conferenceController.getConfInfo()) && !isHost) {
                return;
            }
            toastContent = messageEvent.getMessage();
            duration = messageEvent.getDurationInSeconds() > 0 ? messageEvent.getDurationInSeconds() * 1000L : 3000L;
            msgKey = messageEvent.getMsgKey();
            position = "";
        } else {
            return;
        }
        replaceToast(toastContent, position, duration, msgKey);
    }

    public void sendConfMessage(String message, String messageContent, ResultCallback<Void> callback) {
        // Sends message and content through the controller's data channel call, with the caller's
        // callback.
        conferenceController.sendDataMessage(message, messageContent, callback);
    }

    public void sendAllMute(boolean isAllMute, String message, ResultCallback<Void> callback) {
        // Content is {"event":"allMute" or "allUnMute","data":""}, sent as a data message along
        // with the caller's message string.
        JSONObject jo = new JSONObject();
        try {
            jo.put("event", isAllMute ? "allMute" : "allUnMute");
            jo.put("data", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        conferenceController.sendDataMessage(message, jo.toString(), callback);
    }

    @Override
    public void onShareStarted(ParticipantInfo participantInfo) {
        if (participantsFragment != null) {
            // Marks the participant as sharing in the participants list, if that fragment exists.
            participantsFragment.updateParticipantFlag(participantInfo.getId(), true);
        }
    }

    @Override
    public void onParticipantLeft(ParticipantInfo participant) {
        // Removed from the local list by List.remove(Object), which matches through
        // ParticipantInfo.equals; the fragments remove by id.
        participants.remove(participant);
        if (participantsFragment != null) {
            participantsFragment.removeParticipant(participant.getId());
        }
        if (chatFragment != null) {
            chatFragment.removeParticipant(participant.getId());
        }
    }

    @Override
    public void onTrackEnabled(ParticipantInfo participantInfo,
                               MediaConstraints.TrackKind trackKind,
                               boolean isEnabled) {
        // Only the info and track kind are forwarded; isEnabled is not passed on.
        if (participantsFragment != null) {
            participantsFragment.updateParticipantTrack(participantInfo, trackKind);
        }
    }

    private void removeToastView(ViewGroup layPageContent) {
        layPageContent.removeView(shareToastView);
    }

    private void addToastView(ViewGroup layPageContent, RelativeLayout.LayoutParams params) {
        // Inserted at child index 1 of the container, directly after its first child.
        layPageContent.addView(shareToastView, 1, params);
    }

    public void toggleStatsFragment() {
        // The first call creates and adds the fragment synchronously; later calls flip it between
        // shown and hidden with an ordinary commit. The listener starts stats polling while the
        // panel is visible and stops it when hidden.
        if (statsFragment == null) {
            statsFragment = new SFUStatsFragment();
            statsFragment.setStatsListener(new SFUStatsFragment.StatsVisibilityListener() {
                @Override
                public void onVisibilityChanged(boolean hidden) {
                    if (hidden) {
                        if (statsTimer != null) {
                            statsTimer.cancel();
                        }
                    } else {
                        if (statsTimer != null) {
                            statsTimer.cancel();
                        }
                        statsTimer = new Timer();
                        // fetchStats runs immediately and then every 5000 ms on the timer thread, the
                        // interval SFUStatsFragment.updateStats computes its kbps and fps for.
                        statsTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                fetchStats();
                            }
                        }, 0, 5000);
                    }
                    // Passes !hidden: a shown stats panel (hidden false) hides header and footer,
                    // a hidden one shows them.
                    setControlsVisible(!hidden);
                }
            });
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fl_stats_fragment_container, statsFragment).commitNowAllowingStateLoss();
        } else {
            // 切换统计界面的显示
            (!statsFragment.isVisible() ?
                    getSupportFragmentManager().beginTransaction().show(statsFragment) :
                    getSupportFragmentManager().beginTransaction().hide(statsFragment)).commit();
        }
    }

    private void fetchStats() {

        // Runs on the Timer thread; each report goes to the stats fragment with flags true and
        // false, and errors are ignored.
        conferenceController.getStats(new ResultCallback<RTCStatsReport>() {
            @Override
            public void onSuccess(RTCStatsReport statsReport) {
                statsFragment.updateStats(statsReport, true, false);
            }

            @Override
            public void onError(UlinkError error) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending toast dismissals and the stats timer are stopped before leaving, so neither runs
        // against the destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (statsTimer != null) {
            statsTimer.cancel();
        }
        if (leaveToWaitingRoom) {
            conferenceController.releaseMedia();
        } else {
            conferenceController.leave();
        }
        // The last sticky event has empty text and both flags false, replacing the meeting state
        // posted earlier.
        EventBus.getDefault().postSticky(
                new MeetingBackgroundModel(
                        "",
                        chronometer.getBase(),
                        false,
                        false,
                        VideoChatType.ULINK_SFU_CONF
                )
        );
        // Dismisses each dialog created during the meeting so none outlives the activity.
        if (resolutionDialog != null) {
            resolutionDialog.dismiss();
        }
        if (renameDialog != null) {
            renameDialog.dismiss();
        }
        if (leaveDialog != null) {
            leaveDialog.dismiss();
        }
        if (moreDialog != null) {
            moreDialog.dismiss();
        }
    }


}

/*
 * Runs the waiting room for a conference, either after joining fresh or after being sent back from
 * a running meeting. initData picks the path. With "come_from_room" set, it reuses the held client
 * and marks itself as waiting. Otherwise it takes a nickname from the intent or a dialog, checks
 * it over HTTP, and calls joinConference. The activity registers itself as the client's observer.
 * onJoined shows the meeting details and enables the header buttons. When its own waiting flag is
 * cleared or it becomes host, enterConference hands the same intent to the meeting screen. Leaving
 * goes through the confirm dialog, a 3-second delayed finish and conference.leave(). Chat messages
 * that arrive before the chat panel exists are buffered.
 */
package com.alvoria.phone.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.model.JoinInfo;
import api.model.ParticipantInfo;
import api.model.Result;

import butterknife.BindView;
import butterknife.OnClick;

import app.conference.ConferenceClientHolder;
import app.conference.ConferenceController;

import app.callback.ResultCallback;

import cm.model.UlinkError;

import com.alvoria.phone.fragment.ChatFragment;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.ErrorMsg;
import com.alvoria.phone.utils.DateUtils;
import com.alvoria.phone.utils.FixSizeLinkedList;
import com.alvoria.phone.utils.KeyboardUtil;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.alvoria.phone.view.NormalDialog;
import com.mideto.base.http.HttpManager;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.converter.JsonConverter;
import com.mideto.base.log.AppLogger;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;

import ecm.EcmClient;
import ecm.model.ChatMessage;
import ecm.model.ConfInfo;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import owt.base.MediaConstraints;
import owt.base.ActionCallback;
import owt.base.OwtError;
import owt.conference.RemoteStream;

import conference.listener.ParticipantListener;

public class WaitingRoomActivity extends BaseActivity implements ParticipantListener {

    private static final String TAG = WaitingRoomActivity.class.getSimpleName();

    @BindView(R.id.tv_conference_title)
    TextView tvConferenceTitle;

    @BindView(R.id.ll_change_name)
    LinearLayout llChangeName;
    @BindView(R.id.ll_chat)
    LinearLayout llChat;
    @BindView(R.id.ll_stats)
    LinearLayout llStats;

    @BindView(R.id.tv_conference_start_time)
    TextView tvConferenceStartTime;

    @BindView(R.id.tv_conference_status)
    TextView tvConferenceStatus;

    @BindView(R.id.header)
    View llConferenceHeader;

    @BindView(R.id.footer)
    View llConferenceFooter;

    private ConferenceController conference;

    /**
     * Single background thread that runs only waitAndExit, so its 3-second sleep never blocks the
     * UI thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Set when the delayed exit starts running; from then on scheduleExit queues no further exit
     * tasks.
     */
    private boolean timedOut;

    /**
     * Set to true when the user confirms leaving and reset to false in onJoined; onConferenceError
     * reads it to skip the "removed by host" toast after a voluntary exit.
     */
    private boolean leftByUser;

    /**
     * Built lazily on first use and then reused, so repeated back presses never stack dialogs.
     */
    private NormalDialog leaveDialog;

    private NormalDialog changeNameDialog;

    private ConfInfo confInfo;

    private ChatFragment chatFragment;

    /**
     * Holds incoming chat messages while no chat fragment exists, capped at 200 in initData;
     * handed over as "conference_messages" when the fragment is first created.
     */
    private FixSizeLinkedList<ChatMessage> chatMessages;

    private void checkNickName(String nickName, ActionCallback<Result<String>> callback) {
        // Sends {"nickName": name} as a JSON body; if put fails, the trace is printed and the
        // request still goes out with empty params.
        JSONObject params = new JSONObject();
        try {
            params.put("nickName", nickName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpManager.getInstance().url(Config.getVmsUrl() + "/admin/noauth/checkNickName").tag("checkNickName")
                .jsonParams(params).isJson(true).converter(new JsonConverter<>())
                .type(new TypeToken<Result<String>>() {}.getType())
                .build().enqueue(new HttpCallback<Result<String>>() {
            @Override
            public void onError(int code, String message) {
                // HTTP failures are wrapped into an OwtError so both callers handle them through
                // onFailure with the server's message.
                callback.onFailure(new OwtError(code, message));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and error, closing the loading dialog opened under the
                // "checkNickName" tag in onStart.
                LoadingProgressDialog.stopLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                LoadingProgressDialog.showLoading(WaitingRoomActivity.this,
                        WaitingRoomActivity.this.getString(R.string.loading), "checkNickName");
            }

            @Override
            public void onSuccess(Result<String> result) {
                // Passes the result through unchanged; callers treat only code 0 as an accepted
                // name and show getMessage() otherwise.
                callback.onSuccess(result);
            }
        });
    }

    private void scheduleExit() {
        // The flag is set only inside the task itself, so this check stops new queuing only once
        // an earlier exit has begun.
        if (!timedOut) {
            executor.execute(this::waitAndExit);
        }
    }

    private void showConferenceInfo(ConfInfo confInfo) {
        // Nothing is shown when the conference has no info yet.
        if (confInfo == null) {
            return;
        }
        tvConferenceTitle.setText(confInfo.getDescription());
        // The start time is stored as a string of epoch milliseconds; Long.valueOf throws
        // NumberFormatException if it is not numeric.
        tvConferenceStartTime.setText(DateUtils.format(Long.valueOf(confInfo.getStartTime()), "yyyy-MM-dd HH:mm"));
        tvConferenceStatus.setText("进行中");
    }

    private boolean isConnected() {
        // Gate for the rename and chat buttons: a client must exist and report a completed join.
        return conference != null && conference.isJoined();
    }

    /**
     * 从等候室进入会议
     */
    private void enterConference() {
        // The current intent is reused so every extra (conference id, nickname, "extra" map,
        // "sfu_mode") reaches the meeting screen unchanged.
        Intent intent = getIntent();
        intent.putExtra("come_from_waiting_room", true);
        // "sfu_mode" chooses SFUMeetingActivity when true and ConferenceActivity otherwise,
        // matching the flag passed to ConferenceClientHolder.create.
        intent.setClass(WaitingRoomActivity.this, getIntent().getBooleanExtra("sfu_mode", false) ? SFUMeetingActivity.class : ConferenceActivity.class);
        startActivity(intent);
        // Finishing right after starting keeps the waiting room off the back stack.
        finish();
    }

    private void joinConference(String nickName) {
        // Stored values default to empty strings when missing.
        String terminalName = MmkvStore.getString("sp_ecm_terminal_name", "");
        String userId = MmkvStore.getString("sp_userid", "");
        String confId = getIntent().getStringExtra("ulink_confid");
        boolean assignEmcuFlag = getIntent().getBooleanExtra("sfu_mode", false);
        // A missing map is only logged and is passed to JoinInfo as null.
        Map extra = (Map) getIntent().getSerializableExtra("extra");
        if (extra == null) {
            AppLogger.debug(TAG, "extra is NULL");
        }
        conference = ConferenceClientHolder.create(this, assignEmcuFlag, Config.getIceServers());
        // The observer is set before join so that onJoined, onServerError and onConferenceError
        // reach this activity.
        conference.setObserver(this);
        conference.join(new JoinInfo(terminalName, userId, nickName, confId, "", MmkvStore.getString("isp_name", ""), Config.getVmsUrl(), true, extra));
    }

    private void waitAndExit() {
        // The flag is set first so any scheduleExit call made during the sleep queues nothing
        // more.
        timedOut = true;
        SystemClock.sleep(3000);
        // finish must run on the UI thread, so it is posted from the executor thread after the
        // delay.
        runOnUiThread(this::finish);
    }

    private void submitNickname(EditText etDisplayName, View v, Dialog dialog) {
        // The name is read once when Confirm is pressed and the same value is joined with.
        String nickname = etDisplayName.getText().toString();
        checkNickName(nickname, new ActionCallback<Result<String>>() {
            @Override
            public void onFailure(OwtError e) {
                ToastUtils.show(WaitingRoomActivity.this, e.errorMessage);
            }

            @Override
            public void onSuccess(Result<String> roomResult) {
                if (roomResult.getCode() == 0) {
                    dialog.dismiss();
                    KeyboardUtil.hideKeyboard(WaitingRoomActivity.this);
                    // Storing the accepted name in the intent means the intent forwarded by
                    // enterConference carries it too.
                    getIntent().putExtra("ulink_name", nickname);
                    joinConference(nickname);
                } else {
                    // On rejection the non-cancelable dialog stays open so the user can try
                    // another name.
                    ToastUtils.show(WaitingRoomActivity.this, roomResult.getMessage());
                }
            }
        });
    }

    /**
     * 取消加入会议，退出等候室
     */
    private void cancelJoin(View v, Dialog dialog) {
        dialog.dismiss();
        finish();
    }

    private void submitNewName(View v, Dialog dialog) {
        EditText etDisplayName = v.findViewById(R.id.et_name);
        checkNickName(etDisplayName.getText().toString(), new ActionCallback<Result<String>>() {
            @Override
            public void onFailure(OwtError e) {
                ToastUtils.show(WaitingRoomActivity.this, e.errorMessage);
            }

            @Override
            public void onSuccess(Result<String> roomResult) {
                if (roomResult.getCode() == 0) {
                    dialog.dismiss();
                    // The loading dialog opened here is closed by both callbacks in
                    // changeParticipantName.
                    LoadingProgressDialog.showLoading(WaitingRoomActivity.this, getString(R.string.loading), "changeName");
                    ParticipantInfo self = conference.getSelfInfo();
                    // The rename targets this participant's own id from the connected client.
                    changeParticipantName(self.getId(), etDisplayName.getText().toString());
                } else {
                    ToastUtils.show(WaitingRoomActivity.this, roomResult.getMessage());
                }
            }
        });
    }

    private void onRenameDismissed(DialogInterface dialog) {
        KeyboardUtil.hideKeyboard(WaitingRoomActivity.this);
    }

    private void showNicknameDialog() {
        String hint = MmkvStore.getString("username_input_hints", "");
        View dialogContent = LayoutInflater.from(this).inflate(R.layout.dialog_displayname, null);
        EditText etDisplayName = dialogContent.findViewById(R.id.et_displayname);
        etDisplayName.setHint(hint);
        // Falls back to the generic prompt title when no hint is stored; the hint is also the
        // input's placeholder.
        new NormalDialog(this)
                .setTitle(hint.isEmpty() ? getString(R.string.prompt) : hint)
                .setContent(dialogContent)
                .setDialogCancelable(false)
                .setYesOnclickListener(getString(R.string.dialog_confirm),
                        (v, d) -> submitNickname(etDisplayName, v, d))
                .setNoOnclickListener(getString(R.string.dialog_cancel),
                        (v, d) -> cancelJoin(v, d)).show();
    }

    private void showLeaveDialog() {
        if (leaveDialog == null) {
            leaveDialog = new NormalDialog(this)
                    .setTitle("提示")
                    .setContent("退出等候室？")
                    .setYesOnclickListener("确认", new NormalDialog.YesClickListener() {
                        @Override
                        public void onClick(View v, Dialog dialog) {
                            dialog.dismiss();
                            // leftByUser is set before leave() so the conference error that may
                            // follow is treated as a voluntary exit.
                            leftByUser = true;
                            // The delayed finish is queued before leaving, so the screen closes
                            // after 3 seconds even if the client reports nothing.
                            scheduleExit();
                            // The client is still null while the nickname dialog is open or before
                            // a join has started.
                            if (conference != null) {
                                conference.leave();
                            }
                        }
                    })
                    .setNoOnclickListener("取消", new NormalDialog.NoClickListener() {
                        @Override
                        public void onClick(View v, Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
        }
        if (!leaveDialog.isShowing()) {
            leaveDialog.show();
        }
    }

    private void showRenameDialog() {
        View dialogContent = LayoutInflater.from(this).inflate(R.layout.layout_rename, null);
        EditText etDisplayName = dialogContent.findViewById(R.id.et_name);
        // Reached only through openChangeName after isConnected, so getSelfInfo is available to
        // prefill the current name.
        etDisplayName.setText(conference.getSelfInfo().getUserName());
        if (changeNameDialog == null) {
            changeNameDialog = new NormalDialog(this)
                    .setTitle(getString(R.string.rename_participant))
                    .setContent(dialogContent)
                    .setYesOnclickListener(getString(R.string.dialog_confirm),
                            (v, dialog) -> submitNewName(v, dialog))
                    .setNoOnclickListener(getString(R.string.dialog_cancel),
                            (v, dialog) -> dialog.dismiss())
                    .setOnDialogDismissListener(dialog -> onRenameDismissed(dialog));
        }
        changeNameDialog.show();
    }

    /**
     * 权限变更
     */
    @Override
    public void onWaitingChanged(ParticipantInfo participantInfo, boolean waiting) {
        // Its own waiting flag being cleared is the signal to move from the waiting room into the
        // conference. Publishing stops first, and the observer is cleared so this activity
        // receives no further events.
        if (participantInfo.isSelf() && !waiting) { //自己的权限被取消了
            // The cleared flag is confirmed to the server for this participant's id, and the
            // screen switches only after success; on error the user stays waiting and sees the
            // server message.
            conference.changeWaiting(participantInfo.getId(), false, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    ToastUtils.show(WaitingRoomActivity.this, "您已被主持人移入会议");
                    conference.setObserver(null);
                    enterConference();
                }

                @Override
                public void onError(UlinkError error) {
                    ToastUtils.show(WaitingRoomActivity.this, error.errorMessage);
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_waiting_room;
    }

    @Override
    public void onShareStarted(ParticipantInfo participantInfo) {
    }

    @Override
    public void onParticipantLeft(ParticipantInfo participantInfo) {
    }

    @Override
    public void onShareStopped(ParticipantInfo participantInfo) {
    }

    @Override
    public void onHostChanged(ParticipantInfo participantInfo) {
        // Being made host while waiting also leads into the conference, using the same
        // unpublish-then-switch order without a toast.
        if (participantInfo.isSelf()) {
            // Same confirmation as in onWaitingChanged; a failure leaves the user in the waiting
            // room.
            conference.changeWaiting(participantInfo.getId(), false, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    conference.setObserver(null);
                    enterConference();
                }

                @Override
                public void onError(UlinkError error) {
                    ToastUtils.show(WaitingRoomActivity.this, error.errorMessage);
                }
            });
        }
    }

    @Override
    public void onParticipantJoined(ParticipantInfo member, boolean presentAtJoin) {
    }

    @Override
    public void onSpeakerChanged(ParticipantInfo participantInfo) {
    }

    @Override
    public void onParticipantRenamed(ParticipantInfo participantInfo) {
        // Only updates names in an already created chat panel; nothing is buffered before it
        // exists.
        if (chatFragment != null) {
            chatFragment.updateParticipantName(participantInfo.getId(), participantInfo.getUserName());
        }
    }

    @Override
    public void onTrackStateChanged(MediaConstraints.TrackKind trackKind, boolean mute) {
    }

    @Override
    public void onTrackEnabled(ParticipantInfo participantInfo, MediaConstraints.TrackKind trackKind, boolean speaking) {
    }

    @Override
    public void onStreamAdded(RemoteStream stream) {
    }

    @Override
    public void onRecordingChanged(boolean recording) {
    }

    @Override
    public void onStreamRemoved(RemoteStream stream) {
    }

    @Override
    public void onServerError(int code, String message) {
        // The server message is compared, ignoring case, with the English text of four known
        // errors in turn: room full, room locked, full EMCU load, and the EMCU preference
        // mismatch; a match shows that error's localized text.
        ErrorMsg errorMsg = ErrorMsg.ERROR_ROOM_FULL;
        String errorText = "";
        if (errorMsg.enMsg.equalsIgnoreCase(message)) {
            errorText = errorMsg.getCurrentLangMsg(this);
        } else {
            errorMsg = ErrorMsg.ERROR_ROOM_LOCKED;
            if (errorMsg.enMsg.equalsIgnoreCase(message)) {
                errorText = errorMsg.getCurrentLangMsg(this);
            } else {
                errorMsg = ErrorMsg.ERROR_EMCU_FULL_LOAD;
                if (errorMsg.enMsg.equalsIgnoreCase(message)) {
                    errorText = errorMsg.getCurrentLangMsg(this);
                } else {
                    errorMsg = ErrorMsg.ERROR_EMCU_PREF_DISMATCH;
                    if (errorMsg.enMsg.equalsIgnoreCase(message)) {
                        errorText = errorMsg.getCurrentLangMsg(this);
                    } else {
                        // Unknown messages get the generic prefix, e.g. message "timeout" becomes
                        // join_failed_reason followed by "timeout".
                        errorText = getString(R.string.join_failed_reason) + message;
                    }
                }
            }
        }
        ToastUtils.show(WaitingRoomActivity.this, errorText);
        // Every server error ends the waiting room.
        finish();
    }

    @Override
    public void onShareStreamStateChanged(String state, String message) {
    }

    @Override
    public void onJoined() {
        leftByUser = false;
        // Cached so that onConferenceError can later check the conference and remove it from
        // EcmClient.
        confInfo = conference.getConfInfo();
        showConferenceInfo(confInfo);
        // Registers the conference id with the messaging client; onConferenceError undoes this for
        // users that UserSession does not report as participants.
        EcmClient.getInstance().addConference(confInfo.getId());
        // The click enabling is posted to the UI thread rather than run directly on the callback's
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                llChat.setClickable(true);
                llChangeName.setClickable(true);
                llStats.setClickable(true);
            }
        });
    }

    @Override
    public void onConferenceError(int code, String reason) {
        if (!leftByUser) {
            ToastUtils.show(WaitingRoomActivity.this, "您已被主持人移除会议");
        }
        if (!UserSession.isParticipant(confInfo)) {
            EcmClient.getInstance().deleteConference(confInfo.getId());
        }
        // The shared client is released before finishing, so no later screen can pick up this
        // client from the holder.
        ConferenceClientHolder.release();
        finish();
    }

    public void changeParticipantName(String participantId, String name) {
        conference.changeParticipantName(participantId, name, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // Both outcomes are posted to the UI thread to close the "changeName" loading
                // dialog and show a toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingProgressDialog.stopLoading();
                        ToastUtils.show(WaitingRoomActivity.this, "修改成功");
                    }
                });
            }

            @Override
            public void onError(UlinkError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingProgressDialog.stopLoading();
                        ToastUtils.show(WaitingRoomActivity.this, "修改失败");
                    }
                });
            }
        });
    }

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .titleBar(llConferenceHeader)
                .keyboardEnable(true)
                .init();
        // Keeps the screen awake for as long as the user sits in the waiting room.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void initData() {
        // Created before either branch so appendChatMessage can buffer from the first message.
        chatMessages = new FixSizeLinkedList<>(200);
        if (getIntent().getBooleanExtra("come_from_room", false)) {
            // Arriving from a running meeting, the existing joined client is reused instead of
            // creating a new one, and this activity takes over as its observer.
            conference = ConferenceClientHolder.getClient();
            conference.setObserver(this);
            // Sets this participant's own waiting flag on the server; success needs no action and
            // a failure is only toasted.
            conference.changeWaiting(conference.getSelfInfo().getId(), true, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void result) {

                }

                @Override
                public void onError(UlinkError error) {
                    ToastUtils.show(WaitingRoomActivity.this, error.errorMessage);
                }
            });
            // Shown immediately because this client is already joined and onJoined will not fire
            // again.
            showConferenceInfo(conference.getConfInfo());
        } else {
            String nickname = getIntent().getStringExtra("ulink_name");
            // An empty or missing name opens the nickname dialog; otherwise the stored name is
            // joined with directly.
            if (TextUtils.isEmpty(nickname)) {
                showNicknameDialog();
            } else {
                joinConference(nickname);
            }
        }
    }

    public void appendChatMessage(ChatMessage message) {
        // Messages are ignored until the client has conference info to compare against.
        if (conference == null || conference.getConfInfo() == null) {
            return;
        }
        // Messages with an empty recipient are dropped.
        if (TextUtils.isEmpty(message.getTo())) {
            return;
        }
        // Only messages whose live id matches this conference are kept: they go straight to the
        // open panel or into the buffer.
        if (TextUtils.equals(conference.getConfInfo().getId(), message.getLiveId())) {
            if (chatFragment != null) {
                chatFragment.addReceivedMessage(message);
            } else {
                chatMessages.add(message);
            }
        }
    }

    @Override
    public void onChatEnabledChanged(boolean enabled) {
    }

    @OnClick(R.id.tv_leave)
    public void leave() {
        showLeaveDialog();
    }

    @OnClick(R.id.ll_change_name)
    public void openChangeName() {
        if (isConnected()) {
            showRenameDialog();
        } else {
            ToastUtils.show(this, "连接中，请稍后");
        }
    }

    public void openChatFragment() {
        Bundle bundle = new Bundle();
        // The buffer and the participant list are passed only when the fragment is first created;
        // later calls send only the refreshed scalar arguments.
        if (chatFragment == null) {
            chatFragment = new ChatFragment();
            bundle.putParcelable("conference_messages", chatMessages);
            ArrayList<ParticipantInfo> participants = new ArrayList<>();
            for (ParticipantInfo info : conference.getParticipants()) {
                // Only hosts other than this user are offered as chat targets, and the "monitor"
                // and "sip" roles are excluded.
                if (info.getHost() && !info.isSelf() && !"monitor".equals(info.getRole()) && !"sip".equals(info.getRole())) {
                    participants.add(info);
                }
            }
            bundle.putParcelableArrayList("conference_participants", participants);
        }
        bundle.putString("ulink_confid", conference.getConfInfo().getId());
        bundle.putString("ulink_name", conference.getSelfInfo().getUserName());
        bundle.putString("participant_id", conference.getSelfInfo().getId());
        bundle.putBoolean("conference_talk_enable", conference.getConfInfo().isConfTalkEnable());
        bundle.putInt("conference_talk_length", conference.getConfInfo().getConfTalkLength());
        // A waiting participant is never host here; the organizer flag still comes from who booked
        // the conference.
        bundle.putBoolean("is_host", false);
        bundle.putBoolean("is_organizer", UserSession.isBookedByMe(conference.getConfInfo()));
        bundle.putBoolean("come_from_waiting_room", true);
        chatFragment.setArguments(bundle);
        switchFragment(chatFragment, R.id.fl_chat_container);
    }

    @OnClick(R.id.ll_chat)
    public void openChat() {
        String toastText = "";
        // Checks run in order: connection first, then whether the conference has chat at all, then
        // whether the host has chat enabled.
        if (!isConnected()) {
            toastText = "连接中，请稍后";
        } else if (!conference.getConfInfo().isConfTalk()) {
            toastText = getString(R.string.prompt_chat_disable);
        } else if (chatFragment == null || chatFragment.isHidden()) {
            if (conference.getConfInfo().isConfTalkEnable()) {
                openChatFragment();
                return;
            }
            toastText = "主持人已禁用聊天功能";
        } else {
            // A visible panel is refreshed with new arguments without rechecking the enabled flag.
            openChatFragment();
            return;
        }
        ToastUtils.showWithGravity(this, toastText, Gravity.CENTER, 1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back never closes the screen directly; it always goes through the leave
                // confirmation and its delayed exit.
                showLeaveDialog();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onChat(ChatMessage chatMessage) {
        super.onChat(chatMessage);
        // After the base class handles it, the message is filtered and routed into the panel or
        // the buffer.
        appendChatMessage(chatMessage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the reused leave dialog from outliving the activity's window.
        if (leaveDialog != null) {
            leaveDialog.dismiss();
        }
    }
}

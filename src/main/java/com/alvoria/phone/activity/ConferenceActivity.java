/*
 * Runs the in-meeting screen of a multipoint conference. It gets a conference client in one of two
 * ways: it reuses one held by ConferenceClientHolder, or it fetches conference info, looks up the
 * room, requests a token and joins. It then publishes the local camera stream and subscribes the
 * server's mixed "common" stream plus any shared-screen stream. Host, mute, hands, waiting-room
 * and whiteboard state are mirrored into the footer and the side fragments. Commands go out as
 * conference messages or as HTTP calls to the room server and the VMS admin API. Events arrive
 * through observer callbacks, ECM callbacks, EventBus and broadcasts, and publishing starts only
 * after VideoFragment hands over its renderers.
 */
package com.alvoria.phone.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import api.model.MediaOptions;
import api.model.ParticipantInfo;
import api.model.Result;

import butterknife.BindView;
import butterknife.OnClick;

import video.capture.CameraSource;

import sip.rtc.FastPermissions;

import com.alvoria.phone.fragment.AudioSwitchFragment;
import com.alvoria.phone.fragment.ChatFragment;
import com.alvoria.phone.fragment.DrawingBoardFragment;
import com.alvoria.phone.fragment.ParticipantsFragment;
import com.alvoria.phone.fragment.SettingsFragment;
import com.alvoria.phone.fragment.SignHistoryListFragment;
import com.alvoria.phone.fragment.VideoBackgroundSelectorFragment;
import com.alvoria.phone.fragment.VideoFragment;
import com.alvoria.phone.fragment.VoteFragment;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.EcmConnectionState;
import com.alvoria.phone.model.ErrorMsg;
import com.alvoria.phone.model.MeetingBackgroundModel;
import com.alvoria.phone.model.NetworkState;
import com.alvoria.phone.model.VideoChatType;
import com.alvoria.phone.model.Vote;
import com.alvoria.phone.utils.DensityUtils;
import com.alvoria.phone.utils.DeviceIdUtil;
import com.alvoria.phone.utils.FixSizeLinkedList;
import com.alvoria.phone.utils.ImageUtil;
import com.alvoria.phone.utils.KeyboardUtil;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.NotificationHelper;
import com.alvoria.phone.utils.OverlayPermissionUtil;
import com.alvoria.phone.utils.PageTrack;
import com.alvoria.phone.utils.SoftKeyBoardListener;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.view.BottomDialog;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.alvoria.phone.view.NormalDialog;
import com.alvoria.phone.view.checkinview.CheckInView;
import com.alvoria.phone.view.drawingboard.DrawingBoard;
import com.alvoria.phone.view.popupmessageview.PopupMessage;
import com.alvoria.phone.view.popupmessageview.PopupMessageType;
import com.alvoria.phone.view.popupmessageview.PopupMessageView;
import com.mideto.base.crypto.Base64Util;
import com.mideto.base.crypto.Md5Util;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.callback.StringListener;
import com.mideto.base.http.j.JsonSerializer;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.base.http.request.GetRequestConfig;
import com.mideto.base.http.request.JsonPutRequestConfig;
import com.mideto.base.json.JsonUtils;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import app.conference.ConferenceClientHolder;
import app.conference.ConferenceController;
import app.conference.LocalConferenceClient;
import app.conference.SharedEgl;
import app.ui.popup.ArrowPopupWindow;
import app.conference.VirtualBackgroundProcessor;
import app.helper.StreamTypes;

import ecm.EcmClient;
import ecm.model.ChatMessage;
import ecm.model.ChatMessagePayload;
import ecm.model.ConfInfo;
import ecm.model.ConfMessage;
import ecm.model.EmcuInfo;
import ecm.model.LiveOperator;
import ecm.model.LocalChatMessagePayload;
import ecm.model.ViewCheckInfo;
import ecm.model.VoteMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.SneakyThrows;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Camera1Capturer;
import org.webrtc.OwtScreenCapturerAndroid;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;
import org.webrtc.SurfaceViewRenderer;

import owt.base.MediaCodecs;
import owt.base.MediaConstraints;
import owt.base.VideoCodecParameters;
import owt.base.VideoEncodingParameters;
import owt.base.ActionCallback;
import owt.base.AudioCodecParameters;
import owt.base.LocalStream;
import owt.base.OwtError;
import owt.conference.ConferenceClient;
import owt.conference.ConferenceInfo;
import api.model.Room;
import owt.conference.Participant;
import owt.conference.Publication;
import owt.conference.PublishOptions;
import owt.conference.RemoteMixedStream;
import owt.conference.RemoteStream;
import owt.conference.SubscribeOptions;
import owt.conference.Subscription;
import owt.conference.SubscriptionCapabilities;

@PageTrack
public class ConferenceActivity extends BaseActivity implements ConferenceClient.ConferenceClientObserver, View.OnClickListener, VideoFragment.RendererListener, Subscription.SubscriptionObserver {
    /**
     * Static list filled by showParticipants from buildParticipantList when the participants panel
     * is first created; onDestroy clears its contents but keeps the reference, so the object
     * outlives this activity instance.
     */
    public static ArrayList<ParticipantInfo> participantInfos;

    private final String logTag = "ConferenceActivity";
    /**
     * Six worker threads run the blocking work: screen-share start, the synchronous rename PATCH
     * calls, stream subscription and the delayed finish. onDestroy calls shutdownNow, and after
     * that subscribeStreamsAsync skips its work because it checks isShutdown.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(6);
    private NormalDialog leaveDialog;
    /**
     * Client that reports to this activity as observer; taken from the holder in joinMeeting or
     * built in createConferenceClient, and used for join, publish, subscribe, send and leave.
     */
    private ConferenceClient conferenceClient;
    /**
     * Camera and microphone publication, null until the first publish succeeds; its id is the
     * stream id in sendTrackUpdate URLs, and the footer toggles return early while it is null.
     */
    private Publication publication;
    /**
     * Set by a successful screen publish and cleared by stopScreenShare; the more menu,
     * updateRecordingMeta and the screen-sharing item use it to choose between start and stop.
     */
    private Publication screenPublication;
    /**
     * Recreated on every publishStream; setCameraCapturing stops or restarts it at 360x640@15 and
     * the camera direction button switches lenses through it.
     */
    private CameraSource cameraCapturer;
    /**
     * Set in startScreenShare and cleared in stopScreenShare; requestScreenShare returns early
     * while it is set, and updateScreenOrientation changes its capture size.
     */
    private OwtScreenCapturerAndroid screenCapturer;
    private LocalStream cameraStream;
    private LocalStream screenStream;
    /**
     * Subscription to the mixed common view; dropped and redone when checkFramesDecoded sees
     * decoding stall, and resized by onScreenShareChanged.
     */
    private Subscription mixSubscription;
    /**
     * Subscription to the current share, created video-only in handleShareStream and stopped when
     * that share ends.
     */
    private Subscription shareSubscription;
    private boolean audioMuted = false;
    private boolean cameraMuted = false;
    private boolean connected = false;
    private SurfaceViewRenderer localRenderer;
    private SurfaceViewRenderer remoteRenderer;
    private Timer statsTimer;
    private Timer endTimer;
    private Timer statsWatchTimer;
    private BottomDialog moreDialog;
    /**
     * Remote share being shown. While it is non-null, handleShareStream takes no further share,
     * and the local preview is left out of the small window.
     */
    private RemoteStream sharedStream;
    /**
     * Capabilities of the shared stream, cached for pickResolution and refreshed whenever the
     * shared stream reports an update.
     */
    private SubscriptionCapabilities.VideoSubscriptionCapabilities sharedStreamOptions;
    /**
     * Mixed stream whose view is "common"; subscribed with audio and video and handed back to
     * VideoFragment when a share ends.
     */
    private RemoteStream commonStream;
    private SubscriptionCapabilities.VideoSubscriptionCapabilities commonStreamOptions;
    /**
     * Mixed stream whose view is "sipscreen"; when a SIP slide stream appears, this mix is
     * subscribed in its place.
     */
    private RemoteMixedStream sipScreenStream;
    private NormalDialog renameDialog;
    private NormalDialog reJoinDialog;
    private NormalDialog displayNameDialog;

    @BindView(R.id.fl_fragment_container)
    ViewGroup fragmentContainer;

    @BindView(R.id.layout_conference_reconnect)
    ConstraintLayout conferenceReconnectLayout;

    @BindView(R.id.include_conference_header)
    ConstraintLayout llConferenceHeader;
    @BindView(R.id.tv_meeting_id)
    TextView tvMeetingId;
    @BindView(R.id.tv_meeting_password)
    TextView tvMeetingPassword;
    @BindView(R.id.tv_recording_tips)
    TextView tvRecordingTips;
    @BindView(R.id.include_conference_footer)
    LinearLayout llConferenceFooter;
    @BindView(R.id.ll_more)
    LinearLayout llMore;
    @BindView(R.id.ll_onlooker)
    LinearLayout llOnlooker;
    @BindView(R.id.ll_mic_switch)
    LinearLayout llMicSwitch;
    @BindView(R.id.ll_cam_switch)
    LinearLayout llCamSwitch;
    @BindView(R.id.ll_participants)
    LinearLayout llParticipants;
    /**
     * True from onResume or onRestart until onStop; decides whether a mute change raises the
     * lock-screen notification and fills the background flag of MeetingBackgroundModel.
     */
    private boolean inForeground;
    private Chronometer meetingTimer;
    String conferenceId;
    String emcuUrl;

    /**
     * Starts as an empty ConfInfo so reads before the first server update see defaults; replaced
     * in joinMeeting and applyConfInfo.
     */
    ConfInfo confInfo = new ConfInfo();
    /**
     * This device's terminal identity from MMKV; compared with the host mail, the hand list and
     * the whiteboard owner to decide what applies to this device.
     */
    private String terminalName;
    private String displayName;
    /**
     * Set through setReconnecting when the ECM link fails after a network break; while true,
     * footer clicks are refused, and onImConnected starts a full rejoin.
     */
    private boolean reconnecting;
    /**
     * Set in onKicked; onServerDisconnected then finishes at once, and onEcmConnectionState no
     * longer shows the reconnect banner.
     */
    private boolean kickedOut;
    /**
     * Listen-only mode. applyPreachLayout stops the publication, and publish mutes both tracks
     * while this is set. updateMediaButton writes it whenever the onlooker button is repainted.
     */
    private boolean onlooker = false;
    private boolean headerVisible = true;
    private boolean previewHidden = false;
    private boolean handsRaised = false;
    /**
     * True when the conference scene is "preach" and this device is not host; the media buttons
     * then refuse to toggle, and publish mutes both tracks.
     */
    private boolean preachMode = false;
    private boolean isHost = false;
    /**
     * Last size reported for the shared view by onScreenShareChanged, reused when the shared
     * stream's capabilities change.
     */
    private boolean screenViewSmall;
    private ConfControllReceiver controlReceiver;
    private Intent screenCaptureIntent;
    private NormalDialog checkInDialog;
    private VoteFragment voteFragment;
    private DrawingBoardFragment drawingBoardFragment;

    /**
     * Buffer with capacity 200 for chat messages that arrive before ChatFragment exists; it is
     * passed to the fragment as an argument when the fragment is first created.
     */
    private FixSizeLinkedList<ChatMessage> chatMessages;
    private TextView tipView;
    /**
     * Set by the common mix observer when the active audio input is this device's publication.
     */
    private boolean selfPublishing = false;
    /**
     * Info from the last successful join; source of participants, remote streams, self id and the
     * room id used in every room-server path.
     */
    private ConferenceInfo conference;

    boolean mainWatermark;
    /**
     * Set when the host moves this device to the waiting room; onDestroy then skips releasing the
     * shared client and the ECM registration.
     */
    private boolean movedToWaitingRoom;
    /**
     * Set by networkChanged on loss or change of network; onServerDisconnected uses it with
     * reconnecting to choose between the rejoin dialog and the feedback path.
     */
    private boolean networkBroken = false;
    private NotificationHelper lockScreenNotifier;
    private ScreenOffReceiver screenOffReceiver;

    /**
     * True while the microphone permission has not been granted; the mic button uses it to
     * republish with audio instead of only unmuting.
     */
    private boolean audioPermissionMissing;
    private VirtualBackgroundProcessor videoProcessor;
    private AudioSwitchFragment audioSwitchFragment;
    private ParticipantsFragment participantsFragment;
    private ChatFragment chatFragment;
    private SettingsFragment settingsFragment;
    private PopupMessageView joinPopup;
    boolean signInEnabled;
    private ArrowPopupWindow voteTipPopup;
    private VideoFragment videoFragment;
    private boolean finishing = false;
    /**
     * Ids of participants the server reports offline; refilled on each join, kept current by
     * participant-online messages and applied in buildParticipantList.
     */
    private final List<String> offlineParticipantIds = new ArrayList<>();
    boolean voteEnabled;
    /**
     * Remaining-minute marks at which startMeetingEndTimer shows a warning; for example, at 12 or
     * 7 minutes left nothing is shown.
     */
    private final List<Integer> reminderMinutes = new ArrayList<Integer>() {{
        add(15);
        add(10);
        add(5);
        add(4);
        add(3);
        add(2);
        add(1);
    }};
    String localIp;
    /**
     * Handler on the main looper, because the activity is constructed there; it carries only the
     * tip timeouts, which replaceTip clears all at once.
     */
    private final Handler handler = new Handler();
    /**
     * Tracks whether a whiteboard is open so that handleWhiteboard reacts only when it opens or
     * closes.
     */
    private boolean whiteboardOpen = false;
    String whiteboardUuid = "";
    /**
     * Decoded-frame count from the previous watchdog poll; checkFramesDecoded compares each new
     * count against it.
     */
    long lastFramesDecoded;

    /**
     * Returns false; this activity calls ImmersionBar itself in onResume and whenever the header
     * is toggled.
     */
    public boolean useImmersionBar() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_conference;
    }

    @Override
    public void initData() {
        // Recorded before any publish; the mic button later uses it to tell that the permission
        // was granted late, and then republishes instead of unmuting.
        audioPermissionMissing = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED;
        videoProcessor = new VirtualBackgroundProcessor();
        meetingTimer = new Chronometer(this);
        chatMessages = new FixSizeLinkedList<>(200);

        terminalName = MmkvStore.getString("sp_ecm_terminal_name", "");
        displayName = getIntent().getStringExtra("ulink_name");
        conferenceId = getIntent().getStringExtra("ulink_confid");
        // The extras say whether audio and video start on, and the muted flags are their negation,
        // so a missing extra means the track starts muted.
        audioMuted = !getIntent().getBooleanExtra("sp_audio_default", false);
        cameraMuted = !getIntent().getBooleanExtra("sp_video_default", false);
        // loadIntentInfo replaces the password extra with its MD5 and keeps the plain value under
        // a second key; fetchRoomAndJoin later sends the hashed one.
        loadIntentInfo();
        // Registers this conference with ECM so that its conference messages and chat reach the
        // callbacks below; onDestroy undoes both unless the device moved to the waiting room.
        EcmClient.getInstance().registerConference(conferenceId);
        EcmClient.getInstance().bindChatGroup(conferenceId);

        // Without a name, the join waits for the name dialog; its confirm path calls joinMeeting
        // once the nickname check returns code 0.
        if (TextUtils.isEmpty(displayName)) {
            showDisplayNameDialog();
        } else {
            joinMeeting();
        }
    }

    @Override
    public void initView() {
        // Keeps the display on for the whole meeting, because this flag stays on the window while
        // the activity lives.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Sizes the fragment container to the full screen before the first layout pass;
        // onConfigurationChanged repeats this on rotation.
        resizeFragmentContainer();
        SoftKeyBoardListener.attach(this, new SoftKeyBoardListener.SoftKeyBoardCallback() {
            @Override
            public void onKeyboardHidden() {

            }

            @Override
            public void onKeyboardShown(int height) {
                // 键盘显示的时候强制显示header
                setHeaderFooterVisible(true);
            }
        });
    }

    public void initListener() {

    }

    /**
     * Replaces any existing client. The old one is released and detached so that its callbacks
     * stop reaching this activity. A LocalConferenceClient is then built through
     * ConferenceClientHolder with the VMS URL, the room-server URL, the EMCU info and the VMS
     * token, and this activity observes the new client.
     */
    final void createConferenceClient(EmcuInfo emcuInfo) {
        if (conferenceClient != null) {
            conferenceClient.release();
            conferenceClient.removeObserver(this);
        }

        LocalConferenceClient clientBuilder = (LocalConferenceClient) ConferenceClientHolder.create(this, false, Config.getIceServers());
        clientBuilder.setVmsUrl(Config.getVmsUrl());
        clientBuilder.setServerUrl(emcuUrl);
        clientBuilder.setEmcuInfo(emcuInfo);
        clientBuilder.setAuthHeader(Config.getVmsToken());
        conferenceClient = clientBuilder.getClient();
        conferenceClient.addObserver(this);
    }

    /**
     * Shows the meeting number in the header and routes the password through savePassword, which
     * both hashes it into the intent and shows it.
     */
    private void loadIntentInfo() {
        String meetingId = getIntent().getStringExtra("ulink_meeting_number");
        String password = getIntent().getStringExtra("ulink_meeting_passowrd");
        tvMeetingId.setText(meetingId);
        savePassword(password);
    }

    /**
     * Asks the VMS which room server serves this conference for the stored ISP name; the parsed
     * Result<EmcuInfo> goes straight to the caller's callback.
     */
    final void fetchEmcuInfo(String confId, ResultCallback<Result<EmcuInfo>> callback) {
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("confId", confId);
            requestBody.put("isp", MmkvStore.getString("isp_name", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient2.post().url(Config.getVmsUrl() + "/admin/api/v2/conference/getEmcuInfoByIsp")
                .body(requestBody)
                .showLog(true)
                .responseType(new TypeToken<Result<EmcuInfo>>() {
                }.getType())
                .parser(new TypedJsonParser<>())
                .build()
                .enqueue(callback);
    }

    /**
     * Builds the Basic authorization value used on every room-server call (Config.EMCU_TOKEN) from
     * "name:pwd" encoded with base64. For example, name "a" and pwd "b" are joined as "a:b" before
     * encoding. If either value is empty, the previous token stays in place.
     */
    final void setCredentials(String name, String pwd) {
        LogUtils.logDebug(logTag, "name=" + name);
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd)) {
            Config.EMCU_TOKEN = "Basic " + Base64Util.encode((name + ":" + pwd).getBytes());
        }
    }

    /**
     * First step of a fresh join. It looks up the room by "name:<meeting number>", then builds the
     * token body with the presenter role, the room id, a user object and a preference carrying the
     * ISP, the region and the hashed password. On success the body goes to requestJoinToken.
     * Failure code -10006 offers the rejoin dialog, and any other failure closes the screen.
     */
    final void fetchRoomAndJoin(boolean rejoin) {
        String meetingNumber = getIntent().getStringExtra("ulink_meeting_number");
        String meetingPassword = getIntent().getStringExtra("ulink_meeting_passowrd");
        HttpClient2.get().url(emcuUrl + "/rooms/" + "name:" + meetingNumber)
                .header("Authorization", Config.EMCU_TOKEN)
                .showLog(true)
                .responseClass(Room.class)
                .parser(new TypedJsonParser<>())
                .build()
                .enqueue(new ResultCallback<Room>() {
                    @Override
                    public void onSuccess(Room room) {
                        JSONObject jsonObject = new JSONObject();
                        JSONObject user = new JSONObject();
                        JSONObject preference = new JSONObject();
                        try {
                            jsonObject.put("role", "presenter");
                            jsonObject.put("room", room.get_id());
                            preference.put("isp", MmkvStore.getString("isp_name", ""));
                            preference.put("region", "shanghai");
                            preference.put("password", meetingPassword);
                            user.put("confId", conferenceId);
                            user.put("number", meetingNumber);
                            user.put("roomId", confInfo.getCloudRoomId());
                            user.put("name", displayName);
                            user.put("uuid", terminalName);
                            user.put("platform", "ANDROID");
                            user.put("waiting", false);
                            user.put("userId", MmkvStore.getString("sp_userid", ""));
                            user.put("ip", localIp);
                            user.put("deviceId", DeviceIdUtil.getDeviceId(ConferenceActivity.this));
                            // The user object is embedded as a JSON string, not as a nested
                            // object; updateParticipantRoom later writes /user back as a string in
                            // the same form.
                            jsonObject.put("user", user.toString());
                            jsonObject.put("preference", preference);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        LogUtils.logDebug(logTag, "joinBody: " + jsonObject.toString());
                        requestJoinToken(jsonObject, rejoin);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        ToastUtils.showToast(ConferenceActivity.this, message);
                        if (code == -10006) {
                            showReJoinDialog();
                        } else {
                            finish();
                        }
                    }
                });
    }

    /**
     * POSTs the join body to /tokens with 30-second timeouts and passes the raw response text to
     * joinWithToken as the token. Any failure shows a toast and closes the screen; no retry is
     * made here.
     */
    private void requestJoinToken(JSONObject jsonObject, final boolean rejoin) {
        ((JsonPutRequestConfig) HttpClient2.post().url(emcuUrl + "/tokens")
                .connectTimeout(30000).readTimeout(30000).writeTimeout(30000)
                .header("Authorization", Config.EMCU_TOKEN))
                .body(jsonObject)
                .build()
                .enqueue(new StringListener() {
                    @Override
                    public void onResponse(String response) {
                        joinWithToken(response, rejoin);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        ToastUtils.showToast(ConferenceActivity.this, getString(R.string.token_error) + message);
                        finish();
                    }
                });
    }

    /**
     * Joins with the token. On success it fills the shared LocalConferenceClient with the room,
     * self and participants, marking as host the participant whose terminal name equals the host
     * mail. It removes stale sessions of this device, clears the reconnect state and, on the UI
     * thread, starts the meeting view or republishes. It then attaches leave observers and checks
     * for an unanswered vote.
     */
    private void joinWithToken(String token, final boolean rejoin) {
        conferenceClient.join(token, new ActionCallback<ConferenceInfo>() {
            @Override
            public void onSuccess(ConferenceInfo conferenceInfo) {
                LogUtils.logDebug(logTag, "join meeting successs!");
                LocalConferenceClient controller = (LocalConferenceClient) ConferenceClientHolder.getClient();
                controller.setJoined(true);
                controller.setRoom(conferenceInfo);
                ParticipantInfo self = ParticipantInfo.wrapParticipant(conferenceInfo.self());
                self.setSelf(Boolean.TRUE);
                controller.setSelfInfo(self);
                for (Participant view : conferenceInfo.getParticipants()) {
                    // Reuses the self wrapper for this device's own entry so that the self flag
                    // survives in the controller's participant list.
                    ParticipantInfo participantInfo = TextUtils.equals(view.id, self.getId()) ? self : ParticipantInfo.wrapParticipant(view);
                    if (TextUtils.equals(confInfo.getHostMail(), participantInfo.getTerminalName())) {
                        participantInfo.setHost(Boolean.TRUE);
                    }
                    controller.addParticipant(participantInfo);
                }
                // Other connections opened earlier from this same device are deleted from the room
                // before this session's state is stored.
                removeDeadLinks(conferenceInfo, DeviceIdUtil.getDeviceId(ConferenceActivity.this));

                conference = conferenceInfo;
                reconnecting = false;
                networkBroken = false;
                // If the activity is already destroyed, stops after the network state is stored so
                // that no dialog or fragment is touched.
                if (isDestroyed()) return;
                hideReJoinDialog();
                setReconnecting(false);
                EcmClient.getInstance().addConference(conferenceId);
                runOnUiThread(() -> onJoinedStatus(rejoin));

                // The offline list is rebuilt from this join's participant snapshot; later
                // participant-online messages keep it current.
                offlineParticipantIds.clear();
                for (Participant view : conference.getParticipants()) {
                    LogUtils.logDebug(logTag, "onConnected->participant: " + view.userId);
                    if (!view.online) {
                        offlineParticipantIds.add(view.id);
                    }
                    view.addObserver(new Participant.ParticipantObserver() {
                        @Override
                        public void onLeft() {
                            ParticipantInfo info = ParticipantInfo.wrapParticipant(view);
                            if (participantsFragment != null) {
                                participantsFragment.removeParticipant(info.getId());
                            }
                            if (chatFragment != null) {
                                chatFragment.removeParticipant(info.getId());
                            }
                        }
                    });
                }
                checkUnvotedVote();
            }

            @Override
            public void onFailure(OwtError error) {
                runOnUiThread(() -> showJoinError(rejoin, error));
            }

            // Known errors are matched case-insensitively against the English text of each
            // ErrorMsg and shown in the current language. A failed rejoin closes the screen
            // without any toast.
            private void showJoinError(boolean rejoin, OwtError error) {
                if (!rejoin) {
                    if (ErrorMsg.ERROR_ROOM_FULL.enMsg.equalsIgnoreCase(error.errorMessage)) {
                        ToastUtils.showToast(ConferenceActivity.this, ErrorMsg.ERROR_ROOM_FULL.getCurrentLangMsg(ConferenceActivity.this));
                    } else if (ErrorMsg.ERROR_ROOM_LOCKED.enMsg.equalsIgnoreCase(error.errorMessage)) {
                        ToastUtils.showToast(ConferenceActivity.this, ErrorMsg.ERROR_ROOM_LOCKED.getCurrentLangMsg(ConferenceActivity.this));
                    } else if (ErrorMsg.ERROR_EMCU_FULL_LOAD.enMsg.equalsIgnoreCase(error.errorMessage)) {
                        ToastUtils.showToast(ConferenceActivity.this, ErrorMsg.ERROR_EMCU_FULL_LOAD.getCurrentLangMsg(ConferenceActivity.this));
                    } else if (ErrorMsg.ERROR_EMCU_PREF_DISMATCH.enMsg.equalsIgnoreCase(error.errorMessage)) {
                        ToastUtils.showToast(ConferenceActivity.this, ErrorMsg.ERROR_EMCU_PREF_DISMATCH.getCurrentLangMsg(ConferenceActivity.this));
                    } else {
                        ToastUtils.showToast(ConferenceActivity.this, getString(R.string.join_failed_reason) + error.errorMessage);
                    }
                }
                finish();
            }

            // On a first join, publishing waits for VideoFragment to call bindRenderers. On a
            // rejoin the renderers already exist, so publish and subscribe run at once.
            private void onJoinedStatus(boolean isRejoin) {
                if (isRejoin) {
                    publish();
                    subscribeStreamsAsync();
                } else {
                    meetingTimer.start();
                    showVideoFragment();
                }
            }
        }, null);
    }

    /**
     * Any other participant whose userId string contains this device id is treated as a leftover
     * connection of this device. It is removed through removeParticipant, which also sends the
     * removal message over ECM. The live session is kept by comparing ids with self(). Example: an
     * entry carrying the same deviceId but an id different from self().id is deleted.
     */
    private void removeDeadLinks(ConferenceInfo conferenceInfo, String deviceId) {
        if (conferenceInfo == null) return;
        List<Participant> participants = conferenceInfo.getParticipants();
        Participant local = conferenceInfo.self();
        for (Participant participant : participants) {
            if (participant.userId.contains(deviceId) && !TextUtils.equals(participant.id, local.id)) {
                LogUtils.logDebug(logTag, "移除死掉的链路：" + JsonUtils.toJson(participant));
                removeParticipant(conferenceInfo.id(), conferenceId, ParticipantInfo.wrapParticipant(participant));
            }
        }
    }

    /**
     * Watches an ordinary participant stream and pushes its state into the participants panel
     * keyed by the stream's origin. On update, a status string equal to "active" becomes true; on
     * end, both audio and video become false.
     */
    private void observeStream(RemoteStream stream) {
        stream.addObserver(new RemoteStream.StreamObserver() {
            @Override
            public void onUpdated() {
                LogUtils.logDebug("streamobserver", stream.id() + " updated");
                if (participantsFragment != null) {
                    ParticipantInfo info = new ParticipantInfo();
                    info.setId(stream.origin());
                    info.setVideo("active".equals(stream.videoStatus));
                    info.setAudio("active".equals(stream.audioStatus));
                    participantsFragment.updateParticipantTrack(info, MediaConstraints.TrackKind.AUDIO_AND_VIDEO);
                }
            }

            @Override
            public void onEnded() {
                LogUtils.logDebug("streamobserver", stream.id() + " onEnded");
                if (participantsFragment != null) {
                    ParticipantInfo info = new ParticipantInfo();
                    info.setId(stream.origin());
                    info.setVideo(Boolean.FALSE);
                    info.setAudio(Boolean.FALSE);
                    participantsFragment.updateParticipantTrack(info, MediaConstraints.TrackKind.AUDIO_AND_VIDEO);
                }
            }
        });
    }

    /**
     * Synchronous PATCH, so it runs on the executor. It asks the room server to set the label of
     * participantStreamId inside the mixed stream streamId to newName. It returns true only for a
     * 2xx response whose body is valid JSON; a null body returns false, and any other reply shows
     * the body in a toast and returns false.
     */
    private boolean setStreamLabel(String roomId, String streamId, String participantStreamId, String newName) throws IOException {
        JSONArray patch = new JSONArray();
        try {
            patch.put(
                    new JSONObject()
                            .put("op", "setStreamLabel")
                            .put("path", "/info/labels")
                            .put("stream", participantStreamId)
                            .put("value", newName));
        } catch (JSONException e) {
            return false;
        }
        okhttp3.Response response = HttpClient2.patch().url(emcuUrl + "/rooms/" + roomId + "/streams/" + streamId)
                .tag("changeName")
                .showLog(true)
                .header("Authorization", Config.EMCU_TOKEN)
                .body(patch)
                .build()
                .execute();
        if (response.body() == null) return false;
        String message = response.body().string();
        LogUtils.logDebug(logTag, "message: " + message);
        if (response.isSuccessful() && JsonUtils.isJsonValid(message)) {
            return true;
        } else {
            ToastUtils.showToast(ConferenceActivity.this, "修改失败：" + message);
            return false;
        }
    }


    /**
     * Replaces the participant's whole /user string on the room server; it blocks and succeeds
     * under the same rule as setStreamLabel.
     */
    private boolean updateParticipantRoom(String roomId, String participantId, String userString) throws IOException {
        JSONArray patch = new JSONArray();
        try {
            patch
                    .put(
                            new JSONObject()
                                    .put("op", "replace")
                                    .put("path", "/user")
                                    .put("value", userString));
        } catch (JSONException e) {
            return false;
        }
        okhttp3.Response response = HttpClient2.patch().url(emcuUrl + "/rooms/" + roomId + "/participants/" + participantId)
                .tag("changeName")
                .showLog(true)
                .header("Authorization", Config.EMCU_TOKEN)
                .body(patch)
                .build()
                .execute();
        if (response.body() == null) return false;
        String message = response.body().string();
        LogUtils.logDebug(logTag, "message: " + message);
        if (response.isSuccessful() && JsonUtils.isJsonValid(message)) {
            return true;
        } else {
            ToastUtils.showToast(ConferenceActivity.this, "修改失败：" + message);
            return false;
        }
    }

    /**
     * Broadcasts a changeName event with the participant id and new name to the conference, so
     * that clients handling changeName in onMessageReceived update their panels; the toast only
     * reports whether the message was sent.
     */
    private void sendRename(String participantId, String newName) {
        JSONObject data = new JSONObject();
        try {
            data.put("event", "changeName");
            data.put("data", new JSONObject().put("id", participantId).put("name", newName));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendConfMessage(null, data.toString(), new ActionCallback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                ToastUtils.showToast(ConferenceActivity.this, "修改成功");
            }

            @Override
            public void onFailure(OwtError error) {
                ToastUtils.showToast(ConferenceActivity.this, error.errorMessage);
            }
        });
    }

    /**
     * Loads this conference's vote models for this terminal with results and voter lists, flagged
     * as a non-host request; used both to count votes for the menu and to find an unanswered one.
     */
    private void fetchVotes(ResultCallback<Result<List<Vote>>> callback) {
        ((GetRequestConfig) ((GetRequestConfig) ((GetRequestConfig) ((GetRequestConfig) ((GetRequestConfig) HttpClient2.get()
                .url(Config.getVmsUrl() + "/admin/vote/getVoteModelList")
                .tag("getVoteModelList")
                .showLog(true)
                .header("Authorization", Config.getVmsToken())
                .param("confId", conferenceId))
                .param("isBookingUserOrHost", "0"))
                .param("withResult", "1"))
                .param("withVoteUser", "1"))
                .param("userUuid", UserSession.getTerminalName()))
                .responseType(new TypeToken<Result<List<Vote>>>() {
                }.getType())
                .parser(new TypedJsonParser<>())
                .build()
                .enqueue(callback);
    }

    /**
     * Shows the tip for the first vote whose voted flag is 0. The VoteMessage is rebuilt from id,
     * dest id and status, and showVoteTip displays only statuses 1 and 2. Failures are ignored.
     */
    private void checkUnvotedVote() {
        fetchVotes(new ResultCallback<Result<List<Vote>>>() {
            @Override
            public void onFailure(int code, String message) {
            }

            @Override
            public void onSuccess(Result<List<Vote>> data) {
                if (data.getData() != null) {
                    for (Vote item : data.getData()) {
                        if (item.getVoted() == 0) {
                            showVoteTip(new VoteMessage(item.getId(), item.getDestId(), item.getStatus()));
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Starts the overlay service, then runs startScreenShare on the executor, where the capturer
     * is created and published off the UI thread.
     */
    private void requestScreenCapture() {
        OverlayPermissionUtil.startOverlayService(this);
        executor.execute(this::startScreenShare);
    }

    /**
     * Host action that updates the conference template's confTalkEnable flag. onSuccess does
     * nothing, so the chat state changes only when a new ConfInfo reaches applyConfInfo and
     * setChatEnabled.
     */
    private void setConfTalkEnabled(String conferenceId, boolean enable) {
        JSONObject conferenceConfig = new JSONObject();
        try {
            conferenceConfig.put("confTalkEnable", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2.post().url(Config.getVmsUrl() + "/admin/api/v2/control/setConferenceConfigTemplate/" + conferenceId)
                .header("Authorization", Config.getVmsToken())
                .tag("enableConfTalk")
                .showLog(true)
                .body(conferenceConfig)
                .responseClass(Result.class)
                .parser(new TypedJsonParser<>())
                .build()
                .enqueue(new ResultCallback<Result<Void>>() {
                    @Override
                    public void onFailure(int code, String message) {
                        ToastUtils.showToast(ConferenceActivity.this, message);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(ConferenceActivity.this, getString(R.string.loading), "enableConfTalk");
                    }

                    @Override
                    public void onSuccess(Result<Void> data) {

                    }
                });
    }

    /**
     * Raises or lowers this terminal's hand through the VMS. handsRaised is not changed here; it
     * follows the hand list in later ConfInfo updates through updateHands.
     */
    private void setHandRaised(boolean up) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("handerUuid", terminalName);
            obj.put("active", up);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2.post().url(Config.getVmsUrl() + "/admin/api/v2/control/" + conferenceId + "/setHander")
                .header("Authorization", Config.getVmsToken())
                .showLog(true)
                .body(obj.toString())
                .build()
                .enqueue(new StringListener() {
                    @Override
                    public void onResponse(String response) {
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        ToastUtils.showToast(ConferenceActivity.this, message);
                    }
                });
    }

    private void leaveEcmRoom(String conferenceId) {
        EcmClient.getInstance().deleteConference(conferenceId);
    }

    /**
     * Sends a pt.del conference message over ECM to the removed user's id; nothing is sent when
     * either id is null.
     */
    private void sendRemoveMessage(String confId, String id) {
        if (confId == null || id == null) return;
        ConfMessage message = new ConfMessage(confId, null, "pt.del", "您已被主持人移出会议");
        EcmClient.getInstance().sendConfMessage(confId, message, id);
    }

    /**
     * Runs when the server connection ends. It fetches the latest ConfInfo for the feedback screen
     * and falls back to the cached confInfo on a non-zero code, empty data, a network failure or a
     * missing VMS token. Every path ends in finish().
     */
    private void fetchConfInfoOrFinish(String confId) {
        if (TextUtils.isEmpty(Config.getVmsToken())) {
            openFeedbackAndFinish(confInfo);
            finish();
            return;
        }
        HttpClient2.get().url(Config.getVmsUrl() + "/admin/api/v2/conference/getConferenceInfo/" + confId)
                .header("Authorization", Config.getVmsToken())
                .responseType(new TypeToken<Result<ConfInfo>>() {
                }.getType())
                .parser(new TypedJsonParser<>())
                .showLog(true)
                .build()
                .enqueue(new ResultCallback<Result<ConfInfo>>() {
                    @Override
                    public void onSuccess(Result<ConfInfo> result) {
                        if (result.getCode() == 0 && result.getData() != null) {
                            openFeedbackAndFinish(result.getData());
                        } else {
                            openFeedbackAndFinish(confInfo);
                        }
                        finish();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        LogUtils.logError(logTag, message);
                        openFeedbackAndFinish(confInfo);
                        finish();
                    }
                });
    }

    /**
     * Opens the feedback screen unless the join was temporary, passing the audio and video
     * defaults, the unhashed password and the given ConfInfo; then finishes.
     */
    private void openFeedbackAndFinish(ConfInfo confInfo) {
        Intent intent = getIntent();
        boolean isTemporary = intent.getBooleanExtra("temporary_join_meeting", false);
        if (!isTemporary) {
            Intent feedIntent = new Intent(this, FeedbackActivity.class);
            feedIntent.putExtra("ID", conferenceId);
            feedIntent.putExtra("FeedbackType", 1);
            feedIntent.putExtra("sp_audio_default", intent.getBooleanExtra("sp_audio_default", false));
            feedIntent.putExtra("sp_video_default", intent.getBooleanExtra("sp_video_default", false));
            feedIntent.putExtra("ulink_meeting_passowrd", intent.getStringExtra("ulink_meeting_passowrd_unencrypt"));
            feedIntent.putExtra("ConfInfo", confInfo);
            startActivity(feedIntent);
        }
        finish();
    }

    /**
     * Non-cancelable name prompt. Its title and hint come from a stored input hint, and the
     * generic prompt title is used when none is stored. Confirm validates the name; cancel closes
     * the meeting screen.
     */
    private void showDisplayNameDialog() {
        String hint = MmkvStore.getString("username_input_hints", "");
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_displayname, null);
        EditText editText = view.findViewById(R.id.et_displayname);
        editText.setHint(hint);
        displayNameDialog =
                new NormalDialog(this)
                        .setTitle(hint.isEmpty() ? getString(R.string.prompt) : hint)
                        .setContent(view)
                        .setDialogCancelable(false)
                        .setYesOnclickListener(getString(R.string.dialog_confirm), (view1, dialog) -> {
                            submitDisplayName(editText, view1, dialog);
                        })
                        .setNoOnclickListener(getString(R.string.dialog_cancel), (v, dialog) -> exitOnCancel(v, dialog));

        displayNameDialog.show();
    }

    /**
     * The dialog stays open while the nickname check runs. Only code 0 closes it, stores the name
     * and calls joinMeeting; other codes show the server message.
     */
    private void submitDisplayName(EditText editText, View viewNew, Dialog dialog) {
        String newName = editText.getText().toString();
        checkNickName(newName, new ActionCallback<Result<String>>() {
            @Override
            public void onSuccess(Result<String> result) {
                if (result.getCode() == 0) {
                    dialog.dismiss();
                    KeyboardUtil.hideKeyboard(ConferenceActivity.this);
                    displayName = newName;
                    joinMeeting();
                } else {
                    ToastUtils.showToast(ConferenceActivity.this, result.getMessage());
                }
            }

            @Override
            public void onFailure(OwtError error) {
                ToastUtils.showToast(ConferenceActivity.this, error.errorMessage);
            }
        });
    }

    private void exitOnCancel(View v, Dialog dialog) {
        dialog.dismiss();
        finish();
    }

    /**
     * Adapts the VMS nickname check to an ActionCallback. HTTP success passes the Result through,
     * and the caller inspects its code; HTTP failure becomes an OwtError with the same code and
     * message. A loading dialog tagged checkNickName covers the request.
     */
    private void checkNickName(String nickName, ActionCallback<Result<String>> callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("nickName", nickName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2.post().url(Config.getVmsUrl() + "/admin/noauth/checkNickName")
                .tag("checkNickName")
                .body(body)
                .showLog(true)
                .parser(new TypedJsonParser<>())
                .responseType(new TypeToken<Result<String>>() {
                }.getType())
                .build().enqueue(
                        new ResultCallback<Result<String>>() {
                            @Override
                            public void onSuccess(Result<String> result) {
                                callback.onSuccess(result);
                            }

                            @Override
                            public void onFailure(int code, String message) {
                                callback.onFailure(new OwtError(code, message));
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                LoadingProgressDialog.stopLoading();
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                                LoadingProgressDialog.showLoading(ConferenceActivity.this, getString(R.string.loading), "checkNickName");
                            }
                        }
                );
    }

    /**
     * Null before the first join, because conference is set only by a join.
     */
    private String getSelfId() {
        return conference != null ? conference.self().id : null;
    }

    /**
     * Has two join paths. If ConferenceClientHolder holds a LocalConferenceClient, its client,
     * ConfInfo and EMCU info are reused, the credentials rebuilt, stale device sessions removed
     * and the video view shown directly. Otherwise the flow starts at fetchConferenceInfo(false),
     * which leads to the room lookup, the token request and the join.
     */
    private void joinMeeting() {
        // Receivers are registered first so that leave, stop-share and mute broadcasts work during
        // the join; registerReceivers registers each receiver only once.
        registerReceivers();
        if (audioSwitchFragment == null) {
            audioSwitchFragment = new AudioSwitchFragment();
            switchFragment(audioSwitchFragment, R.id.fl_audio_switch_container);
        }
        ConferenceController controller = ConferenceClientHolder.getClient();
        if (controller instanceof LocalConferenceClient) {
            conferenceClient = controller.getClient();
            conferenceClient.addObserver(this);
            confInfo = controller.getConfInfo();
            EmcuInfo emcuInfo = controller.getEmcuInfo();
            emcuUrl = emcuInfo.getDomain();
            setCredentials(emcuInfo.getUserId(), emcuInfo.getPassword());
            // info() is null if the held client has not joined; then no participant observers or
            // offline ids are set up here.
            conference = conferenceClient.info();
            if (conference != null) {
                removeDeadLinks(conference, DeviceIdUtil.getDeviceId(ConferenceActivity.this));
                offlineParticipantIds.clear();
                for (Participant view : conference.getParticipants()) {
                    LogUtils.logDebug(logTag, "onConnected->participant: " + view.userId);
                    if (!view.online) {
                        offlineParticipantIds.add(view.id);
                    }
                    view.addObserver(new Participant.ParticipantObserver() {
                        @Override
                        public void onLeft() {
                            if (participantsFragment != null) {
                                participantsFragment.removeParticipant(view.id);
                            }
                            if (chatFragment != null) {
                                chatFragment.removeParticipant(view.id);
                            }
                        }
                    });
                }
            }
            reconnecting = false;
            networkBroken = false;
            meetingTimer.start();
            showVideoFragment();
        } else {
            fetchConferenceInfo(false);
        }
    }

    /**
     * Marks the session connected, applies a server-forced receive mute and the preach scene, then
     * attaches VideoFragment with the shared EGL context. The watermark arguments are fixed when
     * the fragment is first created, and the slide watermark defaults to on when no ConfInfo
     * exists. Publishing waits for the fragment's bindRenderers callback.
     */
    private void showVideoFragment() {
        connected = true;
        if (confInfo != null) {
            boolean forceMute = confInfo.isVmsForceRxAudioMute();
            String forceMuteMsg = confInfo.getVmsForceRxAudioMuteMsg();
            // A forced mute can set audioMuted but never clears it. Example: forceMute false keeps
            // the user's choice, while true mutes whatever the user chose.
            audioMuted = forceMute || audioMuted;
            preachMode = "preach".equals(confInfo.getScene());
            if (forceMute) {
                ToastUtils.showToast(this, forceMuteMsg);
            }
        }
        if (videoFragment == null) {
            LogUtils.logDebug(logTag, "onConnected: 初始化videoFragment");
            videoFragment = new VideoFragment();
            Bundle arguments = new Bundle();
            arguments.putBoolean("need_slide_watermark", confInfo == null || confInfo.isNeedWaterMark());
            arguments.putBoolean("need_main_watermark", mainWatermark);
            videoFragment.setArguments(arguments);
        }
        videoFragment.setBannerHeight(llConferenceHeader.getHeight());
        videoFragment.setEglBase(SharedEgl.getEglBase());
        videoFragment.setListener(this);
        switchFragment(videoFragment, R.id.fl_fragment_container);
    }

    /**
     * Registers the control receiver for leave, stop share, mute and orientation, and the
     * screen-off receiver, once each. On Android 13 and later the control receiver is not
     * exported, and ConfControllReceiver also checks the packageName extra.
     */
    private void registerReceivers() {
        if (controlReceiver == null) {
            controlReceiver = new ConfControllReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("LeaveConf");
            filter.addAction("StopScreenSharing");
            filter.addAction("AudioMute");
            filter.addAction("onConfigurationChanged");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(controlReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(controlReceiver, filter);
            }
        }
        if (screenOffReceiver == null) {
            screenOffReceiver = new ScreenOffReceiver();
            registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        }
    }

    /**
     * Can be called from network callbacks, so the dialog is built and shown on the UI thread.
     */
    private void showReJoinDialog() {
        LogUtils.logDebug(logTag, "showReJoinDialog");
        runOnUiThread(this::showDisplayNameDialogLater);
    }

    /**
     * Builds the rejoin dialog once and reuses it; it cannot be cancelled, so the user must choose
     * rejoin or leave.
     */
    private void showDisplayNameDialogLater() {
        if (reJoinDialog == null) {
            reJoinDialog =
                    new NormalDialog(this)
                            .setTitle(getString(R.string.prompt))
                            .setContent("网络异常，请检查网络设置，或尝试重新入会")
                            .setDialogCancelable(false)
                            .setYesOnclickListener("重新入会", (view, dialog) -> onRejoinClick(view, dialog))
                            .setNoOnclickListener("离开会议", (v, dialog) -> onCancelLeave(v, dialog));
        }
        reJoinDialog.show();
    }

    private void hideReJoinDialog() {
        LogUtils.logDebug(logTag, "hideReJoinDialog");
        if (reJoinDialog != null) {
            LogUtils.logDebug(logTag, "hideReJoinDialog reJoinDialog != null");
            runOnUiThread(this::dismissReJoinDialog);
        }
    }

    private void onCancelLeave(View view, Dialog dialog) {
        leaveConference();
    }

    /**
     * Rejoin starts again from conference info with rejoin=false, the same path as a first join,
     * and is skipped while an automatic reconnect is running.
     */
    private void onRejoinClick(View v, Dialog dialog) {
        dialog.dismiss();
        if (!reconnecting) {
            fetchConferenceInfo(false);
        }
    }

    /**
     * Stores the flag at once, so onClick and onImConnected see it, and posts the banner
     * visibility to the UI thread.
     */
    private void setReconnecting(boolean reconnecting) {
        this.reconnecting = reconnecting;
        runOnUiThread(() -> setReconnectVisible(reconnecting));
    }

    private void setReconnectVisible(boolean visible) {
        conferenceReconnectLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * networkBroken is cleared first so that the coming onServerDisconnected takes the feedback
     * path, not the rejoin dialog. A delayed finish is scheduled before leave() so the screen
     * closes even if no disconnect arrives. Without a client, or if leave throws, the screen
     * finishes at once.
     */
    private void leaveConference() {
        networkBroken = false;
        if (conferenceClient != null) {
            try {
                quitLater();
                conferenceClient.leave();
                return;
            } catch (Exception ignored) {
            }
        }
        finish();
    }

    /**
     * Skipped once finishAfterDelay has set finishing.
     */
    private void quitLater() {
        if (!finishing) {
            executor.execute(this::finishAfterDelay);
        }
    }

    // 离会请求发出后，最多等待2秒再关闭页面
    private void finishAfterDelay() {
        finishing = true;
        SystemClock.sleep(2000);
        runOnUiThread(this::finish);
    }

    private void dismissReJoinDialog() {
        reJoinDialog.dismiss();
    }

    /**
     * Does nothing until VideoFragment exists, and leaves the local preview untouched while a
     * shared stream is shown.
     */
    private void updatePreview(boolean muted) {
        if (videoFragment == null) {
            return;
        }
        if (sharedStream == null) {
            runOnUiThread(() -> showLocalPreview(muted));
        }
    }

    /**
     * Entry point for fresh joins and rejoins; sent without an Authorization header, and
     * ConfInfoCallback carries the rejoin flag to the next step.
     */
    private void fetchConferenceInfo(final boolean rejoin) {
        HttpClient2.get().url(Config.getVmsUrl() + "/admin/api/v2/conference/getConferenceInfo/" + conferenceId)
                .responseType(new TypeToken<Result<ConfInfo>>() {
                }.getType())
                .parser(new TypedJsonParser<>())
                .showLog(true)
                .build()
                .enqueue(new ConfInfoCallback(this, rejoin));
    }

    /**
     * Prefills the current display name; confirm validates and renames, cancel dismisses, and any
     * dismissal hides the keyboard.
     */
    private void showRenameDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_rename, null);
        EditText editText = view.findViewById(R.id.et_name);
        editText.setText(displayName);
        if (renameDialog == null) {
            renameDialog = new NormalDialog(this)
                    .setTitle(getString(R.string.rename_participant))
                    .setContent(view)
                    .setYesOnclickListener(getString(R.string.dialog_finish), (v, dialog) -> {
                        submitRename(v, dialog);
                    })
                    .setNoOnclickListener(getString(R.string.dialog_cancel), (view1, dialog) -> dialog.dismiss())
                    .setOnDialogDismissListener(dialog -> onRenameDismissed(dialog));

        }
        renameDialog.show();
    }

    private void onRenameDismissed(DialogInterface dialog) {
        hideKeyboard();
    }

    /**
     * Reads the name through et_name in the view passed to the listener; after the nickname check
     * returns code 0, renames this device's own participant.
     */
    private void submitRename(View view, Dialog dialog) {
        EditText editText = view.findViewById(R.id.et_name);
        checkNickName(editText.getText().toString(), new ActionCallback<Result<String>>() {
            @Override
            public void onSuccess(Result<String> result) {
                if (result.getCode() == 0) {
                    dialog.dismiss();
                    renameParticipant(conference.self().id, editText.getText().toString());
                } else {
                    ToastUtils.showToast(ConferenceActivity.this, result.getMessage());
                }
            }

            @Override
            public void onFailure(OwtError error) {
                ToastUtils.showToast(ConferenceActivity.this, error.errorMessage);
            }
        });
    }

    /**
     * Shows the loading dialog, then runs the blocking REST calls on the executor.
     */
    public void renameParticipant(String participantId, String newName) {
        LoadingProgressDialog.showLoading(this, getString(R.string.loading), "changeName");
        executor.execute(() -> renameParticipantAsync(participantId, newName));
    }

    /**
     * Renames in three steps. It reads the participant's userId JSON, PATCHes it with the new
     * name, then relabels the participant's camera stream inside the common mix and broadcasts
     * changeName. Each step runs only after the previous one succeeds. Example: participant p1
     * with camera stream s7 and common mix m1 gets the label PATCH on /rooms/<room>/streams/m1 for
     * stream s7.
     */
    private void renameParticipantAsync(String participantId, String newName) {
        String userString = null;
        if (TextUtils.equals(participantId, conference.self().id)) {
            userString = conference.self().userId;
        } else {
            for (Participant view : conference.getParticipants()) {
                if (TextUtils.equals(participantId, view.id)) {
                    userString = view.userId;
                    break;
                }
            }
        }
        // With no user string found for the id there is nothing to patch.
        if (TextUtils.isEmpty(userString)) return;

        String roomId = conference.id();
        String sharedStreamId = "";
        String cameraStreamId = "";
        // Picks the common mix id and this participant's non-share stream id; if several streams
        // match, the last one wins.
        for (RemoteStream stream : conference.getRemoteStreams()) {
            if (stream instanceof RemoteMixedStream && "common".equals(((RemoteMixedStream) stream).view)) {
                sharedStreamId = stream.id();
            } else if (TextUtils.equals(stream.origin(), participantId) && !StreamTypes.isShareStream(stream)) {
                cameraStreamId = stream.id();
            }
        }
        try {
            // Only the name field of the user JSON changes; the other fields, such as uuid,
            // deviceId and waiting, are sent back as they were.
            if (!updateParticipantRoom(roomId, participantId, new JSONObject(userString).put("name", newName).toString())) {
                ToastUtils.showToast(ConferenceActivity.this, "修改名称失败");
            } else {
                if (setStreamLabel(roomId, sharedStreamId, cameraStreamId, newName)) {
                    sendRename(participantId, newName);
                    return;
                }
                ToastUtils.showToast(ConferenceActivity.this, "修改名牌失败");
            }
        } catch (Exception e) {
            ToastUtils.showToast(ConferenceActivity.this, "修改名称失败");
            e.printStackTrace();
        } finally {
            // The loading dialog is stopped on the UI thread whichever way the calls ended.
            runOnUiThread(LoadingProgressDialog::stopLoading);
        }
    }

    /**
     * Stopping and nulling the field lets later null checks, such as reportStats and
     * onScreenShareChanged, treat the share subscription as gone.
     */
    private void unsubscribeShare() {
        if (shareSubscription != null) {
            shareSubscription.stop();
            shareSubscription = null;
        }
    }

    /**
     * Also called by the stall watchdog before resubscribing, so the next subscribeCommonStream
     * starts clean.
     */
    private void unsubscribeMix() {
        if (mixSubscription != null) {
            mixSubscription.stop();
            mixSubscription = null;
        }
    }

    /**
     * Tears down all media before a rejoin, a session restart or destroy. It stops camera capture
     * and the publication, ends screen sharing (which also sends the BFCP stop), stops both
     * subscriptions and forgets both remote streams. publication itself stays set until the next
     * successful publish replaces it.
     */
    private void resetConference() {
        setCameraCapturing(true);
        unpublish();
        stopScreenShare();
        unsubscribeMix();
        unsubscribeShare();

        commonStream = null;
        sharedStream = null;
    }

    /**
     * Unregisters whichever receivers registerReceivers created.
     */
    private void unregisterReceivers() {
        if (this.controlReceiver != null) unregisterReceiver(this.controlReceiver);
        if (this.screenOffReceiver != null) unregisterReceiver(this.screenOffReceiver);
    }

    /**
     * Hides the soft keyboard only when a focused view with a window token exists.
     */
    private void hideKeyboard() {
        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Shows or hides header and footer together and moves the video overlays. The banner height
     * becomes the header height or 0. In portrait, unless the small renderer was dragged, its top
     * becomes 16 dp plus the header height while the header shows; for example, a 48 px margin and
     * a 56 px header give 104 px. Below Android 11 the status bar is hidden along with the header.
     */
    public void setHeaderFooterVisible(boolean visible) {
        headerVisible = !visible;
        llConferenceFooter.setVisibility(headerVisible ? View.VISIBLE : View.GONE);
        llConferenceHeader.setVisibility(headerVisible ? View.VISIBLE : View.GONE);
        ImmersionBar immersionBar = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? ImmersionBar.with(this)
                : ImmersionBar.with(this).hideBar(headerVisible ? BarHide.FLAG_SHOW_BAR : BarHide.FLAG_HIDE_STATUS_BAR);
        immersionBar.titleBar(llConferenceHeader).keyboardEnable(true).init();
        int orientation = getResources().getConfiguration().orientation;
        if (videoFragment != null) {
            videoFragment.setBannerHeight(headerVisible ? llConferenceHeader.getHeight() : 0.0F);
            if (orientation == Configuration.ORIENTATION_PORTRAIT && !videoFragment.isDragged()) {
                int top = DensityUtils.dp2px(this, 16.0F);
                videoFragment.setSmallRendererTop(headerVisible ? top + llConferenceHeader.getHeight() : top);
            }
        }
    }

    /**
     * Flips the current header state and applies the same banner, bar and small-renderer rules as
     * setHeaderFooterVisible.
     */
    public void toggleHeader() {
        headerVisible = !headerVisible;
        if (videoFragment != null) {
            videoFragment.setBannerHeight(headerVisible ? llConferenceHeader.getHeight() : 0.0F);
        }
        llConferenceFooter.setVisibility(headerVisible ? View.VISIBLE : View.GONE);
        llConferenceHeader.setVisibility(headerVisible ? View.VISIBLE : View.GONE);
        ImmersionBar immersionBar = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? ImmersionBar.with(this)
                : ImmersionBar.with(this).hideBar(headerVisible ? BarHide.FLAG_SHOW_BAR : BarHide.FLAG_HIDE_STATUS_BAR);
        immersionBar.titleBar(llConferenceHeader).keyboardEnable(true).init();
        int orientation = getResources().getConfiguration().orientation;
        if (videoFragment != null && orientation == Configuration.ORIENTATION_PORTRAIT && !videoFragment.isDragged()) {
            int top = DensityUtils.dp2px(this, 16.0F);
            videoFragment.setSmallRendererTop(headerVisible ? top + llConferenceHeader.getHeight() : top);
        }
    }

    /**
     * A running statsTimer means stats are on, and cancelling it turns them off. Turning stats on
     * polls reportStats at once and then every 5 s, and hides an open chat panel.
     */
    public void toggleStats() {
        if (videoFragment == null) return;
        boolean showStats;
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
            showStats = false;
            setHeaderFooterVisible(false);
        } else {
            statsTimer = new Timer();
            statsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    reportStats();
                }
            }, 0, 5000);
            showStats = true;
            setHeaderFooterVisible(true);
            if (chatFragment != null && !chatFragment.isHidden()) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .hide(chatFragment)
                        .commit();
            }
        }
        videoFragment.setStatsVisible(showStats);
    }

    /**
     * Runs on the timer thread and asks each of the three sources for stats; the two booleans tell
     * VideoFragment whether a report is local and whether it is the share. Failures are ignored.
     */
    private void reportStats() {
        if (publication != null) {
            publication.getStats(new ActionCallback<RTCStatsReport>() {
                @Override
                public void onSuccess(RTCStatsReport report) {
                    videoFragment.updateStats(report, true, false);
                }

                @Override
                public void onFailure(OwtError error) {
                }
            });
        }
        if (mixSubscription != null) {
            mixSubscription.getStats(new ActionCallback<RTCStatsReport>() {
                @Override
                public void onSuccess(RTCStatsReport report) {
                    videoFragment.updateStats(report, false, false);
                }

                @Override
                public void onFailure(OwtError error) {
                }
            });
        }
        if (shareSubscription != null) {
            shareSubscription.getStats(new ActionCallback<RTCStatsReport>() {
                @Override
                public void onSuccess(RTCStatsReport report) {
                    videoFragment.updateStats(report, false, true);
                }

                @Override
                public void onFailure(OwtError error) {
                }
            });
        }
    }

    /**
     * Shows a "no password" text when the pin is empty and passes the same value to settings.
     */
    private void updatePassword(String password) {
        tvMeetingPassword.setText(TextUtils.isEmpty(password) ? getString(R.string.no_password) : password);
        if (settingsFragment != null) {
            settingsFragment.showPassword(password);
        }
    }

    /**
     * A null participant means everyone: an allMute or allUnMute message goes to app clients, and
     * each SIP stream gets a server PATCH. A SIP participant is muted by patching the first stream
     * whose origin matches. Any other participant gets the allMute or allUnMute message with
     * participantId passed as excludeTerminal.
     */
    public void muteParticipant(boolean mute, String participantId, boolean isSip) {
        if (participantId == null) {
            sendAllMute(mute, null);
            muteAllSipStreams(mute);
        } else if (isSip) {
            for (RemoteStream stream : conferenceClient.info().getRemoteStreams()) {
                if (TextUtils.equals(participantId, stream.origin())) {
                    muteSipStream(mute, stream.id());
                    return;
                }
            }
        } else {
            sendAllMute(mute, participantId);
        }
    }

    public void sendAllMute(boolean allMute, String excludeTerminal) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("event", allMute ? "allMute" : "allUnMute");
            obj.put("data", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendConfMessage(excludeTerminal, obj.toString(), null);
    }

    /**
     * Without a client, the callback, if any, receives an OwtError with code 500.
     */
    public void sendConfMessage(String excludeTerminal, String message, ActionCallback<Void> callback) {
        if (conferenceClient != null) {
            conferenceClient.send(excludeTerminal, message, callback);
        } else if (callback != null) {
            callback.onFailure(new OwtError(500, "内部错误"));
        }
    }

    /**
     * The preview is hidden, and rendering stopped, when the user hid it, the camera is muted, the
     * device is listen-only, or the caller asks.
     */
    private void showLocalPreview(boolean gone) {
        if (previewHidden || cameraMuted || onlooker || gone) {
            videoFragment.stopRender(localRenderer);
            localRenderer.setVisibility(View.GONE);
        } else {
            videoFragment.startRender(localRenderer);
            localRenderer.setVisibility(View.VISIBLE);
        }
    }

    // 重启会议或者会议重连后需要进行publish和subscribe流
    private void publish() {
        // Publishes the camera stream with H.264 and a maximum bitrate of 512. Permissions are
        // requested only for tracks meant to start on; a denied one flips its muted flag, and
        // publishing goes ahead anyway. On success, tracks that should be off are muted, and each
        // track's place in the common view is updated. The buttons are repainted with keepState so
        // that the flags stay as they are.
        LogUtils.logDebug(logTag, "publish");
        VideoEncodingParameters sendingBandwidth = new VideoEncodingParameters(new VideoCodecParameters(MediaCodecs.VideoCodec.H264), 512);
        PublishOptions options = PublishOptions.builder().addVideoParameter(sendingBandwidth).build();
        ActionCallback<Publication> callback = new ActionCallback<Publication>() {
            @Override
            public void onSuccess(Publication conferencePublication) {
                publication = conferencePublication;
                updatePreview(cameraMuted || preachMode);
                if (cameraMuted || onlooker || preachMode) {
                    publication.mute(MediaConstraints.TrackKind.VIDEO, null);
                    sendTrackUpdate(MediaConstraints.TrackKind.VIDEO, true);
                } else {
                    sendTrackUpdate(MediaConstraints.TrackKind.VIDEO, false);
                }
                if (audioMuted || onlooker || preachMode) {
                    publication.mute(MediaConstraints.TrackKind.AUDIO, null);
                    sendTrackUpdate(MediaConstraints.TrackKind.AUDIO, true);
                } else {
                    sendTrackUpdate(MediaConstraints.TrackKind.AUDIO, false);
                }
                postMediaButton(llOnlooker, preachMode || onlooker, true, true);
                postMediaButton(llCamSwitch, preachMode || onlooker || cameraMuted, true, true);
                postMediaButton(llMicSwitch, preachMode || onlooker || audioMuted, true, true);
            }

            @Override
            public void onFailure(OwtError error) {
                LogUtils.logError(logTag, "推流失败" + error.errorMessage);
                if (!TextUtils.isEmpty(error.errorMessage)) ToastUtils.showToast(ConferenceActivity.this, "推流失败" + error.errorMessage);
                postMediaButton(llOnlooker, !onlooker, true, true);
                postMediaButton(llCamSwitch, !onlooker, true, true);
                postMediaButton(llMicSwitch, !onlooker, true, true);
            }
        };
        List<String> permissions = new ArrayList<>();
        // Only tracks meant to start on need a permission; with both muted, the publish goes ahead
        // without any prompt.
        if (!audioMuted) permissions.add(Manifest.permission.RECORD_AUDIO);
        if (!cameraMuted) permissions.add(Manifest.permission.CAMERA);
        if (permissions.isEmpty()) {
            publishStream(options, callback);
        } else {
            new FastPermissions(this).permissions(permissions.toArray(new String[0])).callback(new FastPermissions.PermissionCallback() {
                @Override
                public void onResult(int requestCode, boolean isAll, Map<String, Boolean> deniedPermissions) {
                    LogUtils.logDebug(logTag, "request audio & video permissions: " + JsonUtils.toJson(deniedPermissions));
                    for (Map.Entry<String, Boolean> entry : deniedPermissions.entrySet()) {
                        if (Manifest.permission.CAMERA.equals(entry.getKey())) {
                            // An entry value of true leaves the track on, and false mutes it, so a
                            // refusal here cannot block the publish.
                            cameraMuted = !entry.getValue();
                        } else if (Manifest.permission.RECORD_AUDIO.equals(entry.getKey())) {
                            audioMuted = !entry.getValue();
                            audioPermissionMissing = !entry.getValue();
                        }
                    }
                    publishStream(options, callback);
                }
            }).showRationale(true).request(0);
        }
    }

    /**
     * Creates a fresh 360x640 15 fps camera source and a local stream that passes through the
     * virtual background processor. Without a share, the stream is bound to the local renderer;
     * during a share it is only handed to VideoFragment. It reads videoFragment and localRenderer,
     * so it needs bindRenderers to have run.
     */
    private void publishStream(PublishOptions options, ActionCallback<Publication> callback) {
        cameraCapturer = CameraSource.create(360, 640, 15, false, true, null);
        cameraStream = new LocalStream(cameraCapturer, new MediaConstraints.AudioTrackConstraints(), videoProcessor);

        if (sharedStream == null) {
            videoFragment.bindStreamWithMirror(cameraStream, localRenderer, cameraMuted);
        } else {
            videoFragment.setLocalStream(cameraStream);
        }
        conferenceClient.publish(cameraStream, options, callback);
    }

    /**
     * Stall watchdog: after 10 s and then every 5 s it reads the mix subscription's stats and
     * passes them to checkFramesDecoded. Any earlier watchdog is cancelled first, so only one
     * runs.
     */
    private void startStatsWatch() {
        cancelStatsWatch();
        statsWatchTimer = new Timer();
        statsWatchTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mixSubscription != null) {
                    mixSubscription.getStats(new ActionCallback<RTCStatsReport>() {
                        @Override
                        public void onSuccess(RTCStatsReport rtcStatsReport) {
                            checkFramesDecoded(rtcStatsReport);
                        }

                        @Override
                        public void onFailure(OwtError error) {
                        }
                    });
                }
            }
        }, 10000, 5000);
    }

    /**
     * A cancelled Timer cannot be reused, which is why startStatsWatch always creates a new one.
     */
    private void cancelStatsWatch() {
        if (statsWatchTimer != null) statsWatchTimer.cancel();
    }

    // 混流画面解码帧数停止增长时重新订阅
    private void checkFramesDecoded(RTCStatsReport rtcStatsReport) {
        for (RTCStats rtcStats : rtcStatsReport.getStatsMap().values()) {
            if (!"track".equals(rtcStats.getType())) continue;
            Map<String, Object> members = rtcStats.getMembers();
            if (!"video".equals(members.get("kind"))) continue;
            if (members.get("framesDecoded") != null) {
                long framesDecoded = (long) members.get("framesDecoded");
                if (framesDecoded - lastFramesDecoded == 0 && mixSubscription != null) {
                    LogUtils.logDebug(logTag, "framesDecoded======>重新订阅");
                    cancelStatsWatch();
                    unsubscribeMix();
                    subscribeStreamsAsync();
                    break;
                }
                lastFramesDecoded = framesDecoded;
            }
        }
    }

    /**
     * Mutes or unmutes one track of the publication and updates the UI from the result. On success
     * the button is repainted with keepState false; for video, capture and preview also stop or
     * start, and switched renderers are swapped back first when no share is shown. On failure the
     * button is set to the opposite of the current flag. Nothing happens without a publication.
     */
    private void setMediaMuted(MediaConstraints.TrackKind kind, boolean mute) {
        if (publication != null) {
            ActionCallback<Void> callback = new ActionCallback<Void>() {
                @Override
                public void onSuccess(Void unused) {
                    LogUtils.logDebug(logTag, "muteMedia onSuccess");
                    switch (kind) {
                        case AUDIO:
                            if (!inForeground) showLockScreenNotification();
                            postMediaButton(llMicSwitch, preachMode || audioMuted, true, false);
                            break;
                        case VIDEO:
                            if (videoFragment != null && videoFragment.isSwitched() && sharedStream == null) {
                                videoFragment.switchRenderers();
                            }
                            setCameraCapturing(mute);
                            updatePreview(mute);
                            postMediaButton(llCamSwitch, preachMode || cameraMuted, true, false);
                            break;
                        case AUDIO_AND_VIDEO:
                            postMediaButton(llOnlooker, true, true, false);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onFailure(OwtError error) {
                    switch (kind) {
                        case AUDIO:
                            postMediaButton(llMicSwitch, !audioMuted, true, false);
                            break;
                        case VIDEO:
                            postMediaButton(llCamSwitch, !cameraMuted, true, false);
                            break;
                        case AUDIO_AND_VIDEO:
                            postMediaButton(llOnlooker, false, true, false);
                            break;
                        default:
                            break;
                    }
                    LogUtils.logError(logTag, "muteMedia onFailure: " + error.errorMessage);
                }
            };
            if (mute) {
                publication.mute(kind, callback);
            } else {
                publication.unmute(kind, callback);
            }
        }
    }

    /**
     * Runs the subscription walk on the executor, unless onDestroy has already shut it down.
     */
    private void subscribeStreamsAsync() {
        if (executor != null && !executor.isShutdown()) {
            executor.execute(this::subscribeAllStreams);
        }
    }

    /**
     * Walks the remote streams. The common mix is subscribed, the sipscreen mix is remembered, a
     * screen-cast stream is subscribed as a share, and a SIP slide stream is subscribed through
     * the sipscreen mix. Other streams are only observed. A slide met before the sipscreen mix
     * gets null and falls back to itself in handleShareStream.
     */
    private void subscribeAllStreams() {
        if (conferenceClient == null || conferenceClient.info() == null) return;
        for (RemoteStream stream : conference.getRemoteStreams()) {
            RemoteMixedStream shareStream = null;
            if (stream instanceof RemoteMixedStream) {
                RemoteMixedStream mixStream = (RemoteMixedStream) stream;
                LogUtils.logDebug(logTag, "mixStream view=" + mixStream.view + ", id=" + mixStream.id());
                if ("common".equals(mixStream.view)) {
                    commonStream = mixStream;
                    commonStreamOptions = mixStream.subscriptionCapability.videoSubscriptionCapabilities;
                    subscribeCommonStream(mixStream);
                } else if ("sipscreen".equals(mixStream.view)) {
                    sipScreenStream = mixStream;
                }
                continue;
            } else if (StreamTypes.isScreenCastStream(stream)) {
                LogUtils.logDebug(logTag, "订阅Ulink双流");
            } else if (StreamTypes.isSlideStream(stream)) {
                LogUtils.logDebug(logTag, "订阅Sip双流");
                shareStream = sipScreenStream;
            } else {
                observeStream(stream);
                continue;
            }
            handleShareStream(shareStream, stream);
        }
    }

    /**
     * The message holds one %s, filled with one label when the sender is "system" and another
     * otherwise.
     */
    private void showOperatorMessage(String from, String message) {
        ToastUtils.showToast(this, "system".equals(from) ? String.format(message, "会控人员") : String.format(message, "主持人"),
                Gravity.CENTER, Toast.LENGTH_LONG);
    }

    /**
     * Decides whether a mute or camera command is obeyed. "system" always is. Otherwise the
     * command counts only when this device is not host and the sender id belongs to the
     * participant whose terminal name equals the host mail, so a host ignores such commands from
     * participants.
     */
    private boolean isAllowedSender(String from) {
        if ("system".equals(from)) return true;
        if (isHost || conference == null || confInfo == null || from == null) return false;
        for (Participant view : conference.getParticipants()) {
            if (TextUtils.equals(from, view.id)) {
                return TextUtils.equals(confInfo.getHostMail(), ParticipantInfo.wrapParticipant(view).getTerminalName());
            }
        }
        return false;
    }

    /**
     * Maps a track kind to its footer button; AUDIO_AND_VIDEO updates the mic and then falls
     * through to the camera.
     */
    private void postTrackButton(MediaConstraints.TrackKind kind, boolean selected, boolean clickable, boolean keepState) {
        LinearLayout layout;
        switch (kind) {
            case AUDIO:
                layout = llMicSwitch;
                break;
            case AUDIO_AND_VIDEO:
                postMediaButton(llMicSwitch, selected, clickable, keepState);
                // falls through: the camera button is updated as well
            case VIDEO:
                layout = llCamSwitch;
                break;
            default:
                return;
        }
        postMediaButton(layout, selected, clickable, keepState);
    }

    /**
     * Tells the room server whether this publication's audio, video or both are part of the common
     * mixed view through a patch on /info/inViews. Example: VIDEO with stop=true sends one op
     * removevideo with value common, while "av" falls through and sends the audio op and then the
     * video op. Needs conference and publication to be set.
     */
    private void sendTrackUpdate(MediaConstraints.TrackKind trackKind, boolean stop) {
        JSONArray patch = new JSONArray();
        JSONObject audioObj = new JSONObject();
        JSONObject videoObj = new JSONObject();
        try {
            audioObj
                    .put("op", stop ? "removeaudio" : "addaudio")
                    .put("path", "/info/inViews")
                    .put("value", "common");
            videoObj
                    .put("op", stop ? "removevideo" : "addvideo")
                    .put("path", "/info/inViews")
                    .put("value", "common");
        } catch (JSONException e) {
            return;
        }
        switch (trackKind.kind) {
            case "av":
                patch.put(audioObj);
            case "video":
                patch.put(videoObj);
                break;
            case "audio":
                patch.put(audioObj);
                break;
            default:
                break;
        }
        if (patch.length() > 0) {
            HttpClient2.patch().url(emcuUrl + "/rooms/" + conference.id() + "/streams/" + publication.id())
                    .header("Authorization", Config.EMCU_TOKEN)
                    .showLog(true)
                    .body(patch)
                    .build()
                    .enqueue(new StringListener() {
                        @Override
                        public void onResponse(String response) {

                        }

                        @Override
                        public void onFailure(int code, String message) {
                            ToastUtils.showToast(ConferenceActivity.this, message);
                        }
                    });
        }
    }

    /**
     * Posts a sticky background-state model with the meeting timer base, marked as sharing when a
     * screen publication exists; the overlay service is started only in the non-sharing branch.
     */
    private void updateRecordingMeta() {
        if (screenPublication == null) {
            OverlayPermissionUtil.startOverlayService(this);
            EventBus.getDefault().postSticky(new MeetingBackgroundModel("会议中", meetingTimer.getBase(), !inForeground, false, VideoChatType.ULINK_MCU_CONF));
        } else {
            EventBus.getDefault().postSticky(new MeetingBackgroundModel("共享中", meetingTimer.getBase(), !inForeground, true, VideoChatType.ULINK_MCU_CONF));
        }
    }

    @SneakyThrows
    private void muteSipStream(boolean mute, String streamId) {
        JSONArray patch = new JSONArray();
        patch.put(new JSONObject()
                .put("op", "replace")
                .put("path", "/media/audio/status")
                .put("value", mute ? "inactive" : "active"));
        patch.put(new JSONObject()
                .put("op", mute ? "removeaudio" : "addaudio")
                .put("path", "/info/inViews")
                .put("value", "common"));
        HttpClient2.patch().url(emcuUrl + "/rooms/" + conference.id() + "/streams/" + streamId)
                .header("Authorization", Config.EMCU_TOKEN)
                .tag("muteParticipant")
                .showLog(true)
                .body(patch)
                .build()
                .enqueue(new StringListener() {
                    @Override
                    public void onResponse(String response) {

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(ConferenceActivity.this, getString(R.string.loading), "muteParticipant");
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        ToastUtils.showToast(ConferenceActivity.this, message);
                    }
                });
    }

    /**
     * Streams whose origin starts with "Sip" are treated as SIP endpoints and patched one by one.
     */
    private void muteAllSipStreams(boolean mute) {
        for (RemoteStream stream : conferenceClient.info().getRemoteStreams()) {
            if (stream.origin().startsWith("Sip")) {
                muteSipStream(mute, stream.id());
            }
        }
    }

    /**
     * Each step checks its own field, so with nothing shared only the in-meeting model is posted.
     * The BFCP stop is sent before the publication is stopped because it needs the publication id.
     */
    private void stopScreenShare() {
        EventBus.getDefault().post(new MeetingBackgroundModel("会议中", meetingTimer.getBase(), !inForeground, false, VideoChatType.ULINK_MCU_CONF));
        if (screenPublication != null) setBfcpStream(false, screenPublication.id());
        if (screenPublication != null) {
            LogUtils.logDebug(logTag, "停止投屏推流");
            screenPublication.stop();
            screenPublication = null;
        }
        if (screenCapturer != null) {
            LogUtils.logDebug(logTag, "停止投屏采集");
            screenCapturer.stopCapture();
            screenCapturer = null;
        }
    }

    /**
     * Posts a sipcalls event, StartBFCP or StopBFCP, to the room, with both media-out directions
     * pointing at the share publication id; failures are only logged.
     */
    private void setBfcpStream(boolean start, String streamId) {
        MediaOptions options = new MediaOptions();
        options.setPeerURI(start ? "event:StartBFCP" : "event:StopBFCP");
        options.getMediaIn().setAudio(true);
        options.getMediaIn().setVideo(true);
        options.getMediaOut().setAudio(new MediaOptions.Audio(streamId));
        options.getMediaOut().setVideo(new MediaOptions.Video(streamId));

        HttpClient2.post().url(emcuUrl + "/rooms/" + conference.id() + "/sipcalls")
                .header("Authorization", Config.EMCU_TOKEN)
                .body(options)
                .serializer(new JsonSerializer())
                .build()
                .enqueue(new StringListener() {
                    @Override
                    public void onResponse(String response) {
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        LogUtils.logError(logTag, "sipcalls BFCP failed: " + message);
                    }
                });
    }

    @OnClick(R.id.iv_bottom_center)
    public void onCenterClick() {
        hideKeyboard();
        toggleHeader();
        if (chatFragment != null) chatFragment.hideEmotionPanel();
    }

    /**
     * Keeps two extras: the MD5, sent in join bodies, and the plain text, shown in settings and
     * passed to feedback. It runs again with every ConfInfo pin.
     */
    private void savePassword(final String password) {
        getIntent().putExtra("ulink_meeting_passowrd", Md5Util.md5(password));
        getIntent().putExtra("ulink_meeting_passowrd_unencrypt", password);
        runOnUiThread(() -> updatePassword(password));
    }

    /**
     * Goes through runOnUiThread. When already on the UI thread the update applies before this
     * call returns, so the flags change at once.
     */
    private void postMediaButton(LinearLayout layout, boolean selected, boolean clickable, boolean keepState) {
        runOnUiThread(() -> updateMediaButton(layout, keepState, selected, clickable));
    }

    /**
     * With keepState true only the button is repainted; with false the mic or camera muted flag is
     * also set to the button's value. The onlooker button always writes onlooker and switches its
     * label. A null view logs id 0 and changes nothing.
     */
    private void updateMediaButton(LinearLayout view, boolean keepState, boolean selected, boolean clickable) {
        int viewId = view != null ? view.getId() : 0;
        switch (viewId) {
            case R.id.ll_mic_switch:
                if (!keepState) {
                    audioMuted = selected;
                }
                LogUtils.logDebug(logTag, "updateMediaUI: 设置麦克风按钮：" + selected);
                view.setClickable(clickable);
                view.getChildAt(0).setSelected(selected);
                break;
            case R.id.ll_cam_switch:
                if (!keepState) {
                    cameraMuted = selected;
                }
                LogUtils.logDebug(logTag, "updateMediaUI: 设置摄像头按钮：" + selected);
                view.setClickable(clickable);
                view.getChildAt(0).setSelected(selected);
                break;
            case R.id.ll_onlooker:
                onlooker = selected;
                LogUtils.logDebug(logTag, "updateMediaUI: 设置旁观者按钮：" + selected);
                view.setClickable(clickable);
                view.getChildAt(0).setSelected(onlooker);
                ((TextView) view.getChildAt(1)).setText(onlooker ? R.string.footer_exit_onlooker : R.string.footer_onlooker_mode);
                break;
            default:
                LogUtils.logDebug(logTag, "非法控件ID：" + viewId);
                break;
        }
    }

    /**
     * Subscribes the common mix at its best capabilities. On success the subscription is observed,
     * rendered in the remote renderer unless a share is shown, and the stall watchdog starts. The
     * mix observer keeps commonStreamOptions current and tracks whether the active audio input is
     * this device's publication.
     */
    private void subscribeCommonStream(RemoteStream stream) {
        conferenceClient.subscribe(stream, buildSubscribeOptions(stream, true, true), new ActionCallback<Subscription>() {
            @Override
            public void onSuccess(Subscription subscription) {
                mixSubscription = subscription;
                subscription.addObserver(ConferenceActivity.this);
                if (sharedStream == null) {
                    videoFragment.bindStream(commonStream, remoteRenderer);
                }
                startStatsWatch();
            }

            @Override
            public void onFailure(OwtError error) {
                LogUtils.logError(logTag, "Failed to subscribe " + error.errorMessage);
            }
        });
        stream.addObserver(new RemoteMixedStream.RemoteMixedStreamObserver() {
            @Override
            public void onUpdated() {
                commonStreamOptions = stream.subscriptionCapability.videoSubscriptionCapabilities;
            }

            @Override
            public void onEnded() {

            }

            @Override
            public void onActiveAudioInputChange(String streamId) {
                selfPublishing = publication != null && publication.id().equals(streamId);
            }

            @Override
            public void onLayoutChange(List<RemoteMixedStream.Region> list) {

            }
        });
    }

    /**
     * Requests the widest advertised resolution with its height, the highest frame rate (at least
     * 6) and the largest bitrate multiplier, with H.264 or VP8 video and OPUS or PCMU audio.
     * Example: 640x360 and 1280x720, rates 15 and 30, multipliers 0.5 and 1.0 give 1280x720 at 30
     * with multiplier 1.0. Every resolution map needs both keys, since they are unboxed.
     */
    private SubscribeOptions buildSubscribeOptions(RemoteStream stream, boolean subscribeAudio, boolean subscribeVideo) {
        int maxWidth = 0;
        int maxHeight = 0;
        for (HashMap<String, Integer> map : stream.subscriptionCapability.videoSubscriptionCapabilities.resolutions) {
            Integer width = map.get("width");
            Integer height = map.get("height");
            if (width > maxWidth) {
                maxWidth = width;
                maxHeight = height;
            }
        }
        int maxFramerate = 6;
        for (Integer framerate : stream.subscriptionCapability.videoSubscriptionCapabilities.frameRates) {
            if (framerate > maxFramerate) {
                maxFramerate = framerate;
            }
        }
        double maxBitrate = 0;
        for (Double bitrate : stream.subscriptionCapability.videoSubscriptionCapabilities.bitrateMultipliers) {
            if (bitrate != null && bitrate > maxBitrate) {
                maxBitrate = bitrate;
            }
        }
        LogUtils.logError("getBestOptions ", maxWidth + "," + maxHeight + "," + maxFramerate);
        SubscribeOptions.VideoSubscriptionConstraints videoOption = SubscribeOptions.VideoSubscriptionConstraints.builder()
                .setResolution(maxWidth, maxHeight)
                .setFrameRate(maxFramerate)
                .setBitrateMultiplier(maxBitrate)
                .addCodec(new VideoCodecParameters(MediaCodecs.VideoCodec.H264)).addCodec(new VideoCodecParameters(MediaCodecs.VideoCodec.VP8))
                .build();
        SubscribeOptions.AudioSubscriptionConstraints audioOption = SubscribeOptions.AudioSubscriptionConstraints.builder().
                addCodec(new AudioCodecParameters(MediaCodecs.AudioCodec.OPUS)).addCodec(new AudioCodecParameters(MediaCodecs.AudioCodec.PCMU)).
                build();
        return SubscribeOptions.builder(subscribeAudio, subscribeVideo).setAudioOption(audioOption).setVideoOption(videoOption).
                build();
    }

    /**
     * Rebuilds item labels and visibility from current state each time before showing. It reads
     * confInfo directly, and onClick opens it only once conference is set. The vote count arrives
     * asynchronously and may change the label after the menu is visible.
     */
    private void showMoreMenu() {
        if (moreDialog == null) {
            moreDialog = new BottomDialog(this, R.layout.dialog_more);
            moreDialog.setOnItemClickListener(this::onMoreItemClick);
        }
        boolean isPreviewHidden = localRenderer == null || localRenderer.getVisibility() == View.GONE;
        moreDialog.changeItemText(R.id.tv_preview, isPreviewHidden ? R.string.preview_display : R.string.preview_hide);
        moreDialog.changeItemText(R.id.tv_hands, handsRaised ? R.string.hands_down : R.string.hands_up);
        moreDialog.changeItemText(R.id.tv_disable_chat, confInfo.isConfTalkEnable() ? R.string.more_disable_chat : R.string.more_enable_chat);
        moreDialog.changeItemText(R.id.tv_open_waiting_room, confInfo.isJoinWaitingRoom() ? R.string.more_disable_waiting_room : R.string.more_enable_waiting_room);
        moreDialog.showItem(R.id.tv_hands, !isHost);
        moreDialog.showItem(R.id.tv_disable_chat, isHost);
        moreDialog.changeItemText(R.id.tv_screen_sharing, getString(screenPublication == null ? R.string.screen_sharing : R.string.stop_screen_sharing));
        moreDialog.showItem(R.id.tv_takeback_host, !isHost && UserSession.isBookedByMe(confInfo));
        moreDialog.showItem(R.id.tv_change_resolution, false);
        moreDialog.showItem(R.id.tv_open_waiting_room, isHost);
        moreDialog.showItem(R.id.tv_sign_in, UserSession.isEcmBound() && signInEnabled);
        moreDialog.showItem(R.id.tv_vote, voteEnabled);
        moreDialog.showItem(R.id.tv_drawingboard, whiteboardOpen);
        if (voteEnabled) {
            fetchVotes(new ResultCallback<Result<List<Vote>>>() {
                @Override
                public void onSuccess(Result<List<Vote>> result) {
                    if (result.getData() == null) return;
                    int size = result.getData().size();
                    moreDialog.changeItemText(R.id.tv_vote, size > 0 ? String.format(Locale.CHINA, "投票(%d)", size) : "投票");
                }

                @Override
                public void onFailure(int code, String message) {
                }
            });
        }
        moreDialog.show();
    }

    /**
     * Dispatches the menu items. Items that open a dialog fragment set the fragment and its tag,
     * and the fragment is shown after the switch.
     */
    private void onMoreItemClick(View view, String tag) {
        moreDialog.dismiss();
        DialogFragment fragment = null;
        String fragmentTag = "";
        switch (view.getId()) {
            case R.id.tv_open_meeting_settings:
                showSettings();
                break;
            case R.id.tv_open_chat:
                // Chat opens when chat exists for the conference and either the panel is already
                // open or talking is currently allowed.
                if (confInfo.isConfTalk() && (chatFragment != null &&
                        !chatFragment.isHidden() || confInfo.isConfTalkEnable())) {
                    showChat();
                } else if (!confInfo.isConfTalk()) {
                    ToastUtils.showToast(this, getString(R.string.prompt_chat_disable), Gravity.CENTER, Toast.LENGTH_LONG);
                } else {
                    ToastUtils.showToast(this, "主持人已禁用聊天功能");
                }
                break;
            case R.id.tv_open_statistics:
                toggleStats();
                break;
            case R.id.tv_open_waiting_room:
                // Closing the waiting room is refused while anyone is still waiting in it.
                boolean open = !confInfo.isJoinWaitingRoom();
                if (!open) {
                    for (ParticipantInfo info : buildParticipantList()) {
                        if (info.isWaiting()) {
                            ToastUtils.showToast(ConferenceActivity.this, "请先移除等候室中参会人");
                            return;
                        }
                    }
                }
                setWaitingRoomEnabled(conferenceId, open);
                break;
            case R.id.tv_rename_participant:
                showRenameDialog();
                break;
            case R.id.tv_preview:
                if (localRenderer != null) {
                    // A visible preview becomes hidden, and a hidden one visible, through
                    // updatePreview.
                    previewHidden = localRenderer.getVisibility() == View.VISIBLE;
                    updatePreview(previewHidden);
                }
                break;
            case R.id.tv_screen_sharing:
                if (screenPublication == null) {
                    requestScreenShare();
                } else {
                    stopScreenShare();
                }
                break;
            case R.id.tv_drawingboard:
                fragment = drawingBoardFragment = new DrawingBoardFragment();
                fragmentTag = DrawingBoardFragment.class.getSimpleName();
                break;
            case R.id.tv_virtual_background:
                // The selector gets the live camera stream and processor, and it reports mirror
                // changes back through setLocalMirror.
                fragment = new VideoBackgroundSelectorFragment(cameraStream, videoProcessor, isMain -> setLocalMirror(isMain));
                fragmentTag = "VideoBackgroundSelectorFragment";
                break;
            case R.id.tv_hands:
                setHandRaised(!handsRaised);
                break;
            case R.id.tv_disable_chat:
                setConfTalkEnabled(conferenceId, !confInfo.isConfTalkEnable());
                break;
            case R.id.tv_sign_in:
                // Plain participants check in themselves; the host or the organizer sees the
                // sign-in history instead.
                if (!UserSession.isBookedByMe(confInfo) && !isHost) {
                    CheckInView checkInView = new CheckInView(this).setConferenceId(conferenceId);
                    checkInView.show();
                } else {
                    fragment = new SignHistoryListFragment(conferenceId);
                    fragmentTag = SignHistoryListFragment.class.getSimpleName();
                }
                break;
            case R.id.tv_takeback_host:
                setHost(conferenceId, terminalName);
                break;
            case R.id.tv_vote:
                if (voteFragment == null) {
                    voteFragment = new VoteFragment().setConfId(conferenceId);
                }
                fragment = voteFragment.setBookingUserOrHost(isHost || UserSession.isBookedByMe(confInfo)).setVoteModelId(displayName);
                fragmentTag = VoteFragment.class.getSimpleName();
                break;
            default:
                break;
        }
        if (fragment != null) {
            fragment.show(getSupportFragmentManager(), fragmentTag);
        }
    }

    /**
     * Mirrors whichever renderer currently shows a LocalStream, found through its render_stream
     * tag; if neither does, nothing changes.
     */
    private void setLocalMirror(boolean mirror) {
        SurfaceViewRenderer targetView;
        if (localRenderer.getTag(R.id.render_stream) instanceof LocalStream) {
            targetView = localRenderer;
        } else if (remoteRenderer.getTag(R.id.render_stream) instanceof LocalStream) {
            targetView = remoteRenderer;
        } else {
            return;
        }
        targetView.setMirror(mirror);
    }

    /**
     * Enters the listen-only state. It restores the normal renderer order, hides the preview,
     * stops the publication and camera capture, and marks all three buttons selected with
     * keepState. The muted flags therefore keep the earlier choices, and the next publish restores
     * them.
     */
    private void applyPreachLayout() {
        if (videoFragment != null && videoFragment.isSwitched() && sharedStream == null) {
            videoFragment.switchRenderers();
        }
        updatePreview(true);
        unpublish();
        setCameraCapturing(true);
        postMediaButton(llOnlooker, true, true, true);
        postMediaButton(llCamSwitch, true, true, true);
        postMediaButton(llMicSwitch, true, true, true);
    }

    /**
     * Makes the given terminal host through the VMS; a non-zero result code shows the server
     * message.
     */
    private void setHost(String conferenceId, String terminalName) {
        JSONObject body = new JSONObject();
        try {
            body.put("hostUuid", terminalName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2
                .post()
                .url(Config.getVmsUrl() + "/admin/api/v2/control/" + conferenceId + "/setHost")
                .header("Authorization", Config.getVmsToken())
                .tag("setHost")
                .showLog(true)
                .body(body)
                .responseClass(Result.class)
                .parser(new TypedJsonParser<>())
                .build()
                .enqueue(new ResultCallback<Result>() {
                    @Override
                    public void onFailure(int code, String message) {
                        ToastUtils.showToast(ConferenceActivity.this, message);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(ConferenceActivity.this, getString(R.string.loading), "setHost");
                    }

                    @Override
                    public void onSuccess(Result result) {
                        if (result.getCode() != 0) {
                            ToastUtils.showToast(ConferenceActivity.this, result.getMessage());
                        }
                    }
                });
    }

    /**
     * Updates the template's joinWaitingRoom flag; the participants panel follows when the next
     * ConfInfo reaches setParticipantsEnabled.
     */
    private void setWaitingRoomEnabled(String conferenceId, boolean open) {
        JSONObject config = new JSONObject();
        try {
            config.put("joinWaitingRoom", open);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2.post().url(Config.getVmsUrl() + "/admin/api/v2/control/setConferenceConfigTemplate/" + conferenceId)
                .header("Authorization", Config.getVmsToken())
                .tag("enableWaitingRoom")
                .showLog(true)
                .body(config)
                .responseClass(Result.class)
                .parser(new TypedJsonParser<>())
                .build()
                .enqueue(new ResultCallback<Result<Void>>() {
                    @Override
                    public void onFailure(int code, String message) {
                        ToastUtils.showToast(ConferenceActivity.this, message);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(ConferenceActivity.this, getString(R.string.loading), "enableWaitingRoom");
                    }

                    @Override
                    public void onSuccess(Result<Void> data) {

                    }
                });
    }

    private void setParticipantsEnabled(boolean enabled) {
        if (participantsFragment != null) {
            participantsFragment.setWaitingRoomOpened(enabled);
        }
    }

    private void setChatEnabled(boolean enabled) {
        if (chatFragment != null) {
            chatFragment.setTalkEnabled(enabled);
        }
    }

    @OnClick(R.id.rlt_leave_meeting)
    public void onLeaveClick() {
        showLeaveDialog();
    }

    /**
     * A second call while the dialog is showing cancels it, so the back key toggles the leave
     * dialog.
     */
    private void showLeaveDialog() {
        if (leaveDialog == null) {
            leaveDialog =
                    new NormalDialog(this)
                            .setTitle(getString(R.string.prompt))
                            .setContent(getString(R.string.prompt_leave_room))
                            .setYesOnclickListener(getString(R.string.dialog_confirm), (view, dialog) -> confirmLeave(view, dialog))
                            .setNoOnclickListener(getString(R.string.dialog_cancel), (view, dialog) -> dialog.cancel());
        } else if (leaveDialog.isShowing()) {
            leaveDialog.cancel();
            return;
        }
        leaveDialog.show();
    }

    private void confirmLeave(View v, Dialog dialog) {
        leaveConference();
    }

    private void showOperatorMessageOnUi(String tmpStr, String from) {
        runOnUiThread(() -> showOperatorMessage(from, tmpStr));
    }

    /**
     * All footer actions are refused with a toast while reconnecting. The onlooker, camera and mic
     * buttons also do nothing in preach mode or before a publication exists.
     */
    @OnClick({R.id.ll_more, R.id.ll_onlooker, R.id.ll_participants, R.id.ll_mic_switch, R.id.ll_cam_switch, R.id.iv_cam_direction_switch})
    @Override
    public void onClick(View view) {
        if (reconnecting) {
            ToastUtils.showToast(this, "网络异常，请检查网络设置");
            return;
        }
        switch (view.getId()) {
            case R.id.iv_cam_direction_switch:
                if (cameraCapturer != null) {
                    cameraCapturer.switchCamera();
                }
                break;
            case R.id.ll_more:
                if (conference != null) showMoreMenu();
                break;
            case R.id.ll_onlooker:
                if (preachMode) {
                    ToastUtils.showToast(this, getString(R.string.preach_mode));
                    return;
                }
                if (publication == null || !connected) {
                    return;
                }
                // Local copy of the target state; the field is written later by updateMediaButton
                // through the onlooker button.
                boolean onlooker = !this.onlooker;
                // Buttons are posted not clickable here; applyPreachLayout or the publish callback
                // posts them clickable again.
                postMediaButton(llOnlooker, onlooker, false, true);
                postMediaButton(llCamSwitch, onlooker || cameraMuted, false, true);
                postMediaButton(llMicSwitch, onlooker || audioMuted, false, true);
                if (onlooker) {
                    applyPreachLayout();
                } else {
                    publish();
                }
                break;
            case R.id.ll_cam_switch:
                if (preachMode) {
                    ToastUtils.showToast(this, getString(R.string.preach_mode));
                    return;
                }
                if (cameraStream == null || publication == null || !connected) {
                    return;
                }
                new FastPermissions(this).permissions(Manifest.permission.CAMERA).callback(new FastPermissions.PermissionCallback() {
                    @Override
                    public void onResult(int requestCode, boolean isAll, Map<String, Boolean> deniedPermissions) {
                        // When this callback runs on the UI thread, postMediaButton applies at
                        // once, so cameraMuted already holds the new value when the next two lines
                        // read it. Example: camera off (true), the flag becomes false, video is
                        // unmuted and added to the common view.
                        if (isAll) {
                            postMediaButton(llCamSwitch, !cameraMuted, false, false);
                            setMediaMuted(MediaConstraints.TrackKind.VIDEO, cameraMuted);
                            sendTrackUpdate(MediaConstraints.TrackKind.VIDEO, cameraMuted);
                        }
                    }
                }).showRationale(true).request(0);
                break;
            case R.id.ll_mic_switch:
                if (preachMode) {
                    ToastUtils.showToast(this, getString(R.string.preach_mode));
                    return;
                }
                if (cameraStream == null || publication == null || !connected) {
                    return;
                }
                new FastPermissions(this).permissions(Manifest.permission.RECORD_AUDIO).callback(new FastPermissions.PermissionCallback() {
                    @Override
                    public void onResult(int requestCode, boolean isAll, Map<String, Boolean> deniedPermissions) {
                        if (isAll) {
                            // If the mic permission was missing, the publication has no usable
                            // audio, so after a late grant it is stopped and published again with
                            // audio on.
                            if (audioPermissionMissing && audioMuted) {
                                LogUtils.logDebug(logTag, "后授予麦克风权限，开麦需要重新publish");
                                audioPermissionMissing = false;
                                publication.stop();
                                audioMuted = false;
                                publish();
                            } else {
                                // Same pattern as the camera: the flag flips first, then the
                                // publication and the common view follow it.
                                postMediaButton(llMicSwitch, !audioMuted, false, false);
                                setMediaMuted(MediaConstraints.TrackKind.AUDIO, audioMuted);
                                sendTrackUpdate(MediaConstraints.TrackKind.AUDIO, audioMuted);
                            }
                        } else {
                            audioPermissionMissing = true;
                        }
                    }
                }).showRationale(true).request(0);
                break;
            case R.id.ll_participants:
                showParticipants();
                break;
            default:
                break;
        }
    }

    /**
     * The arguments and the static participantInfos snapshot are built only on first creation and
     * reused afterwards; onKeyDown calls this again when the panel is visible to handle back.
     */
    public void showParticipants() {
        if (participantsFragment == null) {
            participantsFragment = new ParticipantsFragment();
            Bundle arguments = new Bundle();
            arguments.putString("uuid", terminalName);
            arguments.putString("confId", conferenceId);
            arguments.putString("host", confInfo.getHostMail());
            arguments.putString("speaker", confInfo.getSpeaker());
            arguments.putBoolean("waitingRoomOpened", confInfo.isJoinWaitingRoom());
            arguments.putBoolean("designatedParticipants", confInfo.isDesignatedParticipants());
            arguments.putParcelable("confInfo", confInfo);
            participantInfos = buildParticipantList();
            arguments.putBoolean("isMCU", true);
            participantsFragment.setArguments(arguments);
        }
        switchFragment(participantsFragment, R.id.fl_fragment_container2);
    }

    /**
     * Builds a roster snapshot for the panels. Monitors are skipped. Each entry gets host
     * (terminal name equals host mail), speaker, roll-call, audio and video from its first
     * matching stream, and offline and sharing flags. Example: p2 owning a share stream and listed
     * offline comes back with sharing true and online false. Returns an empty list before a join.
     */
    private ArrayList<ParticipantInfo> buildParticipantList() {
        if (conference == null) {
            return new ArrayList<>();
        }
        List<RemoteStream> streams = conference.getRemoteStreams();
        List<String> sharingParticipantIds = new ArrayList<>();
        for (RemoteStream stream : streams) {
            if (StreamTypes.isShareStream(stream)) {
                sharingParticipantIds.add(stream.origin());
            }
        }
        ArrayList<ParticipantInfo> result = new ArrayList<>();
        for (Participant view : conference.getParticipants()) {
            if ("monitor".equals(view.role)) {
                continue;
            }
            ParticipantInfo info = ParticipantInfo.wrapParticipant(view);
            info.setSharing(Boolean.FALSE);
            if (TextUtils.equals(confInfo.getHostMail(), info.getTerminalName())) {
                info.setHost(Boolean.TRUE);
            }
            if (TextUtils.equals(confInfo.getSpeaker(), info.getId())) {
                info.setSpeaker(Boolean.TRUE);
            }
            if (TextUtils.equals(confInfo.getCallTheRolledPid(), info.getId())) {
                info.setCallTheRoll(Boolean.TRUE);
            }
            for (RemoteStream stream : conference.getRemoteStreams()) {
                if (!TextUtils.equals(stream.origin(), info.getId())) {
                    continue;
                }
                info.setAudio("active".equals(stream.audioStatus));
                info.setVideo("active".equals(stream.videoStatus));
                break;
            }
            for (String offlineId : offlineParticipantIds) {
                if (TextUtils.equals(offlineId, info.getId())) {
                    info.setOnline(Boolean.FALSE);
                    break;
                }
            }
            for (String sharingId : sharingParticipantIds) {
                if (TextUtils.equals(sharingId, view.id)) {
                    info.setSharing(Boolean.TRUE);
                    break;
                }
            }
            result.add(info);
        }
        return result;
    }

    /**
     * Runs on the executor. The capture size follows the current orientation, 1280x720 in
     * landscape and 720x1280 otherwise, and updateScreenOrientation can change it later. It
     * publishes H.264 with a maximum bitrate of 1500. On success BFCP starts and the sharing model
     * is posted; on failure the in-meeting model is posted.
     */
    private void startScreenShare() {
        screenCapturer =
                (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                        ? new OwtScreenCapturerAndroid(screenCaptureIntent, 1280, 720)
                        : new OwtScreenCapturerAndroid(screenCaptureIntent, 720, 1280);
        screenStream = new LocalStream(screenCapturer);
        PublishOptions options = PublishOptions.builder()
                .addVideoParameter(new VideoEncodingParameters(new VideoCodecParameters(MediaCodecs.VideoCodec.H264), 1500))
                .build();

        conferenceClient.publish(screenStream, options, new ActionCallback<Publication>() {

            @Override
            public void onSuccess(Publication conferencePublication) {
                screenPublication = conferencePublication;
                setBfcpStream(true, conferencePublication.id());
                EventBus.getDefault().postSticky(new MeetingBackgroundModel("共享中", meetingTimer.getBase(), !inForeground, true, VideoChatType.ULINK_MCU_CONF));
                ToastUtils.showToast(ConferenceActivity.this, getString(R.string.successful_sharing));
            }

            @Override
            public void onFailure(OwtError error) {
                EventBus.getDefault().postSticky(new MeetingBackgroundModel("会议中", meetingTimer.getBase(), !inForeground, false, VideoChatType.ULINK_MCU_CONF));
                ToastUtils.showToast(ConferenceActivity.this, getString(R.string.failed_sharing) + error.errorMessage);

            }
        });
    }

    /**
     * Handles one share at a time: once sharedStream is set, later shares only update the
     * participants flag. This device's own share is not subscribed; its end only stops local
     * sharing. Otherwise the share, or the given substitute such as the sipscreen mix, becomes
     * sharedStream, has its updates and end observed, and is subscribed video-only.
     */
    private void handleShareStream(RemoteStream secondStream, RemoteStream view) {
        if (participantsFragment != null) {
            participantsFragment.updateParticipantFlag(view.origin(), true);
        }
        if (sharedStream == null) {
            if (conference.self().id.equals(view.origin())) {
                view.addObserver(new RemoteStream.StreamObserver() {
                    @Override
                    public void onUpdated() {

                    }

                    @Override
                    public void onEnded() {
                        stopScreenShare();
                        if (participantsFragment != null) {
                            participantsFragment.updateParticipantFlag(view.origin(), false);
                        }
                    }
                });
                return;
            }
            // For a SIP slide the mixed sipscreen stream is shown instead of the raw slide stream,
            // but the observers below stay on the raw stream.
            sharedStream = secondStream != null ? secondStream : view;
            sharedStreamOptions = sharedStream.subscriptionCapability.videoSubscriptionCapabilities;
            view.addObserver(new RemoteStream.StreamObserver() {
                @Override
                public void onUpdated() {
                    sharedStreamOptions = sharedStream.subscriptionCapability.videoSubscriptionCapabilities;
                    if (shareSubscription != null) {
                        shareSubscription.applyOptions(pickResolution(sharedStreamOptions, screenViewSmall), null);
                    }
                    LogUtils.logDebug(logTag, "共享流update：" + JsonUtils.toJson(sharedStream.publicationSettings));
                }

                @Override
                public void onEnded() {
                    sharedStream = null;
                    unsubscribeShare();
                    videoFragment.onScreenShareStopped(cameraStream, commonStream, cameraMuted || onlooker);
                    hideShareTip();
                    if (participantsFragment != null) {
                        participantsFragment.updateParticipantFlag(view.origin(), false);
                    }
                }
            });
            // Audio is not subscribed because the mix already carries the conference audio.
            conferenceClient.subscribe(sharedStream, buildSubscribeOptions(sharedStream, false, true), new ActionCallback<Subscription>() {
                @Override
                public void onSuccess(Subscription subscription) {
                    LogUtils.logDebug(logTag, "订阅辅流成功");
                    shareSubscription = subscription;
                    videoFragment.onScreenShareStarted(commonStream, sharedStream);
                }

                @Override
                public void onFailure(OwtError error) {
                    LogUtils.logError(logTag, "Failed to subscribe " + error.errorMessage);
                    ToastUtils.showToast(ConferenceActivity.this, "订阅辅流失败：" + error.errorMessage);
                }
            });
        }
    }

    // 只选取16:9（或9:16）的分辨率，小窗口取最小档，大窗口取最大档
    private Subscription.VideoUpdateOptions pickResolution(SubscriptionCapabilities.VideoSubscriptionCapabilities streamOption, boolean smallView) {
        int width = 0;
        int height = 0;
        int fps = streamOption.frameRates.get(0);
        double bitrate = streamOption.bitrateMultipliers.get(0);
        if (smallView) {
            for (HashMap<String, Integer> item : streamOption.resolutions) {
                Integer itemWidth = item.get("width");
                Integer itemHeight = item.get("height");
                if ((itemWidth * 9 == itemHeight * 16 || itemWidth * 16 == itemHeight * 9) && (width == 0 || itemWidth < width)) {
                    width = itemWidth;
                    height = itemHeight;
                }
            }
            for (Integer item : streamOption.frameRates) {
                if (item < fps) {
                    fps = item;
                }
            }
            for (Double item : streamOption.bitrateMultipliers) {
                if (item < bitrate) {
                    bitrate = item;
                }
            }
        } else {
            for (HashMap<String, Integer> item : streamOption.resolutions) {
                Integer itemWidth = item.get("width");
                Integer itemHeight = item.get("height");
                if ((itemWidth * 9 == itemHeight * 16 || itemWidth * 16 == itemHeight * 9) && itemWidth > width) {
                    width = itemWidth;
                    height = itemHeight;
                }
            }
            for (Integer item : streamOption.frameRates) {
                if (item > fps) {
                    fps = item;
                }
            }
            for (Double item : streamOption.bitrateMultipliers) {
                if (item > bitrate) {
                    bitrate = item;
                }
            }
        }
        LogUtils.logDebug(logTag, "getMaxOrMinOption: " + width + "x" + height + "@" + fps + "@" + bitrate);
        Subscription.VideoUpdateOptions subscribeOpts = new Subscription.VideoUpdateOptions();
        subscribeOpts.resolutionWidth = width;
        subscribeOpts.resolutionHeight = height;
        subscribeOpts.bitrateMultiplier = bitrate;
        return subscribeOpts;
    }

    /**
     * Re-sizes the container and the more menu, then sets the bars half-transparent (alpha 0x80)
     * in landscape and opaque in portrait.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        resizeFragmentContainer();
        if (moreDialog != null) {
            moreDialog.fitWindows();
        }
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                llConferenceHeader.setBackgroundColor(0x80141414);
                llConferenceFooter.setBackgroundColor(0x80141414);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                llConferenceHeader.setBackgroundColor(0xFF141414);
                llConferenceFooter.setBackgroundColor(0xFF141414);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the container to the current screen width and height from DensityUtils; called at start
     * and on every rotation.
     */
    private void resizeFragmentContainer() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fragmentContainer.getLayoutParams();
        params.height = DensityUtils.getScreenHeight(this);
        params.width = DensityUtils.getScreenWidth(this);
        fragmentContainer.setLayoutParams(params);
    }

    /**
     * Request 1 is the screen-capture consent: its data intent is kept for the capturer, and the
     * overlay permission is checked next. Request 2 returns from the overlay settings: capture
     * starts only if overlays are now allowed, on Android 6 and later.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                screenCaptureIntent = data;
                requestOverlayPermission();
                return;
            }
            ToastUtils.showToast(this, getString(R.string.sharing_permission_denied));
            return;
        }
        if (requestCode == 2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    requestScreenCapture();
                } else {
                    ToastUtils.showToast(this, getString(R.string.floating_permission_denied));
                }
            }
        }
    }

    /**
     * Sends the user to this app's overlay settings when overlays are not yet allowed; otherwise
     * goes straight to capture.
     */
    private void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            requestScreenCapture();
        }
    }

    /**
     * Refuses while this device's capturer runs or anyone else shares. An earlier consent intent
     * is reused when the platform allows it; otherwise consent is requested with code 1, and a
     * device without a consent screen gets the denied toast.
     */
    private void requestScreenShare() {
        if (screenCapturer != null) return;
        if (conference != null) {
            for (RemoteStream stream : conference.getRemoteStreams()) {
                if (StreamTypes.isShareStream(stream)) {
                    ToastUtils.showToast(this, "其他人正在共享");
                    return;
                }
            }
        }
        // From Android 14 each capture grant is single-use.
        if (screenCaptureIntent != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            requestOverlayPermission();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaProjectionManager mediaProjectionManager =
                    (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            if (mediaProjectionManager == null) {
                return;
            }
            Intent screenCaptureIntent = mediaProjectionManager.createScreenCaptureIntent();
            if (getPackageManager().resolveActivity(screenCaptureIntent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                ToastUtils.showToast(ConferenceActivity.this, getString(R.string.sharing_permission_denied));
                return;
            }
            startActivityForResult(screenCaptureIntent, 1);
        }
    }

    /**
     * Recomputes handsRaised from the server's list of terminal names and refreshes the menu label
     * and the participants panel; a null list changes nothing.
     */
    private void updateHands(ArrayList<String> hands) {
        if (hands == null) return;
        handsRaised = hands.contains(terminalName);
        if (moreDialog != null) {
            moreDialog.changeItemText(R.id.tv_hands, handsRaised ? R.string.hands_down : R.string.hands_up);
        }
        if (participantsFragment != null) {
            participantsFragment.updateParticipantList(hands);
        }
    }

    /**
     * Only non-hosts follow the scene. Entering preach applies the listen-only layout on the UI
     * thread; leaving preach only clears the flag, and a host always has preachMode false.
     */
    private void updateScene(String scene) {
        LogUtils.logDebug(logTag, "updateScene: " + scene);
        if (!isHost) {
            boolean newPreachMode = "preach".equals(scene);
            if (newPreachMode != preachMode) {
                preachMode = newPreachMode;
                if (preachMode) {
                    runOnUiThread(() -> applyPreachLayout());
                }
            }
        } else {
            preachMode = false;
        }
    }

    /**
     * Becoming host lowers any raised hand of this device; each open fragment is told the new host
     * id or this device's role. An empty id is ignored.
     */
    private void updateHost(String id) {
        if (TextUtils.isEmpty(id)) return;
        isHost = id.equals(terminalName);
        if (isHost && handsRaised) {
            setHandRaised(false);
        }
        if (participantsFragment != null) {
            participantsFragment.updateHostState(id);
        }
        if (settingsFragment != null) {
            settingsFragment.refreshActions(isHost);
        }
        if (chatFragment != null) {
            chatFragment.setHostMode(isHost);
        }
        if (voteFragment != null) {
            voteFragment.setBookingUserOrHost(isHost || UserSession.isBookedByMe(confInfo));
        }
    }

    private void updateSpeaker(String speakerId) {
        if (participantsFragment != null) {
            participantsFragment.clearParticipantFlag(speakerId);
        }
    }

    private void updateCallTheRoll(String pid) {
        if (participantsFragment != null) {
            participantsFragment.notifyParticipantUpdated(pid);
        }
    }

    /**
     * Arguments are rebuilt on every call, so settings always receive the current host, ConfInfo
     * and unhashed password.
     */
    public boolean showSettings() {
        if (settingsFragment == null) {
            settingsFragment = new SettingsFragment();
        }
        Bundle arguments = new Bundle();
        arguments.putString("uuid", terminalName);
        arguments.putString("host", confInfo.getHostMail());
        arguments.putParcelable("confInfo", confInfo);
        arguments.putString("ulink_meeting_passowrd", getIntent().getStringExtra("ulink_meeting_passowrd_unencrypt"));
        settingsFragment.setArguments(arguments);
        return switchFragment(settingsFragment, R.id.fl_fragment_container2);
    }

    /**
     * Created once, with a touch router: touches inside the local renderer swap the renderers, and
     * touches elsewhere toggle the header. The buffered messages and the roster (excluding self,
     * monitors and SIP) are passed only on creation; later calls refresh the name, ids and chat
     * permissions.
     */
    public void showChat() {
        Bundle args = new Bundle();
        if (chatFragment == null) {
            chatFragment = new ChatFragment();
            chatFragment.setTouchListener(new ChatFragment.MessageTouchListener() {
                @Override
                public void onTouch(View sourceView, MotionEvent event) {
                    int[] location = new int[2];
                    localRenderer.getLocationInWindow(location);
                    if (event.getRawX() > location[0] && event.getRawX() < (location[0] + localRenderer.getWidth()) &&
                            event.getRawY() > location[1] && event.getRawY() < (location[1] + localRenderer.getHeight())) {
                        videoFragment.switchRenderers();
                    } else {
                        toggleHeader();
                    }
                }
            });
            args.putParcelable("conference_messages", chatMessages);
            ArrayList<ParticipantInfo> conferenceParticipants = new ArrayList<>();
            for (Participant view : conference.getParticipants()) {
                if (view.id.equals(conference.self().id)) continue;
                if (view.role.equals("monitor")) continue;
                if (view.role.equals("sip")) continue;
                ParticipantInfo info = ParticipantInfo.wrapParticipant(view);
                conferenceParticipants.add(info);
            }
            args.putParcelableArrayList("conference_participants", conferenceParticipants);
        }
        args.putString("ulink_confid", conferenceId);
        args.putString("ulink_name", displayName);
        args.putString("participant_id", getSelfId());
        args.putBoolean("conference_talk_enable", confInfo.isConfTalkEnable());
        args.putInt("conference_talk_length", confInfo.getConfTalkLength());
        args.putBoolean("is_host", TextUtils.equals(terminalName, confInfo.getHostMail()));
        args.putBoolean("is_organizer", UserSession.isBookedByMe(confInfo));
        chatFragment.setArguments(args);
        switchFragment(chatFragment, R.id.fl_chat_container);
    }


    /**
     * The field stays set; callers that need a new publication call publish.
     */
    private void unpublish() {
        if (publication != null) publication.stop();
    }

    /**
     * stop=true stops capture and swallows errors; false restarts it at 360x640@15, the same
     * format publishStream creates.
     */
    private void setCameraCapturing(boolean stop) {
        Camera1Capturer capturer = cameraCapturer;
        if (capturer != null) {
            if (stop) {
                try {
                    capturer.stopCapture();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                capturer.startCapture(360, 640, 15);
            }
        }
    }

    /**
     * Ignored before a join. Otherwise streams are classified as in subscribeAllStreams, except
     * that a SIP slide pairs with the sipscreen mix known at this moment, and a mixed stream added
     * later is only observed.
     */
    @Override
    public void onStreamAdded(RemoteStream incoming) {
        LogUtils.logDebug(logTag, "onStreamAdded: " + JsonUtils.toJson(incoming));
        if (conference == null || conference.self() == null) return;
        if (StreamTypes.isScreenCastStream(incoming)) {
            handleShareStream(null, incoming);
        } else if (StreamTypes.isSlideStream(incoming)) {
            handleShareStream(sipScreenStream, incoming);
        } else {
            observeStream(incoming);
        }
    }

    /**
     * Shows the reconnect banner only when ECM reports a non-200 code after a network break and
     * the device was not kicked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEcmConnectionState(EcmConnectionState state) {
        LogUtils.logDebug(logTag, JsonUtils.toJson(state));
        if (state.getCode() != 200 && !kickedOut && networkBroken) {
            setReconnecting(true);
        }
    }

    /**
     * A new state of -1 and any real change both mark the network broken and stop the watchdog,
     * each with its own toast; an equal old and new state is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void networkChanged(NetworkState state) {
        int res;
        if (state.getNewNetState() == -1) {
            networkBroken = true;
            cancelStatsWatch();
            res = R.string.network_disconnect;
        } else if (state.getNewNetState() == state.getOldNetState()) {
            return;
        } else {
            networkBroken = true;
            cancelStatsWatch();
            res = R.string.network_changed;
        }
        ToastUtils.showToast(this, getString(res));
    }

    /**
     * Back closes the topmost open panel in this order: participants, settings, chat (emotion
     * panel first). Otherwise it opens the leave dialog. Other keys return false, and super is not
     * called.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (participantsFragment != null && !participantsFragment.isHidden()) {
                handled = true;
                showParticipants();
            } else if (settingsFragment != null && !settingsFragment.isHidden()) {
                handled = true;
                showSettings();
            } else if (chatFragment != null && !chatFragment.isHidden()) {
                handled = true;
                if (chatFragment.isEmotionPanelShown()) {
                    chatFragment.hideEmotionPanel();
                } else {
                    showChat();
                }
            } else {
                showLeaveDialog();
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Does nothing before a join, since the room id comes from conference.
     */
    public void removeParticipantFromRoom(ParticipantInfo participantInfo) {
        if (conference != null) {
            removeParticipant(conference.id(), conferenceId, participantInfo);
        }
    }

    /**
     * The server reports a track turned on. For this device's stream, the buttons are repainted
     * with keepState false, so the flags follow and onlooker mode ends. The participants panel
     * gets the track state.
     */
    @Override
    public void onUnmute(String streamId, MediaConstraints.TrackKind trackKind) {
        if (conference == null) return;
        for (RemoteStream stream : conference.getRemoteStreams()) {
            if (stream.id().equals(streamId)) {
                LogUtils.logError(logTag, stream.origin() + "开启" + (trackKind == MediaConstraints.TrackKind.AUDIO ? "音频" : "视频"));
                if (stream.origin().equals(conference.self().id)) {
                    postTrackButton(trackKind, false, true, false);
                    postMediaButton(llOnlooker, false, true, false);
                }
                if (participantsFragment != null) {
                    ParticipantInfo info = new ParticipantInfo();
                    info.setId(stream.origin());
                    switch (trackKind) {
                        case AUDIO:
                            info.setAudio(Boolean.TRUE);
                            break;
                        case VIDEO:
                            info.setVideo(Boolean.TRUE);
                            break;
                        case AUDIO_AND_VIDEO:
                            info.setVideo(Boolean.TRUE);
                            info.setAudio(Boolean.TRUE);
                            break;
                        default:
                            break;
                    }
                    participantsFragment.updateParticipantTrack(info, trackKind);
                }
            }
        }
    }

    /**
     * Tapping the full renderer hides the keyboard and emoji panel and toggles the header.
     */
    @Override
    public void onFullRendererClick() {
        hideKeyboard();
        toggleHeader();
        if (chatFragment != null) chatFragment.hideEmotionPanel();
    }

    /**
     * VideoFragment reports view sizes; each subscription is re-requested at the smallest or
     * largest 16:9 resolution to match, and the shared size is kept for later capability updates.
     */
    @Override
    public void onScreenShareChanged(boolean mixViewSmall, boolean sharedViewSmall) {
        LogUtils.logDebug(logTag, "mixViewSmall = " + mixViewSmall + ", screenViewSmall = " + sharedViewSmall);
        screenViewSmall = sharedViewSmall;
        if (mixSubscription != null) {
            mixSubscription.applyOptions(pickResolution(commonStreamOptions, mixViewSmall), null);
        }
        if (shareSubscription != null) {
            shareSubscription.applyOptions(pickResolution(sharedStreamOptions, sharedViewSmall), null);
        }
    }

    /**
     * VideoFragment's signal that its renderers exist; this is what starts publish and subscribe
     * after both a first join and a reused client.
     */
    @Override
    public void bindRenderers(SurfaceViewRenderer local, SurfaceViewRenderer remote) {
        localRenderer = local;
        remoteRenderer = remote;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            llConferenceHeader.setBackgroundColor(0x80141414);
            llConferenceFooter.setBackgroundColor(0x80141414);
        }
        publish();
        subscribeStreamsAsync();
    }

    @Override
    public void onEnded() {
    }

    /**
     * Kicked means finish. Unless the network broke while reconnecting, the session ends through
     * fetchConfInfoOrFinish and feedback; in that one case the rejoin dialog is offered.
     * networkBroken is cleared afterwards on every path.
     */
    @Override
    public void onServerDisconnected() {
        LogUtils.logDebug(logTag, "onServerDisconnected");
        if (kickedOut) {
            LogUtils.logDebug(logTag, "被挤下线直接结束当前页面");
            finish();
        } else {
            if (!networkBroken || !reconnecting) {
                fetchConfInfoOrFinish(conferenceId);
            } else {
                showReJoinDialog();
            }
        }
        networkBroken = false;
    }

    /**
     * IM reconnected during a reconnect. If the name dialog is open, the banner is simply cleared.
     * Otherwise the participants panel is dropped, media torn down and a rejoin started with
     * rejoin=true, which republishes and resubscribes on success.
     */
    @Override
    public void onImConnected() {
        super.onImConnected();
        if (!reconnecting) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //当显示修改昵称dialog时，不能自动rejoin
                if (displayNameDialog != null && displayNameDialog.isShowing()) {
                    setReconnecting(false);
                } else {
                    LogUtils.logDebug(logTag, "重新入会");
                    removeParticipantsFragment();
                    resetConference();
                    fetchConferenceInfo(true);
                }
            }
        });
    }

    /**
     * Marks the kick before leaving so that the coming disconnect callback finishes at once.
     */
    @Override
    public void onKicked() {
        super.onKicked();
        kickedOut = true;
        leaveConference();
    }

    /**
     * Dispatches JSON conference messages by their event field and drops text that is not JSON. UI
     * work is sent through runOnUiThread or postMediaButton.
     */
    @Override
    public void onMessageReceived(String msg, String from, String to) {
        LogUtils.logDebug(logTag, "onMessageReceived: msg: " + msg + ", from: " + from + ", to=" + to);
        JSONObject obj;
        String event;

        try {
            obj = new JSONObject(msg);
            event = obj.optString("event");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        switch (event) {
            case "UlinkConfInfo_Change": {
                // The new ConfInfo is parsed from the data string and applied on the UI thread.
                ConfInfo confInfo = JsonUtils.fromJson(obj.optString("data"), ConfInfo.class);
                runOnUiThread(() -> onConfInfoUpdated(confInfo));
                break;
            }
            // Reuses this intent, with its meeting extras, to open the waiting room; the flag
            // stops onDestroy from releasing the shared client.
            case "changeWaiting": {
                JSONObject data = obj.optJSONObject("data");
                boolean waiting = data.optBoolean("waiting");
                if (waiting) {
                    movedToWaitingRoom = true;
                    Intent intent = getIntent();
                    intent.setClass(this, WaitingRoomActivity.class);
                    intent.putExtra("come_from_room", true);
                    startActivity(intent);
                    finish();
                }
                break;
            }
            case "allMute":
                // Obeyed only from allowed senders and only while publishing. The mic button is
                // set muted with its flag written, then audio is muted and removed from the common
                // view.
                if (isAllowedSender(from) && cameraStream != null && publication != null && connected) {
                    postMediaButton(llMicSwitch, true, false, false);
                    publication.mute(MediaConstraints.TrackKind.AUDIO, null);
                    sendTrackUpdate(MediaConstraints.TrackKind.AUDIO, true);
                    showOperatorMessageOnUi("您已被%s禁麦", from);
                }
                break;
            case "allUnMute":
                // With a live publication, audio is unmuted after the permission check. Otherwise
                // a fresh publish starts with audio on and the camera off.
                if (isAllowedSender(from) && cameraStream != null && publication != null && connected) {
                    new FastPermissions(this).permissions(Manifest.permission.RECORD_AUDIO).callback(new FastPermissions.PermissionCallback() {
                        @Override
                        public void onResult(int requestCode, boolean isAll, Map<String, Boolean> deniedPermissions) {
                            if (isAll) {
                                postMediaButton(llMicSwitch, false, true, false);
                                postMediaButton(llOnlooker, false, true, false);
                                publication.unmute(MediaConstraints.TrackKind.AUDIO, null);
                                sendTrackUpdate(MediaConstraints.TrackKind.AUDIO, false);
                                showOperatorMessageOnUi("您已被%s开麦", from);
                            }
                        }
                    }).showRationale(true).request(0);
                } else if (isAllowedSender(from)) {
                    audioMuted = false;
                    cameraMuted = true;
                    onlooker = false;
                    publish();
                    showOperatorMessageOnUi("您已被%s开麦", from);
                }
                break;
            case "allCameraOn":
                // Same shape as allUnMute for video, with capture and preview restarted; without a
                // publication, a fresh publish starts with the camera on and audio off.
                if (isAllowedSender(from) && cameraStream != null && publication != null && connected) {
                    new FastPermissions(this).permissions(Manifest.permission.CAMERA).callback(new FastPermissions.PermissionCallback() {
                        @Override
                        public void onResult(int requestCode, boolean isAll, Map<String, Boolean> deniedPermissions) {
                            if (isAll) {
                                postMediaButton(llCamSwitch, false, true, false);
                                postMediaButton(llOnlooker, false, true, false);
                                publication.unmute(MediaConstraints.TrackKind.VIDEO, null);
                                sendTrackUpdate(MediaConstraints.TrackKind.VIDEO, false);
                                setCameraCapturing(false);
                                updatePreview(false);
                                showOperatorMessageOnUi("您已被%s打开摄像头", from);
                            }
                        }
                    }).showRationale(true).request(0);
                } else if (isAllowedSender(from)) {
                    cameraMuted = false;
                    audioMuted = true;
                    onlooker = false;
                    publish();
                    showOperatorMessageOnUi("您已被%s打开摄像头", from);
                }
                break;
            case "allCameraOff":
                // Mutes video, removes it from the common view, stops capture and hides the
                // preview.
                if (isAllowedSender(from) && cameraStream != null && publication != null && connected) {
                    postMediaButton(llCamSwitch, true, false, false);
                    publication.mute(MediaConstraints.TrackKind.VIDEO, null);
                    sendTrackUpdate(MediaConstraints.TrackKind.VIDEO, true);
                    setCameraCapturing(true);
                    updatePreview(true);
                    showOperatorMessageOnUi("您已被%s关闭摄像头", from);
                }
                break;
            // The hand is lowered through the VMS; the local flag follows the next hand list.
            case "handsDown":
                setHandRaised(false);
                break;
            case "changeName": {
                JSONObject nameData = obj.optJSONObject("data");
                String newParticipantId = nameData.optString("id");
                String name = nameData.optString("name");
                // A rename of this device also updates its display name, the watermark and its
                // chat identity; all panels rename the entry.
                if (newParticipantId.equals(conferenceClient.info().self().id)) {
                    displayName = name;
                    if (videoFragment != null) {
                        videoFragment.updateWaterMarkUser(name);
                    }
                    if (chatFragment != null) {
                        chatFragment.setUserName(displayName);
                    }
                }
                if (participantsFragment != null) {
                    participantsFragment.renameParticipant(newParticipantId, name);
                }
                if (chatFragment != null) {
                    chatFragment.updateParticipantName(newParticipantId, name);
                }
                break;
            }
            case "pubOn":
                // Only in listen-only mode: the buttons keep the earlier flags, and publish
                // restores them.
                if (onlooker && publication != null && connected) {
                    postMediaButton(llOnlooker, false, false, true);
                    postMediaButton(llCamSwitch, cameraMuted, false, true);
                    postMediaButton(llMicSwitch, audioMuted, false, true);
                    publish();
                }
                break;
            case "pubOff":
                // Enters listen-only mode on the UI thread; the button flags are kept for a later
                // pubOn.
                if (publication != null && connected) {
                    postMediaButton(llOnlooker, true, false, true);
                    postMediaButton(llCamSwitch, true, false, true);
                    postMediaButton(llMicSwitch, true, false, true);
                    runOnUiThread(() -> applyPreachLayout());
                }
                break;
            case "init-whitboard":
                // Replays the whole board history; whiteboardEvent below applies a single event.
                DrawingBoard.getInstance().replayHistory(obj.optJSONObject("data"));
                break;
            case "whiteboardEvent": {
                DrawingBoard.getInstance().handleEvent(obj.optJSONObject("data"));
                break;
            }
            // Stores the new user string on the matching participant and forwards its waiting
            // state to the panels.
            case "update participant": {
                JSONObject participantData = obj.optJSONObject("data");
                String id = participantData.optString("id");
                for (Participant view : conferenceClient.info().getParticipants()) {
                    if (!TextUtils.equals(id, view.id)) continue;
                    String user = participantData.optString("user");
                    view.userId = user;
                    try {
                        JSONObject info = new JSONObject(user);
                        boolean waiting = info.optBoolean("waiting");
                        if (participantsFragment != null) {
                            participantsFragment.setParticipantWaiting(id, waiting);
                        }
                        if (chatFragment != null) {
                            chatFragment.onParticipantStatusChanged(ParticipantInfo.wrapParticipant(view), waiting);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                break;
            }
            case "sessionAborted":
                // Only an outbound abort with this exact reason restarts media in place, without a
                // rejoin.
                if ("out".equals(obj.optString("direction"))) {
                    if ("Access node exited unexpectedly".equals(obj.optString("data"))) {
                        resetConference();
                        publish();
                        subscribeStreamsAsync();
                    }
                }
                break;
            case "participant-online": {
                JSONObject data = obj.optJSONObject("data");
                String participantId = data.optString("id");
                // A missing online field counts as online.
                boolean online = data.optBoolean("online", true);
                if (participantsFragment != null) {
                    participantsFragment.updateParticipantState(participantId, online);
                }
                if (online) {
                    offlineParticipantIds.remove(participantId);
                } else {
                    offlineParticipantIds.add(participantId);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * commitNowAllowingStateLoss removes it at once, even after the state is saved; nulling it
     * makes showParticipants build a fresh panel with the new roster.
     */
    private void removeParticipantsFragment() {
        if (participantsFragment != null && participantsFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(participantsFragment).commitNowAllowingStateLoss();
            participantsFragment = null;
        }
    }

    /**
     * Re-applies the status bar setup over the header each time the activity becomes visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        inForeground = true;
        ImmersionBar.with(this).statusBarDarkFont(false).titleBar(llConferenceHeader).keyboardEnable(true).init();
    }

    /**
     * Re-enables the incoming video and rendering that onStop paused, and refreshes the background
     * model.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        inForeground = true;
        if (commonStream != null) commonStream.enableVideo();
        if (sharedStream != null) sharedStream.enableVideo();
        LogUtils.logDebug(logTag, "restart find reconnecting: " + reconnecting);
        if (videoFragment != null) {
            videoFragment.startRender(localRenderer);
            videoFragment.startRender(remoteRenderer);
        }
        LogUtils.logDebug(logTag, "onRestart");
        updateRecordingMeta();
    }

    /**
     * Disables incoming video and stops both renderers while not visible; audio is not touched
     * here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.logDebug(logTag, "onStop");
        inForeground = false;
        if (commonStream != null) commonStream.disableVideo();
        if (sharedStream != null) sharedStream.disableVideo();

        if (videoFragment != null) {
            videoFragment.stopRender(localRenderer);
            videoFragment.stopRender(remoteRenderer);
        }
        updateRecordingMeta();
    }

    /**
     * Releases the shared client and the ECM registration only when not moving to the waiting
     * room. It then removes the observer, shuts down the executor (logging pending tasks), resets
     * media, releases the renderers and posts an empty background model. Receivers, dialogs and
     * timers are cleared last.
     */
    @Override
    protected void onDestroy() {
        DrawingBoard.getInstance().reset();
        if (participantInfos != null) {
            participantInfos.clear();
        }
        if (videoProcessor != null) videoProcessor.release();
        // Id 2 matches the NotificationHelper created in showLockScreenNotification.
        if (lockScreenNotifier != null) lockScreenNotifier.cancel(2);
        if (!movedToWaitingRoom) {
            ConferenceClientHolder.release();
            if (conferenceClient != null) conferenceClient.release();
            EcmClient.getInstance().unregisterConference(conferenceId);
            EcmClient.getInstance().unbindChatGroup(conferenceId);
            // The ECM room is left only when UserSession does not count this user as a participant
            // of the conference.
            if (!UserSession.isParticipant(confInfo)) {
                leaveEcmRoom(conferenceId);
            }
        }
        if (conferenceClient != null) conferenceClient.removeObserver(this);
        LogUtils.logDebug(logTag, "未执行的线程：" + executor.shutdownNow());
        resetConference();
        if (localRenderer != null) {
            LogUtils.logDebug(logTag, "释放localRenderer");
            localRenderer.release();
        }
        if (remoteRenderer != null) {
            LogUtils.logDebug(logTag, "释放remoteRenderer");
            remoteRenderer.release();
        }
        EventBus.getDefault().postSticky(new MeetingBackgroundModel("", meetingTimer.getBase(), false, false, VideoChatType.ULINK_MCU_CONF));
        unregisterReceivers();
        if (moreDialog != null) {
            moreDialog.dismiss();
        }
        if (leaveDialog != null) {
            leaveDialog.dismiss();
        }
        if (reJoinDialog != null) {
            reJoinDialog.dismiss();
        }
        if (renameDialog != null) {
            renameDialog.dismiss();
        }
        if (checkInDialog != null) {
            checkInDialog.dismiss();
        }
        if (drawingBoardFragment != null) drawingBoardFragment.dismiss();
        if (endTimer != null) endTimer.cancel();
        if (statsTimer != null) statsTimer.cancel();
        if (statsWatchTimer != null) statsWatchTimer.cancel();
        super.onDestroy();
    }

    /**
     * Builds custom notification 2 on channel MediaControl with the meeting description and
     * number. Its mic button sends the "AudioMute" broadcast with this package name, so
     * ConfControllReceiver accepts it and clicks the mic button. The icon reflects the current
     * audioMuted.
     */
    private void showLockScreenNotification() {
        Intent contentIntent = new Intent(this, ConferenceActivity.class);
        PendingIntent contentPi = PendingIntent.getActivity(this, 999, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews notifyView = new RemoteViews(getPackageName(), R.layout.layout_meeting_screen_off);
        Intent muteIntent = new Intent("AudioMute");
        muteIntent.putExtra("packageName", getPackageName());
        notifyView.setOnClickPendingIntent(R.id.iv_mic_switch, PendingIntent.getBroadcast(this, 1, muteIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        notifyView.setTextViewText(R.id.tv_meeting_title, confInfo.getDescription());
        notifyView.setTextViewText(R.id.tv_meeting_time, confInfo.getConfNum());
        notifyView.setImageViewResource(R.id.iv_mic_switch, audioMuted ? R.drawable.ic_audio_off : R.drawable.ic_audio_on);
        if (lockScreenNotifier == null) {
            lockScreenNotifier = new NotificationHelper(this, 2, "MediaControl");
        }
        lockScreenNotifier.showCustomView(notifyView, contentPi, R.mipmap.ic_logo, "会议锁屏通知", false, false, false);
    }

    /**
     * Shows the lock-screen media notification whenever the screen turns off during the meeting.
     */
    public class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.logDebug(logTag, "onReceive: " + intent.getAction());
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                showLockScreenNotification();
            }
        }
    }

    /**
     * Accepts only intents whose packageName extra is this app's. LeaveConf leaves and finishes at
     * once, without the delayed quit. AudioMute performs a mic click so the permission and flag
     * logic run as for a tap.
     */
    public class ConfControllReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            if (!getPackageName().equals(intent.getStringExtra("packageName"))) return;
            if (intent.getAction() != null) {
                LogUtils.logDebug(logTag, "收到应用内会议控制广播：" + intent.getAction());
                switch (intent.getAction()) {
                    case "LeaveConf":
                        if (conferenceClient != null) {
                            conferenceClient.leave();
                        }
                        finish();
                        break;
                    case "StopScreenSharing":
                        stopScreenShare();
                        break;
                    case "AudioMute":
                        if (llMicSwitch != null) {
                            llMicSwitch.performClick();
                        }
                        break;
                    case "onConfigurationChanged":
                        updateScreenOrientation(intent.getBooleanExtra("land", false));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Changes the capture size of a running screen capturer to landscape or portrait; does nothing
     * when no share is being captured.
     */
    private void updateScreenOrientation(boolean land) {
        if (screenCapturer == null) return;
        LogUtils.logDebug(logTag, "更新投屏方向，isLand: " + land);
        if (land) {
            screenCapturer.changeCaptureFormat(1280, 720, 0);
        } else {
            screenCapturer.changeCaptureFormat(720, 1280, 0);
        }
    }

    /**
     * Any check dialog still showing is replaced by one carrying the new message.
     */
    @Override
    public void onViewCheck(ViewCheckInfo checkInfo) {
        super.onViewCheck(checkInfo);
        if (!TextUtils.equals(conferenceId, checkInfo.getConfId())) return;
        if (checkInDialog != null && checkInDialog.isShowing()) {
            checkInDialog.dismiss();
        }
        checkInDialog = new NormalDialog(this)
                .noButtonHide(true)
                .titleHide(true)
                .setContent(checkInfo.getMessage())
                .setYesOnclickListener("我知道了", new NormalDialog.YesClickListener() {
                    @Override
                    public void onClick(View view, Dialog dialog) {
                        dialog.dismiss();
                    }
                });
        checkInDialog.show();
    }

    /**
     * Messages for other conferences are ignored; until the chat panel exists they are buffered
     * for its creation.
     */
    @Override
    public void onChat(ChatMessage message) {
        super.onChat(message);
        if (!TextUtils.equals(conferenceId, message.getLiveId())) return;
        if (chatFragment != null) {
            chatFragment.addReceivedMessage(message);
        } else {
            chatMessages.add(message);
        }
    }

    @Override
    public void onVote(VoteMessage message) {
        super.onVote(message);
        showVoteTip(message);
    }

    /**
     * Recording errors reach only the organizer or the host. The duration in seconds becomes
     * milliseconds, and zero or less becomes 3000; for example, 5 gives 5000. An empty position
     * falls to middle.
     */
    @Override
    public void onConfMessage(ConfMessage message) {
        super.onConfMessage(message);
        if ("record.error".equalsIgnoreCase(message.getMsgKey()) && (UserSession.isBookedByMe(confInfo) || isHost)) {
            replaceTip(message.getMessage(), "",
                    message.getDurationInSeconds() <= 0 ? 3000L : message.getDurationInSeconds() * 1000L,
                    message.getMsgKey());
        }
    }

    /**
     * For a withdrawn image, the chat panel handles it when present. Otherwise the buffered image
     * with the matching server id has its image URIs replaced by the cancel_image resource,
     * including the local URI for sent messages.
     */
    @Override
    public void onLiveOperator(LiveOperator operator) {
        super.onLiveOperator(operator);
        switch (operator.getOperate()) {
            case CANCEL_IMAGE:
                String messageId = null;
                if (operator.getData() != null) {
                    JSONObject jsonObject = (JSONObject) operator.getData();
                    messageId = jsonObject.optString("msgId");
                }
                if (chatFragment != null) {
                    chatFragment.withdrawMessageById(messageId);
                } else {
                    for (ChatMessage item : chatMessages) {
                        if (item.getMessageType() == ChatMessage.MessageType.IMAGE) {
                            ChatMessagePayload payload = (ChatMessagePayload) item.getMsg();
                            if (TextUtils.equals(messageId, item.getServerMsgId())) {
                                String cancelUri = ImageUtil.getResourceUri(R.drawable.cancel_image);
                                if (item.isSend()) {
                                    ((LocalChatMessagePayload) payload).setLocalUri(cancelUri);
                                }
                                payload.setThumbnail(cancelUri);
                                payload.setUri(cancelUri);
                                break;
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Looks the terminal up in the chat roster, or in a fresh roster if chat is closed; returns an
     * empty string when none matches.
     */
    private String getUserNameByTerminal(String terminal) {
        List<ParticipantInfo> participantInfos = chatFragment != null ? chatFragment.getAllParticipants() : buildParticipantList();
        for (ParticipantInfo item : participantInfos) {
            if (TextUtils.equals(item.getTerminalName(), terminal)) {
                return item.getUserName();
            }
        }
        return "";
    }

    /**
     * Adds a single tip TextView at index 1 of layout_meeting, at the top, bottom or middle; an
     * unknown position falls to middle. A positive duration removes it after that many ms, a
     * negative one keeps it until replaced, and zero or an empty message shows nothing. Example:
     * -1 keeps the share-paused tip.
     */
    private void showTip(String message, String pos, long durationMillis, String tag) {
        if (TextUtils.isEmpty(message) || durationMillis == 0) return;
        ViewGroup viewGroup = findViewById(R.id.layout_meeting);
        tipView = new TextView(this);
        tipView.setTag(tag);
        tipView.setText(message);
        tipView.setTextColor(Color.WHITE);
        tipView.setBackgroundResource(R.drawable.shape_toast);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        switch (pos) {
            case "top":
                layoutParams.topMargin = DensityUtils.dp2px(this, 60.0F) + ImmersionBar.getStatusBarHeight(this);
                layoutParams.leftMargin = DensityUtils.dp2px(this, 10.0F);
                layoutParams.rightMargin = DensityUtils.dp2px(this, 10.0F);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.video_layout);
                break;
            case "bottom":
                layoutParams.bottomMargin = DensityUtils.dp2px(this, 60.0F);
                layoutParams.leftMargin = DensityUtils.dp2px(this, 10.0F);
                layoutParams.rightMargin = DensityUtils.dp2px(this, 10.0F);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.video_layout);
                break;
            default:
            case "middle":
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                layoutParams.leftMargin = DensityUtils.dp2px(this, 10.0F);
                layoutParams.rightMargin = DensityUtils.dp2px(this, 10.0F);
                break;
        }
        viewGroup.post(() -> addTipView(tag, viewGroup, layoutParams));
        if (durationMillis > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideTip();
                }
            }, durationMillis);
        }
    }

    /**
     * Runs in a post, so it adds whatever tipView holds at that moment.
     */
    private void addTipView(String tag, ViewGroup viewGroup, RelativeLayout.LayoutParams layoutParams) {
        LogUtils.logDebug(logTag, "addView: " + tag);
        viewGroup.addView(tipView, 1, layoutParams);
    }

    /**
     * Captures the current tip before posting its removal, so that a newer tip set in the meantime
     * is not removed.
     */
    private void hideTip() {
        if (tipView != null) {
            ViewGroup viewGroup = findViewById(R.id.layout_meeting);
            final TextView oldTip = tipView;
            viewGroup.post(() -> viewGroup.removeView(oldTip));
        }
    }

    /**
     * Removes the tip only when it is the share-paused one, so other tips stay when a share ends.
     */
    private void hideShareTip() {
        if (tipView != null && "shareStream.pause".equals(tipView.getTag())) {
            ViewGroup viewGroup = findViewById(R.id.layout_meeting);
            runOnUiThread(() -> removeShareTip(viewGroup));
        }
    }

    private void removeTipView(ViewGroup viewGroup) {
        viewGroup.removeView(tipView);
    }

    private void removeShareTip(ViewGroup viewGroup) {
        viewGroup.removeView(tipView);
    }

    /**
     * Statuses 1 and 2 each have their own text; other statuses show nothing. A showing popup is
     * closed first. Tapping the popup opens VoteFragment for this message.
     */
    private void showVoteTip(VoteMessage data) {
        final int status = data.getStatus();
        if (status == 1 || status == 2) {
            PopupWindow popupWindow = voteTipPopup;
            if (popupWindow != null && popupWindow.isShowing()) {
                voteTipPopup.dismissImmediately();
            }
            voteTipPopup = new ArrowPopupWindow(findViewById(R.id.ll_more), R.layout.layout_vote_message) {
                @Override
                protected void onViewCreated(View view) {
                    super.onViewCreated(view);
                    TextView tvMessage = view.findViewById(R.id.tv_vote_msg);
                    tvMessage.setText(status == 1 ? "您收到一份新的投票" : "1个投票结果公布中");
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissImmediately();
                            if (voteFragment == null) {
                                voteFragment = new VoteFragment().setConfId(conferenceId);
                            }
                            voteFragment.setVoteMessage(data)
                                    .setVoteModelId(displayName)
                                    .show(getSupportFragmentManager(), VoteFragment.class.getSimpleName());
                        }
                    });
                }
            }.setArrowGravity(272)
                    .setOffsetX(-30)
                    .setArrowBackgroundColorRes(R.color.colorPrimary)
                    .show();
        }
    }

    /**
     * Pause shows a tip that stays; recovery calls replaceTip with duration 0, which removes the
     * pause tip and shows nothing new.
     */
    private void handleShareStreamState(ConfInfo confInfo) {
        if ("pause".equalsIgnoreCase(confInfo.getShareStream())) {
            replaceTip(confInfo.getShareStreamMsg(), "middle", -1, "shareStream.pause");
        } else if ("recovery".equalsIgnoreCase(confInfo.getShareStream())) {
            replaceTip(confInfo.getShareStreamMsg(), "middle", 0, "shareStream.recovery");
        }
    }

    /**
     * The server reports a track turned off. For this device's stream the buttons are repainted
     * with keepState false, so the flags follow, and the participants panel gets the state.
     */
    @Override
    public void onMute(String streamId, MediaConstraints.TrackKind trackKind) {
        if (conference == null) return;
        for (RemoteStream stream : conference.getRemoteStreams()) {
            if (stream.id().equals(streamId)) {
                LogUtils.logDebug(logTag, stream.origin() + "关闭" + (trackKind == MediaConstraints.TrackKind.AUDIO ? "音频" : "视频"));
                if (stream.origin().equals(conference.self().id)) {
                    postTrackButton(trackKind, true, true, false);
                }
                if (participantsFragment != null) {
                    ParticipantInfo info = new ParticipantInfo();
                    info.setId(stream.origin());
                    switch (trackKind) {
                        case AUDIO:
                            info.setAudio(Boolean.FALSE);
                            break;
                        case VIDEO:
                            info.setVideo(Boolean.FALSE);
                            break;
                        case AUDIO_AND_VIDEO:
                            info.setVideo(Boolean.FALSE);
                            info.setAudio(Boolean.FALSE);
                            break;
                        default:
                            break;
                    }
                    participantsFragment.updateParticipantTrack(info, trackKind);
                }
                break;
            }
        }
    }

    /**
     * Monitors are ignored. A new entry reaches the panels with media off until its stream reports
     * otherwise, SIP participants are kept out of chat, and only the host sees the join or
     * waiting-room popup.
     */
    @Override
    public void onParticipantJoined(Participant view) {
        if ("monitor".equals(view.role)) {
            return;
        }
        view.addObserver(new Participant.ParticipantObserver() {
            @Override
            public void onLeft() {
                ParticipantInfo info = ParticipantInfo.wrapParticipant(view);
                if (participantsFragment != null) {
                    participantsFragment.removeParticipant(info.getId());
                }
                if (chatFragment != null) {
                    chatFragment.removeParticipant(info.getId());
                }
            }
        });
        ParticipantInfo participantInfo = ParticipantInfo.wrapParticipant(view);
        participantInfo.setVideo(Boolean.FALSE);
        participantInfo.setAudio(Boolean.FALSE);
        participantInfo.setSharing(Boolean.FALSE);
        if (participantsFragment != null) {
            participantsFragment.addParticipant(participantInfo);
        }
        if ("sip".equals(view.role)) {
            return;
        }
        if (chatFragment != null) {
            chatFragment.onParticipantJoined(participantInfo);
        }
        if (TextUtils.equals(confInfo.getHostMail(), terminalName)) {
            if (joinPopup == null) {
                joinPopup = new PopupMessageView(this)
                        .attach(llConferenceHeader, 50, 50, ViewGroup.LayoutParams.WRAP_CONTENT, (int) (DensityUtils.getScreenHeight(this) * 0.7));
            }
            String tips;
            PopupMessageType type;
            if (participantInfo.isWaiting()) {
                type = PopupMessageType.WAITING_ROOM;
                tips = String.format("%s进入会议等候室", participantInfo.getUserName());
            } else {
                type = PopupMessageType.JOINED_ROOM;
                tips = String.format("%s加入了会议", participantInfo.getUserName());
            }
            joinPopup.show(new PopupMessage(type, tips));
        }
    }

    /**
     * Reacts only when the board opens or closes. The owner name is looked up with the whiteboard
     * uuid as terminal name, and on close the stored uuid from opening is used.
     */
    private void handleWhiteboard(ConfInfo confInfo) {
        String newUuid = confInfo.getWhiteBoardUuid();
        if (whiteboardOpen && TextUtils.isEmpty(newUuid)) {
            whiteboardOpen = false;
            if (drawingBoardFragment != null) drawingBoardFragment.dismiss();
            DrawingBoard.getInstance().reset();
            ToastUtils.showToast(this, getUserNameByTerminal(whiteboardUuid) + "关闭了白板");
        } else if (!whiteboardOpen && !TextUtils.isEmpty(newUuid)) {
            whiteboardUuid = newUuid;
            whiteboardOpen = true;
            ToastUtils.showToast(this, getUserNameByTerminal(whiteboardUuid) + "开启了白板");
        }
    }

    /**
     * Clears every pending callback on the handler, which holds only tip timeouts, so an old
     * timeout cannot remove the new tip.
     */
    private void replaceTip(String message, String pos, long durationMillis, String key) {
        handler.removeCallbacksAndMessages(null);
        hideTip();
        showTip(message, pos, durationMillis, key);
    }

    private void onConfInfoUpdated(ConfInfo confInfo) {
        applyConfInfo(confInfo);
    }

    /**
     * Status 10 keeps the cached info and marks it status and lifecycle 10. Any other status
     * replaces the info and refreshes every derived state. The lifecycle then decides: 10 opens
     * feedback and finishes, and 102 starts the end reminders. Nothing runs once the activity is
     * finishing.
     */
    public void applyConfInfo(ConfInfo confInfo) {
        if (confInfo == null) return;
        if (isFinishing() || isDestroyed()) return;
        if (confInfo.getStatus() != 10) {
            this.confInfo = confInfo;
            updateHost(confInfo.getHostMail());
            updateSpeaker(confInfo.getSpeaker());
            updateHands(confInfo.getHands());
            updateCallTheRoll(confInfo.getCallTheRolledPid());
            updateScene(confInfo.getScene());
            savePassword(confInfo.getPin());
            setChatEnabled(confInfo.isConfTalkEnable());
            setParticipantsEnabled(confInfo.isJoinWaitingRoom());
            handleShareStreamState(confInfo);
            handleWhiteboard(confInfo);
            tvRecordingTips.setVisibility(confInfo.isRecording() ? View.VISIBLE : View.GONE);
        } else {
            this.confInfo.setStatus(10);
            this.confInfo.setLifecycle(10);
        }

        switch (confInfo.getLifecycle()) {
            case 10:
                openFeedbackAndFinish(confInfo);
                break;
            case 102:
                startMeetingEndTimer();
                break;
            default:
                LogUtils.logDebug(logTag, "meetingChanged: lifecycle=" + confInfo.getLifecycle());
                break;
        }
    }

    /**
     * Runs now and then every minute. Example: 10.5 minutes left truncates to 10 and shows a
     * toast, while 12 is silent. Zero or less, or more than 15, cancels the timer.
     */
    private void startMeetingEndTimer() {
        if (endTimer == null) {
            endTimer = new Timer();
            endTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (confInfo == null) return;
                    int minutesRemain = (int) ((confInfo.getEndTime() - System.currentTimeMillis()) / 1000 / 60);
                    if (minutesRemain > 0 && minutesRemain <= 15) {
                        if (reminderMinutes.contains(minutesRemain)) {
                            ToastUtils.showToast(ConferenceActivity.this, getString(R.string.meeting_will) + minutesRemain + getString(R.string.end_in), Gravity.CENTER, Toast.LENGTH_LONG);
                        }
                    } else {
                        endTimer.cancel();
                        endTimer = null;
                    }
                }
            }, 0, 60 * 1000);
        }
    }

    /**
     * After the server deletes the participant, the removed user is notified over ECM, addressed
     * by userId or, when that is empty, terminal name.
     */
    public void removeParticipant(String roomId, String confId, ParticipantInfo participantInfo) {
        HttpClient2.delete().url(emcuUrl + "/rooms/" + roomId + "/participants/" + participantInfo.getId())
                .header("Authorization", Config.EMCU_TOKEN)
                .showLog(true)
                .build()
                .enqueue(new StringListener() {
                    @Override
                    public void onResponse(String response) {
                        String removeId = TextUtils.isEmpty(participantInfo.getUserId()) ?
                                participantInfo.getTerminalName() : participantInfo.getUserId();
                        sendRemoveMessage(confId, removeId);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        ToastUtils.showToast(ConferenceActivity.this, message);
                    }
                });
    }

    /**
     * Static, holding the activity explicitly. Code -10006 offers the rejoin dialog; other
     * failures, a non-zero code or empty data close the screen. A good result goes on with the
     * same rejoin flag.
     */
    static class ConfInfoCallback extends ResultCallback<Result<ConfInfo>> {
        private final ConferenceActivity activity;
        private final boolean rejoin;

        ConfInfoCallback(ConferenceActivity activity, boolean rejoin) {
            this.activity = activity;
            this.rejoin = rejoin;
        }

        @Override
        public void onFailure(int code, String message) {
            ToastUtils.showToast(activity, message);
            if (code == -10006) {
                activity.showReJoinDialog();
            } else {
                activity.finish();
            }
        }

        @Override
        public void onSuccess(Result<ConfInfo> result) {
            if (result.getCode() != 0 || result.getData() == null) {
                ToastUtils.showToast(activity, result.getMessage());
                activity.finish();
                return;
            }
            // The top-level ConfInfoCallback also reads the room ip and the watermark, sign-in and vote
            // switches before chaining the EMCU lookup (EmcuInfoCallback).
            new com.alvoria.phone.activity.ConfInfoCallback(activity, rejoin).onSuccess(result);
        }
    }
}

/*
 * Runs as a foreground service that sets up the call manager from its start intent, logs in and
 * opens the right call screen for placed and incoming calls. onStartCommand stores the
 * media-server URL, auth and login fields, then calls connectToServer before refreshLogin, so init
 * comes before connect. A successful login deletes older room participants that carry this
 * device's id. For SIP or bridged calls the VMS conference info is fetched first: no info opens
 * SipCallActivity, and info opens SipConferenceActivity. Other calls open UlinkCallActivity.
 * Incoming-call screens are kept as a pending Runnable until an activity is visible, and a call
 * end, call failure or room error discards it.
 */
package com.alvoria.phone.service;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import api.model.Result;

import call.manager.CallManager;
import call.manager.IceConfig;
import app.callback.CallListener;
import app.callback.ConferenceListener;
import app.callback.ResultCallback;

import cm.model.UlinkError;
import cm.model.call.OneCall;

import com.alvoria.phone.UlinkApplication;
import com.alvoria.phone.activity.SipCallActivity;
import com.alvoria.phone.activity.SipConferenceActivity;
import com.alvoria.phone.activity.UlinkCallActivity;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.utils.DeviceIdUtil;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserSession;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.StringListener;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.base.json.JsonUtils;
import com.mideto.base.log.AppLogger;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;

import ecm.model.ConfInfo;

import java.util.List;

import owt.conference.ConferenceInfo;
import owt.conference.Participant;

public class CMServer extends Service implements ConferenceListener, CallListener, Application.ActivityLifecycleCallbacks {
    private static final String TAG = CMServer.class.getSimpleName();

    /**
     * Base URL and Authorization value for the media server, taken from the start intent and used
     * by both IceConfig and removeParticipant.
     */
    private String emcuUrl;
    private String emcuAuth;
    /**
     * Login identity kept so refreshLogin can reconnect using the values from the last start
     * intent.
     */
    private String cmUserName;
    private String cmUserUri;
    private String cmRoomName;

    /**
     * Id of the most recent incoming call; later callbacks compare against it to tell whether
     * their work still belongs to the current call.
     */
    private String currentCallId;
    /**
     * Launch of an incoming-call screen waiting for an activity to resume; null when nothing is
     * waiting.
     */
    private Runnable pendingCallAction;
    /**
     * Toasts are posted through this main-looper handler, so they are shown on the main thread
     * whatever thread reports the error.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Guards pendingCallAction between onIncomingCall and onActivityResumed.
     */
    private final Object lock = new Object();

    /**
     * 移除重复的链路
     */
    private void removeStaleLinks(ConferenceInfo conferenceInfo, String localPeerId) {
        // Any participant whose userId contains the local device id as a substring, but whose
        // participant id is not our own, is deleted from the room. For example, with device id
        // "abc", participants p1 (self) and p2 both matching, only p2 is removed.
        List<Participant> conferenceParticipants = conferenceInfo.getParticipants();
        Participant selfParticipant = conferenceInfo.self();
        for (Participant participant : conferenceParticipants) {
            if (participant.userId.contains(localPeerId)) {
                if (!TextUtils.equals(participant.id, selfParticipant.id)) {
                    LogUtils.logDebug(TAG, "移除死掉的链路：" + JsonUtils.toJson(participant));
                    removeParticipant(conferenceInfo.id(), participant.id);
                }
            }
        }
    }

    private void connectToServer() {
        // Builds the ICE setup from the media-server URL and auth plus the configured ICE servers,
        // and initialises the CallManager singleton with this service.
        IceConfig iceconfig = new IceConfig(emcuUrl, emcuAuth, Config.getIceServers());
        CallManager.getInstance().init(this, iceconfig);
    }

    private void showToast(String msg) {
        // Exceptions from ToastUtils are caught and printed, so a toast failure cannot break the
        // calling callback.
        try {
            ToastUtils.show(getApplicationContext(), msg, Gravity.CENTER, Toast.LENGTH_LONG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchConfInfo(String confId, ResultCallback<ConfInfo> callback) {
        // GET to the VMS conference endpoint with the conference id appended and the VMS token as
        // Authorization, parsed into Result<ConfInfo>. Success hands on getData(), which may be
        // null, and callers treat null as a plain SIP call. An HTTP error becomes a UlinkError
        // carrying the same code and message.
        HttpClient.get()
                .url(Config.getVmsUrl() + "/admin/api/v2/conference/getConferenceInfo/" + confId)
                .tag("queryConfInfo")
                .addHeader("Authorization", Config.getVmsToken())
                .responseType(new TypeToken<Result<ConfInfo>>() {
                }.getType())
                .parser(new TypedJsonParser<>())
                .async(true)
                .build().execute(new com.mideto.base.http.callback.ResultCallback<Result<ConfInfo>>() {
                    @Override
                    public void onError(int code, String message) {
                        LogUtils.logError(TAG, code + ":" + message);
                        callback.onError(new UlinkError(code, message));
                    }

                    @Override
                    public void onSuccess(Result<ConfInfo> confInfoResult) {
                        callback.onSuccess(confInfoResult.getData());
                    }
                });
    }

    private void refreshLogin() {
        // Logs in only when both URI and name are non-empty; the user id comes from UserSession
        // and the room name may be null.
        if (!TextUtils.isEmpty(cmUserUri) && !TextUtils.isEmpty(cmUserName)) {
            login(cmUserName, cmUserUri, UserSession.getUserId(), cmRoomName);
        } else {
            Log.d(TAG, "refreshLogin: uri name为空");
        }
    }

    private void removeParticipant(String roomId, String participantId) {
        // DELETE on rooms/{roomId}/participants/{participantId} at the media server, authorised
        // with emcuAuth; both the error and success results are ignored.
        HttpClient.delete()
                .url(emcuUrl + "/rooms/" + roomId + "/participants/" + participantId)
                .addHeader("Authorization", emcuAuth)
                .async(true)
                .build().execute(new StringListener() {
                    @Override
                    public void onError(int code, String message) {

                    }

                    @Override
                    public void onSuccess(String result) {

                    }
                });
    }

    private void startForegroundNotice() {
        // Only from API 26 does the service create a low-importance channel and move to the
        // foreground; on older versions no notification is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "ForegroundService";
            String channelName = "ULink Service";
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW));
            Notification notification = new NotificationCompat.Builder(this, channelId)
                    .setCategory("service")
                    .setSmallIcon(R.mipmap.ic_logo)
                    .setContentText(getString(R.string.ulink_foreground_service))
                    .build();
            startForeground(4, notification);
        }
    }

    private void postToast(String message) {
        mainHandler.post(() -> {
            showToast(message);
        });
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.logDebug(TAG, "CMService启动");
        startForegroundNotice();
        // Lifecycle callbacks are registered so onActivityResumed can launch a deferred
        // incoming-call screen; onDestroy undoes this and both listener registrations.
        getApplication().registerActivityLifecycleCallbacks(this);
        CallManager.getInstance().addMediaListener(this);
        CallManager.getInstance().addCallListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.logError(TAG, "CMService销毁");
        CallManager.getInstance().removeMediaListener(this);
        CallManager.getInstance().removeCallListener(this);
        getApplication().unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.logDebug(TAG, "onStartCommand");
        // The system can restart the service with a null intent; the stored fields are then kept
        // and nothing reconnects.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // Every start replaces all five fields, with null for any missing extra, before
        // reconnecting and logging in again.
        emcuUrl = intent.getStringExtra("emcu_url");
        emcuAuth = intent.getStringExtra("emcu_auth");
        cmUserName = intent.getStringExtra("cm_user_name");
        cmUserUri = intent.getStringExtra("cm_user_uri");
        cmRoomName = intent.getStringExtra("cm_room_name");
        connectToServer();
        refreshLogin();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCallEnded(OneCall oneCall) {
        // Once the prepared call ends, its deferred screen is discarded and is not launched on a
        // later resume.
        if (TextUtils.equals(currentCallId, oneCall.getCallid())) {
            currentCallId = null;
            pendingCallAction = null;
        }
    }

    @Override
    public void onCallRinging(OneCall oneCall) {

    }

    @Override
    public void onCallRefused(OneCall oneCall) {

    }

    @Override
    public void onCallAnswered(OneCall oneCall) {

    }

    @Override
    public void onCallFailed(int code, String message, OneCall oneCall) {
        AppLogger.error(TAG, "CM call error: code = " + code + ", message = " + message);
        // The toast is shown for every failure, but the pending screen is dropped only when the
        // failed call is the current incoming one.
        postToast(message);
        if (TextUtils.equals(currentCallId, oneCall.getCallid())) {
            currentCallId = null;
            pendingCallAction = null;
        }
    }

    @Override
    public void onParticipantLeft(Participant participant) {
        LogUtils.logDebug(TAG, "onOthersLogout: " + JsonUtils.toJson(participant));
    }

    @Override
    public void onRoomConnected() {
        LogUtils.logDebug(TAG, "onServerConnected");
    }

    @Override
    public void onRoomDisconnected() {
        LogUtils.logDebug(TAG, "onServerConnecting");
    }

    @Override
    public void onRoomError(int code, String msg) {
        LogUtils.logError(TAG, "onServerDisconnect, code=" + code + ", reason=" + msg);
        // A room error clears the current call and any deferred screen whatever call they belong
        // to.
        currentCallId = null;
        pendingCallAction = null;
    }

    @Override
    public void onParticipantJoined(Participant participant) {
        LogUtils.logDebug(TAG, "onOthersLogin: " + JsonUtils.toJson(participant));
    }

    @Override
    public void onCallPlaced(OneCall call) {
        // SIP and bridged calls need the conference info before the screen can be chosen; outgoing
        // screens are started at once and are never deferred.
        if (call.isSipCall() || call.getCall().getBridge()) {
            fetchConfInfo(call.getCall().getUri(), new ResultCallback<ConfInfo>() {
                @Override
                public void onError(UlinkError error) {
                    postToast(error.errorMessage);
                }

                @Override
                public void onSuccess(ConfInfo confInfo) {
                    if (confInfo == null) {
                        Intent intent = new Intent(CMServer.this, SipCallActivity.class);
                        intent.putExtra("call_direction", "call_outgoing");
                        // The display name falls back to the call URI when the called name is
                        // empty.
                        intent.putExtra("called_name", TextUtils.isEmpty(call.getCalledName()) ? call.getCall().getUri() : call.getCalledName());
                        intent.putExtra("call_video_call", call.getCall().getMedia().isVideo());
                        intent.putExtra("call_id", call.getCallid());
                        intent.putExtra("local_uri", call.getCallerUri());
                        intent.putExtra("local_name", call.getCallerName());
                        intent.putExtra("remote_uri", call.getCalledUri());
                        intent.putExtra("gateway", call.getCalledGateway());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(CMServer.this, SipConferenceActivity.class);
                        intent.putExtra("call_direction", "call_outgoing");
                        intent.putExtra("called_name", TextUtils.isEmpty(call.getCalledName()) ? call.getCall().getUri() : call.getCalledName());
                        intent.putExtra("call_video_call", call.getCall().getMedia().isVideo());
                        intent.putExtra("call_id", call.getCallid());
                        intent.putExtra("local_uri", call.getCallerUri());
                        intent.putExtra("local_name", call.getCallerName());
                        intent.putExtra("remote_uri", call.getCalledUri());
                        intent.putExtra("gateway", call.getCalledGateway());
                        intent.putExtra("sip_conf_info", confInfo);
                        intent.putExtra("sp_audio_default", call.getCall().getMedia().isAudio());
                        intent.putExtra("sp_video_default", call.getCall().getMedia().isVideo());
                        // The conference screen is started with NEW_TASK only, without SINGLE_TOP.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            });
        } else {
            // For a plain call, an empty called name falls back to the caller URI.
            Intent intent = new Intent(CMServer.this, UlinkCallActivity.class);
            intent.putExtra("call_direction", "call_outgoing");
            intent.putExtra("called_name", TextUtils.isEmpty(call.getCalledName()) ? call.getCallerUri() : call.getCalledName());
            intent.putExtra("call_video_call", call.getCall().getMedia().isVideo());
            intent.putExtra("call_id", call.getCallid());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onIncomingCall(OneCall call) {
        synchronized (lock) {
            // The call id is recorded before branching so the asynchronous conference-info
            // callback can check that it still applies.
            currentCallId = call.getCallid();
            if (!call.isSipCall() && !call.getCall().getBridge()) {
                pendingCallAction = new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(CMServer.this, UlinkCallActivity.class);
                        intent.putExtra("call_direction", "call_incomming");
                        intent.putExtra("caller_name", TextUtils.isEmpty(call.getCallerName()) ? call.getCallerUri() : call.getCallerName());
                        intent.putExtra("call_video_call", call.getCall().getMedia().isVideo());
                        intent.putExtra("call_id", call.getCallid());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                };
                // If the app has any activity, the screen opens at once; otherwise the Runnable
                // waits for the next onActivityResumed.
                int activityCount = UlinkApplication.getActivityCount();
                if (activityCount > 0) {
                    pendingCallAction.run();
                    pendingCallAction = null;
                }
            } else {
                fetchConfInfo(call.getCall().getUri(), new ResultCallback<ConfInfo>() {
                    @Override
                    public void onError(UlinkError error) {
                        postToast(error.errorMessage);
                    }

                    @Override
                    public void onSuccess(ConfInfo confInfo) {
                        // Drops a stale result: if another call came in, or this one ended or
                        // failed, while the lookup ran, currentCallId no longer matches. For
                        // example, if A rings and then B rings before A's info returns,
                        // currentCallId is B and A's result is ignored.
                        if (!TextUtils.equals(currentCallId, call.getCallid())) {
                            return;
                        }
                        if (confInfo == null) {
                            pendingCallAction = new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(CMServer.this, SipCallActivity.class);
                                    intent.putExtra("call_direction", "call_incomming");
                                    intent.putExtra("caller_name", TextUtils.isEmpty(call.getCallerName()) ? call.getCallerUri() : call.getCallerName());
                                    intent.putExtra("call_video_call", call.getCall().getMedia().isVideo());
                                    intent.putExtra("call_id", call.getCallid());
                                    // For incoming calls, local is the called side and remote is
                                    // the caller, the reverse of the outgoing extras.
                                    intent.putExtra("local_uri", call.getCalledUri());
                                    intent.putExtra("local_name", call.getCalledName());
                                    intent.putExtra("remote_uri", call.getCallerUri());
                                    intent.putExtra("gateway", call.getCallerGateway());
                                    intent.putExtra("sp_audio_default", call.getCall().getMedia().isAudio());
                                    intent.putExtra("sp_video_default", call.getCall().getMedia().isVideo());
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                }
                            };
                        } else {
                            pendingCallAction = new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(CMServer.this, SipConferenceActivity.class);
                                    intent.putExtra("call_direction", "call_incomming");
                                    intent.putExtra("caller_name", TextUtils.isEmpty(call.getCallerName()) ? call.getCallerUri() : call.getCallerName());
                                    intent.putExtra("call_video_call", call.getCall().getMedia().isVideo());
                                    intent.putExtra("call_id", call.getCallid());
                                    intent.putExtra("local_uri", call.getCalledUri());
                                    intent.putExtra("local_name", call.getCalledName());
                                    intent.putExtra("remote_uri", call.getCallerUri());
                                    intent.putExtra("gateway", call.getCallerGateway());
                                    intent.putExtra("sip_conf_info", confInfo);
                                    intent.putExtra("sp_audio_default", call.getCall().getMedia().isAudio());
                                    intent.putExtra("sp_video_default", call.getCall().getMedia().isVideo());
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            };
                        }
                        // The same rule as for plain calls: launch now if an activity exists,
                        // otherwise defer until the next resume.
                        int activityCount = UlinkApplication.getActivityCount();
                        if (activityCount > 0) {
                            pendingCallAction.run();
                            pendingCallAction = null;
                        }
                    }
                });
            }
        }
    }

    /**
     * Connects through CallManager; connection errors are ignored, and on success stale links for
     * this device id are removed.
     */
    public void login(String userName, String userUri, String userId, String roomName) {
        CallManager.getInstance().connect(userName, userUri, userId, roomName, new ResultCallback<ConferenceInfo>() {
            @Override
            public void onError(UlinkError error) {

            }

            @Override
            public void onSuccess(ConferenceInfo conferenceInfo) {
                removeStaleLinks(conferenceInfo, DeviceIdUtil.getDeviceId(CMServer.this));
            }
        });
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Runs the deferred screen on the first resume after it was stored, then clears it so
        // later resumes do not launch it again.
        synchronized (lock) {
            if (pendingCallAction != null) {
                pendingCallAction.run();
                pendingCallAction = null;
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}

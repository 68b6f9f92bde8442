/*
 * Joins a named room on an OWT conference server and relays peer-to-peer signaling messages
 * through it. register() checks the settings, looks up the room id by name over HTTP, asks the
 * server for a token, and joins with that token; a failure at any of these steps goes through
 * onRegisterFailed. The status field steers sendMessage: while it is not CONNECTED, messages wait
 * in a queue that flushPendingMessages drains after a join or a reconnect. Incoming "call-event"
 * messages either go to the SdpListeners or are grouped into CallPipeline objects by call id.
 * Listener and callback notifications are posted to a Handler on the main looper.
 */
package sip.rtc;

import android.os.Handler;
import android.text.TextUtils;

import cm.model.UlinkError;
import cm.model.UrlWrapper;
import cm.model.call.CallEvent;
import cm.model.call.CallObject;
import cm.model.call.OneCall;
import cm.model.call.PeerSdp;
import cm.model.call.RegisterStatus;

import com.mideto.base.AppContextHolder;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.StringListener;

import com.mideto.base.json.JsonUtils;
import com.mideto.base.log.AppLogger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import app.callback.CallListener;
import app.callback.ConferenceListener;
import app.callback.ResultCallback;
import app.signal.SdpListener;
import app.util.UrlUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.PeerConnection;

import owt.base.ActionCallback;
import owt.base.OwtError;
import owt.conference.ConferenceClient;
import owt.conference.ConferenceInfo;
import owt.conference.Participant;
import owt.conference.RemoteStream;
import owt.conference.ConferenceClientConfiguration;

/**
 * 注册
 */
public class ConferenceRegister implements ConferenceClient.ConferenceClientObserver {

    /**
     * Every SDP carried by a "message" action is handed to each of these in onMessageReceived;
     * addListener keeps duplicates out.
     */
    private final List<SdpListener> listeners; //sdp监听器
    /**
     * Keyed by call id and kept in insertion order; entries are added only by createCall, and
     * nothing here removes them.
     */
    private final LinkedHashMap<String, CallPipeline> calls; //会话管道

    /**
     * Bound to the main looper, so every notify call runs on the main thread, in the order it was
     * posted, whatever thread the conference client reports on.
     */
    private final Handler handler;
    private final Gson gson;

    /**
     * Each entry is a map with the keys "message", "to" and "ack". Copy-on-write lets sendMessage
     * add entries while flushPendingMessages iterates over a snapshot.
     */
    private final List<Map<String, Object>> pendingMessages = new CopyOnWriteArrayList<>();
    private final boolean hasRoomName; //是否设置了房间名称

    /**
     * Null until the first register(); set by the set methods and onRegisterFailed. Only CONNECTED
     * lets sendMessage send right away.
     */
    private RegisterStatus status;
    private ConferenceClient conferenceClient;
    private boolean reconnectEnabled = true;
    private ConferenceListener callbacks;
    /**
     * The callback most recently passed to register(). onServerDisconnected reuses it for an
     * automatic re-register, so it can get onError or onSuccess again.
     */
    private ResultCallback<ConferenceInfo> callback;

    private String authToken; //认证令牌
    private String serverUrl; //服务器地址
    private String sessionId;
    private String selfId;
    private String userName; //用户名称
    private String userUri; //用户URI
    private String imTargetId;
    private String roomName; //房间名称

    private CallListener callListener;  //通话监听器

    /**
     * Only stores settings and builds helpers; nothing touches the network until register().
     * AppContextHolder must already hold a context, because the Handler is built on its main
     * looper.
     */
    public ConferenceRegister(String serverUrl, String authToken, String userName, String userUri, String imTargetId, String roomName, CallListener callListener, ConferenceListener callbacks) {
        this.serverUrl = serverUrl;
        this.authToken = authToken;
        this.userName = userName;
        this.userUri = userUri;
        this.imTargetId = imTargetId;
        this.roomName = roomName;
        this.callListener = callListener;

        this.callbacks = callbacks;

        this.listeners = new ArrayList<>();
        this.calls = new LinkedHashMap();
        this.handler = new Handler(AppContextHolder.getContext().getMainLooper());
        // The custom CallObject deserializer is needed when onMessageReceived parses "call-event" payloads.
        this.gson = new GsonBuilder()
                .registerTypeAdapter(CallObject.class, new CallObject.CallObjectDeserializer())
                .create();
        // TextUtils.isEmpty treats both null and "" as empty, so either one leaves hasRoomName
        // false for the life of the object.
        if (!TextUtils.isEmpty(roomName)) {
            hasRoomName = true;
        } else {
            hasRoomName = false;
        }
    }
    /**
     * 将呼叫添加到呼叫注册器
     **/
    private boolean addCall(OneCall oneCall) {
        // Returns false after logging; onMessageReceived, the only caller, ignores the result.
        if (null == oneCall) {
            AppLogger.error("CMServer-Register", "OneCall为空");
            return false;
        }
        // All OneCall objects with the same call id go to the same pipeline, which is created on
        // first sight.
        getOrCreateCall(oneCall.getCallid()).handleCall(oneCall);
        return true;
    }

    /**
     * 初始化CM客户端
     **/
    private void initClient() {
        // The client is built once and reused by later register() calls, so a re-register does not
        // add this observer a second time.
        if(conferenceClient == null){
            PeerConnection.RTCConfiguration peerConnectionConfiguration = new PeerConnection.RTCConfiguration(null);
            ConferenceClientConfiguration configuration = ConferenceClientConfiguration.builder()
                    .setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
                    .setSSLContext(HttpClient2.getInstance().getSslContext())
                    .setRTCConfiguration(peerConnectionConfiguration).build();
            conferenceClient = new ConferenceClient(configuration);
            conferenceClient.addObserver(this);
        }
    }

    /**
     * 失败回调
     **/
    private void notifyFailure(UlinkError ulinkError) {
        // The callback can be null if register() was given null; the failure is then only visible
        // through status.
        if (callback != null) {
            callback.onError(ulinkError);
        }
    }

    /**
     * 连接回调
     **/
    private void notifyConnected() {
        // The listener is called without a null check; a null ConferenceListener would throw on
        // the main thread.
        callbacks.onRoomConnected();
    }

    /**
     * 连接回调
     **/
    private void notifyConnecting() {
        // The CONNECTING state is reported to the listener as onRoomDisconnected.
        callbacks.onRoomDisconnected();
    }

    /**
     * 连接回调
     **/
    private void notifyDisconnected(int errorCode, String errorMessage) {
        // For example, register() with bad settings ends in onRoomError(0, "参数错误").
        callbacks.onRoomError(errorCode, errorMessage);
    }

    /**
     * 成功回调
     **/
    private void notifySuccess(ConferenceInfo conferenceInfo) {
        if (callback != null) {
            callback.onSuccess(conferenceInfo);
        }
    }

    /**
     * 参会人离开回调
     **/
    private void notifyParticipantLeft(Participant participant){
        callbacks.onParticipantLeft(participant);
    }

    /**
     * 参会人离开回调
     **/
    private void postParticipantLeft(Participant participant){
        // The participant observer can fire off the main thread, so the listener call is posted.
        handler.post(() -> notifyParticipantLeft(participant));
    }

    /**
     * 参会人加入回调
     **/
    private void notifyParticipantJoined(Participant participant){
        callbacks.onParticipantJoined(participant);
    }

    /**
     * 登录服务器
     **/
    private void loginConference(String token) {
        // These callbacks run on the client's thread. State is written there and only the
        // notifications are posted.
        conferenceClient.join(token, new ActionCallback<ConferenceInfo>() {
            @Override
            public void onFailure(OwtError connectionError) {
                AppLogger.debug("CMServer-Register", "登录失败: " + connectionError.errorMessage);
                onRegisterFailed(new UlinkError(connectionError.errorCode, connectionError.errorMessage));
            }

            @Override
            public void onSuccess(ConferenceInfo conferenceInfo) {
                // sessionId and selfId are set before setRegistered posts onSuccess, so the
                // getters already return them when the callback runs.
                sessionId = conferenceInfo.id();
                // The field takes the value from conferenceInfo, not the token passed in.
                selfId = conferenceInfo.self().id;
                AppLogger.debug("CMServer-Register", "登录成功: " + JsonUtils.toJson(conferenceInfo));
                // Status becomes CONNECTED before the flush, so each queued message is sent by
                // sendMessage instead of being queued again.
                setRegistered(conferenceInfo);
                flushPendingMessages();
            }
        }, null);
    }

    /**
     * 检查注册参数是否有效
     **/
    private boolean validateParams() {
        UlinkError ulinkError = null;
        // Checks run in order and only the first failure is reported. For example, a valid URL
        // with an empty userName gives "用户名不能为空", and userUri is then not checked. imTargetId is
        // never checked.
        if (!UrlUtils.isValidUrl(getServerUrl())) {
            ulinkError = new UlinkError("服务器地址不正确");
        } else if (TextUtils.isEmpty(userName)) {
            ulinkError = new UlinkError("用户名不能为空");
        } else if (TextUtils.isEmpty(userUri)) {
            ulinkError = new UlinkError("用户URI不能为空");
        } else if (TextUtils.isEmpty(roomName)) {
            ulinkError = new UlinkError("注册服务器名称不能为空");
        }

        if (ulinkError != null) {
            onRegisterFailed(ulinkError);
            return false;
        }
        return true;
    }


    /**
     * Called only from getOrCreateCall after a miss, so it never replaces an existing pipeline.
     * The start time is the moment of the first message for that id.
     */
    private CallPipeline createCall(String callId) {
        CallPipeline call = new CallPipeline(callListener);
        call.setCallId(callId);
        call.setStartTime(new Date());
        calls.put(callId, call);
        return call;
    }

    private void fetchRoomId() {
        // First of two chained HTTP requests. The room is looked up by name under the server URL
        // with the auth token, and a success passes the room id on to createToken.
        HttpClient2.get()
                .url(UrlWrapper.assembly("%s/rooms/name:%s", getServerUrl(), roomName))
                .header("Authorization", authToken)
                .build()
                .enqueue(new StringListener() {
                    @Override
                    public void onFailure(int code, String errorMessage) {
                        onRegisterFailed(new UlinkError(code, errorMessage));
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // optString yields "" when "_id" is missing, so createToken then runs
                            // with an empty room id instead of failing here. A JSONException
                            // thrown while createToken builds its body is also caught below.
                            createToken(json.optString("_id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onRegisterFailed(new UlinkError(500, e.getLocalizedMessage()));
                        }
                    }
                });
    }

    /**
     * Builds the token request: role "member", the room id, the user details and a fixed
     * preference object.
     */
    private void createToken(String roomId) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONObject preferenceJSON = new JSONObject()
                .put("isp", "isp_out")
                .put("region", "shanghai");
        JSONObject userJSON = new JSONObject()
                .put("name", userName)
                .put("uri", userUri).put("imTargetId", imTargetId).put("platform", "ANDROID");
        jsonObject.put("role", "member");
        jsonObject.put("room", roomId);
        // The user object is stored as a JSON string, not as a nested object, so the server
        // receives it as a string value.
        jsonObject.put("user", userJSON.toString());
        jsonObject.put("preference", preferenceJSON);
        HttpClient2.post()
                .url(getServerUrl() + "/tokens")
                .header("Authorization", authToken)
                .setJson(true)
                .body(jsonObject)
                .build()
                .enqueue(new StringListener() {
                    @Override
                    public void onFailure(int code, String errorMessage) {
                        ConferenceRegister.this.onRegisterFailed(new UlinkError(code, errorMessage));
                    }

                    @Override
                    public void onSuccess(String response) {
                        AppLogger.debug("CMServer-Register", "createToken: " + response);
                        // The whole response body is used as the join token.
                        loginConference(response);
                    }
                });
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSelfId() {
        return selfId;
    }

    public RegisterStatus getStatus() {
        return status;
    }

    public boolean hasRoomName() {
        return hasRoomName;
    }

    /**
     * 注册失败
     *
     * @param ulinkError 注册失败的详细信息
     */
    private void onRegisterFailed(UlinkError ulinkError) {
        // DISCONNECTED makes later sendMessage calls queue instead of sending.
        this.status = RegisterStatus.DISCONNECTED;
        handler.post(() -> notifyFailure(ulinkError));
    }

    private void setConnected() {
        this.status = RegisterStatus.CONNECTED;
        handler.post(() -> notifyConnected());
    }

    private void setConnecting() {
        this.status = RegisterStatus.CONNECTING;
        handler.post(() -> notifyConnecting());
    }

    private void setDisconnected(int errorCode, String errorMessage) {
        this.status = RegisterStatus.DISCONNECTED;
        handler.post(() -> notifyDisconnected(errorCode, errorMessage));
    }

    /**
     * 注册完成
     */
    private void setRegistered(ConferenceInfo conferenceInfo) {
        this.status = RegisterStatus.CONNECTED;
        handler.post(() -> notifySuccess(conferenceInfo));
    }

    /**
     * 发送待发消息
     */
    private void flushPendingMessages() {
        // Callers set status to CONNECTED first, so each entry reaches conferenceClient.send and
        // its ack gets the outcome.
        for (Map<String, Object> message : pendingMessages) {
            String msg = (String) message.get("message");
            String to = (String) message.get("to");
            // Unchecked cast from the map; the ack can be null, and sendMessage checks for that
            // before calling it.
            ResultCallback<Void> ack = (ResultCallback<Void>) message.get("ack");
            sendMessage(msg, to, ack);
        }

        pendingMessages.clear();
    }

    /**
     * 注册流事件代理
     **/

    @Override
    public void onParticipantJoined(Participant participant) {
        // postParticipantLeft is handed to the participant's addObserver(), so each run of it (the
        // participant left) posts onParticipantLeft. onParticipantJoined is posted once right away.
        participant.addObserver(() -> postParticipantLeft(participant));
        // Posted so that the listener runs on the main thread.
        handler.post(() -> notifyParticipantJoined(participant));
    }

    @Override
    public void onServerDisconnected() {
        AppLogger.error("CMServer-Register", "onServerDisconnected");
        // DISCONNECTED and onRoomError(0, "服务断开") are posted before any reconnect attempt, so the
        // listener sees the drop first.
        setDisconnected(0, "服务断开");
        // logout() turns this flag off before its leave() call. The only way to turn it off is
        // logout(), so any other onServerDisconnected() call starts a fresh register with the last stored callback.
        // That callback is then told the outcome again.
        if (reconnectEnabled) {
            AppLogger.debug("CMServer-Register", "CM重连......");
            register(callback);
        } else {
            // When no reconnect follows, queued messages are dropped and their ack callbacks are
            // never called.
            pendingMessages.clear();
        }
    }

    /**
     * Remote streams are ignored here.
     */
    @Override
    public void onStreamAdded(RemoteStream stream) {
    }

    /**
     * 注册客户端
     *
     * @param callback 回调
     */
    public void register(final ResultCallback<ConferenceInfo> callback) {
        // The callback is stored first, so validation failures and later HTTP or join failures all
        // reach it.
        this.callback = callback;
        setConnecting();
        // The order of posted callbacks here is onRoomDisconnected, then the onError for the failed
        // check, then onRoomError. One main-thread handler keeps that order.
        if (!validateParams()) {
            setDisconnected(0, "参数错误");
            return;
        }

        // The client is built only after validation passes, so bad settings never create one.
        initClient();

        // Asynchronous: register() returns before the room lookup, token request and join finish.
        fetchRoomId();
    }

    public void logout() {
        // Does nothing if no client was ever built, and status is not changed here;
        // onServerDisconnected sets it if that call comes.
        if (conferenceClient != null) {
            AppLogger.debug("CMServer-Register", "CM退出登录");
            // This is cleared before leave() so that an onServerDisconnected() call coming from it does not register
            // again. Nothing shown sets it back to true.
            reconnectEnabled = false;
            conferenceClient.leave();
        }
    }

    @Override
    public void onServerReconnected() {
        AppLogger.debug("CMServer-Register", "CM重连成功");
        // Status becomes CONNECTED before the flush, so queued messages are sent, not queued
        // again.
        setConnected();
        flushPendingMessages();
    }

    @Override
    public void onMessageReceived(String message, String from, String to) {
        AppLogger.debug("CMServer-Register", "收到P2P消息<<<" + "{from: " + from + ", to: " + to + ", message: " + message + "}");
        JSONObject json;
        try {
            // Messages that are not JSON are dropped after the stack trace is printed.
            json = new JSONObject(message);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String event = json.optString("event");
        // Events other than "call-event" are ignored.
        if ("call-event".equals(event)) {
            TypeToken<CallEvent<OneCall>> typeToken = new TypeToken<CallEvent<OneCall>>() {
            };
            // Parsed with the Gson that holds the CallObject deserializer, not a default one.
            CallEvent<OneCall> messageBean = JsonUtils.fromJson(message, typeToken.getType(), gson);
            OneCall oneCall = messageBean.getData();
            if ("message".equals(oneCall.getAction())) {
                // The sender comes from the payload, while the recipient is the to of the
                // transport message.
                PeerSdp peerSdp = new PeerSdp(oneCall.getData().getFrom(), to, "", oneCall.getData().getMessage(), oneCall.getData().getTag());
                for (SdpListener listener : listeners) {
                    listener.onSdpReceived(peerSdp, oneCall.getCmnode());
                }
            } else {
                addCall(oneCall);
            }
        }
    }

    /**
     * 向注册中心发送消息
     *
     * @param message 消息
     * @param to      对端
     */
    public void sendMessage(String message, String to, ResultCallback<Void> callback) {
        // Any status but CONNECTED, including null before the first register(), queues the message
        // along with its ack.
        if (status != RegisterStatus.CONNECTED) {
            AppLogger.debug("CMServer-Register", String.format("cacheMessage{ to: %s, message: %s }", to, message));
            Map<String, Object> newMap = new HashMap<>();
            newMap.put("message", message);
            newMap.put("to", to);
            newMap.put("ack", callback);
            pendingMessages.add(newMap);
        } else {
            AppLogger.debug("CMServer-Register", String.format("发送P2P消息>>>{ to: %s, message: %s }", to, message));
            // Both outcomes are posted to the main thread before the caller's callback runs.
            conferenceClient.send(to, message, new ActionCallback<Void>() {
                @Override
                public void onFailure(OwtError connectionError) {
                    AppLogger.error("CMServer-Register", "消息发送失败：" + connectionError.errorMessage);
                    handler.post(() -> {
                        if (callback != null) {
                            callback.onError(new UlinkError(connectionError.errorCode, connectionError.errorMessage));
                        }
                    });
                }

                @Override
                public void onSuccess(Void aVoid) {
                    handler.post(() -> {
                        if (callback != null) {
                            callback.onSuccess(aVoid);
                        }
                    });
                }
            });
        }
    }

    /**
     * 注册监听
     */
    public void addListener(SdpListener sdpListener) {
        // Duplicates are detected with equals, so adding the same listener twice has no effect.
        if (!listeners.contains(sdpListener)) {
            listeners.add(sdpListener);
        }
    }

    /**
     * Returns the newest OneCall stored in the pipeline for this id, or null when the id has no
     * pipeline.
     */
    public OneCall getLastCall(String callId) {
        CallPipeline callPipeline = calls.get(callId);
        if(callPipeline != null){
            return callPipeline.getCalls().get(callPipeline.getCalls().size() - 1);
        }
        return null;
    }

    /**
     * A lookup with an unknown id also creates and stores a new pipeline.
     */
    public CallPipeline getOrCreateCall(String callId) {
        CallPipeline call = calls.get(callId);
        if (call == null) {
            call = createCall(callId);
        }
        return call;
    }
}

/*
 * Singleton hub that registers with a call-management server through a ConferenceRegister, sends
 * call signalling as JSON "call-event" messages on the "system" channel, and relays server and
 * media callbacks to three listener lists. Setup order matters: init stores the static IceConfig,
 * connect builds and registers the client, and only then can makeCall, acceptCall, rejectCall or
 * hangUpCall reach the server. Each new call, incoming or outgoing, gets a CallControl from
 * createCallHandler. joinCall initialises that handler and starts media for outgoing calls, while
 * acceptCall starts it for incoming ones. The busy flag is set by an accepted outgoing send or an
 * incoming ring, and cleared on end, refusal, failure, hang-up, reject or room error; while it is
 * set, a further incoming call gets a 301 reply.
 */
package call.manager;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import cm.model.UlinkError;
import cm.model.call.CallEvent;
import cm.model.call.OneCall;
import cm.model.call.RegisterStatus;
import sip.rtc.CallControl;
import sip.rtc.CallPipeline;
import sip.rtc.ConferenceRegister;
import sip.rtc.DefaultConnection;
import sip.rtc.FastPermissions;
import sip.rtc.P2PBridgeConnection;
import sip.rtc.SipP2pConnection;

import com.mideto.base.AppContextHolder;
import com.mideto.base.json.JsonUtils;
import com.mideto.base.log.AppLogger;

import app.callback.CallListener;
import app.callback.ConferenceListener;
import app.callback.ResultCallback;
import app.callback.RoomListener;

import com.alvoria.phone.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import owt.base.RemoteStream;
import owt.conference.ConferenceInfo;
import owt.conference.Participant;

/**
 * The class implements the three listener interfaces itself so the client and the call handlers
 * can report to it, and each callback is passed on to the matching registered listeners.
 */
public class CallManager implements RoomListener, CallListener, ConferenceListener {

    /**
     * Created eagerly at class load; getInstance also creates one if the field is null.
     */
    private static CallManager instance = new CallManager();
    private final List<RoomListener> connectionListeners = new ArrayList<>();
    /**
     * Public static id of the call being placed or accepted: makeCall sets a fresh UUID and
     * acceptCall copies the incoming call's id. No method here resets it.
     */
    public static String currentCallId;
    private final List<CallListener> callListeners =  new ArrayList<>();
    private final List<ConferenceListener> mediaListeners =  new ArrayList<>();
    /**
     * Static, so it is readable through getConfig without an instance; connect refuses to run
     * until init has set it.
     */
    private static IceConfig config;
    private ConferenceRegister client;
    /**
     * The media handler for the current call, replaced by createCallHandler on each incoming or
     * outgoing call and used by joinCall, acceptCall, onCallAnswered, onCallPlaced and stopCall.
     */
    private CallControl callHandler;

    /**
     * True while a call is ringing or in progress; onIncomingCall reads it to choose between a 180
     * RINGING reply and a 301 busy reply.
     */
    private boolean busy;

    private CallManager() {
    }

    /**
     * Stops local media on the current handler, then cancels the call timeout on the pipeline the
     * client keeps for this call id. The null check covers the case where no pipeline comes back.
     */
    private void stopCall(OneCall msg) {
        callHandler.stop();

        CallPipeline callPipeline = client.getOrCreateCall(msg.getCallid());
        if (callPipeline != null)
            callPipeline.stopCallTimeout();

    }

    /**
     * Turns an unanswered call (failure code 513) into a bye whose message holds an "info" object
     * with a display text for the caller side and one for the called side. It is sent without a
     * result callback.
     */
    private void sendNoAnswerBye(OneCall msg) {
        msg.setAction("bye");
        JSONObject obj = new JSONObject();
        try {
            JSONObject info = new JSONObject();
            info.put("caller", "对方无应答");
            info.put("called", "未接听");
            obj.put("info", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // As a Map: Gson writes an org.json JSONObject out as its inner fields.
        msg.setMessage(JsonUtils.fromJson(obj.toString(), Map.class));
        // The cmnode is copied from the nested call record when one is present, as the reject,
        // hang-up and incoming replies also do.
        if(msg.getCall() != null)
            msg.setCmnode(msg.getCall().getCmnode());
        CallEvent callEvent = new CallEvent<OneCall>("call-event", msg);
        client.sendMessage(JsonUtils.toJson(callEvent), "system", null);
    }

    /**
     * Random UUID string, so each outgoing call gets its own id without a round trip to the
     * server.
     */
    private String generateCallId() {
        return UUID.randomUUID().toString();
    }

    public static IceConfig getConfig() {
        return config;
    }

    /**
     * Synchronized so that two threads cannot each create an instance.
     */
    public static synchronized CallManager getInstance() {
        if (instance == null) {
            instance = new CallManager();
        }
        return instance;
    }

    /**
     * Chooses the handler by call type: SIP first, then a bridge flag on either the nested call or
     * the data record, and otherwise the default connection. Example: a non-SIP call whose
     * getData().getBridge() is true gets a P2PBridgeConnection even when getCall() is null.
     */
    private void createCallHandler(OneCall oneCall) {
        if (oneCall.isSipCall()) {
            callHandler = new SipP2pConnection(client, this);
        } else if((oneCall.getCall() != null && oneCall.getCall().getBridge())  || (oneCall.getData() != null && oneCall.getData().getBridge())) {
            callHandler = new P2PBridgeConnection(client, this);
        } else {
            callHandler = new DefaultConnection(client, this);
        }
    }

    /**
     * 连接cm服务器
     */
    public void connect(String userName, String userUri, String imTargetId, String roomName, ResultCallback<ConferenceInfo> callback) {

        // Without init there is no server URL or authorization to build the client from.
        if (config == null) {
            callback.onError(new UlinkError(0, "未初始化"));
            return;
        }


        // Logs out any earlier client before it is replaced, so reconnecting does not leave the
        // old registration running.
        if (client != null) {
            client.logout();
        }

        // This manager is passed as both listener arguments, so room and call events from the
        // client come back here.
        client = new ConferenceRegister(config.getServerUrl(), config.getAuthorization(), userName, userUri, imTargetId, roomName, this, this);
        // The registration result is only forwarded to the caller's callback.
        client.register(new ResultCallback<ConferenceInfo>() {
            @Override
            public void onSuccess(ConferenceInfo data) {
                callback.onSuccess(data);
            }

            @Override
            public void onError(UlinkError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * 拒绝呼叫
     */
    public void rejectCall(OneCall msg, ResultCallback<Void> callback) {
        // busy and local media are reset before the network and client checks, so a reject still
        // tears down locally even when the bye cannot be sent.
        busy = false;
        stopCall(msg);
        if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getContext())) {
            callback.onError(new UlinkError(500, "网络未连接"));
            return;
        }
        if (client == null) {
            callback.onError(new UlinkError("CM未连接"));
            return;
        }
        // The reject goes out as a bye with code 200 and the message "busy".
        msg.setAction("bye");
        msg.setCode(200);
        msg.setMessage("busy");
        if(msg.getCall() != null)
            msg.setCmnode(msg.getCall().getCmnode());
        CallEvent callEvent = new CallEvent<OneCall>("call-event", msg);
        client.sendMessage(JsonUtils.toJson(callEvent), "system", callback);
    }


    public void removeCallListener(CallListener callListener) {
        callListeners.remove(callListener);
    }

    public void removeConnectionListener(RoomListener connectionListener) {
        connectionListeners.remove(connectionListener);
    }

    public void removeMediaListener(ConferenceListener mediaListener) {
        mediaListeners.remove(mediaListener);
    }

    /**
     * Looks up the call by id and reports a failure to the call listeners for an unknown id or a
     * 301 or 302 code. Otherwise it initialises the current handler with the call's audio and
     * video flags and returns that handler. For an outgoing call, media starts once init succeeds;
     * an incoming call only gets its media prepared here.
     */
    public CallControl joinCall(AppCompatActivity activity, String callId) {

        FastPermissions fastPermissions = new FastPermissions(activity);
        OneCall data = findCall(callId);
        if (data == null) {
            for (CallListener callListener : callListeners) {
                callListener.onCallFailed(0, "呼叫不存在", null);
            }
            return null;
        }
        // 301 matches the busy code that onIncomingCall sends; 301 and 302 both end the join with
        // a null result.
        if(data.getCode() == 301) {
            for (CallListener callListener : callListeners) {
                callListener.onCallFailed(data.getCode(), "对方忙", data);
            }
            return null;
        }
        if(data.getCode() == 302) {
            for (CallListener callListener : callListeners) {
                callListener.onCallFailed(data.getCode(), "对方已拒绝", data);
            }
            return null;
        }

        // The values are read before init so the callback uses these copies. data.getCall() must
        // be non-null from here on.
        boolean outgoing = data.isOutgoingCall();
        boolean audio = data.getCall().getMedia().isAudio();
        boolean video = data.getCall().getMedia().isVideo();
        boolean bridge = data.getCall().getBridge();
        callHandler.init(audio, video, fastPermissions, new ResultCallback<Void>() {
            @Override
            public void onError(UlinkError msg) {
            }

            @Override
            public void onSuccess(Void aVoid) {

                if (outgoing) {
                    String callerUsername = data.getCallerName();
                    String callerId = data.getCallerUri();
                    String calledId = data.getCalledUri();
                    String cmNodeId;
                    // A bridged call targets the bridge gateway id; a direct call targets the
                    // called party's gateway.
                    if(bridge){
                        cmNodeId = data.getCall().getBridgegwid();
                    }else{
                        cmNodeId = data.getCalledGateway();
                    }
                    String callId = data.getCallid();
                    String cmSessionId = client.getSessionId();
                    String cmSelfId = client.getSelfId();

                    AppLogger.debug("CMServer-CallManager","connection.join: " + callHandler.getClass().getSimpleName());
                    // The final true marks this side as the caller; acceptCall passes false.
                    callHandler.startCall(callerUsername, callerId, calledId, cmNodeId, callId, cmSessionId, cmSelfId, true);
                }
            }
        });

        return callHandler;
    }

    @Override
    public void onMediaStateChanged(boolean sharing, boolean ownShare) {
        for (RoomListener listener : connectionListeners) {
            listener.onMediaStateChanged(sharing, ownShare);
        }
    }

    @Override
    public void onCallEnded(OneCall oneCall) {
        // The server reported the end of the call, so busy and local media are cleared before the
        // listeners hear about it.
        busy = false;
        stopCall(oneCall);
        for (CallListener callListener : callListeners) {
            callListener.onCallEnded(oneCall);
        }
    }

    @Override
    public void onCallRefused(OneCall oneCall) {
        busy = false;
        stopCall(oneCall);
        for (CallListener callListener : callListeners) {
            callListener.onCallRefused(oneCall);
        }
    }

    @Override
    public void onCallAnswered(OneCall oneCall) {
        // The listeners hear about the answer first, then an ack goes back to the server. Only a
        // plain call (neither SIP nor bridge) publishes its local stream here.
        for (CallListener callListener : callListeners) {
            callListener.onCallAnswered(oneCall);
        }
        oneCall.setAction("ack");
        CallEvent callEvent = new CallEvent<OneCall>("call-event", oneCall);
        client.sendMessage(JsonUtils.toJson(callEvent), "system", null);

        if(!oneCall.isSipCall() && !oneCall.getCall().getBridge())
        {
            AppLogger.debug("CMServer-CallManager","收到answer，开始推流");
            callHandler.publish(new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    AppLogger.debug("CMServer-CallManager","推流成功");
                }

                @Override
                public void onError(UlinkError error) {
                    AppLogger.error("CMServer-CallManager","推流失败:" + error.errorMessage);
                }
            });
        }
    }

    @Override
    public void onCallFailed(int error, String msg, OneCall callEvent) {
        busy = false;
        // 513 is handled as no answer: a bye is sent before the local teardown.
        if (error == 513)
            sendNoAnswerBye(callEvent);
        stopCall(callEvent);

        for (CallListener callListener : callListeners) {
            callListener.onCallFailed(error, msg, callEvent);
        }
    }

    @Override
    public void onStreamAdded(RemoteStream stream) {
        for (RoomListener connectionListener : connectionListeners)
            connectionListener.onStreamAdded(stream);
    }


    @Override
    public void onRoomConnected() {
        for (ConferenceListener mediaListener : mediaListeners) {
            mediaListener.onRoomConnected();
        }
    }

    @Override
    public void onParticipantLeft(Participant participant) {
        for (ConferenceListener mediaListener : mediaListeners) {
            mediaListener.onParticipantLeft(participant);
        }
    }

    @Override
    public void onRoomDisconnected() {
        for (ConferenceListener mediaListener : mediaListeners) {
            mediaListener.onRoomDisconnected();
        }
    }

    @Override
    public void onRequestFailed(int statusCode, String msg) {
        for (RoomListener connectionListener : connectionListeners)
            connectionListener.onRequestFailed(statusCode, msg);
    }


    @Override
    public void onRoomError(int errorCode, String errorMsg) {
        // A room error also frees the line for the next call.
        busy = false;
        for (ConferenceListener mediaListener : mediaListeners) {
            mediaListener.onRoomError(errorCode, errorMsg);
        }
    }

    @Override
    public void onParticipantJoined(Participant participant) {
        for (ConferenceListener mediaListener : mediaListeners) {
            mediaListener.onParticipantJoined(participant);
        }
    }


    /**
     * The contains check stops a listener from being added twice and so notified twice; the same
     * holds for the other two add methods.
     */
    public void addCallListener(CallListener callListener) {
        if (!callListeners.contains(callListener)) {
            callListeners.add(callListener);
        }
    }

    @Override
    public void onCallPlaced(OneCall callEvent) {
        for (CallListener callListener : callListeners) {
            callListener.onCallPlaced(callEvent);
        }

        // Once the call is placed, a default connection learns each called id as a peer; other
        // handler types skip this step.
        if (callHandler instanceof DefaultConnection) {
            for (String s : callEvent.getCalledId()) {
                ((DefaultConnection) callHandler).addPeer(s);
            }
        }
    }

    public void addConnectionListener(RoomListener connectionListener) {
        if (!connectionListeners.contains(connectionListener)) {
            connectionListeners.add(connectionListener);
        }
    }


    @Override
    public void onConnected() {
        for (RoomListener connectionListener : connectionListeners) {
            connectionListener.onConnected();
        }
    }

    public void addMediaListener(ConferenceListener mediaListener) {
        if (!mediaListeners.contains(mediaListener)) {
            mediaListeners.add(mediaListener);
        }
    }

    /**
     * Answers an incoming call with call_resp 200 "ok". Only after the server accepts the send
     * does the handler start media as the called side. The remote is the first caller id, or an
     * empty string when the list is empty; for example, caller ids ["a","b"] give the remote "a".
     */
    public void acceptCall(OneCall msg, ResultCallback<Void> callback) {
        if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getContext())) {
            callback.onError(new UlinkError(500, "网络未连接"));
            return;
        }
        if (client == null) {
            callback.onError(new UlinkError("CM未连接"));
            return;
        }
        currentCallId = msg.getCallid();
        // A default connection learns every caller id as a peer before the answer goes out.
        if (callHandler instanceof DefaultConnection) {
            for (String s : msg.getCallerId()) {
                ((DefaultConnection) callHandler).addPeer(s);
            }
        }
        msg.setAction("call_resp");
        msg.setCode(200);
        msg.setMessage("ok");
        CallEvent callEvent = new CallEvent<OneCall>("call-event", msg);
        client.sendMessage(JsonUtils.toJson(callEvent), "system", new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                // The caller's callback fires before startCall starts.
                callback.onSuccess(data);
                List<String> callerId = msg.getCallerId();
                String calledUsername = msg.getCalledName();
                String calledId = msg.getCalledUri();
                String remote = callerId.size() > 0 ? (callerId.get(0)) : "";

                // A bridged call routes through the bridge gateway, otherwise through the caller's
                // gateway.
                String cmNodeId = msg.getCall().getBridge() ? msg.getCall().getBridgegwid() : msg.getCallerGatewayId();
                String callId = msg.getCallid();
                String cmSessionId = client.getSessionId();
                String cmSelfId = client.getSelfId();

                callHandler.startCall(calledUsername, calledId, remote, cmNodeId, callId, cmSessionId, cmSelfId, false);
            }

            @Override
            public void onError(UlinkError msg) {
                callback.onError(msg);
            }
        });
    }


    @Override
    public void onIncomingCall(OneCall msg) {
        // Every incoming call gets an immediate call_resp. If a call is active, the reply is 301
        // busy. Otherwise busy is set, a new handler is created and the listeners are told before
        // a 180 RINGING reply goes out.
        CallEvent callEvent;
        if (busy) {
            AppLogger.debug("CMServer-CallManager","用户正在通话，busy");

            msg.setAction("call_resp");
            msg.setCode(301);
            msg.setMessage("busy");
            if(msg.getCall() != null)
                msg.setCmnode(msg.getCall().getCmnode());
            callEvent = new CallEvent<OneCall>("call-event", msg);
        } else {
            // Set first, so any other incoming call that arrives before this one ends is answered
            // with 301.
            busy = true;
            createCallHandler(msg);
            for (CallListener callListener : callListeners) {
                callListener.onIncomingCall(msg);
            }
            msg.setAction("call_resp");
            msg.setCode(180);
            msg.setMessage("RINGING");
            if(msg.getCall() != null)
                msg.setCmnode(msg.getCall().getCmnode());
            callEvent = new CallEvent<OneCall>("call-event", msg);
        }
        client.sendMessage(JsonUtils.toJson(callEvent), "system", null);
    }


    /**
     * Places an outgoing call after checking the network, the client and the room name. busy is
     * set only once the server accepts the send, so a failed send leaves the line free.
     */
    public void makeCall(OneCall msg, ResultCallback<Void> callback) {
        if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getContext())) {
            callback.onError(new UlinkError(500, "网络未连接"));
            return;
        }

        if (client == null) {
            callback.onError(new UlinkError("CM未连接"));
            return;
        }
        // The call is refused when the client reports no room name.
        if (!client.hasRoomName()) {
            callback.onError(new UlinkError("会议不存在"));
            return;
        }

        // The handler is created before sending because later events for this call, such as
        // onCallAnswered, go through callHandler.
        currentCallId = generateCallId();
        msg.setAction("call");
        msg.setCallid(currentCallId);
        createCallHandler(msg);

        CallEvent callEvent = new CallEvent<OneCall>("call-event", msg);

        //前置处理完成之后发送消息
        client.sendMessage(JsonUtils.toJson(callEvent), "system", new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                busy = true;
                callback.onSuccess(data);
            }

            @Override
            public void onError(UlinkError msg) {
                callback.onError(msg);
            }
        });
    }

    /**
     * Returns null before connect; otherwise it returns whatever the client holds as the last call
     * for this id.
     */
    public OneCall findCall(String callId) {
        if (client != null)
            return client.getLastCall(callId);
        return null;
    }

    public ConferenceRegister getClient() {
        return client;
    }

    /**
     * 挂断当前通话，此方法用于通话方主动挂断通话
     */
    public void hangUpCall(OneCall msg, ResultCallback<Void> callback) {
        // Local teardown happens first, whatever the network or connection state.
        busy = false;
        stopCall(msg);
        if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getContext())) {
            callback.onError(new UlinkError(500, "网络未连接"));
            return;
        }
        // When the client is not connected, no bye is sent and the hang-up is reported as a
        // success.
        if(client.getStatus() != RegisterStatus.CONNECTED) {
            callback.onSuccess(null);
        }else {
            msg.setAction("bye");
            msg.setCode(200);
            if(msg.getCall() != null)
                msg.setCmnode(msg.getCall().getCmnode());
            CallEvent callEvent = new CallEvent<OneCall>("call-event", msg);
            client.sendMessage(JsonUtils.toJson(callEvent), "system", new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void data) {
                    callback.onSuccess(data);
                }

                @Override
                public void onError(UlinkError msg) {
                    callback.onError(msg);
                }
            });
        }
    }

    /**
     * 初始化
     */
    public boolean init(Context context, IceConfig config) {
        if (context == null)
        {
            AppLogger.error("CMServer-CallManager","context is NULL");
            return false;
        }
        if(config == null) {
            AppLogger.error("CMServer-CallManager","config is NULL");
            return false;
        }
        CallManager.config = config;
        AppLogger.debug("CMServer-CallManager", String.format(Locale.CHINESE, "重新初始化：%s", JsonUtils.toJson(CallManager.config)));
        return true;

    }

    /**
     * 断开连接
     */
    public void disconnect() {
        // Logs out but keeps the client reference, so findCall and getClient still use it
        // afterwards.
        if (client != null) {
            client.logout();
        }
    }

    @Override
    public void onDisconnect() {
        for (RoomListener connectionListener : connectionListeners) {
            connectionListener.onDisconnect();
        }
    }

    @Override
    public void onCallRinging(OneCall data) {
        for (CallListener callListener : callListeners) {
            callListener.onCallRinging(data);
        }
    }

    @Override
    public void onMuteChanged(boolean muted) {
        for (RoomListener connectionListener : connectionListeners) {
            connectionListener.onMuteChanged(muted);
        }
    }

}

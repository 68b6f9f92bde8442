/*
 * Bridges the shared IM client engine to a conference listener. Login hands the stored credentials
 * to the engine and registers this object for its callbacks. Connection-status strings toggle the
 * connected flag that gates send. Each received protobuf frame first completes any pending ack
 * callback, then is decoded by its action and JSON type into chat, recall, subscription, update,
 * live, lottery, sign-in, view-check or vote events. Statuses that arrive before setListener are
 * dropped.
 */
package ecm;

import android.text.TextUtils;

import api.model.UpdateInfo;
import api.model.User;

import conference.listener.ConferenceListener;

import com.mideto.base.json.JsonUtils;
import com.mideto.base.log.AppLogger;
import com.mideto.im.common.protobuf.MsgInfo;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import ecm.model.AckMessage;
import ecm.model.ChatMessage;
import ecm.model.ChatMessagePayload;
import ecm.model.ConfInfo;
import ecm.model.ConfMessage;
import ecm.model.LiveInfo;
import ecm.model.LiveOperator;
import ecm.model.LotteryOperator;
import ecm.model.SignInEvent;
import ecm.model.SubscribeMessage;
import ecm.model.ViewCheckInfo;
import ecm.model.VoteMessage;

import im.client.plugin.ImClientManager;
import im.client.plugin.ImMessageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import owt.base.ActionCallback;
import owt.base.OwtError;

public class ImSignalingClient implements ImSignaling, ImMessageListener {

    private ConferenceListener listener;
    /**
     * True after a connected status and false after a reconnecting or close status; a kicked
     * status leaves it unchanged. Only send reads it.
     */
    private boolean connected;
    private static final String TAG = ImClientManager.class.getSimpleName();
    // Pending send callbacks, keyed by client message id, completed when the ack arrives
    private final Map<String, ActionCallback<AckMessage>> pendingAcks = new HashMap<>();
    /**
     * Connection settings are captured once at construction and passed unchanged in login's
     * parameter map, except user, which is serialized to JSON there.
     */
    private final boolean noIm;
    private final String naviServer;
    private final String myId;
    private final String imToken;
    private final String urlToken;
    private final String vmsToken;
    private final String accessToken;
    private final String vmsAddress;
    private final User user;
    private final String extInfo;
    public ImSignalingClient(boolean noIm,
                             String naviServer,
                             String myId,
                             String imToken,
                             String accessToken,
                             String urlToken,
                             String vmsToken,
                             String vmsAddress,
                             User user,
                             String extInfo) {
        this.noIm = noIm;
        this.naviServer = naviServer;
        this.myId = myId;
        this.imToken = imToken;
        this.accessToken = accessToken;
        this.urlToken = urlToken;
        this.vmsToken = vmsToken;
        this.vmsAddress = vmsAddress;
        this.user = user;
        this.extInfo = extInfo;
    }

    @Override
    public void disconnect() {
        // Only closes the shared engine; connected changes solely through onConnectStatus, so it
        // keeps its value unless a later status arrives.
        ImClientManager.getInstance().closeEngine();
    }

    @Override
    public void login(String url, ActionCallback<String> callback) {
        // This object becomes the engine's listener before the engine is initialised, so any
        // status or message callbacks produced during initialisation are delivered here.
        ImClientManager.getInstance().setListener(this);
        Map<String, Object> params = new HashMap<>();
        params.put("noIm", noIm);
        params.put("naviServer", naviServer);
        params.put("myId", myId);
        params.put("imToken", imToken);
        params.put("debugIn", "ANDROID");
        params.put("urlToken", urlToken);
        params.put("vmsToken", vmsToken);
        params.put("acessToken", accessToken);
        params.put("vmsAddress", vmsAddress);
        // The user object travels as a JSON string, not as an object.
        params.put("user", JsonUtils.toJson(user));
        params.put("extInfo", extInfo);
        ImClientManager.getInstance().initEngine(params);
    }

    @Override
    public void onConnectStatus(String status) {
        // Without a listener the status is discarded entirely, including the connected update, so
        // a connect reported before setListener leaves send refusing callers that pass a callback.
        if (listener == null){
            return;
        }
        switch (status){
            case "ConnectStatus.connected":
                connected = true;
                listener.onImConnected();
                break;
            case "ConnectStatus.reconnecting":
                connected = false;
                listener.onReconnecting();
                break;
            // Kicked notifies the listener but leaves connected as it was; unrecognised status
            // strings fall through the switch with no effect.
            case "ConnectStatus.kicked":
                listener.onKicked();
                break;
            case "ConnectStatus.close":
                connected = false;
                listener.onImDisconnected();
                break;
        }
    }

    @Override
    public void onMessageReceived(byte[] buf) {
        MsgInfo.Msg msg;
        try {
            // A frame that is not a valid Msg is logged and dropped before any ack matching.
            msg = MsgInfo.Msg.parseFrom(buf);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            AppLogger.error(TAG, "解析protobuf失败：" + e.getLocalizedMessage());
            return;
        }
        AppLogger.debug(TAG, "收到netty消息：" + msg.toString());
        int clientMsgId = msg.getClientMsgId();
        // Ack handling runs for every frame, before and independent of the content dispatch below;
        // the callback is removed after it fires, so it completes at most once.
        ActionCallback<AckMessage> callback = pendingAcks.get("" + clientMsgId);
        if (callback != null) {
            MsgInfo.PubMsgAck pubMsgAck = msg.getPubMsgAck();
            AckMessage ackMessage = new AckMessage();
            ackMessage.setCode(pubMsgAck.getCode());
            ackMessage.setServerMsgId(pubMsgAck.getServerMsgId());
            ackMessage.setServerSendTime(pubMsgAck.getServerSendTime());
            callback.onSuccess(ackMessage);
            pendingAcks.remove("" + clientMsgId);
        }
        // Frames with empty UTF-8 content, such as a bare acknowledgement, stop here once any ack
        // has been delivered.
        ByteString content = msg.getMsgData().getContent();
        String contentStr = content.toStringUtf8();
        if (TextUtils.isEmpty(contentStr)) {
            return;
        }
        String action = msg.getAction();
        // Actions are compared case-insensitively; anything other than chat or recall is treated
        // as a typed JSON envelope.
        if ("chatGroupMsg".equalsIgnoreCase(action)) {
            MsgInfo.MsgData msgData = msg.getMsgData();
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setId(msg.getClientMsgId());
            chatMessage.setLiveId(msgData.getTargetId());
            chatMessage.setFromId(msgData.getSendId());
            chatMessage.setFrom(msgData.getSendName());
            chatMessage.setServerMsgId(msgData.getServerMsgId());
            chatMessage.setServerSendTime(msgData.getServerSendTime());
            // Any listed group member ids set the recipient to "me"; none leaves it empty.
            if (msgData.getGroupMemberIdsCount() > 0) {
                chatMessage.setTo("me");
            } else {
                chatMessage.setTo("");
            }
            try {
                JSONObject jsonObject = new JSONObject(contentStr);
                if ("Text".equalsIgnoreCase(msgData.getContentType())) {
                    String text = jsonObject.optString("content");
                    chatMessage.setMessageType(ChatMessage.MessageType.TEXT);
                    chatMessage.setMsg(text);
                } else if ("Img".equalsIgnoreCase(msgData.getContentType())) {
                    // For images the whole content object, not its content field, is mapped onto
                    // ChatMessagePayload.
                    ChatMessagePayload chatMessagePayload = JsonUtils.fromJson(jsonObject.toString(), ChatMessagePayload.class);
                    chatMessage.setMsg(chatMessagePayload);
                    chatMessage.setMessageType(ChatMessage.MessageType.IMAGE);
                } else {
                    chatMessage.setMessageType(ChatMessage.MessageType.TEXT);
                    chatMessage.setMsg("[不支持的消息格式]");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.onChat(chatMessage);
        } else if ("recall".equalsIgnoreCase(action)) {
            // Recall is reported as a CANCEL_IMAGE operation whose data is the nested content
            // object; content that does not parse as JSON drops the event.
            LiveOperator liveOperator = new LiveOperator();
            liveOperator.setLive_id(msg.getMsgData().getTargetId());
            liveOperator.setOperate(LiveOperator.OperatorType.CANCEL_IMAGE);
            try {
                JSONObject jsonObject = new JSONObject(contentStr);
                liveOperator.setData(jsonObject.optJSONObject("content"));
            } catch (JSONException e) {
                return;
            }
            listener.onLiveOperator(liveOperator);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(contentStr);
                // A missing type yields an empty string, which matches no case below, so the frame
                // is ignored.
                String type = jsonObject.optString("type");
                JSONObject info = jsonObject.optJSONObject("info");
                // info may be a nested object or a string holding JSON. For
                // {"type":"uploadLog","info":"{\"logDay\":3}"} the string is parsed a second time
                // and logDay 3 is reported. Frames with neither form are dropped.
                if (info == null) {
                    String infoStr = jsonObject.optString("info");
                    if (!TextUtils.isEmpty(infoStr)) {
                        info = new JSONObject(infoStr);
                    }
                }
                if (info == null) {
                    return;
                }
                // One operator instance serves every live-related case; each case fills it before
                // handing it on.
                LiveOperator liveOperator = new LiveOperator();
                switch (type) {
                    case "conf":
                        SubscribeMessage subscribeMessage = new SubscribeMessage();
                        subscribeMessage.setConfId(jsonObject.optString("id"));
                        subscribeMessage.setType(jsonObject.optString("type"));
                        subscribeMessage.setInfo(JsonUtils.fromJson(info.toString(), ConfInfo.class));
                        // The task id comes from the protobuf envelope, not from the JSON.
                        subscribeMessage.setTaskId(msg.getMsgData().getTaskId());
                        listener.onSubscribe(subscribeMessage);
                        break;
                    case "confMessage":
                        ConfMessage msgPojo = JsonUtils.fromJson(info.toString(), ConfMessage.class);
                        listener.onConfMessage(msgPojo);
                        break;
                    case "uploadLog":
                        // logDay defaults to 1 when absent or not numeric.
                        listener.onUploadLogRequested(info.optInt("logDay", 1));
                        break;
                    case "terminalVersion":
                        UpdateInfo updateInfo = new UpdateInfo();
                        updateInfo.setCode(info.optLong("code"));
                        updateInfo.setVersion(info.optString("version"));
                        updateInfo.setDownload(info.optString("download"));
                        updateInfo.setIsupdate(info.optInt("isupdate"));
                        List<String> updateInfos = new ArrayList<>();
                        JSONArray array = info.optJSONArray("updateInfo");
                        // A missing updateInfo array yields an empty list rather than null.
                        for (int i = 0; array != null && i < array.length(); i++) {
                            updateInfos.add(array.getString(i));
                        }
                        updateInfo.setUpdateInfo(updateInfos);
                        listener.onUpdate(updateInfo);
                        break;
                    // One parsed LiveInfo produces two events: a LIVE_INFO operation, then a
                    // subscription typed "live" carrying the same object.
                    case "live_info":
                        liveOperator.setLive_id(info.optString("id"));
                        liveOperator.setOperate(LiveOperator.OperatorType.LIVE_INFO);
                        LiveInfo liveInfo = JsonUtils.fromJson(info.toString(), LiveInfo.class);
                        liveOperator.setData(liveInfo);
                        listener.onLiveOperator(liveOperator);
                        SubscribeMessage liveInfoSubscribeMessage = new SubscribeMessage();
                        liveInfoSubscribeMessage.setConfId(info.optString("id"));
                        liveInfoSubscribeMessage.setType("live");
                        liveInfoSubscribeMessage.setInfo(liveInfo);
                        liveInfoSubscribeMessage.setTaskId(msg.getMsgData().getTaskId());
                        listener.onSubscribe(liveInfoSubscribeMessage);
                        break;
                    case "satisfaction_info":
                        // Here the live id comes from the outer envelope's id, while the data is
                        // info's own id.
                        liveOperator.setLive_id(jsonObject.optString("id"));
                        liveOperator.setOperate(LiveOperator.OperatorType.SATISFACTION_IFNO);
                        liveOperator.setData(info.optString("id"));
                        listener.onLiveOperator(liveOperator);
                        break;
                    case "live_state":
                        liveOperator.setLive_id(info.optString("live_id"));
                        liveOperator.setOperate(LiveOperator.OperatorType.LIVE_STATE);
                        // Counts are copied into a new object under renamed keys. For example,
                        // info {"live_id":"L1","count":42} yields liveUserCount 42 and
                        // liveThumbsUpCount 0, since optLong defaults to 0.
                        JSONObject stateJsonObject = new JSONObject();
                        stateJsonObject.put("liveUserCount", info.optLong("count"));
                        stateJsonObject.put("liveThumbsUpCount", info.optLong("liveThumbsUpCount"));
                        liveOperator.setData(stateJsonObject);
                        listener.onLiveOperator(liveOperator);
                        break;
                    case "canTalkEnable":
                        liveOperator.setLive_id(info.optString("live_id"));
                        liveOperator.setOperate(LiveOperator.OperatorType.CONF_TALK_ENABLE);
                        liveOperator.setData(info.optBoolean("canTalkEnable"));
                        listener.onLiveOperator(liveOperator);
                        break;


                    case "lottery_info":
                        liveOperator.setLive_id(info.optString("id"));
                        liveOperator.setOperate(LiveOperator.OperatorType.LOTTERY_INFO);
                        // Lottery details sit one level deeper, under info.info; without them no
                        // event is sent.
                        JSONObject lotteryInfo = info.optJSONObject("info");
                        if (lotteryInfo != null) {
                            LotteryOperator lotteryOperator = JsonUtils.fromJson(lotteryInfo.toString(), LotteryOperator.class);
                            liveOperator.setData(lotteryOperator);
                            listener.onLiveOperator(liveOperator);
                        }
                        break;

                    case "signIn_info":
                        SignInEvent signInEvent = JsonUtils.fromJson(info.toString(), SignInEvent.class);
                        listener.onSignIn(signInEvent);
                        break;

                    case "view_check_info":
                        ViewCheckInfo viewCheckInfo = JsonUtils.fromJson(info.toString(), ViewCheckInfo.class);
                        // confId is taken from info's id, whereas the vote case below takes it
                        // from the outer envelope.
                        viewCheckInfo.setConfId(info.optString("id"));
                        listener.onViewCheck(viewCheckInfo);
                        break;


                    case "vote_status_info":
                        VoteMessage voteMessage = JsonUtils.fromJson(info.toString(), VoteMessage.class);
                        voteMessage.setConfId(jsonObject.optString("id"));
                        listener.onVote(voteMessage);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setListener(ConferenceListener listener) {
        this.listener = listener;
    }

    @Override
    public void send(String action, byte[] data, ActionCallback<AckMessage> callback) {
        // While disconnected, only callers that pass a callback are refused, failing with code 0
        // without touching the engine; with a null callback the bytes are sent whatever the
        // connected state.
        if (!connected && callback != null){
            callback.onFailure(new OwtError(0, "未连接"));
            return;
        }
        if (callback != null) {
            // The callback is stored under the action string; storing another under the same
            // action while one is pending replaces it.
            pendingAcks.put(action, callback);
        }
        ImClientManager.getInstance().sendMessage(data);
    }
}

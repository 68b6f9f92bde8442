/*
 * Wraps an ImSignaling transport in a single shared client that logs a terminal in over HTTP,
 * opens the IM connection, and builds protobuf MsgInfo.Msg frames for live, conference, chat and
 * recall operations. It also passes incoming transport events on to the registered
 * ExtendedConferenceListener observers. Login is two chained HTTP requests, an ISP lookup and then
 * terminal registration, and its outcome reaches observers through onLogin. Connecting is a
 * separate step that needs attachTransport first, because the transport gets this object as its
 * listener and reports connection changes back through the ConferenceListener methods.
 * connectionStatus, guarded by statusLock, gates login, connect and logout. Connection events and
 * action callbacks run on a single-thread executor, while message events are passed on
 * synchronously on the calling thread.
 */
package ecm;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import api.model.UpdateInfo;

import conference.listener.ConferenceListener;
import conference.listener.ExtendedConferenceListener;

import com.mideto.base.crypto.CryptoConfig;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.callback.StringListener;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.base.json.JsonUtils;
import com.mideto.base.log.AppLogger;
import com.mideto.im.common.protobuf.MsgInfo;
import com.google.protobuf.ByteString;

import ecm.model.AckMessage;
import ecm.model.ChatMessage;
import ecm.model.ConfMessage;
import ecm.model.LiveOperator;
import ecm.model.LoginResponse;
import ecm.model.SignInEvent;
import ecm.model.SubscribeMessage;
import ecm.model.ViewCheckInfo;
import ecm.model.VoteMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import owt.base.ActionCallback;
import owt.base.CheckCondition;
import owt.base.OwtError;
import owt.p2p.OwtP2PError;

/**
 * Manages the connection to the ECM messaging server. Provides APIs to login, logout, join and
 * leave lives, send chat messages and forward server events to the registered observers.
 */
public class EcmClient implements ConferenceListener {
    /**
     * Three-state connection machine: connect moves DISCONNECTED to CONNECTING, and transport
     * callbacks then set CONNECTED, CONNECTING or DISCONNECTED; logout can also force DISCONNECTED
     * directly.
     */
    enum ServerConnectionStatus {
        DISCONNECTED,
        CONNECTING,
        CONNECTED
    }

    private String userId;
    private String serverBaseUrl;
    private String imToken;
    private String currentConfId;
    /**
     * Set only by attachTransport; every send method reads it into a local first and silently
     * drops the message while it is still null.
     */
    private ImSignaling transport;
    /**
     * Read and written only through setConnectionStatus and hasConnectionStatus, which both hold
     * statusLock, so each check or update is atomic on its own.
     */
    private ServerConnectionStatus connectionStatus;
    private String userPassword;
    private String terminalName;
    private String imUrl;
    private String loginName;
    private final Handler mainHandler;
    /**
     * A CopyOnWriteArrayList inside a synchronized wrapper, so for-each loops here walk a snapshot
     * and an observer that adds or removes listeners during a callback does not cause a
     * ConcurrentModificationException.
     */
    private final List<ExtendedConferenceListener> observers;
    /**
     * Single-threaded, so connection notifications and action callbacks run one at a time in the
     * order they were queued, off the thread that produced them.
     */
    private final ExecutorService callbackExecutor;
    /**
     * Runs requestLogin so that connect returns without waiting for the transport login call.
     */
    private final ExecutorService requestExecutor;
    private final Object statusLock;


    private String location;
    private int versionCode;
    /**
     * Last client message id handed out by nextMsgSeq; starts at 0, so the first id is 1.
     */
    private int msgSeq;

    private static volatile EcmClient instance;

    /**
     * Local flags only: startLive and resetLive change them, and no message is sent to the server.
     */
    private boolean inLive;
    private String liveToken;

    /**
     * Private so that getInstance is the only way to get a client; the state starts DISCONNECTED
     * and both executors are created once for the life of the singleton.
     */
    private EcmClient() {
        this.statusLock = new Object();
        this.connectionStatus = ServerConnectionStatus.DISCONNECTED;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.observers = Collections.synchronizedList(new CopyOnWriteArrayList<>());
        this.callbackExecutor = Executors.newSingleThreadExecutor();
        this.requestExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * 退出登录
     * */
    public void logout(){
        AppLogger.debug("EcmClient","logout");
        // Acts only when a connection exists or is being set up; otherwise it does nothing.
        if(!hasConnectionStatus(ServerConnectionStatus.DISCONNECTED)){
            if(transport!=null){
                // The status is forced to DISCONNECTED right after the disconnect request instead
                // of waiting for onImDisconnected, so connect can be called again at once; a later
                // onImDisconnected just sets the same value again.
                transport.disconnect();
                setConnectionStatus(ServerConnectionStatus.DISCONNECTED);
            }
        }
    }

    /**
     * 删除会议
     * */
    public void deleteConference(String confId){
        // Does nothing if neither loginName nor terminalName has been set, because getLoginName
        // would then give the server no identity.
        if(isIdentityEmpty()) return;
        String subMsg = new SubscribeMessage(confId,"delConf", getLoginName()).toString();
        // The SubscribeMessage string goes into the client-operate JSON envelope, which is then
        // wrapped in a protobuf frame addressed to "vms".
        byte[] bytes = buildClientOperateMsg(subMsg);
        sendMessage("subscribe-message", bytes);
    }

    /**
     * 添加会议
     * @param confId 会议ID
     * */
    public void addConference(String confId){
        if(isIdentityEmpty()) return;
        String subMsg = new SubscribeMessage(confId,"addConf", getLoginName()).toString();
        sendMessage("subscribe-message", buildClientOperateMsg(subMsg));
    }

    /**
     * 加入直播
     * @param liveId 直播ID
     * @param locale 位置
     * @param nick_name 昵称
     * @param userType 用户类型
     * @param role 角色
     * */
    public void joinLive(String liveId, String nick_name, String locale, String userType, String role) {
        // Unlike most other senders, the JSON building below catches JSONException and still sends
        // whatever fields had been put before the failure.
        if(isIdentityEmpty()) return;
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("type","join_live");
            jsonObject.put("liveid",liveId);
            jsonObject.put("loginName",getLoginName());
            jsonObject.put("userName",nick_name);
            jsonObject.put("userType",userType);
            jsonObject.put("role",role);
            jsonObject.put("location",locale);
            jsonObject.put("osType","ANDROID");
            jsonObject.put("platform","ANDROID");
            // The join request always reports a watch time of 0; sendKeepalive sends the same
            // field with the caller's value.
            jsonObject.put("recordWatchTime",0);
        }catch (JSONException e){
            e.printStackTrace();
        }
        AppLogger.debug("EcmClient","joinLive===>"+jsonObject);
        // buildLiveOperateMsg nests this whole JSON text as a string value, so the server gets
        // {"content":"{\"type\":\"join_live\",...}","topic":"live_operate_orderly"}.
        sendMessage("live-operate",buildLiveOperateMsg(jsonObject.toString()));

    }

    /**
     * 离开直播
     * @param liveId 直播ID
     * */
    public void leaveLive(String liveId){
        AppLogger.debug("EcmClient","userId: "+loginName+", terminalName: "+terminalName);
        if(isIdentityEmpty()) return;
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("type","out_live");
            jsonObject.put("loginName",getLoginName());
            jsonObject.put("platform","ANDROID");
            jsonObject.put("liveid",liveId);
        }catch (JSONException e){
            e.printStackTrace();
        }
        AppLogger.debug("EcmClient","outLive===>"+jsonObject);
        sendMessage("live-operate",buildLiveOperateMsg(jsonObject.toString()));

    }

    /**
     * 开始直播
     * @param token 直播token
     * */
    public void startLive(String token) {
        // Only records the token and flag for getLiveToken and isInLive; nothing is sent over the
        // transport.
        liveToken = token;
        inLive = true;
    }

    /**
     * 重置直播
     * @param liveId 直播ID
     * */
    public void resetLive(String liveId){
        liveToken = "";
        inLive = false;
    }

    /**
     * 发送聊天消息
     * @param type 消息类型
     * @param targetId 目标的通信ID
     * @param groupId 指定成员的uuid，为空时不指定
     * @param sendName 会附在消息体中
     * @param text 消息体
     * @param sendPlatform 指定成员的平台
     * @param callback 回调函数
     * */
    public void sendTextMessage(String type, String targetId, String groupId, String sendName, String text, String sendPlatform, ActionCallback<AckMessage> callback) {
        // The message body is a small JSON object {"type":type,"content":text}; it is turned into
        // bytes with String.getBytes(), which uses the platform default charset (UTF-8 on
        // Android).
        JSONObject obj = new JSONObject();
        try{
            obj.put("type",type);
            obj.put("content",text);
        }catch (JSONException e){
            e.printStackTrace();
        }
        MsgInfo.MsgData.Builder dataBuilder = MsgInfo.MsgData.newBuilder()
                .setSendName(sendName)
                .setTargetId(targetId)
                .setChatType(6)
                .setContentType("Text") //文字内容
                .setSendPlatform("ANDROID")
                .setContent(ByteString.copyFrom(obj.toString().getBytes()));
        // When groupId is non-empty, one entry {"uuid":groupId,"platform":sendPlatform} is added
        // to groupMemberIds; when it is null or empty, sendPlatform is ignored.
        if (!TextUtils.isEmpty(groupId)){
            JSONObject groupJson = new JSONObject();
            try{
                groupJson.put("uuid",groupId);
                groupJson.put("platform",sendPlatform);
            }catch (JSONException e){
                e.printStackTrace();
            }
            dataBuilder.addGroupMemberIds(groupJson.toString());
        }
        // Each call takes a fresh id from nextMsgSeq; that id, as a decimal string, is what
        // sendMessageWithAck passes to the transport along with the callback.
        MsgInfo.Msg chat = MsgInfo.Msg.newBuilder()
                .setHead(MsgInfo.Head.newBuilder().setType(MsgInfo.MsgType.PUB_MSG))
                .setAction("chatGroupMsg")
                .setClientMsgId(nextMsgSeq())
                .setMsgData(dataBuilder)
                .build();
        AppLogger.debug("EcmClient", "发送聊天消息：" + chat);

        sendMessageWithAck(chat.getClientMsgId()+"",chat.toByteArray(),callback);
    }

    /**
     * 发送图片聊天消息
     * @param type 消息类型
     * @param targetId 目标的通信ID
     * @param groupId 指定成员的uuid，为空时不指定
     * @param sendName 会附在消息体中
     * @param url 图片，写入消息体的img字段
     * @param picId 写入消息体的url字段
     * @param sendPlatform 指定成员的平台
     * @param callback 回调函数
     * */
    public void sendImageMessage(String type, String targetId, String groupId, String sendName, String url, String picId, String sendPlatform, ActionCallback<AckMessage> callback) {
        // Note the field mapping: the url argument goes into "img" and picId into "url", matching
        // the parameter docs above.
        JSONObject obj = new JSONObject();
        try{
            obj.put("type",type);
            obj.put("img",url);
            obj.put("url",picId);
        }catch (JSONException e){
            e.printStackTrace();
        }
        MsgInfo.MsgData.Builder dataBuilder = MsgInfo.MsgData.newBuilder()
                .setSendName(sendName)
                .setTargetId(targetId)
                .setChatType(6)
                .setContentType("Img")
                .setSendPlatform("ANDROID")
                .setContent(ByteString.copyFrom(obj.toString().getBytes()));
        // Same optional single-member entry as in sendTextMessage.
        if (!TextUtils.isEmpty(groupId)){
            JSONObject groupJson = new JSONObject();
            try{
                groupJson.put("uuid",groupId);
                groupJson.put("platform",sendPlatform);
            }catch (JSONException e){
                e.printStackTrace();
            }
            dataBuilder.addGroupMemberIds(groupJson.toString());
        }

        MsgInfo.Msg chat = MsgInfo.Msg.newBuilder()
                .setHead(MsgInfo.Head.newBuilder().setType(MsgInfo.MsgType.PUB_MSG))
                .setAction("chatGroupMsg")
                .setClientMsgId(nextMsgSeq())
                .setMsgData(dataBuilder)
                .build();
        AppLogger.debug("EcmClient","发送图片聊天消息："+chat);
        // Sent with an ack callback, just like text messages, under the decimal client message id.
        sendMessageWithAck(String.valueOf(chat.getClientMsgId()),chat.toByteArray(),callback);

    }

    /**
     * 发送会议指令消息
     * @param targetId 目标ID，设置为MsgData的targetId
     * @param message 指令内容，写入content的info字段
     * @param targetLoginName 接收者的登录名，写入toList
     * */
    public void sendConfMessage(String targetId, Object message, String targetLoginName) {
        // Builds {"content":{"type":"confMessage","info":<message as
        // JSON>},"toList":[{"loginName":targetLoginName}]}, so exactly one recipient is listed.
        JSONObject obj = new JSONObject();
        try {
            // JsonUtils.toJson(message) must produce a JSON object; if new JSONObject throws, the
            // exception is caught before anything is put, and the frame carries "{}" as its
            // content.
            obj.put("content", new JSONObject().put("type", "confMessage").put("info",new JSONObject(JsonUtils.toJson(message))))
                    .put("toList", new JSONArray().put(new JSONObject().put("loginName", targetLoginName)));
        }catch (JSONException e){
            e.printStackTrace();
        }
        MsgInfo.Msg.Builder msgBuilder = MsgInfo.Msg.newBuilder()
                .setHead(MsgInfo.Head.newBuilder().setType(MsgInfo.MsgType.PUB_MSG))
                .setAction("sendDesignateCmdMsg")
                .setClientMsgId(nextMsgSeq())
                .setMsgData(MsgInfo.MsgData.newBuilder()
                        .setTargetId(targetId)
                        .setChatType(5)
                        .setContentType("Cmd")
                        .setContent(ByteString.copyFrom(obj.toString().getBytes()))
                );
        // Sent on the "confMessage" topic without a callback, so the caller gets no ack, and no
        // identity check runs first.
        sendMessage("confMessage", msgBuilder.build().toByteArray());

    }

    /**
     * Asks the server to recall curMsgId in targetId; lastMsgTimestamp goes into the content as
     * serverSendTime, and chatType 6 appears both in the content JSON and on MsgData.
     */
    public void recallMessage(String targetId, String curMsgId, long lastMsgTimestamp, ActionCallback<AckMessage> callback){
        JSONObject obj = new JSONObject();
        try {
            obj.put("content", new JSONObject().put("msgId", curMsgId).put("chatType", 6).put("serverSendTime", lastMsgTimestamp));
        }catch (JSONException e){
            e.printStackTrace();
        }
        MsgInfo.MsgData.Builder builder = MsgInfo.MsgData.newBuilder()
                .setTargetId(targetId)
                .setChatType(6)
                .setContentType("Recall")
                .setContent(ByteString.copyFrom(obj.toString().getBytes()));
        MsgInfo.Msg msg = MsgInfo.Msg.newBuilder()
                .setHead(MsgInfo.Head.newBuilder().setType(MsgInfo.MsgType.PUB_MSG))
                .setAction("recall")
                .setClientMsgId(nextMsgSeq())
                .setMsgData(builder).build();
        AppLogger.debug("EcmClient","发送撤回消息："+msg);
        // Like the chat senders, the result comes back through the callback passed with the client
        // message id.
        sendMessageWithAck(msg.getClientMsgId()+"",msg.toByteArray(),callback);
    }

    /**
     * 添加观察者，接收对应的广播消息进行处理
     * @param listener 观察者
     * */
    public void addObserver(final ExtendedConferenceListener listener) {
        // Duplicate detection uses contains, so a listener that is already equal to a registered
        // one is skipped rather than added twice.
        CheckCondition.RCHECK(listener);
        if (observers.contains(listener)) {
            AppLogger.debug("OWT", "Skipped adding a duplicated observer.");
            return;
        }
        observers.add(listener);
    }

    /**
     * 删除观察者
     * @param listener 观察者
     * */
    public void removeObserver(final ExtendedConferenceListener listener) {
        CheckCondition.RCHECK(listener);
        if (listener != null) {
            observers.remove(listener);
        }
    }

    /**
     * 单例
     * @return 实例
     * */
    public static EcmClient getInstance() {
        // Double-checked locking: the volatile field makes the fully built instance visible to
        // other threads, and the second check inside the lock stops two threads that both saw null
        // from creating two clients.
        if (instance == null) {
            synchronized (EcmClient.class) {
                if (instance == null) {
                    instance = new EcmClient();
                }
            }
        }
        return instance;
    }

    /**
     * 返回IM的URL
     * @return url
     * */
    public String getImUrl(){
        return imUrl;
    }

    /**
     * 返回服务器地址
     * @return IM服务器地址
     * */
    public String getServerAddress(){
        // Returns the same imUrl as getImUrl; the value comes from the register response in
        // registerTerminal and stays null until that succeeds.
        return imUrl;
    }

    /**
     * 返回连接时使用的IM token
     * @return imToken
     * */
    public String getImToken() {
        return imToken;
    }

    /**
     * 返回直播Token
     * @return liveToken
     * */
    public String getLiveToken() {
        return liveToken;
    }

    /**
     * 返回登录名称，未设置时使用终端名称
     * @return loginName
     * */
    public String getLoginName() {
        // Falls back when loginName is null or empty; for example, loginName "" and terminalName
        // "T1" gives "T1".
        return TextUtils.isEmpty(loginName) ? terminalName : loginName;
    }

    private void setConnectionStatus(ServerConnectionStatus connectionStatus) {
        synchronized (statusLock) {
            AppLogger.debug("EcmClient", "netty连接状态：" + connectionStatus);
            this.connectionStatus = connectionStatus;
        }
    }

    /**
     * 加锁判断，查看是否匹配给定的连接状态
     * @param status 连接状态
     * @return 若状态相同，返回真，其余false
     * */
    private boolean hasConnectionStatus(ServerConnectionStatus status){
        synchronized (statusLock) {
            return connectionStatus == status;
        }
    }

    /**
     * 请求连接服务器
     * @param loginName 服务器地址
     * @param callback 回调函数
     * */
    private void requestLogin(final String loginName, final ActionCallback<String> callback){
        // The value passed as loginName is the IM token from connect; the transport's result is
        // handed on through dispatchError or dispatchSuccess, so the caller's callback always runs
        // on callbackExecutor.
        transport.login(loginName, new ActionCallback<String>(){
            @Override
            public void onFailure(final OwtError error) {
                dispatchError(callback, error);
            }

            @Override
            public void onSuccess(final String result) {
                dispatchSuccess(callback, result);
            }
        });
    }

    private void notifyConnectedObservers() {
        for (final ExtendedConferenceListener observer : observers) {
            observer.onImConnected();
        }
    }

    private void notifyDisconnectedObservers() {
        for (final ExtendedConferenceListener observer : observers) {
            observer.onImDisconnected();
        }
    }

    /**
     * A reconnect reported by the transport reaches observers as onConnectionLost.
     */
    private void notifyConnectingObservers() {
        for (final ExtendedConferenceListener observer : observers) {
            observer.onConnectionLost();
        }
    }

    private void notifyKickedObservers() {
        for (final ExtendedConferenceListener observer : observers) {
            observer.onKicked();
        }
    }

    private void notifyUploadLogObservers(int logDays) {
        for (final ExtendedConferenceListener observer : observers) {
            observer.onUploadLogRequested(logDays);
        }
    }

    @Override
    public void onUploadLogRequested(int logDays){
        // Queued on callbackExecutor like the connection events, so it keeps its order relative to
        // them.
        callbackExecutor.execute(() -> notifyUploadLogObservers(logDays));
    }

    @Override
    public void onImConnected() {
        // The status is updated before the notification is queued, so an observer that calls
        // isConnected from onImConnected already sees true.
        setConnectionStatus(ServerConnectionStatus.CONNECTED);
        callbackExecutor.execute(this::notifyConnectedObservers);
    }


    @Override
    public void onImDisconnected() {
        setConnectionStatus(ServerConnectionStatus.DISCONNECTED);
        callbackExecutor.execute(this::notifyDisconnectedObservers);
    }

    @Override
    public void onReconnecting() {
        setConnectionStatus(ServerConnectionStatus.CONNECTING);
        callbackExecutor.execute(this::notifyConnectingObservers);
    }

    @Override
    public void onKicked() {
        // Being kicked does not change connectionStatus here; it only notifies observers.
        callbackExecutor.execute(this::notifyKickedObservers);
    }

    /**
     * This and the other content events below notify observers synchronously on whatever thread
     * the transport uses, not on callbackExecutor, so a slow observer delays the ones after it.
     */
    @Override
    public void onUpdate(UpdateInfo info){
        for (ExtendedConferenceListener listener : observers){
            listener.onUpdate(info);
        }
    }

    @Override
    public void onVote(VoteMessage message) {
        for (ExtendedConferenceListener listener : observers){
            listener.onVote(message);
        }
    }

    @Override
    public void onViewCheck(ViewCheckInfo info) {
        for (ExtendedConferenceListener listener : observers){
            listener.onViewCheck(info);
        }
    }

    @Override
    public void onSignIn(SignInEvent event) {
        for (ExtendedConferenceListener listener : observers){
            listener.onSignIn(event);
        }
    }

    @Override
    public void onChat(ChatMessage msg) {
        for (ExtendedConferenceListener listener : observers){
            listener.onChat(msg);
        }
    }

    @Override
    public void onConfMessage(ConfMessage message) {
        for (ExtendedConferenceListener listener : observers){
            listener.onConfMessage(message);
        }
    }

    @Override
    public void onSubscribe(SubscribeMessage message) {
        // The ack is sent before any observer runs, so the server receives it even if an observer
        // throws.
        sendAck(message.getTaskId());
        for (ExtendedConferenceListener listener : observers){
            listener.onSubscribe(message);
        }
    }


    @Override
    public void onLiveOperator(LiveOperator operator) {
        for (ExtendedConferenceListener listener : observers){
            listener.onLiveOperator(operator);
        }
    }


    /**
     * A null callback means the caller does not want a result; the result is dropped instead of
     * queued.
     */
    private <T> void dispatchSuccess(final ActionCallback<T> callback, final T result) {
        CheckCondition.DCHECK(callbackExecutor);
        if (callback == null) {
            return;
        }
        callbackExecutor.execute(() -> callback.onSuccess(result));
    }

    private <T> void dispatchError(final ActionCallback<T> callback, final OwtError error) {
        CheckCondition.DCHECK(callbackExecutor);
        if (callback == null) {
            return;
        }
        callbackExecutor.execute(() -> callback.onFailure(error));
    }

    /**
     * Builds a failure-style LoginResponse with only result and msg set; observers tell it apart
     * from a real register response by those fields.
     */
    private void notifyLoginResult(String result,String msg){
        LoginResponse response = new LoginResponse();
        response.setResult(result);
        response.setMsg(msg);
        for (ExtendedConferenceListener listener : observers){
            listener.onLogin(response);
        }
    }

    /** 递增消息序号，超过65535后从1重新开始 */
    private int nextMsgSeq(){
        // The check runs before the increment, so ids run 1 through 65536 and then wrap: with
        // msgSeq 65535 the call returns 65536, and the next call resets to 0 and returns 1.
        if (msgSeq>65535){
            msgSeq = 0;
        }
        return ++msgSeq;
    }

    /**
     * Takes a JSON text and embeds it as a string under "content" with topic
     * "live_operate_orderly"; the frame uses action "sendVmsClientMsg", target "vms" and chat type
     * 0, and uses up a sequence number even though no ack is requested.
     */
    private byte[] buildLiveOperateMsg(String operateContent){
        JSONObject obj = new JSONObject();
        try {
            obj.put("content",operateContent);
            obj.put("topic","live_operate_orderly");
        }catch (JSONException e){
            e.printStackTrace();
        }
        return MsgInfo.Msg.newBuilder()
                .setHead(MsgInfo.Head.newBuilder().setType(MsgInfo.MsgType.PUB_MSG))
                .setAction("sendVmsClientMsg")
                .setClientMsgId(nextMsgSeq())
                .setMsgData(MsgInfo.MsgData.newBuilder().setTargetId("vms")
                        .setChatType(0)
                        .setContent(ByteString.copyFrom(obj.toString().getBytes())))
                .build()
                .toByteArray();
    }

    /**
     * 构建客户端操作消息
     * @param operateContent 操作内容
     * */
    private byte[] buildClientOperateMsg(String operateContent) {
        // Same frame shape as buildLiveOperateMsg; only the topic differs
        // ("client_operate_orderly"), and this is used for conference subscribe messages.
        JSONObject obj = new JSONObject();
        try {
            obj.put("content", operateContent);
            obj.put("topic", "client_operate_orderly");
        }catch (JSONException e){
            e.printStackTrace();
        }
        return MsgInfo.Msg.newBuilder()
                .setHead(MsgInfo.Head.newBuilder().setType(MsgInfo.MsgType.PUB_MSG))
                .setAction("sendVmsClientMsg")
                .setClientMsgId(nextMsgSeq())
                .setMsgData(MsgInfo.MsgData.newBuilder().setTargetId("vms")
                        .setChatType(0)
                        .setContent(ByteString.copyFrom(obj.toString().getBytes())))
                .build()
                .toByteArray();
    }

    /*连接即时通讯服务器*/
    public synchronized void connect(String imToken, ActionCallback<String> callback) {
        // attachTransport must have been called first; the login request below calls methods on
        // transport directly.
        CheckCondition.DCHECK(transport);
        CheckCondition.DCHECK(requestExecutor);
        // Only a fully disconnected client may connect; CONNECTING or CONNECTED fails at once with
        // P2P_CLIENT_INVALID_STATE, reported through callbackExecutor.
        if(!hasConnectionStatus(ServerConnectionStatus.DISCONNECTED)){
            dispatchError(callback,new OwtError(OwtP2PError.P2P_CLIENT_INVALID_STATE.value, "Wrong server connection status."));
            return;
        }
        this.imToken = imToken;
        // CONNECTING is set before the login is queued, so a second connect call that comes in
        // while this one is pending is rejected by the check above.
        setConnectionStatus(ServerConnectionStatus.CONNECTING);

        requestExecutor.execute(() -> requestLogin(imToken, callback));

    }

    /*设置即时通讯信令通道，并注册为其监听者*/
    public void attachTransport(ImSignaling signaling) {
        CheckCondition.RCHECK(signaling);
        transport = signaling;
        // Registers this client as the transport's listener, which is how onImConnected and the
        // other events below get here; a second call replaces the transport, and the previous one
        // is not disconnected by this code.
        transport.setListener(this);
    }

    public boolean isConnected() {
        return hasConnectionStatus(ServerConnectionStatus.CONNECTED);
    }

    public boolean isDisconnected(){
        return hasConnectionStatus(ServerConnectionStatus.DISCONNECTED);
    }


    public boolean isInLive() {
        return inLive;
    }

    /**
     * 记录当前所在的会议
     * @param confId 会议ID
     * */
    public void registerConference(String confId) {
        currentConfId = confId;
    }

    /**
     * 离开会议时清除当前会议
     * @param confId 会议ID
     * */
    public void unregisterConference(String confId) {
        // Clears only when the id matches the current one, so leaving a stale conference does not
        // erase a newer one: current "A" with unregisterConference("B") keeps "A".
        // TextUtils.equals also treats two nulls as equal.
        if (TextUtils.equals(currentConfId, confId)) {
            currentConfId = null;
        }
    }

    public boolean isInConference() {
        return currentConfId != null;
    }

    public String getCurrentConfId() {
        return currentConfId;
    }

    /**
     * 判断登录名和终端名称是否都为空
     * @return boolean
     * */
    public boolean isIdentityEmpty(){
        // True only when both are null; an empty string in either counts as a set identity here
        // even though getLoginName treats an empty loginName as unset.
        return loginName == null && terminalName == null;
    }

    public void login(String serverBase, String terminalName, String userId,final String password, String locale, final int versionCode){

        // Refused while connected or connecting; only the log reports it, and observers get no
        // onLogin.
        if(hasConnectionStatus(ServerConnectionStatus.CONNECTED) || hasConnectionStatus(ServerConnectionStatus.CONNECTING)){
            AppLogger.error("EcmClient","login: 正在连接或已经连接，login取消: "+connectionStatus);
            return;
        }
        // These values are stored before the HTTP request, so getLoginName can fall back to the
        // new terminalName even if the login later fails.
        this.serverBaseUrl = serverBase;
        this.terminalName = terminalName;
        this.userId = userId;
        this.userPassword = password;
        this.location = locale;
        this.versionCode = versionCode;
        HttpClient2.stringRequest().url(serverBase+ "/admin/ecm/getISP")
                .build()
                .enqueue(new StringListener() {
                    @Override
                    public void onFailed(int error, String msg) {
                        notifyLoginResult(""+error,msg);
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Only code "100" counts as success; any other code is reported to
                            // observers with that code and a fixed failure message, and a body
                            // that is not JSON is reported with result "-1".
                            if ("100".equals(jsonObject.optString("code"))){
                                String ispName = jsonObject.optString("ispName");
                                registerTerminal(serverBase,terminalName,userId,password,locale,ispName,versionCode);
                            }else {
                                notifyLoginResult(jsonObject.optString("code"),"获取ISP失败");
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                            notifyLoginResult("-1",e.getMessage());
                        }
                    }
                });

    }

    private void registerTerminal(String serverBase, String terminalName, String userId,final String password, String locale, String ispName, int versionCode) {
        // Each {NAME} placeholder is replaced by its value below; for example, versionCode 42
        // becomes versionCode=42 and type is always ANDROID.
        String url = serverBase+"/admin/ecm/register?terminalName={TERMINAL_NAME}&location={LOCATION}&operate=login&isp={ISP}&userId={USERID}&userPwd={USERPWD}&type={TYPE}&versionCode={VERSION}";
        String encodedIsp;
        // A null userId or password becomes an empty query value instead of the text "null".
        String encodedUserId = userId==null?"":userId;
        String encodedPwd = password==null?"":password;
        try{
            // UTF-8 is a charset every Java runtime must support, so the catch below does not run
            // in practice; if it did, only the ISP would fall back to its raw value.
            locale = URLEncoder.encode(locale,"UTF-8");
            encodedIsp = URLEncoder.encode(ispName,"UTF-8");
            encodedUserId = URLEncoder.encode(encodedUserId,"UTF-8");
            encodedPwd = URLEncoder.encode(encodedPwd,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            encodedIsp = ispName;
        }
        HttpClient2.objectRequest()
                .url(url.replace("{TERMINAL_NAME}", CryptoConfig.encrypt(terminalName))
                        .replace("{LOCATION}",locale)
                        .replace("{ISP}",encodedIsp)
                        .replace("{USERID}",encodedUserId)
                        .replace("{USERPWD}",encodedPwd)
                        .replace("{VERSION}",versionCode+"")
                        .replace("{TYPE}","ANDROID"))
                .responseType(LoginResponse.class)
                .parser(new TypedJsonParser<>())
                .build()
                .enqueue(new ResultCallback<LoginResponse>() {
                    @Override
                    public void onError(int error, String msg) {
                        notifyLoginResult(""+error,msg);
                    }

                    @Override
                    public void onResult(LoginResponse result) {
                        // A TerminalInfo is created when the response has none, so observers
                        // always find the ISP name from the first request on it.
                        if (result.getTerminalInfo() == null){
                            result.setTerminalInfo(new LoginResponse.TerminalInfo());
                        }
                        result.getTerminalInfo().setIspName(ispName);
                        // This response is the only place imUrl is set.
                        imUrl = result.getImUrl();
                        for (ExtendedConferenceListener listener : observers){
                            listener.onLogin(result);
                        }
                    }
                });

    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void sendMessage(String topic, byte[] msg) {
        ImSignaling signaling = transport;
        if (signaling != null) {
            // A null callback means no result is reported to the caller; with no transport
            // attached the message is dropped.
            signaling.send(topic, msg, null);
        }
    }
    public void sendMessageWithAck(String clientId, byte[] data, ActionCallback<AckMessage> callback) {
        ImSignaling signaling = transport;
        if (signaling != null) {
            // The client message id takes the place that sendMessage fills with a topic, and the
            // callback is handed to the transport with it.
            signaling.send(clientId, data, callback);
        }
    }
    public void sendAck(String taskId){
        MsgInfo.PubMsgAck pubMsgAck = MsgInfo.PubMsgAck.newBuilder().setTaskId(taskId).build();
        // Acks go out on the same "subscribe-message" topic that addConference and
        // deleteConference use.
        sendMessage("subscribe-message",pubMsgAck.toByteArray());
        AppLogger.debug("EcmClient","发送ACK："+pubMsgAck);
    }

    /**
     * 绑定会议聊天群组
     * @param confId 聊天群组ID
     * */
    public void bindChatGroup(String confId) {
        if(isIdentityEmpty()) return;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("chatGroupId",confId);
        }catch (JSONException e){
            e.printStackTrace();
        }
        // The frame is addressed to the user's own login name and carries {"chatGroupId":confId};
        // unlike chat messages, no chat type or content type is set.
        MsgInfo.Msg bindMsg = MsgInfo.Msg.newBuilder()
                .setHead(MsgInfo.Head.newBuilder().setType(MsgInfo.MsgType.PUB_MSG))
                .setAction("bindChatGroup")
                .setClientMsgId(nextMsgSeq())
                .setMsgData(
                        MsgInfo.MsgData.newBuilder()
                                .setTargetId(getLoginName())
                                .setContent(ByteString.copyFrom(jsonObject.toString().getBytes()))
                        )
                .build();
        AppLogger.debug("EcmClient","发送绑定会议聊天消息："+bindMsg);
        sendMessage("chat", bindMsg.toByteArray());
    }


    public void unbindChatGroup(String confId) {
        if(isIdentityEmpty()) return;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("chatGroupId",confId);
        }catch (JSONException e){
            e.printStackTrace();
        }

        // Same frame shape as bindChatGroup with action "unBindChatGroup", sent on the "chat"
        // topic.
        MsgInfo.Msg unbindMsg = MsgInfo.Msg.newBuilder()
                .setHead(MsgInfo.Head.newBuilder().setType(MsgInfo.MsgType.PUB_MSG))
                .setAction("unBindChatGroup")
                .setClientMsgId(nextMsgSeq())
                .setMsgData(
                        MsgInfo.MsgData.newBuilder()
                                .setTargetId(getLoginName())
                                .setContent(ByteString.copyFrom(jsonObject.toString().getBytes()))
                )
                .build();
        sendMessage("chat", unbindMsg.toByteArray());
    }




    /**
     * Uses the same live-operate envelope as joinLive and leaveLive, but passes the caller's
     * recordWatchTime where joinLive always sends 0.
     */
    public void sendKeepalive(String liveId,int recordWatchTime){
        if(isIdentityEmpty()) return;
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("type","live_keepalive");
            jsonObject.put("liveid",liveId);
            jsonObject.put("loginName",getLoginName());
            jsonObject.put("platform","ANDROID");
            jsonObject.put("recordWatchTime",recordWatchTime);
        }catch (JSONException e){
            e.printStackTrace();
        }
        sendMessage("live-operate",buildLiveOperateMsg(jsonObject.toString()));
    }
}

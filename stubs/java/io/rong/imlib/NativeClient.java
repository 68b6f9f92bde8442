/*
 * Gives every caller the same engine object through getInstance, created when the class loads.
 * init keeps only the context, in a static field that getContext returns to any caller, so it is
 * null until the first init and each later init replaces it; the app key, device id, configuration
 * and options passed with it are dropped. No other method reads its arguments or stores anything:
 * the listeners and callbacks handed in are never called, and queries answer with a new empty
 * ArrayList or HashMap, null, 0 or false. isInitialized, isConnected and isLoggedIn stay false
 * even after init, connect and connectWithOption.
 */
package io.rong.imlib;

import android.content.Context;

import io.rong.imlib.model.ConnectOption;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.ConversationTagInfo;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.RCIMProxy;
import io.rong.imlib.model.RemoteHistoryMsgOption;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.imlib.model.SendMessageOption;
import io.rong.imlib.model.TagInfo;
import io.rong.imlib.model.UserData;
import io.rong.imlib.filetransfer.upload.UploadParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the IM library's native engine (JNI into the vendor's native library, which cannot
 * load here). It holds the context it was initialised with; as an engine that never connects, its
 * queries find nothing (empty lists, null, 0, false) and its requests are never answered.
 */
public class NativeClient {
    private static final NativeClient INSTANCE = new NativeClient();
    private static Context context;

    public interface SuccessCallback<T> {
        void onSuccess(T result);
    }

    public interface StringSuccessCallback<T> {
        void onSuccess(T result);

        void onError(int code);
    }

    public interface ResultCallback<T> {
        void onSuccess(T result);

        default void onError(int code) {
        }
    }

    public interface SingleResultCallback<T> {
        void onSuccess(T result);
    }

    public interface ResultWithErrorCallback<T, E> {
        void onSuccess(T result);
    }

    public interface PairResultCallback<A, B> {
        default void onResult(A first, B second) {
        }
    }

    public interface DualResultCallback<A, B> {
    }

    public interface TripleResultCallback<A, B, C> {
        void onError(int code);
    }

    public interface HistoryQueryCallback<A, B, C> {
        void onError(int code);
    }

    public interface OperationResultCallback {
        void onSuccess();

        void onError(int code);
    }

    public interface PublishAckReceiver {
        void onSuccess();

        void onError(int code);
    }

    public interface PublishAckCallback {
    }

    public interface SendErrorCallback {
        void onError(int code);
    }

    public interface SendResultCallback<T> {
        void onSuccess(T message);

        void onError(T message, int code);
    }

    public interface SendCallback<T> {
        void onAttached(T message);

        void onError(T message, int code);
    }

    public interface SendMessageResultCallback<T> {
        void onAttached(T message);

        void onProgress(T message, int code);
    }

    public interface MessageSendCallback<T> {
        void onAttached(T message);

        void onProgress(T message, int progress);

        void onSuccess(T message);

        void onError(T message, int code);
    }

    public interface MediaSendCallback<T> extends MessageSendCallback<T> {
    }

    public interface MediaCallback<T> {
        void onSuccess(T message);

        void onError(int code);

        void onFailure(int code);

        void onCancel();
    }

    /** Upload/download progress; onCanceled and onStart are told only to those that listen for them. */
    public interface ErrorCallback<T> {
        void onSuccess(T result);

        void onError(int code);

        void onProgress(int progress);

        default void onCanceled(int code) {
        }

        default void onStart(int code) {
        }

        default void onStop(int id) {
        }
    }

    public interface FileCallback<T> {
        void onStart(String id);

        void onProgress(int progress);

        void onSuccess(T result);

        void onError(int code);

        void onComplete();
    }

    public interface ConnectionStatusCallback {
        void onChanged(int status);
    }

    public interface QuietHoursCallback {
    }

    public interface PushNotificationListener {
    }

    public interface MessageReceiveListener {
    }

    public static class BlacklistStatus {
        private final int value;

        public BlacklistStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static NativeClient getInstance() {
        return INSTANCE;
    }

    public static Context getContext() {
        return context;
    }

    public void init(Context context, String appKey, String deviceId, RCConfiguration configuration, String options) {
        NativeClient.context = context;
    }

    public void registerListener(int number, SuccessCallback<Integer> callback) {}

    public boolean hasMessage(int number, String text, String text2, long value) {
        return false;
    }

    public void queryConversationInfo(Conversation.ConversationType conversationType, String text, int number, String text2, ErrorCallback<String> callback) {}

    public void connectWithOption(ConnectOption connectOption, int number) {}

    public void addConnectionStatusListener(SuccessCallback<String> callback) {}

    public String getCurrentUserId() {
        return null;
    }

    public boolean deleteMessageByKey(String text, int number, String text2, long value) {
        return false;
    }

    public void setConversationListener(NativeObject.RTConversationListener listener) {}

    public Message getMessageByUid(String text) {
        return null;
    }

    public boolean isConversationMuted(Conversation.ConversationType conversationType, String text, String text2) {
        return false;
    }

    public List<Message> getOlderMessages(Conversation.ConversationType conversationType, String text, String text2, long value, int number) {
        return new ArrayList<>();
    }

    public List<Message> getHistoryMessages(String text, Conversation.ConversationType conversationType, String text2, String text3, int number, long value) {
        return new ArrayList<>();
    }

    public int countMatchingIds(int[] numbers, int[] numbers2) {
        return 0;
    }

    public void setMessageListener(MessageListener listener) {}

    public void removeConnectionListener(SuccessCallback<String> callback) {}

    public String getAppKey() {
        return null;
    }

    public int getConnectionStatus() {
        return 0;
    }

    public void clearCache() {}

    public void joinChatRoom(String text, String text2, String text3, String text4, FileCallback<String> callback) {}

    public void registerOperationCallback(Conversation.ConversationType conversationType, SuccessCallback<Integer> callback) {}

    public void setUltraGroupReadTimeListener(NativeObject.ReceiveUltraGroupReadTimeListener listener) {}

    public int countUnreadByIds(String text, Conversation.ConversationType[] conversationTypes) {
        return 0;
    }

    public long getCurrentTime() {
        return 0;
    }

    public List<Conversation> getConversationList(int[] numbers, long value, int number, String text) {
        return new ArrayList<>();
    }

    public List<Message> getMessagesFiltered(Conversation.ConversationType conversationType, String text, String text2, List<String> list, long value, int number, boolean flag) {
        return new ArrayList<>();
    }

    public boolean isUserBlocked(String text) {
        return false;
    }

    public int compareIds(int[] numbers, int[] numbers2) {
        return 0;
    }

    public void logout() {}

    public void setUserNickname(String text, String text2) {}

    public void setConversationStatusListener(NativeObject.ConversationStatusListener listener) {}

    public List<Conversation> getConversations(String text, int number) {
        return new ArrayList<>();
    }

    public void getUserStatus(String text, PairResultCallback<String,Integer> callback) {}

    public List<SearchConversationResult> searchConversations(String text, int[] numbers, String[] texts, String text2) {
        return new ArrayList<>();
    }

    public boolean removeConversationTag(Conversation.ConversationType conversationType, String text, String text2) {
        return false;
    }

    public List<Message> getLatestMessages(Conversation.ConversationType conversationType, String text, String text2, int number) {
        return new ArrayList<>();
    }

    public int getUnreadTotal() {
        return 0;
    }

    public void sendCommand(String text, String text2, int number, OperationResultCallback callback) {}

    public void getRemoteInfo(int number, String text, SuccessCallback<Long> callback) {}

    public boolean isConversationTop(Conversation.ConversationType conversationType, String text, String text2) {
        return false;
    }

    public void registerMessageType(Class<?> type) {}

    public void setMessageExpansionListener(MessageExpansionListener listener) {}

    public void setRTCHeartbeatListener(NativeObject.RTCHeartbeatListener listener) {}

    public void sendGroupCommand(String text, String text2, int number, OperationResultCallback callback) {}

    public void setUserStatusListener(PairResultCallback<String,String> callback) {}

    public void requestOperation(Conversation.ConversationType conversationType, String text, String text2, SuccessCallback<Integer> callback) {}

    public void requestChannelInfo(String text, OperationResultCallback callback) {}

    public void deleteLocalTag(String text, SuccessCallback<Long> callback) {}

    public Message insertMessage(Message message) {
        return null;
    }

    public int countByTargets(String text, int number, String[] texts, String text2) {
        return 0;
    }

    public void sendMessageToTargets(Message message, String text, String text2, SendMessageOption sendMessageOption, String[] texts, boolean flag, SendMessageResultCallback<Message> callback) {}

    public List<Message> getMessagesByRange(String text, int number, String text2, int number2, long value) {
        return new ArrayList<>();
    }

    public void saveExtraInfo(Map map) {}

    public void applyExtraInfo() {}

    public String getDraft(Conversation.ConversationType conversationType, String text, String text2) {
        return null;
    }

    public void setConnectionStatusListener(ConnectionStatusCallback callback) {}

    public void setCurrentChat(String text) {}

    public boolean isInitialized() {
        return false;
    }

    public boolean hasTag(int number, String text) {
        return false;
    }

    public Map mergeExtras(String text, String text2, Map map) {
        return new HashMap<>();
    }

    public boolean removeConversation(Conversation.ConversationType conversationType, String text, String text2) {
        return false;
    }

    public List getMembers(int[] numbers, String text) {
        return new ArrayList<>();
    }

    public List getGroupInfo(int number, String text) {
        return new ArrayList<>();
    }

    public List getConversationList(int[] numbers, String text) {
        return new ArrayList<>();
    }

    public void fetchRemoteConfig(Conversation.ConversationType conversationType, String text, int number, PublishAckReceiver callback) {}

    public void sendMediaMessage(Message message, String text, String text2, MessageSendCallback<Message> callback) {}

    public void setPushListener(String text, String text2, ResultCallback<Integer> callback) {}

    public void getUserStatus(String text, NativeClient.PublishAckReceiver callback) {}

    public void setUnreadListener(List<String> list, ResultWithErrorCallback<Integer,Integer> callback) {}

    public String getToken() {
        return null;
    }

    public List getMessagesWithFilter(Conversation.ConversationType conversationType, String text, String text2, String text3, long value, int number, boolean flag) {
        return new ArrayList<>();
    }

    public List getConversationsByIds(int[] numbers, String text) {
        return new ArrayList<>();
    }

    public int getCount(String text, boolean flag) {
        return 0;
    }

    public List getHistoryPage(String text, Conversation.ConversationType conversationType, String text2, String text3, int number, long value) {
        return new ArrayList<>();
    }

    public void joinGroups(List<String> list, String text, NativeClient.PublishAckReceiver callback) {}

    public void removeGroups(List<String> list) {}

    public boolean checkPermission(int number, Message.StatusFlags statusFlags) {
        return false;
    }

    public List getBatchMessages(Conversation.ConversationType conversationType, String text, String text2, int number, boolean flag) {
        return new ArrayList<>();
    }

    public List getAllConversations(String text) {
        return new ArrayList<>();
    }

    public boolean clearConversations(String text, Conversation.ConversationType[] conversationTypes) throws IllegalAccessException {
        return false;
    }

    public void setAlias(String text, String text2) {}

    public void fetchConversations(String text, List<ConversationIdentifier> list, PublishAckReceiver callback) {}

    public int countTagged(String text, int[] numbers) {
        return 0;
    }

    public List getTags() {
        return new ArrayList<>();
    }

    public boolean isSyncing() {
        return false;
    }

    public boolean hasReceivedMessage(String text, long value) {
        return false;
    }

    public boolean checkMessageRight(Conversation.ConversationType conversationType, String text, String text2, String text3, String text4) {
        return false;
    }

    public boolean isRange(long value, long value2) {
        return false;
    }

    public long getLastTime(String text) {
        return 0;
    }

    public String getConversationName(Conversation.ConversationType conversationType, String text, String text2) {
        return null;
    }

    public int countConversations(Conversation[] conversations) {
        return 0;
    }

    public String getDeviceId() {
        return null;
    }

    public boolean verifyData(int number, byte[] bytes, String text) {
        return false;
    }

    public void sendBinaryMessage(String text, byte[] bytes, String text2, Message message, PublishAckReceiver callback) {}

    public List<Message> getMessagesBetween(String text, int number, String text2, String text3, long value, long value2, int number2, int number3) {
        return new ArrayList<>();
    }

    public void fetchMessageIds(ConversationIdentifier conversationIdentifier, List<String> list, PublishAckReceiver callback) {}

    public List<Message> getMessagesSince(Conversation.ConversationType conversationType, String text, String text2, long value, int number) {
        return new ArrayList<>();
    }

    public boolean isConnected() {
        return false;
    }

    public List<ConversationTagInfo> getConversationTags(ConversationIdentifier conversationIdentifier) {
        return new ArrayList<>();
    }

    public List<Conversation> getConversationList() {
        return new ArrayList<>();
    }

    public void registerMessageTypes(List list) {}

    public void recordEvent(int number, String text, String text2) {}

    public void saveTag(TagInfo tagInfo, PublishAckReceiver callback) {}

    public void setOptions(Conversation.ConversationType conversationType, int number, PublishAckReceiver callback) {}

    public int countMessages(Conversation.ConversationType conversationType, String text, String text2) {
        return 0;
    }

    public long getStorageSize(int number) {
        return 0;
    }

    public void syncGroups(List<Group> list, NativeClient.PublishAckReceiver callback) {}

    public void removeUsers(List<String> list) {}

    public boolean setValue(String text, int number, String text2) {
        return false;
    }

    public int getCount(String text, int[] numbers) {
        return 0;
    }

    public List<Conversation> getConversationListFor(String text) {
        return new ArrayList<>();
    }

    public void setCallbackListener(PublishAckReceiver callback) {}

    public void setUltraGroupTypingStatusListener(NativeObject.UltraGroupTypingStatusListener listener) {}

    public void setUltraGroupChannelChangeListener(NativeObject.UltraGroupChannelChangeListener listener) {}

    public int getVersion() {
        return 0;
    }

    public boolean saveConversationDraft(Conversation.ConversationType conversationType, String text, String text2, String text3) {
        return false;
    }

    public boolean isLoggedIn() {
        return false;
    }

    public boolean hasDraft(ConversationIdentifier conversationIdentifier, String text) {
        return false;
    }

    public void sendExtra(Map map, String text, NativeClient.PublishAckReceiver callback) {}

    public void setMessageReadTime(Conversation.ConversationType conversationType, String text, String text2, long value, PublishAckReceiver callback) {}

    public void setSyncListener(QuietHoursCallback callback) {}

    public boolean isMessageSaved(String text, String text2, long value) {
        return false;
    }

    public void getUnreadMessages(Conversation.ConversationType conversationType, String text, String text2, long value, int number, TripleResultCallback<List<Message>,Long,Boolean> callback) {}

    public String getNavJson(String text) {
        return null;
    }

    public void setUltraGroupMessageChangeListener(NativeObject.UltraGroupMessageChangeListener listener) {}

    public Message getMessageById(int number) {
        return null;
    }

    public List<SearchConversationResult> searchConversations(String text, int[] numbers, String[] texts) {
        return new ArrayList<>();
    }

    public void updateTag(TagInfo tagInfo, PublishAckReceiver callback) {}

    public void sendMessageWithOptions(Message message, String text, String text2, SendMessageOption sendMessageOption, String[] texts, SendCallback<Message> callback) {}

    public void sendMessages(Conversation.ConversationType conversationType, String text, String text2, Message[] messages, NativeClient.PublishAckReceiver callback) {}

    public void setSettingValue(String text, String text2) {}

    public void getRemoteStatus(String text, PublishAckReceiver callback) {}

    public void connect(ConnectOption connectOption, boolean flag, boolean flag2, int number, StringSuccessCallback<String> callback) {}

    public int getCountForUser(String text, boolean flag) {
        return 0;
    }

    public void clearHistory(String text, SingleResultCallback<Integer> callback) {}

    public void sendPush(String text, String text2, String text3, GroupCallSignalCallBack callback) {}

    public int getUserCount(String text) {
        return 0;
    }

    public void setDebugMode(boolean flag) {}

    public boolean hasUser(String text, String text2) {
        return false;
    }

    public List<Conversation> getConversationList(int[] numbers) {
        return new ArrayList<>();
    }

    public void sendNotification(String text, String text2, String text3, DualResultCallback<Integer,Object[]> callback) {}

    public void fetchTags(String text, List<ConversationIdentifier> list, PublishAckReceiver callback) {}

    public void cancelTask(String text) {}

    public void setSyncEnabled(boolean flag) {}

    public void sendRawCommand(Conversation.ConversationType conversationType, String text, String text2, int number, PublishAckReceiver callback) {}

    public String getUserId() {
        return null;
    }

    public void sendToUsers(Message message, String[] texts, String text, String text2, MediaSendCallback<Message> callback) {}

    public void updateUserData(UserData userData, PublishAckReceiver callback) {}

    public void getExtraInfo(String text, String text2, String text3, DualResultCallback<Integer,Object[]> callback) {}

    public void removeCallback(String text, NativeClient.PublishAckReceiver callback) {}

    public void setSignalCallback(String text, String text2, NativeClient.PublishAckReceiver callback) {}

    public void sendBinaryMessage(String text, byte[] bytes, PublishAckReceiver callback) {}

    public List<Conversation> getConversationsByIds(int[] numbers, long value, int number) {
        return new ArrayList<>();
    }

    public void setSessionValue(String text, String text2, SuccessCallback<Long> callback) {}

    public Message getLastMessage(int number, String text, String text2) {
        return null;
    }

    public int countUnreadTypes(String text, boolean flag, Conversation.ConversationType[] conversationTypes) {
        return 0;
    }

    public int countEntries(Conversation.ConversationType conversationType, String text, String text2) {
        return 0;
    }

    public List<Conversation> getConversationsSince(String text, long value, int number) {
        return new ArrayList<>();
    }

    public List<Conversation> getConversationsByType(int[] numbers) {
        return new ArrayList<>();
    }

    public boolean deleteMessages(List<Message> list) {
        return false;
    }

    public void sendMediaMessage(Message message, MediaCallback<Message> callback) {}

    public List<Message> getMessagesByUser(String text, int number, String text2, long value, long value2, int number2, int number3) {
        return new ArrayList<>();
    }

    public void setProgressListener(Message message, ErrorCallback<String> callback) {}

    public void setConversationTop(String text, ConversationIdentifier conversationIdentifier, String text2, boolean flag, PublishAckReceiver callback) {}

    public void setReadStatus(Conversation.ConversationType conversationType, String text, String text2, long value, NativeClient.PublishAckReceiver callback) {}


    public boolean setMessageSentStatus(int number, Message.SentStatus sentStatus) {
        return false;
    }

    public void setGroupName(Conversation.ConversationType conversationType, String text, String text2, SuccessCallback<Integer> callback) {}

    public List<Message> searchHistory(String text, Conversation.ConversationType conversationType, String text2, long value, int number, int number2) {
        return new ArrayList<>();
    }

    public void sendCustomMessage(String text, String text2, long value, int number, NativeObject.MentionedDigestCallback callback) {}

    public boolean isChecked(String text, boolean flag) {
        return false;
    }

    public int getSocketState() {
        return 0;
    }

    public String getLanguage() {
        return null;
    }

    public boolean hasDraft(Conversation.ConversationType conversationType, String text, String text2, String text3) {
        return false;
    }

    public void setRTCRoomEventListener(NativeObject.RTCRoomEventListener listener) {}

    public void sendFileMessage(String text, String text2, String[] texts, SendReadReceiptMessageCallback callback) {}

    public void sendAckMessage(String text, int number, int number2, PublishAckReceiver callback) {}

    public List<Message> getReadStatusList(Conversation.ConversationType conversationType, String text, String text2, List<String> list, long value, int number, boolean flag) {
        return new ArrayList<>();
    }

    public List<Message> getMessagesByUids(Conversation.ConversationType conversationType, String text, String text2, List<String> list) {
        return new ArrayList<>();
    }

    public void sendBatch(List<Message> list, SendErrorCallback callback) {}

    public void sendMessageWithTime(String text, String text2, long value, PublishAckReceiver callback) {}

    public void setTaskListener(String text, PublishAckReceiver callback) {}

    public boolean isMuted(Conversation.ConversationType conversationType, String text, String text2) {
        return false;
    }

    public void uploadFile(String text, String text2, boolean flag, byte[] bytes, int number, SuccessCallback<byte[]> callback) {}

    public void setGroupCallback(int number, String text, String text2, SuccessCallback<String> callback) {}

    public void setHostCallback(Conversation.ConversationType conversationType, String text, SuccessCallback<Integer> callback) {}

    public void sendMessage(Message message, String text, String text2, SendMessageOption sendMessageOption, Object object, SendResultCallback<Message> callback) {}

    public int getMaxCount() {
        return 0;
    }

    public void onAppStateChanged(boolean flag) {}

    public String getConfig(int number) {
        return null;
    }

    public void deleteTags(String[] texts, int number) {}

    public Conversation getConversation(Conversation.ConversationType conversationType, String text, String text2) {
        return null;
    }

    public void updateGroups(List<String> list, String text, NativeClient.PublishAckReceiver callback) {}

    public void setPushNotificationListener(PushNotificationListener listener) {}

    public NativeObject.TranslationInfo getTranslation(int number, String text) {
        return null;
    }

    public void getRemoteHistoryMessages(Conversation.ConversationType conversationType, String text, String text2, RemoteHistoryMsgOption remoteHistoryMsgOption, HistoryQueryCallback<List<Message>,Long,Boolean> callback) {}

    public void getBlacklistStatus(String text, SuccessCallback<NativeClient.BlacklistStatus> callback) {}

    public void updateProfile(String text, String text2, long value, PublishAckReceiver callback) {}

    public void setMessageReceiveListener(MessageReceiveListener listener) {}

    public int getMessageCount(String text) {
        return 0;
    }

    public void clearAll() {}

    public int getConversationCount(Conversation.ConversationType conversationType, String text, String text2) {
        return 0;
    }

    public void sendEvent(Map map, String text, NativeClient.PublishAckReceiver callback) {}

    public void setStateListener(String text, int number, PublishAckReceiver callback) {}

    public boolean hasIds(int[] numbers) {
        return false;
    }

    public boolean setConversationTopStatus(Conversation.ConversationType conversationType, String text, String text2, boolean flag, boolean flag2) {
        return false;
    }

    public void setWarningListener(WarningCallback callback) {}

    public boolean isRunning() {
        return false;
    }

    public boolean hasMessageInterceptor() {
        return false;
    }

    public MessageInterceptor getMessageInterceptor() {
        return null;
    }

    public void setKickListener(io.rong.imlib.navigation.Navigation.NavigationCallback callback) {}

    public void setSessionListener(NativeObject.ReceiveUltraGroupSessionListener listener) {}
}

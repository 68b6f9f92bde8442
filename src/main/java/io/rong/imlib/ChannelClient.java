/*
 * Singleton that carries out channel-scoped message operations by checking arguments and then
 * calling a remote IHandler held in ipcClient, and that relays ultra-group events from that
 * handler to local listener fields. Each message operation queues its work on the shared
 * ExecutorHolder executor and reads ipcClient again inside the task, so the handler present when
 * the task runs is the one used, and a missing one is reported as IPC_DISCONNECT. Apart from a
 * missing MessageType annotation, which throws, failures reach the caller only through the
 * supplied callback.
 */
package io.rong.imlib;

import android.os.RemoteException;
import android.text.TextUtils;

import io.rong.common.rlog.RemoteLog;
import io.rong.imlib.common.ExecutorHolder;
import io.rong.imlib.ipc.ListenerHolder;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UltraGroupChannelChangeTypeInfo;
import io.rong.imlib.model.UltraGroupChannelDisbandedInfo;
import io.rong.imlib.model.UltraGroupChannelUserKickedInfo;
import io.rong.imlib.model.UltraGroupTypingStatusInfo;

import java.util.List;

public class ChannelClient extends MessageEngine {

    protected static MessageCallback2 sharedInstance = null;

    /**
     * The listener fields are read by the stubs installed in registerUltraGroupListeners each time
     * an event arrives; while a field is null, its events are dropped.
     */
    private UltraGroupTypingStatusListener2 typingStatusListener;
    private MessageBatchListener messageChangeListener;
    private ReconnectListener conversationListener;
    private UltraGroupChannelListener2 channelListener;
    /**
     * Handler behind every message operation; null until setIpcClient is called and again after
     * clearIpcClient, and while null the operations report IPC_DISCONNECT.
     */
    private IHandler ipcClient;
    private StringPairLongCallback readTimeListener;

    /**
     * Private, so the one instance built by InstanceHolder is the only one.
     */
    private ChannelClient() {
        super();
    }

    /**
     * Holder idiom: the instance is built when getInstance2 first touches this class, and JVM
     * class initialization builds it exactly once even under concurrent first calls.
     */
    private static final class InstanceHolder {
        private static final ChannelClient instance = new ChannelClient();
    }

    public static ChannelClient getInstance2() {
        return InstanceHolder.instance;
    }

    /**
     * Runs on the executor for sendMessage. It builds a Message with the given send time, received
     * status and push content and passes it to ipcClient.O. A negative id on the returned message
     * is reported as BIZ_SAVE_MESSAGE_ERROR; otherwise the returned message, not the one built
     * here, goes to postSuccess. When a callback is given, a null return throws at the id check
     * inside the try and, like any exception from the handler, is reported as IPC_DISCONNECT.
     */
    private void insertIncomingMessage(ResultCallback<Message> callback,
                                       String targetId,
                                       Conversation.ConversationType conversationType,
                                       String channelId,
                                       MessageContent content,
                                       long sendTime,
                                       Message.ReceivedStatus receivedStatus,
                                       String pushContent) {
        // The handler is checked here, inside the task, so a handler set or cleared after
        // sendMessage returned but before this runs still decides the outcome.
        if (ipcClient == null) {
            if (callback != null) {
                callback.postError(IRongCoreEnum.CoreErrorCode.IPC_DISCONNECT);
            }
            return;
        }

        Message message = Message.obtain(targetId, conversationType, channelId, content);
        message.setSentTime(sendTime);
        message.setReceivedStatus(receivedStatus);
        message.setPushContent(pushContent);
        // The direction is set to RECEIVE whatever kind of content is stored.
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        try {
            Message msg = ipcClient.O(message);
            if (callback != null) {
                if (msg.getMessageId() < 0) {
                    callback.postError(IRongCoreEnum.CoreErrorCode.BIZ_SAVE_MESSAGE_ERROR);
                } else {
                    callback.postSuccess(msg);
                }
            }
        } catch (Exception e) {
            RemoteLog.error("ChannelClient", "insertIncomingMessage", e);
            if (callback != null) {
                callback.postError(IRongCoreEnum.CoreErrorCode.IPC_DISCONNECT);
            }
        }
    }

    /**
     * Accepts any non-null id of at most 20 characters, including the empty string; for example, a
     * 21-character id is rejected and logged.
     */
    private boolean isChannelIdInvalid(String channelId) {
        boolean invalid = null == channelId || channelId.length() > 20;
        if (invalid) {
            RemoteLog.error("ChannelClient", "channelId is invalid");
        }
        return invalid;
    }

    /**
     * Only null is rejected here; validateBatchParams adds its own type exclusions on top.
     */
    private boolean isConversationTypeInvalid(Conversation.ConversationType conversationType) {
        boolean invalid = null == conversationType;
        if (invalid) {
            RemoteLog.error("ChannelClient", "ConversationType is invalid");
        }
        return invalid;
    }

    /**
     * Returns true when the request must be dropped, after calling callback.onError directly on
     * the calling thread. Checks run in the order targetId, conversation type, channelId, message
     * count, and only the first failure is reported. For example, an ULTRA_GROUP batch of 150
     * messages yields RC_INVALID_PARAMETER_CONVERSATION_TYPE, not PARAMETER_ERROR.
     */
    private boolean validateBatchParams(Conversation.ConversationType conversationType,
                                        String targetId,
                                        String channelId,
                                        Message[] messages,
                                        BaseCallbackAdapter callback) {
        // targetId 无效
        if (isTargetIdInvalid(targetId)) {
            if (callback != null) {
                callback.onError(IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_TARGET_ID);
            }
            return true;
        }

        // ConversationType 无效
        if (isConversationTypeInvalid(conversationType) || Conversation.ConversationType.CHATROOM.equals(conversationType)
                || Conversation.ConversationType.ULTRA_GROUP.equals(conversationType)) {
            // Reached for a null type and also for CHATROOM or ULTRA_GROUP, which these batch
            // operations do not accept.
            if (callback != null) {
                callback.onError(IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_CONVERSATION_TYPE);
            }
            return true;
        }

        // channelId 无效
        if (isChannelIdInvalid(channelId)) {
            if (callback != null) {
                callback.onError(IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_CHANNEL_ID);
            }
            return true;
        }

        // messages 数组范围无效
        if (null == messages || messages.length == 0 || messages.length > 100) {
            // Accepted batch sizes are 1 to 100, so a null array, an empty array, or 101 or more
            // messages end here with PARAMETER_ERROR.
            RemoteLog.error("ChannelClient", "the messages size is error!");
            if (callback != null) {
                callback.onError(IRongCoreEnum.CoreErrorCode.PARAMETER_ERROR);
            }
            return true;
        }

        return false;
    }

    /**
     * Same contract as validateBatchParams: true means rejected, with onError already called. Here
     * any non-null conversation type passes, and the last check is for null content instead of a
     * message count.
     */
    private boolean validateSendParams(Conversation.ConversationType conversationType,
                                       String targetId,
                                       String channelId,
                                       MessageContent content,
                                       ResultCallback<Message> callback) {
        // targetId 无效
        if (isTargetIdInvalid(targetId)) {
            if (callback != null) {
                callback.onError(IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_TARGET_ID);
            }
            return true;
        }

        // ConversationType 无效
        if (isConversationTypeInvalid(conversationType)) {
            if (callback != null) {
                callback.onError(IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_CONVERSATION_TYPE);
            }
            return true;
        }

        // channelId 无效
        if (isChannelIdInvalid(channelId)) {
            if (callback != null) {
                callback.onError(IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_CHANNEL_ID);
            }
            return true;
        }

        // content 无效
        if (content == null) {
            if (callback != null) {
                callback.onError(IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_MESSAGE_CONTENT);
            }
            return true;
        }

        return false;
    }

    /**
     * Requires 1 to 64 characters; TextUtils.isEmpty covers both null and the empty string, so the
     * length check never sees null.
     */
    private boolean isTargetIdInvalid(String targetId) {
        boolean invalid = TextUtils.isEmpty(targetId) || targetId.length() > 64;
        if (invalid) {
            RemoteLog.error("ChannelClient", "the parameter of targetId is null!");
        }
        return invalid;
    }

    /**
     * All checks run on the executor, so even bad parameters are reported asynchronously through
     * dispatchError. The handler is checked first, so without one IPC_DISCONNECT wins over any
     * parameter error. A false result from the handler becomes UNKNOWN.
     */
    @Override
    public void clearMessagesBefore(Conversation.ConversationType conversationType,
                                    String targetId,
                                    String channelId,
                                    long timestamp,
                                    BaseCallbackAdapter callback) {
        ExecutorHolder.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (ipcClient == null) {
                    if (callback != null) {
                        callback.dispatchError(IRongCoreEnum.CoreErrorCode.IPC_DISCONNECT);
                    }
                    return;
                }
                // Same limits as isTargetIdInvalid and isChannelIdInvalid, repeated inline with
                // dispatchError instead of onError.
                if (TextUtils.isEmpty(targetId) || targetId.length() > 64) {
                    RemoteLog.error("ChannelClient", "the parameter of targetId is null!");
                    if (callback != null) {
                        callback.dispatchError(IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_TARGET_ID);
                    }
                    return;
                }
                if (conversationType == null) {
                    RemoteLog.error("ChannelClient", "ConversationType is null!");
                    if (callback != null) {
                        callback.dispatchError(IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_CONVERSATION_TYPE);
                    }
                    return;
                }
                // As with isChannelIdInvalid, an empty channelId passes; only null or more than 20
                // characters are rejected.
                if (channelId == null || channelId.length() > 20) {
                    RemoteLog.error("ChannelClient", "channelId exceed 20 !");
                    if (callback != null) {
                        callback.dispatchError(IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_CHANNEL_ID);
                    }
                    return;
                }
                try {
                    // ipcClient is read again here, so if it is cleared after the check above,
                    // this call throws and the catch reports IPC_DISCONNECT.
                    boolean result =
                            ipcClient.A1(conversationType.getValue(), targetId, channelId, timestamp);
                    if (result) {
                        if (callback != null) {
                            callback.dispatchSuccess();
                        }
                    } else {
                        if (callback != null) {
                            callback.dispatchError(IRongCoreEnum.CoreErrorCode.UNKNOWN);
                        }
                    }
                } catch (Exception e) {
                    RemoteLog.error("ChannelClient", "clearMessagesUnreadStatus", e);
                    if (callback != null) {
                        callback.dispatchError(IRongCoreEnum.CoreErrorCode.IPC_DISCONNECT);
                    }
                }
            }
        });
    }

    /**
     * Validation runs on the calling thread and reports through onError, and only a valid request
     * is queued. After that, errors go through dispatchError, and the holder is handed to a
     * ResultCallbackAdapter for the handler's reply.
     */
    @Override
    public void deleteMessages(Conversation.ConversationType conversationType,
                               String targetId,
                               String channelId,
                               Message[] messages,
                               BaseCallbackAdapter callback) {
        if (validateBatchParams(conversationType, targetId, channelId, messages, callback)) {
            return;
        }

        // The ListenerHolder is shared by this task and the adapter passed to g4. Setting
        // holder.listener to null after reporting an error drops the holder's reference, so the
        // callback is not reached through it again.
        ListenerHolder<BaseCallbackAdapter> holder = new ListenerHolder<>(callback);
        ExecutorHolder.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (ipcClient == null) {
                    BaseCallbackAdapter listener = holder.listener;
                    if (listener != null) {
                        listener.dispatchError(IRongCoreEnum.CoreErrorCode.IPC_DISCONNECT);
                        holder.listener = null;
                    }
                    return;
                }
                try {
                    // messages is passed as given; validateBatchParams has already limited it to 1
                    // to 100 entries.
                    ipcClient.g4(conversationType.getValue(), targetId, channelId, messages,
                            new ResultCallbackAdapter(holder));
                } catch (Exception e) {
                    RemoteLog.error("ChannelClient", "deleteMessages", e);
                    BaseCallbackAdapter listener = holder.listener;
                    if (listener != null) {
                        listener.dispatchError(IRongCoreEnum.CoreErrorCode.IPC_DISCONNECT);
                        holder.listener = null;
                    }
                }
            }
        });
    }

    /**
     * With a null callback the call only logs and returns. An empty uid is rejected before
     * anything is queued, with RC_INVALID_PARAMETER_USER_ID posted from the calling thread.
     */
    @Override
    public void getMessageByUId(String uid, ResultCallback<Message> callback) {
        if (callback == null) {
            RemoteLog.error("ChannelClient", "callback  is null!");
            return;
        }
        if (TextUtils.isEmpty(uid)) {
            RemoteLog.error("ChannelClient", "getMessageByUid uid is empty!");
            callback.postError(IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_USER_ID);
            return;
        }
        ExecutorHolder.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (ipcClient == null) {
                    callback.postError(IRongCoreEnum.CoreErrorCode.IPC_DISCONNECT);
                    return;
                }
                try {
                    Message message = ipcClient.B4(uid);
                    // The returned value is posted as success without a check, so a null return
                    // reaches the callback as a null success value.
                    callback.postSuccess(message);
                } catch (Exception e) {
                    RemoteLog.error("ChannelClient", "getMessageByUid", e);
                    callback.postError(IRongCoreEnum.CoreErrorCode.IPC_DISCONNECT);
                }
            }
        });
    }

    /**
     * Stores content as a RECEIVE-direction message through insertIncomingMessage on the executor,
     * after synchronous validation and an annotation check. A content class without a MessageType
     * annotation throws RongRuntimeException to the caller instead of using the callback.
     */
    @Override
    public void sendMessage(Conversation.ConversationType conversationType,
                            String targetId,
                            String channelId,
                            String pushContent,
                            Message.ReceivedStatus receivedStatus,
                            MessageContent content,
                            long sendTime,
                            ResultCallback<Message> callback) {
        if (validateSendParams(conversationType, targetId, channelId, content, callback)) {
            return;
        }

        MessageType msgAnnotation = content.getClass().getAnnotation(MessageType.class);
        if (msgAnnotation == null) {
            throw new RongRuntimeException(
                    "自定义消息没有加注解信息。className:" + content.getClass().getCanonicalName());
        }

        // only persisted message types may be inserted
        if ((msgAnnotation.flag() & 1) != 1) {
            // Reached when bit 0 of the flag is clear: a flag of 2 gives 2 & 1 = 0 and ends here,
            // while a flag of 3 gives 1 and continues.
            if (callback != null) {
                callback.onError(IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_MSG_TAG);
            }
            RemoteLog.error("ChannelClient", "insertMessage Message is missing MessageTag.ISPERSISTED");
            return;
        }

        // The task captures the arguments as passed; content is the same object, so changes made
        // to it before the task runs are what gets stored.
        ExecutorHolder.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                insertIncomingMessage(callback, targetId, conversationType, channelId, content,
                        sendTime, receivedStatus, pushContent);
            }
        });
    }

    /**
     * Installs binder stubs on the given handler that forward events to this object's listener
     * fields. The read-time, typing and message-change stubs share one try, so a RemoteException
     * from an earlier setter skips the later ones in that group. The conversation and channel
     * stubs each have their own try and are attempted regardless. Failures are only logged.
     */
    void registerUltraGroupListeners(IHandler client) {
        try {
            // Each stub looks up its field when an event arrives, so a listener assigned after
            // registration is still used without registering again.
            client.setUltraGroupReadTimeListener(new UltraGroupReadTimeListener.Stub() {
                @Override
                public void onReadTimeChanged(String targetId, String channelId, long readTime) {
                    if (readTimeListener != null) {
                        readTimeListener.onUpdate(targetId, channelId, readTime);
                    }
                }
            });
            client.setUltraGroupTypingStatusListener(new UltraGroupTypingStatusListener.Stub() {
                @Override
                public void onTypingStatusChanged(List<UltraGroupTypingStatusInfo> infos) {
                    if (typingStatusListener != null) {
                        typingStatusListener.onTypingStatusChanged(infos);
                    }
                }
            });
            client.setUltraGroupMessageChangeListener(new UltraGroupMessageChangeListener.Stub() {
                @Override
                public void onMessagesRemoved(List<Message> messages) {
                    if (messageChangeListener != null) {
                        messageChangeListener.onMessagesRemoved(messages);
                    }
                }

                @Override
                public void onMessagesInserted(List<Message> messages) {
                    // Inserted messages are delivered to the batch listener as onMessagesAdded.
                    if (messageChangeListener != null) {
                        messageChangeListener.onMessagesAdded(messages);
                    }
                }

                @Override
                public void onMessagesUpdated(List<Message> messages) {
                    if (messageChangeListener != null) {
                        messageChangeListener.onMessagesUpdated(messages);
                    }
                }
            });

        } catch (RemoteException e) {
            RemoteLog.error("ChannelClient", "ultraGroupMessageChangeListener error");
        }
        try {
            client.setUltraGroupConversationListener(new UltraGroupConversationListener.Stub() {
                @Override
                public void onUpdate() {
                    // A conversation update from the handler is passed on as onReconnect of the
                    // ReconnectListener.
                    if (conversationListener != null) {
                        conversationListener.onReconnect();
                    }
                }
            });
        } catch (RemoteException e) {
            RemoteLog.error("ChannelClient", "setUltraGroupConversationListener error");
        }
        try {
            client.setUltraGroupChannelListener(new UltraGroupChannelListener.Stub() {
                @Override
                public void onUserKicked(List<UltraGroupChannelUserKickedInfo> infos) {
                    // Copying the field to a local first means a listener cleared between the null
                    // check and the call cannot cause a NullPointerException.
                    UltraGroupChannelListener2 listener = channelListener;
                    if (listener != null) {
                        listener.onUserKicked(infos);
                    }
                }

                @Override
                public void onChannelChanged(List<UltraGroupChannelChangeTypeInfo> infos) {
                    UltraGroupChannelListener2 listener = channelListener;
                    if (listener != null) {
                        // A channel change event is delivered as onChannelTypeChanged.
                        listener.onChannelTypeChanged(infos);
                    }
                }

                @Override
                public void onChannelDisbanded(List<UltraGroupChannelDisbandedInfo> infos) {
                    UltraGroupChannelListener2 listener = channelListener;
                    if (listener != null) {
                        listener.onChannelDisbanded(infos);
                    }
                }
            });
        } catch (RemoteException e) {
            RemoteLog.error("ChannelClient", "setUltraGroupChannelListener error");
        }
    }

    /**
     * Tasks already queued read the field when they run, so they use whichever handler is set at
     * that moment. Stub registration is separate and goes through registerUltraGroupListeners.
     */
    public void setIpcClient(IHandler ipcClient) {
        this.ipcClient = ipcClient;
    }

    /**
     * After this, queued and new operations report IPC_DISCONNECT until setIpcClient is called
     * again; sendMessage and deleteMessages still run their parameter checks first.
     */
    public void clearIpcClient() {
        ipcClient = null;
    }

    /**
     * No parameter checks: arguments go straight to B2, with targetId before the type value,
     * unlike the A1 call. A true result dispatches success and false dispatches UNKNOWN. Any
     * exception, including one raised by a null conversationType, dispatches IPC_DISCONNECT.
     */
    void updateMessageReceiptStatus(Conversation.ConversationType conversationType, String targetId, String channelId, long timestamp, BaseCallbackAdapter callback) {
        ExecutorHolder.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (ipcClient == null) {
                    if (callback != null) {
                        callback.dispatchError(IRongCoreEnum.CoreErrorCode.IPC_DISCONNECT);
                    }
                    return;
                }

                try {
                    boolean b = ipcClient.B2(targetId, conversationType.getValue(), channelId, timestamp);
                    if (b) {
                        if (callback != null) {
                            callback.dispatchSuccess();
                        }
                    } else {
                        if (callback != null) {
                            callback.dispatchError(IRongCoreEnum.CoreErrorCode.UNKNOWN);
                        }
                    }
                } catch (Exception e) {
                    RemoteLog.error("ChannelClient", "updateMessageReceiptStatus", e);
                    if (callback != null) {
                        callback.dispatchError(IRongCoreEnum.CoreErrorCode.IPC_DISCONNECT);
                    }
                }
            }
        });
    }
}

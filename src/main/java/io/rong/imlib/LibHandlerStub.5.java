package io.rong.imlib;

import android.content.Context;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import io.rong.common.rlog.RemoteLog;
import io.rong.imlib.httpdns.HostsResolveTask;
import io.rong.imlib.httpdns.RongHttpDns;
import io.rong.imlib.httpdns.RongHttpDnsResult;
import io.rong.imlib.model.ConnectOption;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.imlib.model.SendMessageOption;
import io.rong.imlib.model.TagInfo;
import io.rong.imlib.model.UserData;
import io.rong.imlib.navigation.Navigation;
import io.rong.imlib.navigation.NavigationHelper;
import io.rong.imlib.stats.StatsRecorder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Binder-side implementation of IHandler. Each method forwards to nativeClient, either inline on
 * the calling binder thread or queued on taskExecutor or asyncExecutor. Every call into a
 * caller-supplied callback is wrapped in try/catch, so an exception thrown by the caller is logged
 * instead of unwinding into the native or executor thread that delivered the result. Many methods
 * also time themselves through StatsRecorder.
 */
public class LibHandlerStub extends IHandler.Stub {
    private ThreadPoolExecutor taskExecutor;
    private ThreadPoolExecutor asyncExecutor;
    private ThreadPoolExecutor callbackExecutor;
    private Context context;
    private NativeClient nativeClient;

     /**
      * Adapts an OperationCallback to the native PublishAckReceiver shape. A null callback is
      * allowed and turns both acks into no-ops. Exceptions from the callback are logged and never
      * reach the native caller.
      */
     private class CallbackAdapter implements NativeClient.PublishAckReceiver {
        OperationCallback callback;
        @Override
        public void onSuccess() {
            if (callback != null) {
                try {
                    callback.onOperationSucceeded();
                } catch (Exception e) {
                    logException(e);
                }
            }
        }

        public CallbackAdapter(OperationCallback c) {
            this.callback = c;
        }

        @Override
        public void onError(int code) {
            if (this.callback != null) {
                try {
                    this.callback.onOperationFailed(code);
                } catch (Exception e) {
                    logException(e);
                }
            }
        }
    }

    @Override
    public boolean isMessageSaved(String external_msg_id, String conversationKey, long sentTime) {
        long startTime = SystemClock.elapsedRealtime();
        // The anonymous class is only used to look up the calling method for the call statistics.
        String methodName = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());

        boolean saved;
        try {
            saved = this.nativeClient.isMessageSaved(external_msg_id, conversationKey, sentTime);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            // This fallback is reached only if logAndRethrow returns normally. The same applies to
            // every value assigned or returned after logAndRethrow in this class.
            saved = false;
        }
        // elapsedRealtime is monotonic, so the difference is never negative. The int cast is exact
        // up to 2^31-1 ms, which is about 24.8 days.
        long elapsedTime = SystemClock.elapsedRealtime() - startTime;
        // The query result doubles as the success flag, so "not saved" is recorded the same way as
        // a failed call.
        StatsRecorder.getInstance().record(saved, methodName, (int) elapsedTime);
        return saved;
    }

    @Override
    public void getUnreadMessages(Conversation con, long timestamp, int count, ResultCallbackEx cb) {
        long startTime = SystemClock.elapsedRealtime();
        String methodName = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());

        // The conversation is dereferenced on the executor thread. A null con therefore fails
        // there, inside the try, and not on the binder thread.
        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeClient.getUnreadMessages(con.getConversationType(), con.getTargetId(), con.getChannelId(), timestamp, count, new NativeClient.TripleResultCallback<List<Message>, Long, Boolean>() {
                        @Override
                        public void onError(int code) {
                            if (cb != null) {
                                try {
                                    cb.onFailure(code);
                                } catch (Exception e) {
                                    logException(e);
                                }
                            }
                            // startTime was taken before the task was queued, so the recorded time
                            // includes queue wait plus the native round trip. For example, 40 ms
                            // waiting in taskExecutor plus 110 ms until the error arrives records
                            // 150.
                            long elapsedTime = SystemClock.elapsedRealtime() - startTime;
                            StatsRecorder.getInstance().record(false, methodName, (int) elapsedTime);
                        }
                    }
                    );
                } catch (RuntimeException e) {
                    logAndRethrow(e);
                }
            }
        });
    }

    @Override
    public String getUserName(String msgUId) {
        // A null or empty id returns an empty string without reaching the native layer.
        if (TextUtils.isEmpty(msgUId)) {
            RemoteLog.warn("LibHandlerStub", "getNavJson key parameter null");
            return "";
        } else {
            try {
                return this.nativeClient.getNavJson(msgUId);
            } catch (RuntimeException e) {
                logAndRethrow(e);
                return "";
            }
        }
    }

    @Override
    public void setMessageStatusListener(UltraGroupMessageChangeCallback listener) {
        // A null listener is ignored, and nothing is registered in that case.
        if (listener != null) {
            try {
                nativeClient.setUltraGroupMessageChangeListener(new NativeObject.UltraGroupMessageChangeListener() {

                    @Override
                    public void onChange(List<Message> messages) {
                        // A null batch is dropped, but onClear below is always forwarded.
                        if (messages != null) {
                            try {
                                listener.onUltraGroupMessageChange(messages);
                            } catch (Exception e) {
                                logException(e);
                            }
                        }
                    }

                    @Override
                    public void onClear(String conversationKey, long timestamp) {
                        try {
                            listener.onUltraGroupMessageClear(conversationKey, timestamp);
                        } catch (Exception e) {
                            logException(e);
                        }
                    }
                }
                );
            } catch (RuntimeException e) {
                logAndRethrow(e);
            }
        }
    }

    @Override
    public Message getMessageById(int messageId) {
        long startTime = SystemClock.elapsedRealtime();
        String methodName = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        // message stays null when the native call did not complete. success tells that case apart
        // from the native layer returning null, which is still recorded as success.
        Message message = null;
        boolean success = false;
        try {
            message = nativeClient.getMessageById(messageId);
            success = true;
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
        long elapsedTime = SystemClock.elapsedRealtime() - startTime;
        StatsRecorder.getInstance().record(success, methodName, (int) elapsedTime);
        return message;
    }

    @Override
    public List<SearchConversationResult> searchMessages(String conversationKey, int[] messageTypes, String[] keyword) {
        try {
            return nativeClient.searchConversations(conversationKey, messageTypes, keyword);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            // The caller receives null, not an empty list, when the search did not complete.
            return null;
        }
    }

    @Override
    public void setFileListener(String appKey, SolveServerHostsCallback callback) {
        ServerHostResolver.getInstance().resolve(context, appKey, new RongHttpDns.ResolveCallback() {
            @Override
            public void onResult(RongHttpDnsResult rongHttpDnsResult) {
                // Only an OK resolve status forwards hosts, and any other status produces no
                // callback from this listener. Failure codes reach the caller only through
                // HostsResolveTask.onFailure below.
                if (rongHttpDnsResult.getResolveStatus() == RongHttpDnsResult.ResolveStatus.BDHttpDnsResolveOK) {
                    try {
                        if (callback != null) {
                            callback.onHosts(rongHttpDnsResult.getHosts());
                        }
                    } catch (Exception e) {
                        RemoteLog.error("LibHandlerStub", "solveServerHosts:" + e);
                    }
                }
            }
        }, new HostsResolveTask(context) {
            @Override
            protected void onFailure(int code) {
                try {
                    if (callback != null) {
                        callback.onStatus(code);
                    }
                } catch (Exception e) {
                    RemoteLog.error("LibHandlerStub", "solveServerHosts:" + e);
                }
            }

            @Override
            protected void onSuccess(ArrayList<String> list) {
                try {
                    if (callback != null) {
                        callback.onHosts(list);
                    }
                } catch (Exception e) {
                    RemoteLog.error("LibHandlerStub", "solveServerHosts:" + e);
                }
            }
        }
        );
    }

    @Override
    public void updateTag(TagInfo tagInfo, OperationCallback callback) {
        long startTime = SystemClock.elapsedRealtime();
        String methodName = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());

        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeClient.updateTag(tagInfo, new NativeClient.PublishAckReceiver() {
                        @Override
                        public void onSuccess() {
                            // Success is recorded only if the ack was also delivered. A callback
                            // that throws turns the entry into a failure.
                            boolean success = true;
                            if (callback != null) {
                                try {
                                    callback.onOperationSucceeded();
                                } catch (Exception e) {
                                    success = false;
                                    logException(e);
                                }
                            }
                            long elapsedTime = SystemClock.elapsedRealtime() - startTime;
                            StatsRecorder.getInstance().record(success, methodName, (int) elapsedTime);
                        }

                        @Override
                        public void onError(int code) {
                            if (callback != null) {
                                try {
                                    callback.onOperationFailed(code);
                                } catch (Exception e) {
                                    logException(e);
                                }
                            }
                            long elapsedTime = SystemClock.elapsedRealtime() - startTime;
                            StatsRecorder.getInstance().record(false, methodName, (int) elapsedTime);
                        }
                    }
                    );
                } catch (RuntimeException e) {
                    logAndRethrow(e);
                }
            }
        });
    }

    @Override
    public void sendMessageWithOptions(Message message, String pushContent, String pushData, String[] userIds, SendMessageOption sendMessageOption, SendMessageCallback sendMessageCallback) {
        long startTime = SystemClock.elapsedRealtime();
        String methodName = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());

        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeClient.sendMessageWithOptions(message, pushContent, pushData, sendMessageOption, userIds, new NativeClient.SendCallback<Message>() {
                        @Override
                        public void onAttached(Message result) {
                            if (sendMessageCallback != null) {
                                try {
                                    sendMessageCallback.onAttached(result);
                                } catch (Exception e) {
                                    logException(e);
                                }
                            }
                        }

                        @Override
                        public void onError(Message result, int code) {
                            if (sendMessageCallback != null) {
                                try {
                                    sendMessageCallback.onProgress(result, code);
                                } catch (Exception e) {
                                    logException(e);
                                }
                            }
                            // Only the error path records stats here. onAttached records nothing.
                            long elapsedTime = SystemClock.elapsedRealtime() - startTime;
                            StatsRecorder.getInstance().record(false, methodName, (int) elapsedTime);
                        }
                    }
                    );
                } catch (RuntimeException e) {
                    logAndRethrow(e);
                }
            }
        });

    }


    @Override
    public void sendMessages(int convTypeValue, String targetId, String classname,
                             Message[] msgs, OperationCallback cb) {
        long startTime = SystemClock.elapsedRealtime();
        String methodName = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        // The whole body runs on asyncExecutor. Validation errors therefore never reach the binder
        // caller; they are handled in the catch below.
        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    // The type is converted before the CHATROOM check, so the check sees the
                    // converted value.
                    Conversation.ConversationType convType = Conversation.ConversationType.setValue(convTypeValue);
                    // CHATROOM is refused with a log line only. The return inside the try leaves
                    // run() before the stats record, so a refused call leaves no stats entry and
                    // cb is never invoked.
                    if (convType.equals(Conversation.ConversationType.CHATROOM)) {
                        RemoteLog.error(
                                "LibHandlerStub", "this conversationType isn't supported!"
                        );
                        return;
                    }

                    // A null or empty array throws here and lands in the catch below. It is
                    // handled the same way as a native failure.
                    if (msgs == null || msgs.length == 0) {
                        throw new IllegalArgumentException("Messages parameter exception。");
                    }

                    nativeClient.sendMessages(
                            convType, targetId, classname, msgs, new CallbackAdapter(cb));
                    // This flag means only that the native call returned. The actual outcome of
                    // the send reaches cb through CallbackAdapter.
                    success = true;
                } catch (RuntimeException e) {
                    logAndRethrow(e);
                }
                long elapsedTime = SystemClock.elapsedRealtime() - startTime;
                StatsRecorder.getInstance().record(success, methodName, (int) elapsedTime);
            }
        });
    }

    @Override
    public void setSettingValue(String modelKey, String value) {
        try {
            nativeClient.setSettingValue(modelKey, value);
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public void getRemoteStatus(String targetId, OperationCallback callback) {
        long startTime = SystemClock.elapsedRealtime();
        String methodName = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeClient.getRemoteStatus(targetId, new NativeClient.PublishAckReceiver() {

                        @Override
                        public void onError(int code) {
                            if (callback != null) {
                                try {
                                    callback.onOperationFailed(code);
                                } catch (Exception e) {
                                    logException(e);
                                }
                            }
                            long elapsedTime = SystemClock.elapsedRealtime() - startTime;
                            StatsRecorder.getInstance().record(false, methodName, (int) elapsedTime);
                        }

                        @Override
                        public void onSuccess() {
                            // Same rule as updateTag: a throwing callback turns the recorded
                            // success into a failure.
                            boolean success = true;
                            if (callback != null) {
                                try {
                                    callback.onOperationSucceeded();
                                } catch (Exception e) {
                                    success = false;
                                    logException(e);
                                }
                            }
                            long elapsedTime = SystemClock.elapsedRealtime() - startTime;
                            StatsRecorder.getInstance().record(success, methodName, (int) elapsedTime);
                        }
                    }
                    );
                } catch (RuntimeException e) {
                    logAndRethrow(e);
                }
            }
        });
    }

    @Override
    public void connectWithListener(ConnectOption connectOption, boolean isNewChatroom,
                                    boolean isClearCUPCache, int connectImVersion, ConnectStringCallback callback) {
        try {
            nativeClient.connect(connectOption, isNewChatroom, isClearCUPCache, connectImVersion,
                            new NativeClient.StringSuccessCallback<String>() {
                                @Override
                                public void onSuccess(String connectString) {
                                    if (callback != null) {
                                        HeartBeatManager.getInstance().onConnectSucceeded(context);
                                        try {
                                            callback.onConnectStringReceived(connectString);
                                        } catch (Exception e) {
                                            logException(e);
                                        }
                                    }
                                }

                                @Override
                                public void onError(int code) {
                                    // The heartbeat manager learns of the failure before the
                                    // callback runs, whether or not a callback was supplied.
                                    HeartBeatManager.getInstance().onConnectFailed(context);
                                    if (callback != null) {
                                        try {
                                            callback.onCodeReceived(code);
                                        } catch (Exception e) {
                                            logException(e);
                                        }
                                    }
                                }
                            }
                    );
        } catch (RuntimeException e) {
            logAndRethrow(e);
            // This runs only if logAndRethrow returns. It resets navigation state and then reports
            // -1 to the caller. With a null callback, the call below throws NullPointerException,
            // which the inner catch logs.
            NavigationHelper.reset(context);
            try {
                callback.onCodeReceived(-1);
            } catch (Exception ex) {
                logException(ex);
            }
        }
    }

    @Override
    public int getCountForUser(String userId, boolean includeMuted) {
        long startTime = SystemClock.elapsedRealtime();
        String methodName = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        // -1 is returned when the native call did not complete. success stays false in that case.
        int c = -1;
        boolean success = false;
        try {
            c = nativeClient.getCountForUser(userId, includeMuted);
            success = true;
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
        long elapsedTime = SystemClock.elapsedRealtime() - startTime;
        StatsRecorder.getInstance().record(success, methodName, (int) elapsedTime);
        return c;
    }

    @Override
    public void clearHistory(String conversationKey, LongCallback callback) {
        long startTime = SystemClock.elapsedRealtime();
        String methodName = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeClient.clearHistory(conversationKey,
                            new NativeClient.SingleResultCallback<Integer>() {
                                @Override
                                public void onSuccess(Integer v) {
                                    // The count is unboxed inside the try. A null value throws
                                    // there and is recorded as a failure, just like a throwing
                                    // callback.
                                    boolean success = true;
                                    if (callback != null) {
                                        try {
                                            callback.onValueReceived(v.intValue());
                                        } catch (Exception e) {
                                            success = false;
                                            logException(e);
                                        }
                                    }
                                    long elapsedTime = SystemClock.elapsedRealtime() - startTime;
                                    StatsRecorder.getInstance().record(success, methodName, (int) elapsedTime);
                                }
                            }
                    );
                } catch (RuntimeException e) {
                    logAndRethrow(e);
                }
            }
        });
    }

    @Override
    public void sendPush(String serverUrl, String token, String events, GroupCallSignalCallBack callBack) {
        // Nothing here catches a RuntimeException from nativeClient, so it propagates straight to
        // the binder caller.
        nativeClient.sendPush(serverUrl, token, events, callBack);
    }

    @Override
    public int getUserCount(String userid) {
        long startTime = SystemClock.elapsedRealtime();
        String methodName = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());

        int c = -1;
        boolean success = false;
        try {
            c = nativeClient.getUserCount(userid);
            success = true;
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
        long elapsedTime = SystemClock.elapsedRealtime() - startTime;
        StatsRecorder.getInstance().record(success, methodName, (int) elapsedTime);

        return c;
    }

    @Override
    public void setDebugMode(boolean debuggable) {
        try {
            nativeClient.setDebugMode(debuggable);
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public boolean hasUser(String id, String reactionId) {
        // A null in either argument returns false without a native call and without a stats entry.
        if (id != null && reactionId != null) {
            long startTime = SystemClock.elapsedRealtime();
            String methodName = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
            boolean isReacted = false;
            try {
                 isReacted = this.nativeClient.hasUser(id, reactionId);
            } catch (RuntimeException e) {
                logAndRethrow(e);
            }
            long elapsedTime = SystemClock.elapsedRealtime() - startTime;
            // The answer doubles as the success flag, so "not reacted" is recorded the same way as
            // a failed call.
            StatsRecorder.getInstance().record(isReacted, methodName, (int) elapsedTime);

             return isReacted;
        } else {
            RemoteLog.warn("LibHandlerStub", "updateReadReceiptRequestInfo parameter error");
            return false;
        }
    }

    @Override
    public void getDetails(int[] filter, int batch, GetConversationListWithProcessCallback cb) throws RemoteException {
        try {
            // The list is fetched on the binder thread, and the batches are sent from the same
            // thread.
            List<Conversation>  conversations = this.nativeClient.getConversationList(filter);
            sendConversationsInBatches(conversations, batch, cb);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            // cb.onFinished is called on failure so that the caller's batch stream still
            // terminates. cb is not null-checked here.
            cb.onFinished();
        }
    }

    @Override
    public void sendNotification(String path, String text, String type, GetGroupMessageDeliverCallback callback) {
        try {
            this.nativeClient.sendNotification(path, text, type, new NativeClient.DualResultCallback<Integer, Object[]>() {
            });
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public void reconnect() {
        try {
            HeartBeatManager.getInstance().reconnect(context);
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public void setKickListener(ContentUpdateCallback callback) {
        // The callback is not null-checked. A null callback would throw inside onNavigationUpdated
        // on every update, and that exception is caught and logged each time.
        nativeClient.setKickListener(new Navigation.NavigationCallback() {
            @Override
            public void onNavigationUpdated() {
                try {
                    callback.onContentUpdated();
                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }

    @Override
    public void fetchTags(String userId, List<ConversationIdentifier> identifiers, OperationCallback callback) {
        long startTime = SystemClock.elapsedRealtime();
        String methodName = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeClient.fetchTags(userId, identifiers, new NativeClient.PublishAckReceiver() {

                        @Override
                        public void onSuccess() {
                            boolean success = true;
                            if (callback != null) {
                                try {
                                    callback.onOperationSucceeded();
                                } catch (Exception e) {
                                    success = false;
                                    logException(e);
                                }
                            }
                            long elapsedTime = SystemClock.elapsedRealtime() - startTime;
                            StatsRecorder.getInstance().record(success, methodName, (int) elapsedTime);
                        }

                        @Override
                        public void onError(int i) {
                            if (callback != null) {
                                try {
                                    callback.onOperationFailed(i);
                                } catch (Exception e) {
                                    logException(e);
                                }
                            }
                            long elapsedTime = SystemClock.elapsedRealtime() - startTime;
                            StatsRecorder.getInstance().record(false, methodName, (int) elapsedTime);
                        }
                    }
                    );
                } catch (RuntimeException e) {
                    logAndRethrow(e);
                }
            }
        });
    }


    @Override
    public void cancelTask(String taskId) {
        try {
            nativeClient.cancelTask(taskId);
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public void setSyncEnabled(boolean enable){
         // As with sendPush, exceptions from nativeClient are not caught and propagate to the
         // caller.
         nativeClient.setSyncEnabled(enable);
    }

    @Override
    public void sendRawCommand(int conversationType, String path, String content, int syncType, OperationCallback callback) {
        long startTime = SystemClock.elapsedRealtime();
        String methodName = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The conversation type is converted on the executor thread, inside the try. A
                    // conversion failure is handled by the catch below.
                    nativeClient.sendRawCommand(Conversation.ConversationType.setValue(conversationType), path, content, syncType, new NativeClient.PublishAckReceiver() {

                        @Override
                        public void onSuccess() {
                            if (callback != null) {
                                try {
                                    callback.onOperationSucceeded();
                                } catch (Exception e) {
                                    logException(e);
                                }
                            }
                            long elapsedTime = SystemClock.elapsedRealtime() - startTime;
                            // Success is recorded as true even if the callback throws, unlike
                            // updateTag and fetchTags.
                            StatsRecorder.getInstance().record(true, methodName, (int) elapsedTime);
                        }

                        @Override
                        public void onError(int i) {
                            if (callback != null) {
                                try {
                                    callback.onOperationFailed(i);
                                } catch (Exception e) {
                                    logException(e);
                                }
                            }
                            long elapsedTime = SystemClock.elapsedRealtime() - startTime;
                            StatsRecorder.getInstance().record(false, methodName, (int) elapsedTime);
                        }
                    }
                    );
                } catch (RuntimeException e) {
                    logAndRethrow(e);
                }
            }
        });
    }

    @Override
    public String getUserId() {
        try {
            return this.nativeClient.getUserId();
        } catch (RuntimeException e) {
            logAndRethrow(e);
            return "";
        }
    }

    @Override
    public void sendToUsers(Message message, String[] userIds, String pushContent, String pushData, SendMediaMessageCallback cb) {
        // No stats are recorded for this method. All four native events are forwarded, and a null
        // cb is accepted for each of them.
        this.asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeClient.sendToUsers(message, userIds, pushContent, pushData, new NativeClient.MediaSendCallback<Message>() {
                        @Override
                        public void onAttached(Message result) {
                            try {
                                if (cb != null) {
                                    cb.onAttached(result);
                                }
                            } catch (Exception e) {
                                logException(e);
                            }
                        }

                        @Override
                        public void onSuccess(Message result) {
                            try {
                                if (cb != null) {
                                    cb.onSuccess(result);
                                }
                            } catch (Exception e) {
                                logException(e);
                            }
                        }

                        @Override
                        public void onError(Message result, int code) {
                            try {
                                if (cb != null) {
                                    cb.onError(result, code);
                                }
                            } catch (Exception e) {
                                logException(e);
                            }
                        }

                        @Override
                        public void onProgress(Message result, int percent) {
                            try {
                                if (cb != null) {
                                    cb.onProgress(result, percent);
                                }
                            } catch (Exception e) {
                                logException(e);
                            }
                        }
                    }
                    );

                } catch (RuntimeException e) {
                    logAndRethrow(e);
                }
            }
        });
    }

    @Override
    public void updateUserData(UserData info, OperationCallback callback) {
        try {
            // Runs on the binder thread, with no executor and no stats. Acks are forwarded as they
            // arrive, each guarded against a null or throwing callback.
            nativeClient.updateUserData(info, new NativeClient.PublishAckReceiver() {
                @Override
                public void onSuccess() {
                    if (callback != null) {
                        try {
                            callback.onOperationSucceeded();
                        } catch (Exception e) {
                            logException(e);
                        }
                    }
                }

                @Override
                public void onError(int errorCode) {
                    if (callback != null) {
                        try {
                            callback.onOperationFailed(errorCode);
                        } catch (Exception e) {
                            logException(e);
                        }
                    }
                }
            }
            );

        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public void getExtraInfo(String path, String content, String type, GetMessageReaderCallback callback) {
        try {
            this.nativeClient.getExtraInfo(path, content, type, new NativeClient.DualResultCallback<Integer, Object[]>() {

            });
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }

    }

}

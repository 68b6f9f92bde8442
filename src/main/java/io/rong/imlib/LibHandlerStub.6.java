package io.rong.imlib;

import android.content.Context;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import io.rong.common.rlog.RemoteLog;
import io.rong.imlib.filetransfer.download.FileTransferManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.Message;
import io.rong.imlib.stats.StatsRecorder;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Binder-side IHandler that hands each call to NativeClient. Sends and acknowledgements run on
 * asyncExecutor, renames on taskExecutor, media on downloadExecutor and progress on
 * callbackExecutor. Most methods time themselves with SystemClock.elapsedRealtime and record the
 * result in StatsRecorder under a key for the method.
 */
public class LibHandlerStub extends IHandler.Stub {
    /**
     * Group size used when list results go back to a ListCallback through sendMessagesInBatches.
     */
    private static final int BATCH_SIZE = 10;
    private Context context;
    private ThreadPoolExecutor asyncExecutor;
    private ThreadPoolExecutor taskExecutor;
    private ThreadPoolExecutor downloadExecutor;
    private ThreadPoolExecutor callbackExecutor;
    private NativeClient nativeClient;

    @Override
    public void removeCallback(String s, OperationCallback operationCallback) {
        try {
            // A new CallbackAdapter wraps the callback on each call. Callback exceptions stay
            // inside the adapter.
            nativeClient.removeCallback(s, new CallbackAdapter(operationCallback));
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public void setSignalListener(String s, String s1, OperationCallback operationCallback) {
        try {
            // Same wrapping as removeCallback. A null operationCallback is allowed.
            nativeClient.setSignalCallback(s, s1, new CallbackAdapter(operationCallback));
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public void sendBinary(
            final String targetId,
            final byte[] content,
            final OperationCallback callback) {
        // The clock starts before the task is queued, so the recorded time covers the wait in
        // asyncExecutor, the native send and the wait for the acknowledgement. beginTime is
        // effectively final, which lets the inner receiver capture it.
        long beginTime = SystemClock.elapsedRealtime();
        // The anonymous Object is declared inside sendBinary, so getEnclosingMethod returns
        // sendBinary itself. Each method builds its stats key this way, without a hand-written
        // name, which keeps the key correct when the code is copied into another method.
        final String key = StatsRecorder.getInstance().buildKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        asyncExecutor.execute(
                new Runnable() {
                    public void run() {
                        try {
                            nativeClient.sendBinaryMessage(
                                    targetId,
                                    content,
                                    new NativeClient.PublishAckReceiver() {
                                        @Override
                                        public void onAcknowledged() {
                                            boolean stat = true;
                                            if (callback != null) {
                                                try {
                                                    callback.onOperationSucceeded();
                                                } catch (Exception e) {
                                                    // A send the server acknowledged is still recorded
                                                    // as failed when the client callback throws, because
                                                    // stat measures delivery to the callback as well as
                                                    // the send.
                                                    stat = false;
                                                    logException(e);
                                                }
                                            }
                                            long endTime = SystemClock.elapsedRealtime();
                                            long usedTime = endTime - beginTime;
                                            // The elapsed milliseconds are cast to int, which
                                            // stays exact up to Integer.MAX_VALUE, about 2,147,483
                                            // seconds or roughly 24.8 days.
                                            StatsRecorder.getInstance().record(stat, key, (int) usedTime);
                                        }

                                        @Override
                                        public void onError(int err) {
                                            // An error is always recorded as failed, even when
                                            // onOperationFailed reaches the caller.
                                            boolean stat = false;
                                            if (callback != null) {
                                                try {
                                                    callback.onOperationFailed(err);
                                                } catch (Exception ex) {
                                                    logException(ex);
                                                }
                                            }
                                            long endTime = SystemClock.elapsedRealtime();
                                            long usedTime = endTime - beginTime;
                                            StatsRecorder.getInstance().record(stat, key, (int) usedTime);
                                        }
                                    });
                        } catch (RuntimeException e) {
                            logAndRethrow(e);
                        }
                    }
                });
    }

    /**
     * Wraps an OperationCallback as a PublishAckReceiver. A null callback is allowed and turns
     * both outcomes into no-ops. Exceptions from the callback are logged here and never reach
     * nativeClient. No stats are recorded.
     */
    private class CallbackAdapter implements NativeClient.PublishAckReceiver {
        OperationCallback callback;

        public CallbackAdapter(OperationCallback operationCallback) {
            this.callback = operationCallback;
        }

        @Override
        public void onAcknowledged() {
            if (callback != null) {
                try {
                    callback.onOperationSucceeded();
                } catch (Exception e) {
                    LibHandlerStub.this.logException(e);
                }
            }
        }

        @Override
        public void onError(int err) {
            if (callback != null) {
                try {
                    callback.onOperationFailed(err);
                } catch (Exception ex) {
                    LibHandlerStub.this.logException(ex);
                }
            }
        }
    }

    @Override
    public void fetchHistoryForIds(
            int[] ids,
            long sentTime,
            int count,
            int processMessageSize,
            GetConversationListWithProcessCallback callback)
            throws RemoteException {
        try {
            List<Conversation> conversations =
                    nativeClient.getConversationsByIds(ids, sentTime, count);
            // Here the caller picks the group size through processMessageSize instead of
            // BATCH_SIZE.
            sendConversationsInBatches(conversations, processMessageSize, callback);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            callback.onFinished();
        }
    }

    @Override
    public void setSessionCallback(String s, String s1, final LongCallback callback) {
        try {
            nativeClient.setSessionValue(
                    s,
                    s1,
                    new NativeClient.SuccessCallback<Long>() {
                        @Override
                        public void onSuccess(Long aLong) {
                            // Only RemoteException from the client is caught. The value is handed
                            // over exactly as nativeClient supplied it.
                            if (callback != null) {
                                try {
                                    callback.onValueReceived(aLong);
                                } catch (RemoteException e) {
                                    logException(e);
                                }
                            }
                        }
                    });
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public Message getLastMessage(int type, String targetId, String strChannel) {
        // No stats and no exception handling here. Whatever nativeClient returns or throws goes
        // straight to the binder caller.
        return nativeClient.getLastMessage(type, targetId, strChannel);
    }

    @Override
    public int countUnread(String targetId, int[] conversationTypes, boolean containBlocked) {
        long beginTime = SystemClock.elapsedRealtime();
        String key = StatsRecorder.getInstance().buildKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        boolean status = false;
        // -1 is returned only when countUnreadTypes did not return normally, which tells a failure
        // apart from a real count of 0.
        int count = -1;
        try {
            // A null or empty type array returns 0 before the stats line runs, so these calls are
            // never recorded.
            if (conversationTypes == null) {
                return 0;
            }
            if (conversationTypes.length == 0) {
                return 0;
            }
            Conversation.ConversationType[] types =
                    new Conversation.ConversationType[conversationTypes.length];
            for (int i = 0; i < conversationTypes.length; i++) {
                types[i] = Conversation.ConversationType.setValue(conversationTypes[i]);
            }
            count = nativeClient.countUnreadTypes(targetId, containBlocked, types);
            status = true;
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
        long e2eTime = SystemClock.elapsedRealtime();
        StatsRecorder.getInstance().record(status, key, (int) (e2eTime - beginTime));
        return count;
    }

    @Override
    public int countEntries(int type, String targetId, String channelId) {
        long beginTime = SystemClock.elapsedRealtime();
        String key = StatsRecorder.getInstance().buildKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        boolean stat = false;
        int count = -1;
        try {
            Conversation.ConversationType conversationType =
                    Conversation.ConversationType.setValue(type);
            // When setValue gives no type for the int, or targetId is null, the method returns 0
            // without calling native code and without recording stats.
            if (conversationType == null) {
                return 0;
            }
            if (targetId == null) {
                return 0;
            }
            // channelId is passed as is and may be null.
            count = nativeClient.countEntries(conversationType, targetId, channelId);
            stat = true;
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
        long endTime = SystemClock.elapsedRealtime();
        StatsRecorder.getInstance().record(stat, key, (int) (endTime - beginTime));
        return count;
    }

    @Override
    public List<Conversation> getConversationsSince(final String type, final long since, final int limit) {

        long beginTime = SystemClock.elapsedRealtime();
        String key = StatsRecorder.getInstance().buildKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        boolean stat = false;
        List<Conversation> conversations = null;
        try {
            conversations = nativeClient.getConversationsSince(type, since, limit);
            stat = true;
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
        long endTime = SystemClock.elapsedRealtime();
        StatsRecorder.getInstance().record(stat, key, (int) (endTime - beginTime));

        // An empty result comes back as null, the same as a failure, so callers must check for
        // null and never get an empty list.
        if (conversations == null || conversations.size() == 0) {
            return null;
        } else {
            return conversations;
        }
    }

    @Override
    public List<Conversation> getConversationsByType(int[] conversationTypes) {
        long beginTime = SystemClock.elapsedRealtime();
        String key = StatsRecorder.getInstance().buildKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        boolean stat = false;
        List<Conversation> conversations = null;
        try {
            conversations = nativeClient.getConversationsByType(conversationTypes);
            stat = true;
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
        long endTime = SystemClock.elapsedRealtime();
        StatsRecorder.getInstance().record(stat, key, (int) (endTime - beginTime));

        // Same rule as getConversationsSince: callers see null for both an empty result and a
        // failure.
        if (conversations == null || conversations.size() == 0) {
            return null;
        } else {
            return conversations;
        }
    }

    @Override
    public boolean deleteMessages(List<Message> messageList) {
        long beginTime = SystemClock.elapsedRealtime();
        String key = StatsRecorder.getInstance().buildKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        boolean status = false;
        try {
            // The native result is both the return value and the stat, so a delete that returns
            // false is recorded as a failed call.
            status = nativeClient.deleteMessages(messageList);
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
        long endTime = SystemClock.elapsedRealtime();
        StatsRecorder.getInstance().record(status, key, (int) (endTime - beginTime));
        return status;
    }

    @Override
    public void setMediaListener(
            final Message message, final DownloadMediaMessageCallback callback) {

        // Media work runs on downloadExecutor, apart from asyncExecutor, so a long transfer does
        // not hold up queued sends.
        downloadExecutor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        try {

                            nativeClient.sendMediaMessage(
                                    message,
                                    new NativeClient.MediaCallback<Message>() {

                                        // Each outcome is forwarded on its own. A throwing
                                        // callback is logged, so the native transfer never sees
                                        // the exception.
                                        @Override
                                        public void onSuccess(Message message) {
                                            if (callback != null) {
                                                try {
                                                    callback.onSuccess(message);
                                                } catch (Exception e) {
                                                    logException(e);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(int i) {
                                            if (callback != null) {
                                                try {
                                                    callback.onError(i);
                                                } catch (Exception ex) {
                                                    logException(ex);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onCancel() {
                                            if (callback != null) {
                                                try {
                                                    callback.onCancel();
                                                } catch (Exception e) {
                                                    logException(e);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(int i) {
                                            if (callback != null) {
                                                try {
                                                    callback.onProgress(i);
                                                } catch (Exception e) {
                                                    logException(e);
                                                }
                                            }
                                        }
                                    });
                        } catch (RuntimeException e) {
                            logAndRethrow(e);
                        }
                    }
                });
    }

    @Override
    public List<Message> getMessagesByUser(
            String client_uid, int mentionedType, String channelId, long timestamp, long before, int includeStart, int count) {
        // null is the return value when logAndRethrow returns instead of throwing.
        try {
            return nativeClient.getMessagesByUser(
                    client_uid,mentionedType, channelId, timestamp, before, includeStart, count);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            return null;
        }
    }

    @Override
    public void setProgressListener(
            final Message message, final ProgressCallback callback) {
        // Runs on callbackExecutor, so the binder thread returns at once. The callback is then
        // invoked from whatever thread nativeClient reports on.
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeClient.setProgressListener(message, new NativeClient.ErrorCallback<String>() {
                        @Override
                        public void onProgress(int i) {
                            if (callback != null) {
                                try {
                                    callback.onProgress(i);
                                } catch (Exception e) {
                                    logException(e);
                                }
                            }
                        }

                        @Override
                        public void onSuccess(String s) {
                            if (callback != null) {
                                try {
                                    callback.onComplete(s);
                                } catch (Exception e) {
                                    logException(e);
                                }
                            }
                        }

                        @Override
                        public void onError(int i) {
                            if (callback != null) {
                                try {
                                    callback.onError(i);
                                } catch (Exception e) {
                                    logException(e);
                                }
                            }
                        }

                        // Start events are not forwarded. The callback only sees progress,
                        // completion and errors.
                        @Override
                        public void onStart(int i) {
                        }
                    });
                } catch (RuntimeException e) {
                    logAndRethrow(e);
                }
            }
        });
    }

    @Override
    public void setConversationTop(
            final String targetId,
            final ConversationIdentifier identifier,
            final boolean top,
            final OperationCallback callback) {
        // Timing starts on the binder thread and ends in the receiver, so it includes the queue
        // wait in asyncExecutor.
        long beginTime = SystemClock.elapsedRealtime();
        final String key = StatsRecorder.getInstance().buildKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        asyncExecutor.execute(
                new Runnable() {
                    public void run() {
                        try {
                            nativeClient.setConversationTop(
                                    targetId,
                                    identifier,
                                    "",
                                    top,
                                    new NativeClient.PublishAckReceiver() {
                                        @Override
                                        public void onAcknowledged() {
                                            boolean stat = true;
                                            if (callback != null) {
                                                try {
                                                    callback.onOperationSucceeded();
                                                } catch (Exception e) {
                                                    stat = false;
                                                    logException(e);
                                                }
                                            }
                                            long endTime = SystemClock.elapsedRealtime();
                                            long usedTime = endTime - beginTime;
                                            StatsRecorder.getInstance().record(stat, key, (int) usedTime);
                                        }

                                        @Override
                                        public void onError(int err) {
                                            boolean stat = false;
                                            if (callback != null) {
                                                try {
                                                callback.onOperationFailed(err);
                                                } catch (Exception e) {
                                                    logException(e);
                                                }
                                            }
                                            long endTime = SystemClock.elapsedRealtime();
                                            long usedTime = endTime - beginTime;
                                            StatsRecorder.getInstance().record(stat, key, (int) usedTime);
                                        }
                                    });
                        } catch (RuntimeException e) {
                            logAndRethrow(e);
                        }
                    }
                });
    }

    @Override
    public void setReadStatus(Conversation conversation, long lastMessageSendTime, OperationCallback callback) {
        // beginTime and key are captured by the anonymous receiver below, so they are read when
        // the acknowledgement arrives.
        long beginTime = SystemClock.elapsedRealtime();
        final String key = StatsRecorder.getInstance().buildKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        try {
            // conversation must be non-null. Its type, target and channel are read directly.
            nativeClient.setReadStatus(conversation.getConversationType(), conversation.getTargetId(), conversation.getChannelId(), lastMessageSendTime, new LibHandlerStub.CallbackAdapter(callback));
            nativeClient.setReadStatus(
                    conversation.getConversationType(),
                    conversation.getTargetId(),
                    conversation.getChannelId(),
                    lastMessageSendTime,
                    new NativeClient.PublishAckReceiver() {
                        @Override
                        public void onAcknowledged() {
                            boolean stat = true;
                            if (callback != null) {
                                try {
                                    callback.onOperationSucceeded();
                                } catch (Exception e) {
                                    stat = false;
                                    logException(e);
                                }
                            }
                            long endTime = SystemClock.elapsedRealtime();
                            long usedTime = endTime - beginTime;
                            StatsRecorder.getInstance().record(stat, key, (int) usedTime);
                        }

                        @Override
                        public void onError(int err) {
                            boolean stat = false;
                            if (callback != null) {
                                try {

                                    callback.onOperationFailed(err);
                                } catch (Exception e) {
                                    logException(e);
                                }
                            }
                            long endTime = SystemClock.elapsedRealtime();
                            long usedTime = endTime - beginTime;
                            StatsRecorder.getInstance().record(stat, key, (int) usedTime);
                        }
                    });
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public boolean setMessageSentStatus(int messageId, int sentStatus) {
        long beginTime = SystemClock.elapsedRealtime();
        String key = StatsRecorder.getInstance().buildKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        boolean status = false;
        try {
            // The int status is converted through Message.SentStatus.setValue before reaching
            // native code. The boolean result is both the return value and the stat.
            status = nativeClient.setMessageSentStatus(messageId, Message.SentStatus.setValue(sentStatus));
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
        long endTime = SystemClock.elapsedRealtime();
        StatsRecorder.getInstance().record(status, key, (int) (endTime - beginTime));
        return status;
    }

    @Override
    public void setGroupName(
            final int conversationType,
            final String targetId,
            final String name,
            final LongCallback callback) {
        long beginTime = SystemClock.elapsedRealtime();
        final String key = StatsRecorder.getInstance().buildKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        // Runs on taskExecutor, so the binder call returns before the rename finishes. Timing
        // includes the queue wait.
        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // An int that setValue does not map is still passed on as its result.
                    nativeClient.setGroupName(Conversation.ConversationType.setValue(conversationType), targetId, name, new NativeClient.SuccessCallback<Integer>() {
                        // Only a success path exists, so stats for this call are recorded only
                        // when nativeClient reports a value.
                        @Override
                        public void onSuccess(Integer integer) {
                            boolean stat = true;
                            if (callback != null) {
                                try {
                                    // A null Integer fails while unboxing. The catch turns that
                                    // into a failed stat, and the callback is not called.
                                    callback.onValueReceived(integer.intValue());
                                } catch (Exception e) {
                                    stat = false;
                                    logException(e);
                                }
                            }
                            long endTime = SystemClock.elapsedRealtime();
                            long usedTime = endTime - beginTime;
                            StatsRecorder.getInstance().record(stat, key, (int) usedTime);
                        }
                    });
                } catch (RuntimeException ex) {
                    logAndRethrow(ex);
                }
            }
        });
    }

    @Override
    public List<Message> searchMessageHistory(
            String targetId,
            int type,
            String searchContent,
            long beforeTime,
            int expection,
            int before) {
        // messages stays null unless searchHistory returns normally, so null also stands for "not
        // searched".
        List<Message> messages = null;
        long beginTime = SystemClock.elapsedRealtime();
        String key = StatsRecorder.getInstance().buildKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        boolean stat = false;
        try {
            // The int type is converted with setValue, and the other arguments pass through
            // unchanged.
            messages =
                    nativeClient.searchHistory(
                            targetId,
                            Conversation.ConversationType.setValue(type),
                            searchContent,
                            beforeTime,
                            expection,
                            before);
            stat = true;
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
        long endTime = SystemClock.elapsedRealtime();
        StatsRecorder.getInstance().record(stat, key, (int) (endTime - beginTime));
        return messages;
    }

    /**
     * With no callback there is nowhere to deliver a result, so the native call is skipped
     * entirely and no stats are recorded.
     */
    @Override
    public void sendCustomMessage(String channel, String appData, long flag, int tag, GetUltraGroupUnreadMentionedDigestsCallback callback) {
        if (callback == null) {
            return;
        }
        long beginTime = SystemClock.elapsedRealtime();
        final String key = StatsRecorder.getInstance().buildKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        NativeObject.MentionedDigestCallback mentionedDigstCallback = new NativeObject.MentionedDigestCallback() {
            @Override
            public void onResult(String userIds) {
                boolean stat = true;
                try {
                    if (callback != null) {
                        List<String> mentionedUser = null;
                        // A null or empty userIds string gives the callback null, not an empty
                        // list. "a,b" gives ["a", "b"] as a fixed-size list backed by the split
                        // array.
                        if (!TextUtils.isEmpty(userIds)) {
                            mentionedUser = Arrays.asList(userIds.split(","));
                        }
                        callback.finishGetMentionedDigest(mentionedUser);
                    }
                } catch (RemoteException e) {
                    stat = false;
                    logException(e);
                }
                long endTime = SystemClock.elapsedRealtime();
                long usedTime = endTime - beginTime;
                StatsRecorder.getInstance().record(stat, key, (int) usedTime);
            }

            @Override
            public void onFailure(int errorCode) {
                boolean stat = false;
                if (callback != null) {
                    try {
                        callback.onFailure(errorCode);
                    } catch (RemoteException e) {
                        logException(e);
                    }
                }
                long endTime = SystemClock.elapsedRealtime();
                long usedTime = endTime - beginTime;
                StatsRecorder.getInstance().record(stat, key, (int) usedTime);
            }
        };
        try {
            nativeClient.sendCustomMessage(channel, appData, flag, tag, mentionedDigstCallback);
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }
    }

    @Override
    public boolean isChecked(String key, boolean isAnswer) {
        try {
            // false is the return value when logAndRethrow returns instead of throwing.
            return nativeClient.isChecked(key, isAnswer);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            return false;
        }
    }

    @Override
    public int getSocketState() {
        // A direct pass-through with no stats.
        return nativeClient.getSocketState();
    }

    @Override
    public String getLanguage() {
        // stat starts true and is cleared only if getLanguage does not return normally. A null
        // language is still recorded as success.
        boolean stat = true;
        String language = null;
        long beginTime = SystemClock.elapsedRealtime();
        String key = StatsRecorder.getInstance().buildKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        try {
            language = nativeClient.getLanguage();
        } catch (RuntimeException e) {
            stat = false;
            logAndRethrow(e);
        }
        long endTime = SystemClock.elapsedRealtime();
        StatsRecorder.getInstance().record(stat, key, (int) (endTime - beginTime));
        return language;
    }

    @Override
    public void setPolicyListener(OperationCallback callback) {
        // Any Exception in this block goes to the failure path, including one thrown by
        // onOperationSucceeded. In that case the callback can see success first and then failure
        // with -1.
        try {
            FileTransferManager.getInstance().cancelAll();
            if (callback != null) {
                callback.onOperationSucceeded();
            }
        } catch (Exception ex) {
            // The log tag names the download cancel that this method performs.
            RemoteLog.error("LibHandlerStub", "cancelAllDownloadMediaMessage", ex);
            if (callback != null) {
                try {
                    callback.onOperationFailed(-1);
                } catch (Exception e) {
                    logException(e);
                }
            }
        }
    }

    @Override
    public boolean hasDraftFor(Conversation conversation, String channelId) {
        boolean ret = false;
        long beginTime = SystemClock.elapsedRealtime();
        String key = StatsRecorder.getInstance().buildKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        try {
            // conversation must be non-null. Its own channel id and the separate channelId
            // argument are both passed on.
            ret = nativeClient.hasDraft(conversation.getConversationType(), conversation.getTargetId(), conversation.getChannelId(), channelId);
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }
        long endTime = SystemClock.elapsedRealtime();
        // ret is both the answer and the stat, so "no draft" is recorded the same way as a failed
        // call.
        StatsRecorder.getInstance().record(ret, key, (int) (endTime - beginTime));
        return ret;
    }

    @Override
    public void resetState() {
        try {
            // Uses the stored context. A RuntimeException from reset goes to logAndRethrow.
            HeartBeatManager.getInstance().reset(context);
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public void setErrorListener(final IRTCRoomEventListener listener) {
        // A null listener leaves nativeClient untouched, so whatever listener was registered
        // before stays in place.
        if (listener != null) {
            NativeObject.RTCRoomEventListener roomEventListener =
                new NativeObject.RTCRoomEventListener() {
                    @Override
                    public void onRoomStatusChanged(int i) {}

                    @Override
                    public void onUserLeft(String s, int i) {}

                    @Override
                    public void onErrorOccurred(int i) {}

                    @Override
                    public void onTokenIncorrect() {}
                };
            // A new anonymous listener is built and registered on each call with a non-null
            // argument.
            nativeClient.setRTCRoomEventListener(roomEventListener);
        }
    }

    @Override
    public void sendFile(
            final String targetId,
            final String channelId,
            final String[] accessUrls,
            final SendReadReceiptMessageCallback callback) {
        try {
            // The binder callback goes straight to nativeClient, with no adapter and no stats.
            nativeClient.sendFileMessage(targetId, channelId, accessUrls, callback);
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public void sendAck(String targetId, int conversationType, int tag, final OperationCallback callback) {
        // Same timing pattern as sendBinary. The clock covers the queue wait and the wait for the
        // acknowledgement.
        long beginTime = SystemClock.elapsedRealtime();
        final String key = StatsRecorder.getInstance().buildKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        asyncExecutor.execute(
            new Runnable() {
                public void run() {
                    try {
                        nativeClient.sendAckMessage(
                            targetId,
                            conversationType,
                            tag,
                            new NativeClient.PublishAckReceiver() {
                                @Override
                                public void onAcknowledged() {
                                    boolean stat = true;
                                    if (callback != null) {
                                        try {
                                            callback.onOperationSucceeded();
                                        } catch (Exception e) {
                                            stat = false;
                                            logException(e);
                                        }
                                    }
                                    long endTime = SystemClock.elapsedRealtime();
                                    long usedTime = endTime - beginTime;
                                    StatsRecorder.getInstance().record(stat, key, (int) usedTime);
                                }

                                @Override
                                public void onError(int err) {
                                    boolean stat = false;
                                    if (callback != null) {
                                        try {
                                            callback.onOperationFailed(err);
                                        } catch (Exception e) {
                                            logException(e);
                                        }
                                    }
                                    long endTime = SystemClock.elapsedRealtime();
                                    long usedTime = endTime - beginTime;
                                    StatsRecorder.getInstance().record(stat, key, (int) usedTime);
                                }
                            });
                    } catch (RuntimeException ex) {
                        logAndRethrow(ex);
                    }
                }
            });
    }

    @Override
    public void getReadStatus(Conversation conversation, List<String> userIds, long beginTime, int count, boolean isSent, ListCallback callback) throws RemoteException {
        // stat starts true and is cleared only in the catch. Sending the batches counts as part of
        // the measured call.
        boolean stat = true;
        long bT = SystemClock.elapsedRealtime();
        // The parameter beginTime is the query's lower time bound, so the timer uses bT to keep
        // the two apart.
        final String key = StatsRecorder.getInstance().buildKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        try {
            List<Message> messages = nativeClient.getReadStatusList(conversation.getConversationType(), conversation.getTargetId(), conversation.getChannelId(), userIds, beginTime, count, isSent);
            // All rows are read first, then handed to the callback in groups of BATCH_SIZE.
            sendMessagesInBatches(messages, BATCH_SIZE, callback);
        } catch (RuntimeException e) {
            stat = false;
            logAndRethrow(e);
        }
        long endTime = SystemClock.elapsedRealtime();
        StatsRecorder.getInstance().record(stat, key, (int) (endTime - bT));
    }

    @Override
    public void getMessagesByUids(int conversationType, String targetId, String channelId, List<String> uids, ListCallback callback) throws RemoteException {
        boolean stat = true;
        long beginTime = SystemClock.elapsedRealtime();
        final String key = StatsRecorder.getInstance().buildKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        try {
            // A null channelId is replaced before the native call, so nativeClient never receives
            // null here.
            List<Message> messages = nativeClient.getMessagesByUids(Conversation.ConversationType.setValue(conversationType), targetId, channelId == null ? "" : channelId, uids);
            sendMessagesInBatches(messages, BATCH_SIZE, callback);
        } catch (RuntimeException e) {
            stat = false;
            logAndRethrow(e);
        }
        long endTime = SystemClock.elapsedRealtime();
        StatsRecorder.getInstance().record(stat, key, (int) (endTime - beginTime));
    }

    @Override
    public void sendMessageBatch(final List<Message> messages, final GetBatchRemoteUltraGroupMessageCallback callback) {
        try {
            // Only errors are reported back. A batch that succeeds produces no callback from this
            // method.
            nativeClient.sendBatch(messages, new NativeClient.SendErrorCallback() {
                @Override
                public void onError(int code) {
                    if (callback != null) {
                        try {
                            callback.onError(code);
                        } catch (RemoteException e) {
                            // A failed delivery is logged as a warning under the class tag and is
                            // not passed on.
                            RemoteLog.warn("LibHandlerStub", e.toString());
                        }
                    }
                }
            });
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }
    }
}

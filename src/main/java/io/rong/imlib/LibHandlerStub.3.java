package io.rong.imlib;

import android.content.Context;
import android.os.RemoteException;
import android.os.SystemClock;
import io.rong.common.rlog.RLog;
import io.rong.imlib.filetransfer.FtConst;
import io.rong.imlib.filetransfer.download.FileTransferManager;
import io.rong.imlib.filetransfer.upload.UploadParams;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.RCIMProxy;
import io.rong.imlib.model.TagInfo;
import io.rong.imlib.navigation.NavigationHelper;
import io.rong.imlib.proxy.ProxyManager;
import io.rong.imlib.stats.StatsRecorder;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

// Forwards the handler's calls to the native client.
// Most calls are timed and their outcome is reported to the stats recorder.
public class LibHandlerStub extends IHandler.Stub {
    private NativeClient nativeClient;
    private Context context;
    private ThreadPoolExecutor taskExecutor;
    private ThreadPoolExecutor asyncExecutor;
    private ThreadPoolExecutor downloadExecutor;

    @Override
    public boolean hasFlag(int conversationType, String targetId, String extra) {
        long startTime = SystemClock.elapsedRealtime();
        // new Object(){}.getClass().getEnclosingMethod() resolves to the method this line sits in,
        // so the stats key follows the method without a hard-coded name. The line must stay
        // directly in the method body: inside a helper or a run() it would name that method
        // instead.
        final String method = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        boolean success = false;
        try {
            Conversation.ConversationType type = Conversation.ConversationType.setValue(conversationType);
            // An unknown type code returns false before anything is recorded, so rejected calls
            // leave no stats entry.
            if (type == null) {
                RLog.f("LibHandlerStub", "removeConversation the conversation type is null");
                return false;
            }
            // The result of nativeClient.removeConversation is reported as this method's result
            // and as its stats outcome.
            success = nativeClient.removeConversation(type, targetId, extra);
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
        // elapsedRealtime is monotonic milliseconds since boot, so the difference is unaffected by
        // wall-clock changes. It is narrowed to int for the recorder.
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        StatsRecorder.getInstance().record(success, method, (int) elapsed);
        return success;
    }

    @Override
    public void getMembers(String action, int[] data, int limit, CompletionCallback callback) throws RemoteException {
        // With no callback there is nothing to deliver to, so the call returns without querying or
        // recording stats.
        if (callback == null) {
            return;
        }
        long startTime = SystemClock.elapsedRealtime();
        final String method = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        // The outcome starts as success. It only changes if the exception path runs past
        // logAndRethrow.
        boolean success = true;
        try {
            List list = nativeClient.getMembers(data, action);
            sendConversationsInBatches(list, limit, callback);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            success = false;
        }
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        StatsRecorder.getInstance().record(success, method, (int) elapsed);
    }

    @Override
    public void getGroupInfo(int id, String action, int limit, CompletionCallback callback) throws RemoteException {
        // No stats are recorded here and the callback is not null-checked.
        try {
            List list = nativeClient.getGroupInfo(id, action);
            sendConversationsInBatches(list, limit, callback);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            // onFinished is called after a failure as well, so the caller still gets the end of
            // the sequence.
            callback.onFinished();
        }
    }

    @Override
    public void getConversationList(int[] data, String action,
                                    int limit, CompletionCallback callback) throws RemoteException {
        // Same early return as getMembers: with no callback, nothing is queried or recorded.
        if (callback == null) {
            return;
        }
        long startTime = SystemClock.elapsedRealtime();
        final String method = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        boolean success = true;
        try {
            List list = nativeClient.getConversationList(data, action);
            sendConversationsInBatches(list, limit, callback);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            success = false;
        }
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        StatsRecorder.getInstance().record(success, method, (int) elapsed);
    }

    @Override
    public void fetchRemoteConfig(int conversationType, String targetId, int extendInfo, final OperationCallback callback) {
        // startTime is taken before the task is queued, so the recorded time includes the wait in
        // asyncExecutor. For example, queued at 10_000 ms, run at 10_040 and acked at 10_250
        // records 250 ms, not 210.
        long startTime = SystemClock.elapsedRealtime();
        // The key is computed here, on the calling thread, not inside run(). An anonymous class
        // created inside run() would report run as its enclosing method.
        final String method = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeClient.fetchRemoteConfig(Conversation.ConversationType.setValue(conversationType),
                            targetId, extendInfo,
                            new NativeClient.PublishAckReceiver() {
                                @Override
                                public void onSuccess() {
                                    // Exceptions thrown by the caller's callback are caught and
                                    // logged, so they never reach the native client's ack path.
                                    if (callback != null) {
                                        try {
                                            callback.onOperationSucceeded();
                                        } catch (Exception e) {
                                            logException(e);
                                        }
                                    }
                                    long elapsed = SystemClock.elapsedRealtime() - startTime;
                                    // The success path always records true, even if the caller's
                                    // callback threw. fetchConversations counts that case as a
                                    // failure.
                                    StatsRecorder.getInstance().record(true, method, (int) elapsed);
                                }

                                @Override
                                public void onError(int error) {
                                    if (callback != null) {
                                        try {
                                            callback.onOperationFailed(error);
                                        } catch (Exception e) {
                                            logException(e);
                                        }
                                    }
                                    long elapsed = SystemClock.elapsedRealtime() - startTime;
                                    StatsRecorder.getInstance().record(false, method, (int) elapsed);
                                }
                            });
                } catch (RuntimeException e) {
                    logAndRethrow(e);
                }
            }
        });
    }

    @Override
    public void sendTypingStatus(final Message message, String targetId, String objectName, final SendMediaMessageCallback callback) {
        this.asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // This forwards to nativeClient.sendMediaMessage and records no stats. Each of
                    // the four callbacks is guarded so that a failing remote callback cannot
                    // escape into the native client.
                    nativeClient.sendMediaMessage(message, targetId, objectName, new NativeClient.MessageSendCallback<Message>() {
                        @Override
                        public void onAttached(Message message) {
                            if (callback != null) {
                                try {
                                    callback.onAttached(message);
                                } catch (Exception e) {
                                    logException(e);
                                }
                            }
                        }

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
                        public void onError(Message message, int errorCode) {
                            if (callback != null) {
                                try {
                                    callback.onError(message, errorCode);
                                } catch (Exception e) {
                                    logException(e);
                                }
                            }
                        }

                        @Override
                        public void onProgress(Message message, int progress) {
                            if (callback != null) {
                                try {
                                    callback.onProgress(message, progress);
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
    public void setPushListener(String deviceToken, final String pushType, final LongCallback callback) {
        long startTime = SystemClock.elapsedRealtime();
        final String method = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        // This is the only call in this class run on taskExecutor. The asynchronous forwards use
        // asyncExecutor.
        this.taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only onSuccess is overridden, so stats are recorded only when a result
                    // arrives.
                    nativeClient.setPushListener(deviceToken, pushType, new NativeClient.ResultCallback<Integer>() {
                        @Override
                        public void onSuccess(final Integer count) {
                            boolean success = true;
                            if (callback != null) {
                                try {
                                    // A null count throws here inside the try. It is logged and
                                    // recorded as a failure, but only when a callback is attached.
                                    callback.onValueReceived(count.intValue());
                                } catch (Exception e) {
                                    logException(e);
                                    success = false;
                                }
                            }
                            long elapsed = SystemClock.elapsedRealtime() - startTime;
                            StatsRecorder.getInstance().record(success, method, (int) elapsed);
                        }
                    });
                } catch (RuntimeException e) {
                    logAndRethrow(e);
                }
            }
        });
    }

    @Override
    public void getUserStatus(String userId, OperationCallback callback) {
        try {
            // CallbackAdapter tolerates a null callback, so none is checked here. No stats are
            // recorded.
            nativeClient.getUserStatus(userId, new CallbackAdapter(callback));
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public void setUnreadListener(List<String> list, IntegerCallback callback) {
        long startTime = SystemClock.elapsedRealtime();
        final String method = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        try {
            // The native call is made on the calling thread. Only onSuccess is handled, so stats
            // are recorded only when a count arrives.
            nativeClient.setUnreadListener(list, new NativeClient.ResultWithErrorCallback<Integer, Integer>() {
                @Override
                public void onSuccess(Integer counts) {
                    boolean success = true;
                    if (callback != null) {
                        try {
                            callback.onValueReceived(counts);
                        } catch (Exception e) {
                            logException(e);
                            // A throwing callback marks the call as failed in the stats even
                            // though the native query succeeded.
                            success = false;
                        }
                    }
                    long elapsed = SystemClock.elapsedRealtime() - startTime;
                    StatsRecorder.getInstance().record(success, method, (int) elapsed);
                }
            });
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public void setAudioListener(String audio, StringCallback callback) {
        try {
            // Upload parameters are requested with the current token and the file media type. Only
            // the token of the returned UploadParams is passed back.
            FileTransferManager.getInstance()
                    .requestUploadParams(nativeClient.getToken(), FtConst.MediaType.MEDIA_TYPE_FILE.getValue(), audio, "", "", new NativeClient.ResultCallback<UploadParams>() {
                        @Override
                        public void onSuccess(UploadParams uploadParams) {
                            if (callback != null) {
                                try {
                                    // A null uploadParams throws here inside the try and is only
                                    // logged, so the callback then receives nothing.
                                    callback.onResult(uploadParams.getToken());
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

    @Override
    public List<Message> getMessagesWithFilter(Conversation conversation, String objectName, long recordTime, int count, boolean destruct) {
        long startTime = SystemClock.elapsedRealtime();
        final String method = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        boolean success = true;
        List list = null;
        try {
            list = nativeClient.getMessagesWithFilter(conversation.getConversationType(), conversation.getTargetId(),
                    conversation.getChannelId(), objectName, recordTime, count, destruct);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            success = false;
        }
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        StatsRecorder.getInstance().record(success, method, (int) elapsed);
        // An empty result is turned into null, so callers must check for null, not for an empty
        // list.
        if (list != null && list.size() != 0) {
            return list;
        } else {
            return null;
        }
    }

    @Override
    public List<Conversation> getConversationsByIds(int[] conversationTypes, String objectName) {
        long startTime = SystemClock.elapsedRealtime();
        final String method = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        boolean success = true;
        List list = null;
        try {
            list = nativeClient.getConversationsByIds(conversationTypes, objectName);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            success = false;
        }
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        StatsRecorder.getInstance().record(success, method, (int) elapsed);
        // The native result is returned as is and may be null.
        return list;
    }

    @Override
    public int getCount(String conversationType, boolean blockLevel) {
        long startTime = SystemClock.elapsedRealtime();
        final String method = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        boolean success = true;
        // -1 is returned when the native call throws, so it can be told apart from a real count of
        // zero.
        int count = -1;
        try {
            count = nativeClient.getCount(conversationType, blockLevel);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            success = false;
        }
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        StatsRecorder.getInstance().record(success, method, (int) elapsed);
        return count;
    }

    @Override
    public List<Message> getHistoryPage(String targetId, int conversationType, String objectName,
                                        String anchor, int direction, long recordTime) {
        long startTime = SystemClock.elapsedRealtime();
        final String method = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        boolean success = true;
        List list = null;
        try {
            list = nativeClient.getHistoryPage(targetId, Conversation.ConversationType.setValue(conversationType)
                    , objectName, anchor, direction, recordTime);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            success = false;
        }
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        StatsRecorder.getInstance().record(success, method, (int) elapsed);
        // Unlike getMessagesWithFilter, this never returns null: a missing result becomes an
        // immutable empty list.
        if (list != null) {
            return list;
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public void joinGroups(List<String> targetIds, String extra, OperationCallback callback) {
        // Runs on asyncExecutor. The calling thread returns before the native join starts.
        this.asyncExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    nativeClient.joinGroups(targetIds, extra, new CallbackAdapter(callback));
                } catch (RuntimeException e) {
                    logAndRethrow(e);
                }
            }
        });
    }

    @Override
    public void removeGroups(List<String> targetIds) {
        try {
            // Runs synchronously with no callback and no stats.
            nativeClient.removeGroups(targetIds);
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public boolean checkPermission(int permissionType, int conversationType) {
        long startTime = SystemClock.elapsedRealtime();
        final String method = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        boolean allowed = false;
        try {
            // The conversation type code is wrapped in Message.StatusFlags before the check.
            allowed = nativeClient.checkPermission(permissionType, new Message.StatusFlags(conversationType));
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        // The permission result doubles as the stats outcome, so a denied permission is recorded
        // as a failed call.
        StatsRecorder.getInstance().record(allowed, method, (int) elapsed);
        return allowed;
    }

    @Override
    public void sendBatch(int conversationType, String targetId, String objectName, int opaque, boolean isAllGroup, int limit, GetMessageWithProcessCallback callback) throws RemoteException {
        long startTime = SystemClock.elapsedRealtime();
        final String method = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        boolean success = true;
        try {
            List list = nativeClient.getBatchMessages(Conversation.ConversationType.setValue(conversationType)
                    , targetId, objectName, opaque, isAllGroup);
            // The callback is passed on without a null check, unlike getMembers and
            // getConversationList.
            sendMessagesInBatches(list, limit, callback);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            success = false;
        }
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        StatsRecorder.getInstance().record(success, method, (int) elapsed);
    }

    @Override
    public long getServerTime() {
        try {
            return NavigationHelper.getServerTime(context);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            // -1 signals failure to the caller, since a valid server time is never negative.
            return -1;
        }
    }

    @Override
    public List<Conversation> getAllConversations() {
        long startTime = SystemClock.elapsedRealtime();
        final String method = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        boolean success = true;
        List list = null;
        try {
            // An empty string is passed as the native argument.
            list = nativeClient.getAllConversations("");
        } catch (RuntimeException e) {
            logAndRethrow(e);
            success = false;
        }
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        StatsRecorder.getInstance().record(success, method, (int) elapsed);
        // An empty list is mapped to null, the same as in getMessagesWithFilter.
        if (list != null && list.size() != 0) {
            return list;
        } else {
            return null;
        }
    }

    @Override
    public boolean isDisabled(String targetId, int[] data) {
        // A null or empty type list returns false at once, with no native call and no stats entry.
        if (data == null || data.length == 0) {
            return false;
        }
        long startTime = SystemClock.elapsedRealtime();
        final String method = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        boolean success = false;
        try {
            Conversation.ConversationType[] types = new Conversation.ConversationType[data.length];
            for (int i = 0; i < data.length; i++) {
                types[i] = Conversation.ConversationType.setValue(data[i]);
            }
            success = nativeClient.clearConversations(targetId, types);
        } catch (RuntimeException e) {
            logAndRethrow(e);
        } catch (IllegalAccessException e) {
            RLog.d("LibHandlerStub", "clearConversations", e);
        }
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        // The outcome is false when either exception is caught, and also when clearConversations
        // reports nothing cleared.
        StatsRecorder.getInstance().record(success, method, (int) elapsed);
        return success;
    }

    @Override
    public void setAlias(String action, String alias) {
        try {
            nativeClient.setAlias(action, alias);
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public void setProxy(RCIMProxy proxy) {
        // The proxy setting goes to ProxyManager, not to the native client.
        ProxyManager.getInstance().setProxy(proxy);
    }

    @Override
    public RCIMProxy getProxy() {
        return ProxyManager.getInstance().getProxy();
    }

    @Override
    public void fetchConversations(String action, final List<ConversationIdentifier> identifiers, final OperationCallback callback) {
        long startTime = SystemClock.elapsedRealtime();
        final String method = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        this.asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeClient.fetchConversations(action, identifiers, new NativeClient.PublishAckReceiver() {
                        @Override
                        public void onSuccess() {
                            boolean success = true;
                            if (callback != null) {
                                try {
                                    // Here a throwing callback flips the outcome to false, so a
                                    // completed native fetch can still be recorded as failed.
                                    success = true;
                                    callback.onOperationSucceeded();
                                } catch (Exception e) {
                                    logException(e);
                                    success = false;
                                }
                            }
                            long elapsedTimeStamp = SystemClock.elapsedRealtime() - startTime;
                            StatsRecorder.getInstance().record(success, method, (int) elapsedTimeStamp);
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
                            long elapsedTimeStamp = SystemClock.elapsedRealtime() - startTime;
                            // A native error is always recorded as a failure, whether or not a
                            // callback is attached.
                            StatsRecorder.getInstance().record(false, method, (int) elapsedTimeStamp);
                        }
                    });
                } catch (RuntimeException e) {
                    logAndRethrow(e);
                }
            }
        });
    }

    @Override
    public int countTagged(String tagId, int[] conversations) {
        long startTime = SystemClock.elapsedRealtime();
        final String method = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        boolean success = true;
        // -1 marks a failed query, as in getCount.
        int count = -1;
        try {
            count = nativeClient.countTagged(tagId, conversations);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            success = false;
        }
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        StatsRecorder.getInstance().record(success, method, (int) elapsed);
        return count;

    }

    @Override
    public List<TagInfo> getTags() {
        long startTime = SystemClock.elapsedRealtime();
        final String method = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        boolean success = true;
        List list = null;
        try {
            list = nativeClient.getTags();
        } catch (RuntimeException e) {
            logAndRethrow(e);
            success = false;
        }
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        StatsRecorder.getInstance().record(success, method, (int) elapsed);
        // No tags and a failed query both come back as null.
        if (list != null && list.size() != 0) {
            return list;
        } else {
            return null;
        }
    }

    @Override
    public boolean isSyncing() {
        // This is the only native forward here with no try/catch, so any exception reaches the
        // caller unlogged.
        return nativeClient.isSyncing();
    }

    @Override
    public boolean hasReceivedMessage(String targetId, long timestamp) {
        long startTime = SystemClock.elapsedRealtime();
        final String method = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        boolean success = false;
        try {
            success = nativeClient.hasReceivedMessage(targetId, timestamp);
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        // A false answer is recorded as a failure, the same as an exception.
        StatsRecorder.getInstance().record(success, method, (int) elapsed);
        return success;
    }

    @Override
    public boolean checkMessageRight(int conversationType, String targetId, String messageClassName, String permissionClassName, String messageDestructTime) {
        long startTime = SystemClock.elapsedRealtime();
        final String method = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        boolean allowed;
        try {
            allowed = nativeClient.checkMessageRight(Conversation.ConversationType.setValue(conversationType),
                    targetId, messageClassName, permissionClassName, messageDestructTime);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            allowed = false;
        }
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        // As in checkPermission, a denial is recorded as a failure. Because allowed is assigned on
        // every path, it is definitely assigned before use.
        StatsRecorder.getInstance().record(allowed, method, (int) elapsed);
        return allowed;
    }

    @Override
    public boolean isRange(long start, long end) {
        try {
            return nativeClient.isRange(start, end);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            // A failure reads as "not in range".
            return false;
        }
    }

    @Override
    public long getLastTime(String targetId) {
        try {
            return nativeClient.getLastTime(targetId);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            // -1 is returned on failure.
            return -1;
        }
    }

    @Override
    public String getConversationName(Conversation conversation) {
        long startTime = SystemClock.elapsedRealtime();
        final String method = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        boolean success = true;
        String name;
        try {
            name = nativeClient.getConversationName(conversation.getConversationType(), conversation.getTargetId(), conversation.getChannelId());
        } catch (RuntimeException e) {
            logAndRethrow(e);
            // null is returned on failure, so callers cannot tell it from a conversation without a
            // name.
            name = null;
            success = false;
        }
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        StatsRecorder.getInstance().record(success, method, (int) elapsed);
        return name;
    }

    @Override
    public int countConversations(Conversation[] conversationTypes) {
        long startTime = SystemClock.elapsedRealtime();
        final String method = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        boolean success = true;
        // -1 marks a failed query, as in getCount.
        int count = -1;
        try {
            count = nativeClient.countConversations(conversationTypes);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            success = false;
        }
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        StatsRecorder.getInstance().record(success, method, (int) elapsed);
        return count;
    }

    @Override
    public String getDeviceId() {
        // Stays null if the native call throws. No stats are recorded for this call.
        String deviceId = null;
        try {
            deviceId = nativeClient.getDeviceId();
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
        return deviceId;
    }

    /**
     * Adapts an optional OperationCallback to the native ack interface. A null callback is
     * ignored, and exceptions from the callback are logged, not propagated. No stats are recorded.
     */
    private class CallbackAdapter implements NativeClient.PublishAckReceiver {
        OperationCallback callback;

        public CallbackAdapter(OperationCallback callback) {
            this.callback = callback;
        }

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
        public void onError(int error) {
            if (callback != null) {
                try {
                    callback.onOperationFailed(error);
                } catch (Exception e) {
                    logException(e);
                }
            }
        }
    }
}

package io.rong.imlib;

import android.content.Context;
import android.os.RemoteException;
import android.os.SystemClock;

import io.rong.common.RongLog;
import io.rong.common.fwlog.FwLog;
import io.rong.common.fwlog.FwLogWriter;
import io.rong.common.rlog.RemoteLog;
import io.rong.imlib.common.ExecutorHolder;
import io.rong.imlib.filetransfer.download.FileTransferManager;
import io.rong.imlib.model.ConnectOption;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.RemoteModelWrap;
import io.rong.imlib.model.RongListWrap;
import io.rong.imlib.navigation.Navigation;
import io.rong.imlib.navigation.NavigationHelper;
import io.rong.imlib.navigation.NavigationListener;
import io.rong.imlib.stats.StatsRecorder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * AIDL stub whose methods run on Binder threads. Each call either runs inline or is handed to one
 * of the executors below. Every native RuntimeException is written to the framework log and then
 * thrown back.
 */
public class LibHandlerStub extends IHandler.Stub {
    private Context context;
    private NativeClient nativeClient;
    private ThreadPoolExecutor taskExecutor;
    private ThreadPoolExecutor asyncExecutor;
    private ThreadPoolExecutor callbackExecutor;
    private ThreadPoolExecutor downloadExecutor;

    public LibHandlerStub(Context context, String appKey, String str, RCConfiguration rCConfiguration, String str2, int i) {
        // Every pool has an unbounded queue, so it never grows past its core size and execute()
        // never rejects a task. Extra tasks wait in the queue. This pool has two threads and the
        // others have one each.
        this.taskExecutor = new ThreadPoolExecutor(2, 2, 60, TimeUnit.SECONDS, new LinkedBlockingQueue(), ExecutorHolder.newThreadFactory("IPC_SEARCH"));
        this.taskExecutor.allowCoreThreadTimeOut(true);
        // Unlike the other three pools, this one does not let its core thread time out, so its
        // worker stays alive once started.
        this.asyncExecutor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue(), ExecutorHolder.newThreadFactory("IPC_WORK"));
        this.callbackExecutor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue(), ExecutorHolder.newThreadFactory("IPC_UPLOAD"));
        this.callbackExecutor.allowCoreThreadTimeOut(true);
        this.downloadExecutor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue(), ExecutorHolder.newThreadFactory("IPC_DOWNLOAD"));
        this.downloadExecutor.allowCoreThreadTimeOut(true);
        this.context = context;
        this.nativeClient = NativeClient.getInstance();
        this.nativeClient.init(this.context, appKey, str, rCConfiguration, str2);
        HeartBeatManager.getInstance().setInterval(i);
    }

    // Delivers the conversations to the callback in chunks of at most batchSize, then signals completion.
    private void sendConversationsInBatches(List<Conversation> list, int batchSize, ConversationListCallback callback) throws RemoteException {
        // A null list sends no batches but still ends with onComplete, the same as an empty list.
        if (list != null) {
            ArrayList<Conversation> batch = new ArrayList<>();
            Iterator<Conversation> iterator = list.iterator();
            int count = 0;
            while (iterator.hasNext()) {
                // Example: 25 items with batchSize 10 give onReceived calls of 10, 10 and 5 items,
                // then onComplete. A batchSize of zero or less makes the test true on every item,
                // so each item goes out alone.
                batch.add(iterator.next());
                if (++count >= batchSize) {
                    callback.onReceived(batch);
                    // The same list object is reused for every batch. Clearing it right after the
                    // call relies on onReceived having marshalled the batch before it returns.
                    batch.clear();
                    count = 0;
                }
            }
            // Sends the partial tail left over when the list size is not a multiple of batchSize.
            if (count > 0) {
                callback.onReceived(batch);
                batch.clear();
            }
        }
        callback.onComplete();
    }

    // Delivers the messages to the callback in chunks of at most batchSize, then signals completion.
    private void sendMessagesInBatches(List<Message> list, int batchSize, MessageListCallback callback) throws RemoteException {
        // Same rules as sendConversationsInBatches: a null or empty list yields only onComplete,
        // and a non-positive batchSize sends one message per batch.
        if (list != null) {
            ArrayList<Message> batch = new ArrayList<>();
            Iterator<Message> iterator = list.iterator();
            int count = 0;
            while (iterator.hasNext()) {
                batch.add(iterator.next());
                if (++count >= batchSize) {
                    callback.onReceived(batch);
                    batch.clear();
                    count = 0;
                }
            }
            if (count > 0) {
                callback.onReceived(batch);
                batch.clear();
            }
        }
        callback.onComplete();
    }

    /**
     * Timing starts before the native call and is recorded only when the native success callback
     * fires, so it covers the whole round trip. A missing callback counts as success; a callback
     * that throws counts as failure.
     */
    @Override
    public void registerListener(final int i, final OperationCallback callback) {
        long startTime = SystemClock.elapsedRealtime();
        // The anonymous class exists only so getEnclosingMethod() can name the current method for
        // the stats tag. The timed methods below use the same idiom.
        String tag = StatsRecorder.getInstance().getMethodTag(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        try {
            this.nativeClient.registerListener(i, new NativeClient.SuccessCallback<Integer>() {
                @Override
                public void onSuccess(Integer registerType) {
                    boolean result = false;
                    if (callback != null) {
                        try {
                            callback.onComplete();
                            result = true;
                        } catch (Exception e) {
                            LibHandlerStub.this.logException(e);
                        }
                    } else {
                        result = true;
                    }
                    StatsRecorder.getInstance().record(result, tag, (int) (SystemClock.elapsedRealtime() - startTime));
                }
            });
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    /**
     * The native answer itself is passed as the stats outcome flag.
     */
    @Override
    public boolean hasMessage(int messageType, String str, String uid, long timestamp) {
        boolean simpleBoolVar = false;
        long startTime = SystemClock.elapsedRealtime();
        String tag = StatsRecorder.getInstance().getMethodTag(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        try {
            simpleBoolVar = this.nativeClient.hasMessage(messageType, str, uid, timestamp);
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
        // logAndRethrow always throws, so this line is reached only when the native call returned
        // normally. The same holds for the record calls in the other timed methods.
        StatsRecorder.getInstance().record(simpleBoolVar, tag, (int) (SystemClock.elapsedRealtime() - startTime));
        return simpleBoolVar;
    }

    /**
     * Runs on the single download thread, so it queues behind joinChatRoom work and the reverse. A
     * null conversation fails inside the task, on the pool thread, not in the caller. Cancellation
     * is not forwarded to the callback.
     */
    @Override
    public void queryConversationInfo(final Conversation conversation, final int i, final String str, final ProgressCallback callback) {
        this.downloadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LibHandlerStub.this.nativeClient.queryConversationInfo(conversation.getConversationType(), conversation.getTargetId(), i, str, new NativeClient.ErrorCallback<String>() {

                        @Override
                        public void onSuccess(String url) {
                            if (callback != null) {
                                try {
                                    callback.onFileReady(url);
                                } catch (Exception e) {
                                    LibHandlerStub.this.logException(e);
                                }
                            }
                        }

                        @Override
                        public void onError(int errorCode) {
                            if (callback != null) {
                                try {
                                    callback.onError(errorCode);
                                } catch (Exception e) {
                                    LibHandlerStub.this.logException(e);
                                }
                            }
                        }

                        @Override
                        public void onProgress(int progress) {
                            if (callback != null) {
                                try {
                                    callback.onProgress(progress);
                                } catch (Exception e) {
                                    LibHandlerStub.this.logException(e);
                                }
                            }
                        }

                        @Override
                        public void onCanceled(int cancel) {
                        }
                    });
                } catch (RuntimeException e) {
                    // Rethrowing here ends the pool worker with an uncaught exception. The caller
                    // has already returned and never sees it.
                    LibHandlerStub.this.logAndRethrow(e);
                }
            }
        });
    }

    @Override
    public void connectWithOption(ConnectOption option, int retryCount) {
        this.nativeClient.connectWithOption(option, retryCount);
    }

    /**
     * The timing includes time spent waiting in the task queue. The native registration happens on
     * a pool thread, so this method returns before it is done.
     */
    @Override
    public void addConnectionStatusListener(final StringCallback callback) {
        final long startTime = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodTag(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        this.taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LibHandlerStub.this.nativeClient.addConnectionStatusListener(new NativeClient.SuccessCallback<String>() {
                        @Override
                        public void onSuccess(String status) {
                            boolean result = false;
                            if (callback != null) {
                                try {
                                    callback.onResult(status);
                                    result = true;
                                } catch (Exception e) {
                                    LibHandlerStub.this.logException(e);
                                }
                            } else {
                                result = true;
                            }
                            StatsRecorder.getInstance().record(result, tag, (int) (SystemClock.elapsedRealtime() - startTime));
                        }
                    });
                } catch (RuntimeException e) {
                    LibHandlerStub.this.logAndRethrow(e);
                }
            }
        });
    }

    @Override
    public String getCurrentUserId() {
        try {
            return this.nativeClient.getCurrentUserId();
        } catch (RuntimeException e) {
            logAndRethrow(e);
            // Never reached, because logAndRethrow always throws. The return only satisfies the
            // compiler.
            return null;
        }
    }

    /**
     * Runs synchronously on the calling thread. Only RemoteException from the callback is caught.
     * A null callback, or a RuntimeException from getDownloadInfo, propagates to the caller.
     */
    @Override
    public void getUserInfoAsync(String id, DownloadInfoCallback callback) {
        RongLog.logVerbose("getDownloadInfo", "ipc getDownloadInfo");
        try {
            RongLog.logVerbose("getDownloadInfo", "ipc getDownloadInfo start");
            callback.onResult(new RemoteModelWrap(FileTransferManager.getInstance().getDownloadInfo(id)));
            RongLog.logVerbose("getDownloadInfo", "ipc getDownloadInfo end");
        } catch (RemoteException e) {
            logException(e);
        }
    }

    @Override
    public boolean deleteMessageByKey(String str, int messageType, String str2, long timestamp) {
        boolean simpleBoolVar = false;
        long startTime = SystemClock.elapsedRealtime();
        String tag = StatsRecorder.getInstance().getMethodTag(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        try {
            simpleBoolVar = this.nativeClient.deleteMessageByKey(str, messageType, str2, timestamp);
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
        StatsRecorder.getInstance().record(simpleBoolVar, tag, (int) (SystemClock.elapsedRealtime() - startTime));
        return simpleBoolVar;
    }

    /**
     * A null callback registers nothing and leaves the native listener as it was. Each forwarded
     * event catches exceptions from the remote callback, so they never reach the native caller.
     */
    @Override
    public void setStatusCallback(final StatusCallback callback) {
        if (callback != null) {
            try {
                NativeObject.RTConversationListener nativeListener = new NativeObject.RTConversationListener() {
                    public void onSelectionChanged(long time, int e) {
                        try {
                            callback.onSelectionChanged(time, e);
                        } catch (Exception ex) {
                            LibHandlerStub.this.logException(ex);
                        }
                    }

                    public void onItemChanged(long time, int changeType) {
                        try {
                            callback.onItemChanged(time, changeType);
                        } catch (Exception ex) {
                            LibHandlerStub.this.logException(ex);
                        }
                    }

                    public void onConversationEditingStart(long time) {
                        try {
                            callback.onEditingStarted(time);
                        } catch (Exception ex) {
                            LibHandlerStub.this.logException(ex);
                        }
                    }

                    public void onConversationEditingEnd(long time) {
                        try {
                            callback.onEditingEnded(time);
                        } catch (Exception ex) {
                            LibHandlerStub.this.logException(ex);
                        }
                    }
                };
                this.nativeClient.setConversationListener(nativeListener);
            } catch (RuntimeException e) {
                logAndRethrow(e);
            }
        }
    }

    /**
     * Success means only that the native lookup did not throw; a null message still counts as
     * success.
     */
    @Override
    public Message getMessageByUid(String uid) {
        Message msg = null;
        boolean result = false;
        long startTime = SystemClock.elapsedRealtime();
        String tag = StatsRecorder.getInstance().getMethodTag(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        try {
            msg = this.nativeClient.getMessageByUid(uid);
            result = true;
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
        StatsRecorder.getInstance().record(result, tag, (int) (SystemClock.elapsedRealtime() - startTime));
        return msg;
    }

    @Override
    public boolean isConversationMuted(Conversation conversation) {
        boolean isConversationMuted = false;
        long startTime = SystemClock.elapsedRealtime();
        String tag = StatsRecorder.getInstance().getMethodTag(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        try {
            isConversationMuted = this.nativeClient.isConversationMuted(conversation.getConversationType(), conversation.getTargetId(), conversation.getChannelId());
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
        StatsRecorder.getInstance().record(isConversationMuted, tag, (int) (SystemClock.elapsedRealtime() - startTime));
        return isConversationMuted;
    }

    @Override
    public void setPushEnabled(boolean enabled) {
        try {
            NavigationHelper.setPushEnabled(enabled);
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    /**
     * Stats are recorded only if getOlderMessages returned. A null or throwing callback is caught
     * by the inner block, logged to RemoteLog and counted as a failure rather than thrown.
     */
    @Override
    public void getMessagesBeforeCallback(Conversation conversation, long messageId, int pageSize, HistoryMessagesCallback callback) {
        List<Message> messages = null;
        boolean result;
        long startTime = SystemClock.elapsedRealtime();
        String tag = StatsRecorder.getInstance().getMethodTag(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        try {
            messages = this.nativeClient.getOlderMessages(conversation.getConversationType(), conversation.getTargetId(), conversation.getChannelId(), messageId, pageSize);
            try {
                result = true;
                callback.onHistoryMessages(new RemoteModelWrap(RongListWrap.wrap(messages, Message.class)));
            } catch (Exception e) {
                RemoteLog.d("LibHandlerStub", "getOlderMessages", e);
                result = false;
            }
            StatsRecorder.getInstance().record(result, tag, (int) (SystemClock.elapsedRealtime() - startTime));
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    /**
     * conversationType arrives as a raw int and is mapped with ConversationType.setValue before
     * the native call.
     */
    @Override
    public List<Message> getHistoryMessages(String targetId, int conversationType, String objectName, String baseMessageUid, int count, long timestamp) {
        List<Message> list = null;
        boolean result = false;
        long startTime = SystemClock.elapsedRealtime();
        String tag = StatsRecorder.getInstance().getMethodTag(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        try {
            list = this.nativeClient.getHistoryMessages(targetId, Conversation.ConversationType.setValue(conversationType), objectName, baseMessageUid, count, timestamp);
            result = true;
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
        StatsRecorder.getInstance().record(result, tag, (int) (SystemClock.elapsedRealtime() - startTime));
        return list;
    }

    /**
     * Failures rethrow, so callers see either the native count or an exception, never the initial
     * -1.
     */
    @Override
    public int countMatchingIds(int[] ids, int[] ids2) {
        boolean simpleBoolVar = false;
        int total = -1;
        long startTime = SystemClock.elapsedRealtime();
        String tag = StatsRecorder.getInstance().getMethodTag(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        try {
            total = this.nativeClient.countMatchingIds(ids, ids2);
            simpleBoolVar = true;
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
        StatsRecorder.getInstance().record(simpleBoolVar, tag, (int) (SystemClock.elapsedRealtime() - startTime));
        return total;
    }

    @Override
    public void setMessageListener(MessageListener listener) {
        this.nativeClient.setMessageListener(listener);
    }

    /**
     * Same pattern as addConnectionStatusListener: queued on the task pool, with timing that
     * includes queue wait.
     */
    @Override
    public void removeConnectionListener(final StringCallback callback) {
        final long startTime = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodTag(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        this.taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LibHandlerStub.this.nativeClient.removeConnectionListener(new NativeClient.SuccessCallback<String>() {
                        @Override
                        public void onSuccess(String status) {
                            boolean result = false;
                            if (callback != null) {
                                try {
                                    callback.onResult(status);
                                    result = true;
                                } catch (Exception e) {
                                    LibHandlerStub.this.logException(e);
                                }
                            } else {
                                result = true;
                            }
                            StatsRecorder.getInstance().record(result, tag, (int) (SystemClock.elapsedRealtime() - startTime));
                        }
                    });
                } catch (RuntimeException e) {
                    LibHandlerStub.this.logAndRethrow(e);
                }
            }
        });
    }

    @Override
    public String getAppKey() {
        return this.nativeClient.getAppKey();
    }

    @Override
    public int getConnectionStatus() {
        try {
            return this.nativeClient.getConnectionStatus();
        } catch (RuntimeException e) {
            logAndRethrow(e);
            // Unreachable, like the return in getCurrentUserId; the exception always propagates.
            return 0;
        }
    }

    @Override
    public void clearCache() {
        this.nativeClient.clearCache();
    }

    /**
     * On success the heartbeat starts only when a callback is present, and it starts before the
     * code is delivered. On error the heartbeat stops whether or not there is a callback.
     */
    @Override
    public void addConnectionCallback(final ConnectStringCallback callback) {
        try {
            NavigationEvents.getInstance().addConnectionCallback(new NativeClient.StringSuccessCallback<String>() {
                @Override
                public void onSuccess(String code) {
                    if (callback != null) {
                        HeartBeatManager.getInstance().startHeartBeat(LibHandlerStub.this.context);
                        try {
                            callback.onConnectStringReceived(code);
                        } catch (Exception e) {
                            LibHandlerStub.this.logException(e);
                        }
                    }
                }

                @Override
                public void onError(int errorCode) {
                    HeartBeatManager.getInstance().stopHeartBeat(LibHandlerStub.this.context);
                    if (callback != null) {
                        try {
                            callback.onCodeReceived(errorCode);
                        } catch (Exception e) {
                            LibHandlerStub.this.logException(e);
                        }
                    }
                }
            });
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    /**
     * The parameters are copied into finals so the anonymous classes can capture them. This work
     * shares the single download thread with queryConversationInfo.
     */
    @Override
    public void joinChatRoom(String chatRoomId, String price, String priceType, String orderId, final TransferCallback callback) {
        final String str = chatRoomId;
        final String str2 = price;
        final String str3 = priceType;
        final String str4 = orderId;
        this.downloadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LibHandlerStub.this.nativeClient.joinChatRoom(str, str2, str3, str4, new NativeClient.FileCallback<String>() {
                        @Override
                        public void onSuccess(String uid) {
                            if (callback != null) {
                                try {
                                    callback.onFileReady(uid);
                                } catch (Exception e) {
                                    LibHandlerStub.this.logException(e);
                                }
                            }
                        }

                        @Override
                        public void onProgress(int progress) {
                            if (callback != null) {
                                try {
                                    callback.onProgress(progress);
                                } catch (Exception e) {
                                    LibHandlerStub.this.logException(e);
                                }
                            }
                        }

                        @Override
                        public void onError(int errorCode) {
                            if (callback != null) {
                                try {
                                    callback.onError(errorCode);
                                } catch (Exception e) {
                                    LibHandlerStub.this.logException(e);
                                }
                            }
                        }

                        @Override
                        public void onComplete() {
                            if (callback != null) {
                                try {
                                    callback.onComplete();
                                } catch (Exception e) {
                                    LibHandlerStub.this.logException(e);
                                }
                            }
                        }

                        @Override
                        public void onStart(String str) {
                            if (callback != null) {
                                try {
                                    callback.onStart(str);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } catch (RuntimeException e) {
                    LibHandlerStub.this.logAndRethrow(e);
                }
            }
        });
    }

    /**
     * The int is mapped to a ConversationType inside the task, so any failure from that mapping
     * happens on the pool thread, not in the caller.
     */
    @Override
    public void registerOperationCallback(final int conversationType, final IntCallback callback) {
        final long startTime = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodTag(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        this.taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LibHandlerStub.this.nativeClient.registerOperationCallback(Conversation.ConversationType.setValue(conversationType), new NativeClient.SuccessCallback<Integer>() {
                        @Override
                        public void onSuccess(Integer integer) {
                            boolean result = false;
                            if (callback != null) {
                                try {
                                    callback.onValueReceived(integer.intValue());
                                    result = true;
                                } catch (Exception e) {
                                    LibHandlerStub.this.logException(e);
                                }
                            } else {
                                result = true;
                            }
                            StatsRecorder.getInstance().record(result, tag, (int) (SystemClock.elapsedRealtime() - startTime));
                        }
                    });
                } catch (RuntimeException e) {
                    LibHandlerStub.this.logAndRethrow(e);
                }
            }
        });
    }

    @Override
    public void selectLanguage(int language) {
        RemoteLog.setLevel(language, false);
    }

    @Override
    public void setUserStatusListener(UserStatusListener listener) {
        // A null listener registers nothing.
        if (listener != null) {
            try {
                NativeObject.ReceiveUltraGroupReadTimeListener readTimeListener = new NativeObject.ReceiveUltraGroupReadTimeListener() {
                    public void onUltraGroupReadTimeReceive(String targetId, String time) {
                        try {
                            listener.onUserStatusChanged(targetId, time);
                        } catch (Exception e) {
                            LibHandlerStub.this.logException(e);
                        }
                    }
                };
                this.nativeClient.setUltraGroupReadTimeListener(readTimeListener);
            } catch (RuntimeException e) {
                logAndRethrow(e);
            }
        }
    }

    /**
     * The navigation listener is added even when observer is null; events are then dropped. A
     * RemoteException from the observer is caught and ignored, so it never reaches Navigation.
     */
    @Override
    public void setOnlineStatusListener(final NavigationObserver observer) {
        Navigation.getInstance().addListener(new NavigationListener() {
            @Override
            public void onNavigationStarted(String url) {
                if (observer != null) {
                    try {
                        observer.onNavigationStarted(url);
                    } catch (RemoteException e) {
                    }
                }
            }

            @Override
            public void onSuccess(String url) {
                if (observer != null) {
                    try {
                        observer.onSuccess(url);
                    } catch (RemoteException e) {
                    }
                }
            }

            @Override
            public void onNavigationError(String url, int errorCode) {
                if (observer != null) {
                    try {
                        observer.onNavigationError(url, errorCode);
                    } catch (RemoteException e) {
                    }
                }
            }
        });
    }

    /**
     * A null ids array returns 0 and records no stats. An empty array also returns 0 early, from
     * inside the try, again with no stats. Each int is mapped to a ConversationType in the same
     * order.
     */
    @Override
    public int countUnreadByIds(String targetId, int[] ids) {
        int total = 0;
        boolean simpleBoolVar = true;
        long startTime = SystemClock.elapsedRealtime();
        String tag = StatsRecorder.getInstance().getMethodTag(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        if (ids != null) {
            try {
                if (ids.length != 0) {
                    Conversation.ConversationType[] types = new Conversation.ConversationType[ids.length];
                    for (int i = 0; i < ids.length; i++) {
                        types[i] = Conversation.ConversationType.setValue(ids[i]);
                    }
                    total = this.nativeClient.countUnreadByIds(targetId, types);
                } else {
                    return 0;
                }
            } catch (RuntimeException e) {
                simpleBoolVar = false;
                logAndRethrow(e);
                // Not reached, because logAndRethrow throws first.
                total = -1;
            }
            StatsRecorder.getInstance().record(simpleBoolVar, tag, (int) (SystemClock.elapsedRealtime() - startTime));
        }
        return total;
    }

    @Override
    public long getCurrentTime() {
        try {
            return this.nativeClient.getCurrentTime();
        } catch (RuntimeException e) {
            logAndRethrow(e);
            // Not reached; the -1 only satisfies the compiler.
            return -1;
        }
    }

    /**
     * Queries getConversationList and streams the result back in batches of batchSize. A null
     * callback skips the native query entirely and records nothing. All batches and onComplete are
     * sent before this method returns.
     */
    @Override
    public void getMessagesByIds(int[] ids, long time, int count, String uid, int batchSize, ConversationListCallback callback) throws RemoteException {
        if (callback != null) {
            boolean result = true;
            long startTime = SystemClock.elapsedRealtime();
            String tag = StatsRecorder.getInstance().getMethodTag(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
            try {
                sendConversationsInBatches(this.nativeClient.getConversationList(ids, time, count, uid), batchSize, callback);
            } catch (RuntimeException e) {
                result = false;
                logAndRethrow(e);
            }
            StatsRecorder.getInstance().record(result, tag, (int) (SystemClock.elapsedRealtime() - startTime));
        }
    }

    /**
     * Writes the stack trace to the framework log and to standard error, then returns normally. It
     * is used wherever a callback failure must not stop the calling path.
     */
    private void logException(Exception e) {
        FwLogWriter.write(FwLog.getStackTraceString(e));
        e.printStackTrace();
    }

    /**
     * Always throws, so any statement after a call to it is unreachable. The returns and
     * assignments that follow such calls exist only for the compiler.
     */
    private void logAndRethrow(RuntimeException ex) {
        FwLogWriter.write(FwLog.getStackTraceString(ex));
        throw ex;
    }

    @Override
    public List<Message> getMessagesFiltered(Conversation conversation, List<String> userIds, long timestamp, int count, boolean cursor) {
        List<Message> list = null;
        boolean result = false;
        long startTime = SystemClock.elapsedRealtime();
        String tag = StatsRecorder.getInstance().getMethodTag(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        try {
            list = this.nativeClient.getMessagesFiltered(conversation.getConversationType(), conversation.getTargetId(), conversation.getChannelId(), userIds, timestamp, count, cursor);
            result = true;
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
        StatsRecorder.getInstance().record(result, tag, (int) (SystemClock.elapsedRealtime() - startTime));
        // A normal return never gives callers null: a null native result becomes an immutable
        // empty list.
        if (list == null) {
            return Collections.emptyList();
        }
        return list;
    }
}

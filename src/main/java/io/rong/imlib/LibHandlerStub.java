/*
 * Routes the IHandler IPC calls into the NativeClient singleton and into a few other singletons,
 * such as FileTransferManager, HeartBeatManager, NavigationHelper and StatsRecorder. The
 * constructor builds four thread pools and runs NativeClient.init, so every later call assumes
 * that setup has already happened. Query-style methods call the native layer inline on the Binder
 * thread. They time the call with SystemClock.elapsedRealtime and report a success flag and the
 * duration to StatsRecorder, under a key derived from the calling method. Callback-style methods
 * capture the start time and key first, then pass an adapter whose handlers forward native results
 * to the IPC callback and record stats when the result arrives. List results can be streamed back
 * in fixed-size chunks through two private batching helpers.
 */
package io.rong.imlib;

import android.content.Context;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import io.rong.common.RongLog;
import io.rong.common.fwlog.FwLog;
import io.rong.common.fwlog.FwLogWriter;
import io.rong.common.rlog.RemoteLog;
import io.rong.imlib.common.ExecutorHolder;
import io.rong.imlib.filetransfer.FtConst;
import io.rong.imlib.filetransfer.TransferCallback;
import io.rong.imlib.filetransfer.download.FileTransferManager;
import io.rong.imlib.filetransfer.upload.MediaUploader;
import io.rong.imlib.filetransfer.upload.UploadParams;
import io.rong.imlib.httpdns.HostsResolveTask;
import io.rong.imlib.httpdns.RongHttpDns;
import io.rong.imlib.httpdns.RongHttpDnsResult;
import io.rong.imlib.model.ConnectOption;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.ConversationTagInfo;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.RCIMProxy;
import io.rong.imlib.model.RemoteHistoryMsgOption;
import io.rong.imlib.model.RemoteModelWrap;
import io.rong.imlib.model.RongListWrap;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.imlib.model.SendMessageOption;
import io.rong.imlib.model.TagInfo;
import io.rong.imlib.model.TranslationInfo;
import io.rong.imlib.model.UserData;
import io.rong.imlib.navigation.Navigation;
import io.rong.imlib.navigation.NavigationHelper;
import io.rong.imlib.navigation.NavigationListener;
import io.rong.imlib.proxy.ProxyManager;
import io.rong.imlib.stats.QAStatisticsHelper;
import io.rong.imlib.stats.StatsRecorder;
import io.rong.rtlog.upload.RtLogUploadChecker;
import io.rong.rtlog.upload.RtLogUploadManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * AIDL stub whose methods run on Binder threads. Each call either runs inline or is handed to one
 * of the executors below. Every native RuntimeException is written to the framework log and then
 * thrown back. Sends and acknowledgements run on asyncExecutor, renames on taskExecutor, media on
 * downloadExecutor and progress on callbackExecutor. Callback-style calls are handed to an executor
 * so the caller returns at once; every call into a caller-supplied callback is wrapped in try/catch,
 * so an exception thrown by the caller is logged instead of unwinding into the native or executor
 * thread that delivered the result.
 */
public class LibHandlerStub extends IHandler.Stub {
    /**
     * Group size used when list results go back to a GetMessageWithProcessCallback through sendMessagesInBatches.
     */
    private static final int BATCH_SIZE = 10;
    /**
     * Application context kept from the constructor and handed to HeartBeatManager,
     * NavigationHelper, ServerHostResolver and HostsResolveTask whenever they need one.
     */
    private Context context;
    /**
     * Singleton reference taken once in the constructor; the native work in this class goes
     * through it, which is why init must run before any IPC method is served.
     */
    private NativeClient nativeClient;
    /**
     * Two core threads and two max threads over an unbounded queue, so at most two hand-offs run
     * at the same time and their finishing order is not fixed. Idle threads exit after 60 seconds.
     */
    private ThreadPoolExecutor taskExecutor;
    /**
     * One thread over an unbounded queue, so its tasks run strictly one after another in
     * submission order. This is the only pool that never gets allowCoreThreadTimeOut, so its
     * thread stays alive once started.
     */
    private ThreadPoolExecutor asyncExecutor;
    /**
     * Single-thread pool used by r2 for progress listening. Its thread may time out after 60 idle
     * seconds.
     */
    private ThreadPoolExecutor callbackExecutor;
    /**
     * Single-thread pool shared by A2, F3 and p4, so a long media task delays the next one queued
     * behind it.
     */
    private ThreadPoolExecutor downloadExecutor;

    /**
     * The executors are built before NativeClient.init. With core size equal to max size and an
     * unbounded LinkedBlockingQueue, ThreadPoolExecutor never creates threads past the core count,
     * so extra work waits in the queue instead of being rejected.
     */
    public LibHandlerStub(Context context, String appKey, String str, RCConfiguration configuration, String initOptions, int heartbeatInterval) {
        this.taskExecutor = new ThreadPoolExecutor(2, 2, 60, TimeUnit.SECONDS, new LinkedBlockingQueue(), ExecutorHolder.newThreadFactory("IPC_SEARCH"));
        // Without allowCoreThreadTimeOut the 60 second keep-alive would apply only to threads
        // above the core size, and there are none here, so idle core threads would never exit.
        this.taskExecutor.allowCoreThreadTimeOut(true);
        // asyncExecutor does not call allowCoreThreadTimeOut, so its single worker is kept even
        // when idle.
        this.asyncExecutor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue(), ExecutorHolder.newThreadFactory("IPC_WORK"));
        this.callbackExecutor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue(), ExecutorHolder.newThreadFactory("IPC_UPLOAD"));
        this.callbackExecutor.allowCoreThreadTimeOut(true);
        this.downloadExecutor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue(), ExecutorHolder.newThreadFactory("IPC_DOWNLOAD"));
        this.downloadExecutor.allowCoreThreadTimeOut(true);
        this.context = context;
        // getInstance is read before init, so the same singleton that other classes reach through
        // NativeClient.getInstance is the one initialized here.
        this.nativeClient = NativeClient.getInstance();
        // The app key, the str argument, configuration and initOptions are passed through
        // unchanged; this stub does not validate any of them.
        this.nativeClient.init(this.context, appKey, str, configuration, initOptions);
        // The heartbeat interval is set only after native init has been called.
        HeartBeatManager.getInstance().setInterval(heartbeatInterval);
    }

    // Delivers the conversations to the callback in chunks of at most batchSize, then signals completion.
    private void sendConversationsInBatches(List<Conversation> list, int batchSize, GetConversationListWithProcessCallback callback) throws RemoteException {
        // A null list sends no batches but still ends with onFinished, the same as an empty list.
        if (list != null) {
            // One list object is allocated per call and reused for every chunk in this call.
            ArrayList<Conversation> batch = new ArrayList<>();
            Iterator<Conversation> iterator = list.iterator();
            // count tracks how many items sit in the current batch and is reset to zero after each
            // full batch is sent.
            int count = 0;
            while (iterator.hasNext()) {
                // Example: 25 items with batchSize 10 give onConversationsLoaded calls of 10, 10 and
                // 5 items, then onFinished. A batchSize of zero or less makes the test true on every
                // item, so each item goes out alone.
                batch.add(iterator.next());
                // The pre-increment makes count equal to the batch size at the moment the batch is
                // full.
                if (++count >= batchSize) {
                    callback.onConversationsLoaded(batch);
                    // The same list object is reused for every batch. Clearing it right after the
                    // call relies on onConversationsLoaded having marshalled the batch before it
                    // returns.
                    batch.clear();
                    count = 0;
                }
            }
            // An exact multiple of batchSize leaves count at zero here, so no empty trailing batch
            // is ever sent.
            if (count > 0) {
                callback.onConversationsLoaded(batch);
                batch.clear();
            }
        }
        // If onConversationsLoaded throws RemoteException, the method exits before this line and
        // onFinished is not sent.
        callback.onFinished();
    }

    // Delivers the messages to the callback in chunks of at most batchSize, then signals completion.
    private void sendMessagesInBatches(List<Message> list, int batchSize, GetMessageWithProcessCallback callback) throws RemoteException {
        // A null list sends no onMessages call but still reaches onComplete.
        if (list != null) {
            ArrayList<Message> batch = new ArrayList<>();
            Iterator<Message> iterator = list.iterator();
            int count = 0;
            while (iterator.hasNext()) {
                batch.add(iterator.next());
                if (++count >= batchSize) {
                    callback.onMessages(batch);
                    // The batch object is reused, so it is cleared only after onMessages has
                    // returned.
                    batch.clear();
                    count = 0;
                }
            }
            // Flushes the remainder; with BATCH_SIZE 10 and 23 messages, count is 3 when the loop
            // ends.
            if (count > 0) {
                callback.onMessages(batch);
                batch.clear();
            }
        }
        // A RemoteException from any earlier onMessages call skips this completion signal.
        callback.onComplete();
    }

    @Override
    public void A0(final int i, final OperationCallback callback) {
        // Start time is taken on the Binder thread and captured by the anonymous callback below.
        long startTime = SystemClock.elapsedRealtime();
        String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        try {
            this.nativeClient.registerListener(i, new NativeClient.SuccessCallback<Integer>() {
                @Override
                public void onSuccess(Integer registerType) {
                    // result ends up false only when a non-null callback throws; a missing
                    // callback still counts as success.
                    boolean result = false;
                    if (callback != null) {
                        try {
                            callback.onOperationSucceeded();
                            result = true;
                        } catch (Exception e) {
                            LibHandlerStub.this.logException(e);
                        }
                    } else {
                        result = true;
                    }
                    // Recording happens inside onSuccess, so a registration that never succeeds
                    // records nothing.
                    StatsRecorder.getInstance().record(result, tag, (int) (SystemClock.elapsedRealtime() - startTime));
                }
            });
        } catch (RuntimeException e) {
            // A failure while registering is logged and rethrown to the Binder caller, and no
            // stats entry is written.
            logAndRethrow(e);
        }
    }

    @Override
    public boolean A1(int messageType, String str, String uid, long timestamp) {
        boolean result = false;
        long startTime = SystemClock.elapsedRealtime();
        String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        try {
            // The four arguments are passed to hasMessage in the same order they arrive.
            result = this.nativeClient.hasMessage(messageType, str, uid, timestamp);
        } catch (RuntimeException e) {
            // The rethrow leaves the method, so neither the stats record nor the return below runs
            // on a native failure.
            logAndRethrow(e);
        }
        StatsRecorder.getInstance().record(result, tag, (int) (SystemClock.elapsedRealtime() - startTime));
        return result;
    }

    @Override
    public void A2(final Conversation conversation, final int i, final String str, final IDownloadMediaCallback callback) {
        this.downloadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A RuntimeException here is logged and rethrown inside run(). ThreadPoolExecutor
                // then ends that worker and starts a new one for later tasks; the IPC caller has
                // already returned and never sees it.
                try {
                    // conversation is first dereferenced on the worker thread, so a null
                    // conversation throws NullPointerException there rather than in the Binder
                    // call.
                    LibHandlerStub.this.nativeClient.queryConversationInfo(conversation.getConversationType(), conversation.getTargetId(), i, str, new NativeClient.ErrorCallback<String>() {

                        @Override
                        public void onSuccess(String url) {
                            // Each forwarding handler checks the callback for null on its own and
                            // catches its own exceptions, so a throwing IPC callback cannot unwind
                            // into the native thread.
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

                        // A native cancel produces no call on the IPC callback.
                        @Override
                        public void onCanceled(int cancel) {
                        }
                    });
                } catch (RuntimeException e) {
                    LibHandlerStub.this.logAndRethrow(e);
                }
            }
        });
    }

    @Override
    public void connectWithOption(ConnectOption option, int retryCount) {
        this.nativeClient.connectWithOption(option, retryCount);
    }

    @Override
    public void A4(final StringCallback callback) {
        final long startTime = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        this.taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The status string from the native layer goes to callback.onResult unchanged.
                    LibHandlerStub.this.nativeClient.addConnectionStatusListener(new NativeClient.SuccessCallback<String>() {
                        @Override
                        public void onSuccess(String status) {
                            // Same flag rule as A0: only a throwing non-null callback is recorded
                            // as false.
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
            // logAndRethrow always throws, but its return type is void, so the compiler still
            // needs a return statement here.
            return null;
        }
    }

    @Override
    public void getDownloadInfo(String id, IResultCallback callback) {
        RongLog.logVerbose("getDownloadInfo", "ipc getDownloadInfo");
        try {
            RongLog.logVerbose("getDownloadInfo", "ipc getDownloadInfo start");
            // Only RemoteException is caught; a RuntimeException from query or from the wrapper
            // leaves the method unlogged.
            callback.onResult(new RemoteModelWrap(FileTransferManager.getInstance().query(id)));
            RongLog.logVerbose("getDownloadInfo", "ipc getDownloadInfo end");
        } catch (RemoteException e) {
            logException(e);
        }
    }

    @Override
    public boolean B2(String str, int messageType, String str2, long timestamp) {
        boolean result = false;
        long startTime = SystemClock.elapsedRealtime();
        String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        try {
            result = this.nativeClient.deleteMessageByKey(str, messageType, str2, timestamp);
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
        StatsRecorder.getInstance().record(result, tag, (int) (SystemClock.elapsedRealtime() - startTime));
        return result;
    }

    @Override
    public void B3(final StatusCallback callback) {
        if (callback != null) {
            try {
                // The anonymous listener holds the IPC callback, so the callback stays reachable
                // for as long as the native side keeps this listener.
                NativeObject.RTConversationListener nativeListener = new NativeObject.RTConversationListener() {
                    public void onSelectionChanged(long time, int e) {
                        try {
                            // The native parameter named e is an int passed straight through as
                            // the second argument.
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

    @Override
    public Message B4(String uid) {
        Message msg = null;
        boolean result = false;
        long startTime = SystemClock.elapsedRealtime();
        String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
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
    public boolean C1(Conversation conversation) {
        boolean isConversationMuted = false;
        long startTime = SystemClock.elapsedRealtime();
        String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        try {
            isConversationMuted = this.nativeClient.isConversationMuted(conversation.getConversationType(), conversation.getTargetId(), conversation.getChannelId());
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
        // The mute state itself is the flag passed to StatsRecorder.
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

    @Override
    public void getOlderMessages(Conversation conversation, long messageId, int pageSize, IOnGetHistoryMessagesCallback callback) {
        List<Message> messages = null;
        boolean result;
        long startTime = SystemClock.elapsedRealtime();
        String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        try {
            // Conversation fields and the paging arguments go to getOlderMessages in this order:
            // type, target id, channel id, message id, page size.
            messages = this.nativeClient.getOlderMessages(conversation.getConversationType(), conversation.getTargetId(), conversation.getChannelId(), messageId, pageSize);
            try {
                // result is set true before the callback and reset to false if the callback
                // throws. A null callback lands in the inner catch as NullPointerException and is
                // recorded as false.
                result = true;
                callback.onHistoryMessages(new RemoteModelWrap(RongListWrap.wrap(messages, Message.class)));
            } catch (Exception e) {
                // Callback failures go to RemoteLog at debug level, not to the framework log that
                // logException uses.
                RemoteLog.debug("LibHandlerStub", "getOlderMessages", e);
                result = false;
            }
            // This record sits inside the outer try, so a native failure from getOlderMessages
            // skips it.
            StatsRecorder.getInstance().record(result, tag, (int) (SystemClock.elapsedRealtime() - startTime));
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public List<Message> C4(String targetId, int conversationType, String objectName, String baseMessageUid, int count, long timestamp) {
        List<Message> list = null;
        boolean result = false;
        long startTime = SystemClock.elapsedRealtime();
        String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        try {
            list = this.nativeClient.getHistoryMessages(targetId, Conversation.ConversationType.setValue(conversationType), objectName, baseMessageUid, count, timestamp);
            // Success means only that the native call returned; a null list is still recorded as
            // true.
            result = true;
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
        StatsRecorder.getInstance().record(result, tag, (int) (SystemClock.elapsedRealtime() - startTime));
        return list;
    }

    @Override
    public int D1(int[] ids, int[] ids2) {
        boolean success = false;
        int total = -1;
        long startTime = SystemClock.elapsedRealtime();
        String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        try {
            total = this.nativeClient.countMatchingIds(ids, ids2);
            success = true;
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
        StatsRecorder.getInstance().record(success, tag, (int) (SystemClock.elapsedRealtime() - startTime));
        return total;
    }

    @Override
    public void D3(MessageListener listener) {
        this.nativeClient.setMessageListener(listener);
    }

    @Override
    public void E1(final StringCallback callback) {
        final long startTime = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        this.taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A new callback object is created on each call, so any removal on the native
                    // side cannot be matched to an earlier registration object from A4.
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
        // Reads the app key with no try/catch.
        return this.nativeClient.getAppKey();
    }

    @Override
    public int getConnectionStatus() {
        // Returns the native connection status code as is.
        try {
            return this.nativeClient.getConnectionStatus();
        } catch (RuntimeException e) {
            logAndRethrow(e);
            // Required by the compiler after logAndRethrow; 0 is never actually returned.
            return 0;
        }
    }

    @Override
    public void F1() {
        // Clears the native cache with no error handling.
        this.nativeClient.clearCache();
    }

    @Override
    public void F2(final ConnectStringCallback callback) {
        try {
            NavigationEvents.getInstance().addConnectionCallback(new NativeClient.StringSuccessCallback<String>() {
                @Override
                public void onSuccess(String code) {
                    if (callback != null) {
                        // The heartbeat starts before the IPC callback runs, so a throwing
                        // callback still leaves the heartbeat running.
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
                    // stopHeartBeat runs before the null check, so failures always stop the
                    // heartbeat.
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
     * The anonymous classes capture the parameters, which are effectively final. This work
     * shares the single download thread with queryConversationInfo.
     */
    @Override
    public void F3(String chatRoomId, String price, String priceType, String orderId, final IDownloadMediaFileCallback callback) {
        // Queued on the single download thread, so this work waits behind any earlier A2 or p4
        // task.
        this.downloadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A FileCallback adapter maps the five native events to the matching IPC
                    // callback methods.
                    LibHandlerStub.this.nativeClient.joinChatRoom(chatRoomId, price, priceType, orderId, new NativeClient.FileCallback<String>() {
                        @Override
                        public void onSuccess(String uid) {
                            if (callback != null) {
                                try {
                                    // The value delivered on success, named uid here, is forwarded
                                    // through onFileReady.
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
                                    // Unlike the other handlers, a failing onStart is only printed
                                    // to standard error, not written to the framework log.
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

    @Override
    public void F4(final int conversationType, final LongCallback callback) {
        final long startTime = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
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
                                    // Unboxing happens inside the try, so a null Integer would be
                                    // caught as an exception and recorded as false.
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
    public void setLogLevel(int level) {
        RemoteLog.setLevel(level, false);
    }

    @Override
    public void setUltraGroupReadTimeListener(UltraGroupReadTimeListener listener) {
        if (listener != null) {
            try {
                NativeObject.ReceiveUltraGroupReadTimeListener readTimeListener = new NativeObject.ReceiveUltraGroupReadTimeListener() {
                    public void onUltraGroupReadTimeReceive(String targetId, String time) {
                        try {
                            // Long.parseLong runs inside the try, so a non-numeric time string
                            // throws NumberFormatException, which is logged, and the listener is
                            // not called.
                            listener.onReadTimeChanged(targetId, null, Long.parseLong(time));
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

    @Override
    public void addNavigationObserver(final NavigationObserver observer) {
        Navigation.getInstance().addListener(new NavigationListener() {
            @Override
            public void onNavigationStarted(String url) {
                if (observer != null) {
                    try {
                        // A RemoteException from the observer is swallowed silently; other
                        // exceptions propagate into Navigation's calling thread.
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

    @Override
    public int H0(String targetId, int[] ids) {
        int total = 0;
        boolean success = true;
        long startTime = SystemClock.elapsedRealtime();
        String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        if (ids != null) {
            try {
                if (ids.length != 0) {
                    // Example: ids of {1, 3} build a two-element type array, each converted by
                    // ConversationType.setValue, before one native count call.
                    Conversation.ConversationType[] types = new Conversation.ConversationType[ids.length];
                    for (int i = 0; i < ids.length; i++) {
                        types[i] = Conversation.ConversationType.setValue(ids[i]);
                    }
                    total = this.nativeClient.countUnreadByIds(targetId, types);
                } else {
                    // Returning inside the try leaves before the stats record below.
                    return 0;
                }
            } catch (RuntimeException e) {
                success = false;
                logAndRethrow(e);
                total = -1;
            }
            StatsRecorder.getInstance().record(success, tag, (int) (SystemClock.elapsedRealtime() - startTime));
        }
        // Reached with 0 when ids is null, because the whole counting block is skipped.
        return total;
    }

    @Override
    public long H2() {
        try {
            return this.nativeClient.getCurrentTime();
        } catch (RuntimeException e) {
            logAndRethrow(e);
            return -1;
        }
    }

    /**
     * Queries getConversationList and streams the result back in batches of batchSize. A null
     * callback skips the native query entirely and records nothing. All batches and onFinished are
     * sent before this method returns.
     */
    @Override
    public void H3(int[] ids, long time, int count, String uid, int batchSize, GetConversationListWithProcessCallback callback) throws RemoteException {
        if (callback != null) {
            boolean result = true;
            long startTime = SystemClock.elapsedRealtime();
            String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
            try {
                // The native list is fetched and streamed in one expression; a RemoteException
                // from the callback passes out through the throws clause without recording stats.
                sendConversationsInBatches(this.nativeClient.getConversationList(ids, time, count, uid), batchSize, callback);
            } catch (RuntimeException e) {
                // Marked false before rethrowing, but the rethrow leaves the method, so the record
                // line is not reached.
                result = false;
                logAndRethrow(e);
            }
            StatsRecorder.getInstance().record(result, tag, (int) (SystemClock.elapsedRealtime() - startTime));
        }
    }

    /**
     * Used for exceptions thrown by IPC callbacks: the stack trace goes to the framework log and
     * to standard error, and the exception is swallowed so the native or worker thread continues.
     */
    private void logException(Exception e) {
        FwLogWriter.write(FwLog.getStackTraceString(e));
        e.printStackTrace();
    }

    /**
     * Declared void, so the compiler cannot see that it always throws. Callers therefore add a
     * dummy return or assignment after it to satisfy definite-assignment and return rules.
     */
    private void logAndRethrow(RuntimeException ex) {
        FwLogWriter.write(FwLog.getStackTraceString(ex));
        throw ex;
    }

    @Override
    public List<Message> H4(Conversation conversation, List<String> userIds, long timestamp, int count, boolean cursor) {
        List<Message> list = null;
        boolean result = false;
        long startTime = SystemClock.elapsedRealtime();
        String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        try {
            // Type, target id and channel id come from the conversation, followed by userIds,
            // timestamp, count and the cursor flag.
            list = this.nativeClient.getMessagesFiltered(conversation.getConversationType(), conversation.getTargetId(), conversation.getChannelId(), userIds, timestamp, count, cursor);
            result = true;
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
        StatsRecorder.getInstance().record(result, tag, (int) (SystemClock.elapsedRealtime() - startTime));
        if (list == null) {
            return Collections.emptyList();
        }
        return list;
    }

    @Override // io.rong.imlib.IHandler
    public boolean I1(String targetId) {
        try {
            boolean blocked = nativeClient.isUserBlocked(targetId);
            return blocked;
        } catch (RuntimeException e) {
            logAndRethrow(e);
            // Only present for the compiler; logAndRethrow throws first.
            return false;
        }
    }

    @Override
    public int I3(int[] ids, int[] inclusiveTypes) {
        long start = SystemClock.elapsedRealtime();
        int resultInt = -1;
        boolean success = false;
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        try {
            resultInt = nativeClient.compareIds(ids, inclusiveTypes);
            success = true;
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }

        // elapsedRealtime is monotonic, so wall-clock changes cannot make this duration negative.
        // The cast to int only truncates after about 24.8 days.
        long consumed = SystemClock.elapsedRealtime() - start;
        StatsRecorder.getInstance().record(success, tag, (int) consumed);
        return resultInt;
    }

    @Override
    public void logout() {
        try {
            nativeClient.logout();
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }
    }

    @Override
    public void J0(String nick, String userId) {
        nativeClient.setUserNickname(nick, userId);
    }

    @Override
    public void J1(final StatusListener listener) {
        // A null listener returns without registering anything.
        if (listener == null) {
            return;
        }
        try {
            nativeClient.setConversationStatusListener(new NativeObject.ConversationStatusListener() {
            });
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }
    }

    @Override
    public void J3(String targetId, int conversationType, int count, final GetConversationListWithProcessCallback callback) throws RemoteException {
        // A null callback returns before the native query and records nothing.
        if (callback == null) {
            return;
        }
        long start = SystemClock.elapsedRealtime();
        boolean success = false;
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        try {
            List<Conversation> conversations = nativeClient.getConversations(targetId, conversationType);
            sendConversationsInBatches(conversations, count, callback);
            // success becomes true only after every batch and onFinished have been sent.
            success = true;
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }
        long consumed = SystemClock.elapsedRealtime() - start;
        StatsRecorder.getInstance().record(success, tag, (int) consumed);
    }

    @Override
    public void setRLogProgressListener(final IRLogOtherProgressCallback callback) {
        try {
            RemoteLog.setProgressListener(new RemoteLog.ProgressListener() {
                @Override
                public void onProgress(int progress) {
                    try {
                        callback.onProgress(progress);
                    } catch (Exception ex) {
                        // Failures are printed to standard error only, not to the framework log.
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onComplete() {
                    try {
                        callback.onComplete();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onLogLine(String line, int level) {
                    try {
                        callback.onLogLine(line, level);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }
    }

    @Override
    public void K0(String conversationTime, final GetUserStatusCallback listener) {
        long start = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        try {
            nativeClient.getUserStatus(conversationTime, new NativeClient.PairResultCallback<String, Integer>() {
            });
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }
    }

    @Override
    public void setUltraGroupConversationListener(final UltraGroupConversationListener listener) {
        if (listener == null) {
            return;
        }
        try {
            nativeClient.setSessionListener(new NativeSessionListenerAdapter(listener));
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }
    }

    @Override
    public List<SearchConversationResult> K2(String keyword, int[] types, String[] ids, String id) {
        long start = SystemClock.elapsedRealtime();
        boolean success = false;
        List<SearchConversationResult> resultList = null;
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        try {
            // keyword, types, ids and id are passed in this order with no checks.
            resultList = nativeClient.searchConversations(keyword, types, ids, id);
            success = true;
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }

        long consumed = SystemClock.elapsedRealtime() - start;
        StatsRecorder.getInstance().record(success, tag, (int) consumed);
        return resultList;
    }

    @Override
    public boolean K3(int conversationType, String larger, String smaller) {
        boolean resultBool = false;
        long start = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        try {
            resultBool = nativeClient.removeConversationTag(Conversation.ConversationType.setValue(conversationType), larger, smaller);
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }
        long consumed = SystemClock.elapsedRealtime() - start;
        StatsRecorder.getInstance().record(resultBool, tag, (int) consumed);
        return resultBool;
    }

    @Override
    public List<Message> K4(Conversation conversation, int count) {
        long start = SystemClock.elapsedRealtime();
        boolean success = false;
        List<Message> messages = null;
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        try {
            messages = nativeClient.getLatestMessages(conversation.getConversationType(), conversation.getTargetId(), conversation.getChannelId(), count);
            success = true;
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }
        long consumed = SystemClock.elapsedRealtime() - start;
        StatsRecorder.getInstance().record(success, tag, (int) consumed);
        return messages;
    }

    @Override
    public int L0() {
        return nativeClient.getUnreadTotal();
    }

    @Override
    public void L1(final String token, final String uid, final int timestamp, final OperationCallback callback) {
        long start = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The token, uid and int timestamp are forwarded unchanged together with the
                    // result callback.
                    nativeClient.sendCommand(token, uid, timestamp, new NativeClient.OperationResultCallback() {

                        @Override
                        public void onSuccess() {
                            // Success is recorded as true unless a non-null callback throws.
                            boolean runResult = true;
                            if (callback != null) {
                                try {
                                    callback.onOperationSucceeded();
                                } catch (Exception ex) {
                                    runResult = false;
                                    logException(ex);
                                }
                            }
                            long consumed = SystemClock.elapsedRealtime() - start;
                            StatsRecorder.getInstance().record(runResult, tag, (int) consumed);
                        }

                        @Override
                        public void onError(int code) {
                            // The error path always records false, whatever the callback does.
                            boolean errResult = false;
                            if (callback != null) {
                                try {
                                    callback.onOperationFailed(code);
                                } catch (Exception ex) {
                                    logException(ex);
                                }
                            }
                            long consumed = SystemClock.elapsedRealtime() - start;
                            StatsRecorder.getInstance().record(errResult, tag, (int) consumed);
                        }
                    });
                } catch (RuntimeException ex) {
                    logAndRethrow(ex);
                }
            }
        });
    }

    @Override
    public void L2(final int packet, final String msg, final SetPushSettingCallback callback) {
        long start = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeClient.getRemoteInfo(packet, msg, new NativeClient.SuccessCallback<Long>() {
                        @Override
                        public void onSuccess(Long result) {
                            // A throwing onComplete turns the stats flag false; a null callback
                            // still counts as success.
                            boolean success = true;
                            if (callback != null) {
                                try {
                                    callback.onComplete();
                                } catch (Exception ex) {
                                    success = false;
                                    logException(ex);
                                }
                            }
                            long consumed = SystemClock.elapsedRealtime() - start;
                            StatsRecorder.getInstance().record(success, tag, (int) consumed);
                        }
                    });
                } catch (RuntimeException ex) {
                    logAndRethrow(ex);
                }
            }
        });
    }

    @Override
    public boolean L3(Conversation conversation) {
        boolean isTop = false;
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        long start = SystemClock.elapsedRealtime();
        try {
            isTop = nativeClient.isConversationTop(conversation.getConversationType(), conversation.getTargetId(), conversation.getChannelId());
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }
        long consumed = SystemClock.elapsedRealtime() - start;
        // The top state itself is recorded as the stats flag.
        StatsRecorder.getInstance().record(isTop, tag, (int) consumed);
        return isTop;
    }

    @Override
    public void registerMessageType(String className) {
        try {
            // Class.forName uses the class loader of this class, so the named class must be
            // visible to it.
            Class messageType = Class.forName(className);
            nativeClient.registerMessageType(messageType);
        } catch (Exception ex) {
            // The framework log gets the class name and the stack frames, while RemoteLog gets the
            // full printed trace.
            FwLog.write(1, 1, FwLog.LogTag.L_REGTYPE_E.getTag(),
                    "msg_type|stacks", className, Arrays.toString(ex.getStackTrace()));
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            RemoteLog.error("LibHandlerStub", "registerMessageType Exception :\n" + sw.toString());
        }
    }

    @Override
    public void M0(final MessageExpansionListener messageExpansionListener) {
        if (messageExpansionListener == null) {
            return;
        }
        try {
            nativeClient.setMessageExpansionListener(messageExpansionListener);
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }
    }

    @Override
    public void M1(final IRTCHeartbeatListenerEx listener) {
        if (listener == null) {
            return;
        }
        nativeClient.setRTCHeartbeatListener(new NativeObject.RTCHeartbeatListener() {
        });
    }

    @Override
    public void M2(Message message, OperationCallback operationCallback) throws RemoteException {
        try {
            if (FileTransferManager.getInstance().delete(message.getUId())) {
                // A RemoteException from either callback call passes out through the throws
                // clause.
                operationCallback.onOperationSucceeded();
            } else {
                operationCallback.onOperationFailed(-3);
            }
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public void N1(Message msg, String pushContent, String pushData, SendMessageCallback callback) {
        sendMessage(msg, pushContent, pushData, null, callback);
    }

    @Override
    public void M4(final String groupId, final String command, final int type, final OperationCallback operationCallback) {
        final long start = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeClient.sendGroupCommand(groupId, command, type, new NativeClient.OperationResultCallback() {
                        @Override
                        public void onSuccess() {
                            if (operationCallback != null) {
                                try {
                                    operationCallback.onOperationSucceeded();
                                } catch (Exception ex) {
                                    logException(ex);
                                }
                            }
                            // Unlike L1, a throwing success callback does not change the stats
                            // flag here.
                            StatsRecorder.getInstance().record(true, tag, (int) (SystemClock.elapsedRealtime() - start));
                        }

                        @Override
                        public void onError(int code) {
                            if (operationCallback != null) {
                                try {
                                    operationCallback.onOperationFailed(code);
                                } catch (Exception ex) {
                                    logException(ex);
                                }
                            }
                            StatsRecorder.getInstance().record(false, tag, (int) (SystemClock.elapsedRealtime() - start));
                        }
                    });
                } catch (RuntimeException ex) {
                    logAndRethrow(ex);
                }
            }
        });
    }

    @Override
    public void N(final SubscribeUserStatusCallback subscribeUserStatusCallback) {
        final long start = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        try {
            nativeClient.setUserStatusListener(new NativeClient.PairResultCallback<String, String>() {
                @Override
                public void onResult(String userId, String status) {
                    if (subscribeUserStatusCallback != null) {
                        try {
                            subscribeUserStatusCallback.onUserStatusChanged(userId, status);
                        } catch (Exception ex) {
                            logException(ex);
                        }
                    }
                    // Recorded on each change, not once, always with true.
                    StatsRecorder.getInstance().record(true, tag, (int) (SystemClock.elapsedRealtime() - start));
                }
            });
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }
    }

    @Override
    public void N0(final int conversationType, final String text, final String count, final LongCallback operationCallback) {
        final long start = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeClient.requestOperation(Conversation.ConversationType.setValue(conversationType), text, count, new NativeClient.SuccessCallback<Integer>() {
                        @Override
                        public void onSuccess(Integer integer) {
                            boolean runResult = true;
                            if (operationCallback != null) {
                                try {
                                    // Unboxing a null Integer would throw inside this try and be
                                    // recorded as false.
                                    operationCallback.onValueReceived(integer.intValue());
                                } catch (Exception ex) {
                                    runResult = false;
                                    logException(ex);
                                }
                            }
                            StatsRecorder.getInstance().record(runResult, tag, (int) (SystemClock.elapsedRealtime() - start));
                        }
                    });
                } catch (RuntimeException ex) {
                    logAndRethrow(ex);
                }
            }
        });
    }

    @Override
    public void N2(final String channelId, final OperationCallback operationCallback) {
        final long start = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeClient.requestChannelInfo(channelId, new NativeClient.OperationResultCallback() {
                        @Override
                        public void onSuccess() {
                            boolean runResult = true;
                            if (operationCallback != null) {
                                try {
                                    operationCallback.onOperationSucceeded();
                                } catch (Exception ex) {
                                    runResult = false;
                                    logException(ex);
                                }
                            }
                            StatsRecorder.getInstance().record(runResult, tag, (int) (SystemClock.elapsedRealtime() - start));
                        }

                        @Override
                        public void onError(int code) {
                            if (operationCallback != null) {
                                try {
                                    operationCallback.onOperationFailed(code);
                                } catch (Exception ex) {
                                    logException(ex);
                                }
                            }
                            StatsRecorder.getInstance().record(false, tag, (int) (SystemClock.elapsedRealtime() - start));
                        }
                    });
                } catch (RuntimeException ex) {
                    logAndRethrow(ex);
                }
            }
        });
    }

    @Override
    public void N3(String tag, final LongCallback operationCallback) {
        final long start = SystemClock.elapsedRealtime();
        final String klassName = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeClient.deleteLocalTag(tag, new NativeClient.SuccessCallback<Long>() {
                        @Override
                        public void onSuccess(Long value) {
                            boolean runResult = true;
                            if (operationCallback != null) {
                                try {
                                    // The Long value is handed to the LongCallback; a failure in
                                    // that call is logged and recorded as false.
                                    operationCallback.onValueReceived(value);
                                } catch (Exception ex) {
                                    runResult = false;
                                    logException(ex);
                                }
                            }
                            StatsRecorder.getInstance().record(runResult, klassName, (int) (SystemClock.elapsedRealtime() - start));
                        }
                    });
                } catch (RuntimeException ex) {
                    logAndRethrow(ex);
                }
            }
        });
    }

    @Override
    public Message O(Message message) {
        long start = SystemClock.elapsedRealtime();
        boolean runResult = false;
        // Object.class has no enclosing method, so the key is built without one
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, Object.class.getEnclosingMethod());
        try {
            // The reference is reassigned, so the caller receives the native result rather than
            // its own object.
            message = nativeClient.insertMessage(message);
            runResult = true;
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
            message.setMessageId(-1);
        }
        long consumed = SystemClock.elapsedRealtime() - start;
        StatsRecorder.getInstance().record(runResult, tag, (int) consumed);
        return message;
    }

    @Override
    public int O0(String targetId, int conversationType, String[] identifiers, String tags) {
        int codeLevel = 0;
        try {
            codeLevel = nativeClient.countByTargets(targetId, conversationType, identifiers, tags);
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }
        return codeLevel;
    }

    @Override
    public void O1(Message message, String pushContent, String pushData, String[] targets,
                                     SendMessageOption option, boolean expansionEnabled, SendMessageCallback callback) {
        try {
            // The argument order differs from the IPC signature: option comes before targets here.
            nativeClient.sendMessageToTargets(message, pushContent, pushData, option, targets, expansionEnabled, new NativeClient.SendMessageResultCallback<Message>() {
                @Override
                public void onAttached(Message message) {
                    if (callback != null) {
                        try {
                            callback.onAttached(message);
                        } catch (Exception ex) {
                            logException(ex);
                        }
                    }
                }

                @Override
                public void onProgress(Message message, int code) {
                    if (callback != null) {
                        try {
                            callback.onProgress(message, code);
                        } catch (Exception ex) {
                            logException(ex);
                        }
                    }
                }
            });
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }
    }

    @Override
    public List<Message> O2(String extra, int limit, String conversationType, int typeInt, long timeStamp) {
        List<Message> messages = null;
        try {
            messages = nativeClient.getMessagesByRange(extra, limit, conversationType, typeInt, timeStamp);
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }
        return messages;
    }

    @Override
    public void O3(Map params) {
        nativeClient.saveExtraInfo(params);
        nativeClient.applyExtraInfo();
    }

    @Override
    public String O4(Conversation conversation) {
        long start = SystemClock.elapsedRealtime();
        boolean resultBool = false;
        String returnStr = null;
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        try {
            returnStr = nativeClient.getDraft(conversation.getConversationType(), conversation.getTargetId(), conversation.getChannelId());
            resultBool = true;
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }
        long consumed = SystemClock.elapsedRealtime() - start;
        StatsRecorder.getInstance().record(resultBool, tag, (int) consumed);
        return returnStr;
    }

    @Override
    public void P0(final ConnectionStatusListener connectionStatusListener) {
        try {
            nativeClient.setConnectionStatusListener(new NativeClient.ConnectionStatusCallback() {
                @Override
                public void onChanged(int status) {
                    RemoteLog.info("LibHandlerStub", "[connect] onChanged status:" + status);
                    HeartBeatManager.getInstance().onConnectionStatusChanged(context, status);
                    StatsRecorder.getInstance().onConnectionStatusChanged(status);
                    if (connectionStatusListener != null) {
                        try {
                            connectionStatusListener.onConnectionStatusChanged(status);
                        } catch (Exception ex) {
                            logException(ex);
                        }
                    }
                }
            });
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }
    }

    @Override
    public void P2(String currentChat) {
        try {
            nativeClient.setCurrentChat(currentChat);
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }
    }

    @Override
    public boolean P3(Conversation conversation) {
        long start = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        boolean isTop = false;
        try {
            isTop = nativeClient.isConversationTop(conversation.getConversationType(), conversation.getTargetId(), conversation.getChannelId());
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }
        long consumed = SystemClock.elapsedRealtime() - start;
        StatsRecorder.getInstance().record(isTop, tag, (int) consumed);
        return isTop;
    }

    @Override
    public boolean isInitialized() {
        boolean initialized = false;
        try {
            initialized = nativeClient.isInitialized();
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }
        return initialized;
    }

    @Override
    public boolean Q(int conversationType, String targetId) {
        long start = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        boolean hasTag = false;
        try {
            hasTag = nativeClient.hasTag(conversationType, targetId);
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }
        long consumed = SystemClock.elapsedRealtime() - start;
        StatsRecorder.getInstance().record(hasTag, tag, (int) consumed);
        return hasTag;
    }

    @Override
    public void cancelSendMediaMessage(Message message, OperationCallback operationCallback) {
        try {
            MediaUploader.getInstance().cancelByTag(message.getUId(), new TransferCallback() {
                @Override
                public void onCancel(String tag) {
                    if (operationCallback != null) {
                        try {
                            operationCallback.onOperationSucceeded();
                        } catch (Exception ex) {
                            logException(ex);
                        }
                    }
                }

                @Override
                public void onError(int code) {
                    if (operationCallback != null) {
                        try {
                            operationCallback.onOperationFailed(code);
                        } catch (Exception ex) {
                            logException(ex);
                        }
                    }
                }
            });
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }
    }

    @Override
    public Map Q3(String conversationId, String messageId, Map extraInfo) {
        return nativeClient.mergeExtras(conversationId, messageId, extraInfo);
    }

    @Override
    public boolean removeConversation(int conversationType, String targetId, String extra) {
        long startTime = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        boolean success = false;
        try {
            Conversation.ConversationType type = Conversation.ConversationType.setValue(conversationType);
            if (type == null) {
                RemoteLog.error("LibHandlerStub", "removeConversation the conversation type is null");
                return false;
            }
            success = nativeClient.removeConversation(type, targetId, extra);
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        StatsRecorder.getInstance().record(success, tag, (int) elapsed);
        return success;
    }

    @Override
    public void Y0(String action, int[] data, int limit, GetConversationListWithProcessCallback callback) throws RemoteException {
        if (callback == null) {
            return;
        }
        long startTime = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        boolean success = true;
        try {
            // The raw List from getMembers is handed to the conversation batcher as is.
            List list = nativeClient.getMembers(data, action);
            sendConversationsInBatches(list, limit, callback);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            success = false;
        }
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        StatsRecorder.getInstance().record(success, tag, (int) elapsed);
    }

    @Override
    public void U4(int id, String action, int limit, GetConversationListWithProcessCallback callback) throws RemoteException {
        try {
            List list = nativeClient.getGroupInfo(id, action);
            sendConversationsInBatches(list, limit, callback);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            callback.onFinished();
        }
    }

    @Override
    public void R(int[] data, String action,
                                    int limit, GetConversationListWithProcessCallback callback) throws RemoteException {
        if (callback == null) {
            return;
        }
        long startTime = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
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
        StatsRecorder.getInstance().record(success, tag, (int) elapsed);
    }

    @Override
    public void X0(int conversationType, String targetId, int extendInfo, final OperationCallback callback) {
        long startTime = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The int type is converted to ConversationType inside run(), so a conversion
                    // failure surfaces on the worker thread.
                    nativeClient.fetchRemoteConfig(Conversation.ConversationType.setValue(conversationType),
                            targetId, extendInfo,
                            new NativeClient.PublishAckReceiver() {
                                @Override
                                public void onSuccess() {
                                    if (callback != null) {
                                        try {
                                            callback.onOperationSucceeded();
                                        } catch (Exception e) {
                                            logException(e);
                                        }
                                    }
                                    long elapsed = SystemClock.elapsedRealtime() - startTime;
                                    StatsRecorder.getInstance().record(true, tag, (int) elapsed);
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
                                    StatsRecorder.getInstance().record(false, tag, (int) elapsed);
                                }
                            });
                } catch (RuntimeException e) {
                    logAndRethrow(e);
                }
            }
        });
    }

    @Override
    public void R3(final Message message, String targetId, String objectName, final SendMediaMessageCallback callback) {
        this.asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The message, target id and object name are passed unchanged; the callback
                    // parameter name shadows the outer message inside each handler.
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
    public void T3(String deviceToken, final String pushType, final LongCallback callback) {
        long startTime = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        this.taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeClient.setPushListener(deviceToken, pushType, new NativeClient.ResultCallback<Integer>() {
                        @Override
                        public void onSuccess(final Integer count) {
                            boolean success = true;
                            if (callback != null) {
                                try {
                                    callback.onValueReceived(count.intValue());
                                } catch (Exception e) {
                                    logException(e);
                                    success = false;
                                }
                            }
                            long elapsed = SystemClock.elapsedRealtime() - startTime;
                            StatsRecorder.getInstance().record(success, tag, (int) elapsed);
                        }
                    });
                } catch (RuntimeException e) {
                    logAndRethrow(e);
                }
            }
        });
    }

    @Override
    public void W(String userId, OperationCallback callback) {
        try {
            nativeClient.getUserStatus(userId, new CallbackAdapter(callback));
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public void X2(List<String> list, IntegerCallback callback) {
        long startTime = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        try {
            nativeClient.setUnreadListener(list, new NativeClient.ResultWithErrorCallback<Integer, Integer>() {
                @Override
                public void onSuccess(Integer counts) {
                    boolean success = true;
                    if (callback != null) {
                        try {
                            // The Integer is passed as is to IntegerCallback.onResult.
                            callback.onResult(counts);
                        } catch (Exception e) {
                            logException(e);
                            success = false;
                        }
                    }
                    long elapsed = SystemClock.elapsedRealtime() - startTime;
                    StatsRecorder.getInstance().record(success, tag, (int) elapsed);
                }
            });
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public void W3(String audio, StringCallback callback) {
        try {
            FileTransferManager.getInstance()
                    .requestUploadParams(nativeClient.getToken(), FtConst.MediaType.MEDIA_TYPE_FILE.getValue(), audio, "", "", new NativeClient.ResultCallback<UploadParams>() {
                        @Override
                        public void onSuccess(UploadParams uploadParams) {
                            if (callback != null) {
                                try {
                                    // A null UploadParams would throw inside this try and be
                                    // logged.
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
    public List<Message> T1(Conversation conversation, String objectName, long recordTime, int count, boolean destruct) {
        long startTime = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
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
        StatsRecorder.getInstance().record(success, tag, (int) elapsed);
        // Both null and an empty list become null for the IPC caller.
        if (list != null && list.size() != 0) {
            return list;
        } else {
            return null;
        }
    }

    @Override
    public List<Conversation> T4(int[] conversationTypes, String objectName) {
        long startTime = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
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
        StatsRecorder.getInstance().record(success, tag, (int) elapsed);
        return list;
    }

    @Override
    public int S1(String conversationType, boolean blockLevel) {
        long startTime = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        boolean success = true;
        int count = -1;
        try {
            count = nativeClient.getCount(conversationType, blockLevel);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            success = false;
        }
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        StatsRecorder.getInstance().record(success, tag, (int) elapsed);
        return count;
    }

    @Override
    public List<Message> S0(String targetId, int conversationType, String objectName,
                                        String anchor, int direction, long recordTime) {
        long startTime = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        boolean success = true;
        List list = null;
        try {
            // The int type is converted before the call; anchor, direction and recordTime pass
            // through.
            list = nativeClient.getHistoryPage(targetId, Conversation.ConversationType.setValue(conversationType)
                    , objectName, anchor, direction, recordTime);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            success = false;
        }
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        StatsRecorder.getInstance().record(success, tag, (int) elapsed);
        if (list != null) {
            return list;
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public void S2(List<String> targetIds, String extra, OperationCallback callback) {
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
    public void S3(List<String> targetIds) {
        try {
            nativeClient.removeGroups(targetIds);
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public boolean S4(int permissionType, int conversationType) {
        long startTime = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        boolean allowed = false;
        try {
            allowed = nativeClient.checkPermission(permissionType, new Message.StatusFlags(conversationType));
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        StatsRecorder.getInstance().record(allowed, tag, (int) elapsed);
        return allowed;
    }

    @Override
    public void V2(int conversationType, String targetId, String objectName, int opaque, boolean isAllGroup, int limit, GetMessageWithProcessCallback callback) throws RemoteException {
        long startTime = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        boolean success = true;
        try {
            List list = nativeClient.getBatchMessages(Conversation.ConversationType.setValue(conversationType)
                    , targetId, objectName, opaque, isAllGroup);
            sendMessagesInBatches(list, limit, callback);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            success = false;
        }
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        StatsRecorder.getInstance().record(success, tag, (int) elapsed);
    }

    @Override
    public long getServerTime() {
        try {
            return NavigationHelper.getServerTime(context);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            return -1;
        }
    }

    @Override
    public List<Conversation> V3() {
        long startTime = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        boolean success = true;
        List list = null;
        try {
            list = nativeClient.getAllConversations("");
        } catch (RuntimeException e) {
            logAndRethrow(e);
            success = false;
        }
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        StatsRecorder.getInstance().record(success, tag, (int) elapsed);
        if (list != null && list.size() != 0) {
            return list;
        } else {
            return null;
        }
    }

    @Override
    public boolean clearConversations(String targetId, int[] conversationTypeValues) {
        if (conversationTypeValues == null || conversationTypeValues.length == 0) {
            return false;
        }
        long startTime = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        boolean success = false;
        try {
            // Example: {1, 2} becomes a two-element ConversationType array, built element by
            // element through setValue.
            Conversation.ConversationType[] types = new Conversation.ConversationType[conversationTypeValues.length];
            for (int i = 0; i < conversationTypeValues.length; i++) {
                types[i] = Conversation.ConversationType.setValue(conversationTypeValues[i]);
            }
            success = nativeClient.clearConversations(targetId, types);
        } catch (RuntimeException e) {
            logAndRethrow(e);
        } catch (IllegalAccessException e) {
            RemoteLog.debug("LibHandlerStub", "clearConversations", e);
        }
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        StatsRecorder.getInstance().record(success, tag, (int) elapsed);
        return success;
    }

    @Override
    public void V(String action, String alias) {
        try {
            nativeClient.setAlias(action, alias);
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public void setProxy(RCIMProxy proxy) {
        ProxyManager.getInstance().setProxy(proxy);
    }

    @Override
    public RCIMProxy getProxy() {
        return ProxyManager.getInstance().getProxy();
    }

    @Override
    public void R2(String action, final List<ConversationIdentifier> identifiers, final OperationCallback callback) {
        long startTime = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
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
                                    success = true;
                                    callback.onOperationSucceeded();
                                } catch (Exception e) {
                                    logException(e);
                                    success = false;
                                }
                            }
                            long elapsedTimeStamp = SystemClock.elapsedRealtime() - startTime;
                            StatsRecorder.getInstance().record(success, tag, (int) elapsedTimeStamp);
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
                            StatsRecorder.getInstance().record(false, tag, (int) elapsedTimeStamp);
                        }
                    });
                } catch (RuntimeException e) {
                    logAndRethrow(e);
                }
            }
        });
    }

    @Override
    public int X4(String tagId, int[] conversations) {
        long startTime = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        boolean success = true;
        int count = -1;
        try {
            count = nativeClient.countTagged(tagId, conversations);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            success = false;
        }
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        StatsRecorder.getInstance().record(success, tag, (int) elapsed);
        return count;

    }

    @Override
    public List<TagInfo> X1() {
        long startTime = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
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
        StatsRecorder.getInstance().record(success, tag, (int) elapsed);
        if (list != null && list.size() != 0) {
            return list;
        } else {
            return null;
        }
    }

    @Override
    public boolean V1() {
        return nativeClient.isSyncing();
    }

    @Override
    public boolean U3(String targetId, long timestamp) {
        long startTime = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        boolean success = false;
        try {
            success = nativeClient.hasReceivedMessage(targetId, timestamp);
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        StatsRecorder.getInstance().record(success, tag, (int) elapsed);
        return success;
    }

    @Override
    public boolean U(int conversationType, String targetId, String messageClassName, String permissionClassName, String messageDestructTime) {
        long startTime = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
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
        StatsRecorder.getInstance().record(allowed, tag, (int) elapsed);
        return allowed;
    }

    @Override
    public boolean U2(long start, long end) {
        // Range check with no stats; false only satisfies the compiler.
        try {
            return nativeClient.isRange(start, end);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            return false;
        }
    }

    @Override
    public long X3(String targetId) {
        try {
            return nativeClient.getLastTime(targetId);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            return -1;
        }
    }

    @Override
    public String Y(Conversation conversation) {
        long startTime = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        boolean success = true;
        String name;
        try {
            name = nativeClient.getConversationName(conversation.getConversationType(), conversation.getTargetId(), conversation.getChannelId());
        } catch (RuntimeException e) {
            logAndRethrow(e);
            name = null;
            success = false;
        }
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        StatsRecorder.getInstance().record(success, tag, (int) elapsed);
        return name;
    }

    @Override
    public int V4(Conversation[] conversationTypes) {
        long startTime = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        boolean success = true;
        int count = -1;
        try {
            count = nativeClient.countConversations(conversationTypes);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            success = false;
        }
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        StatsRecorder.getInstance().record(success, tag, (int) elapsed);
        return count;
    }

    @Override
    public String W4() {
        String deviceId = null;
        try {
            deviceId = nativeClient.getDeviceId();
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
        return deviceId;
    }

    @Override
    public boolean a4(int verifyCodeType, byte[] publicKey, String data) {
        long costTime = SystemClock.elapsedRealtime();
        StatsRecorder recorder = StatsRecorder.getInstance();
        // The anonymous class is declared inside this method, so getEnclosingMethod() returns this
        // method and the tag follows it without a hard-coded name. It must be evaluated here
        // and not inside a Runnable, where the enclosing method would be run().
        String tag =
                recorder.getMethodKey(
                        LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        boolean isVerify = false;
        try {
            // The assignment inside the return stores the result in isVerify before the finally
            // block reads it, so the recorded flag matches the returned value.
            return isVerify = nativeClient.verifyData(verifyCodeType, publicKey, data);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            return isVerify;
        } finally {
            StatsRecorder.getInstance()
                    .record(isVerify, tag, (int) (SystemClock.elapsedRealtime() - costTime));
        }
    }

    @Override
    public String a0() {
        try {
            return nativeClient.getToken();
        } catch (RuntimeException e) {
            logAndRethrow(e);
            return null;
        }
    }

    @Override
    public void Z3(
            final String pushText,
            final byte[] data,
            final String dataType,
            final Message message,
            final OperationCallback callback) {
        // Start time and tag are captured on the caller's thread before hand-off. Elapsed time
        // therefore includes the wait in the asyncExecutor queue and the native ack round trip,
        // not just the native call.
        final long costTime = SystemClock.elapsedRealtime();
        final StatsRecorder recorder = StatsRecorder.getInstance();
        final String tag =
                recorder.getMethodKey(
                        LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());

        asyncExecutor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Argument order to the native call matches the IPC signature: push
                            // text, data bytes, data type, message, then the ack receiver.
                            nativeClient.sendBinaryMessage(
                                    pushText,
                                    data,
                                    dataType,
                                    message,
                                    new NativeClient.PublishAckReceiver() {
                                        @Override
                                        public void onSuccess() {
                                            // A throwing success callback is recorded as false.
                                            boolean executeSucc = true;
                                            if (callback != null) {
                                                try {
                                                    callback.onOperationSucceeded();
                                                } catch (Exception e) {
                                                    executeSucc = false;
                                                    logException(e);
                                                }
                                            }
                                            long elapsed =
                                                    SystemClock.elapsedRealtime() - costTime;
                                            StatsRecorder.getInstance()
                                                    .record(
                                                            executeSucc,
                                                            tag,
                                                            (int) elapsed);
                                        }

                                        @Override
                                        public void onError(final int errCode) {
                                            if (callback != null) {
                                                try {
                                                    callback.onOperationFailed(errCode);
                                                } catch (Exception e) {
                                                    logException(e);
                                                }
                                            }
                                            long elapsed =
                                                    SystemClock.elapsedRealtime() - costTime;
                                            // Native errors are always recorded as false.
                                            StatsRecorder.getInstance()
                                                    .record(
                                                            false,
                                                            tag,
                                                            (int) elapsed);
                                        }
                                    });
                        } catch (RuntimeException e) {
                            logAndRethrow(e);
                        }
                    }
                });
    }

    @Override
    public List<Message> b0(
            String extra,
            int typesCount,
            String targetId,
            String channelId,
            long bottomId,
            long topId,
            int limit,
            int order) {
        List<Message> messages = null;
        long costTime = SystemClock.elapsedRealtime();
        StatsRecorder recorder = StatsRecorder.getInstance();
        String tag =
                recorder.getMethodKey(
                        LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        boolean isSucc = false;
        try {
            messages =
                    nativeClient.getMessagesBetween(
                            extra, typesCount, targetId, channelId, bottomId, topId, limit, order);
            isSucc = true;
        } catch (RuntimeException e) {
            logAndRethrow(e);
        } finally {
            long current = SystemClock.elapsedRealtime();
            long deta = current - costTime;
            // Runs on both success and failure, so failed calls are recorded with isSucc still
            // false.
            StatsRecorder.getInstance().record(isSucc, tag, (int) deta);
        }

        // Only reached when the native call returned, since a failure rethrows first.
        if (messages == null) {
            messages = Collections.emptyList();
        }
        return messages;
    }

    @Override
    public void d3(
            final ConversationIdentifier conversation,
            final List<String> messageIds,
            final OperationCallback callback) {
        long costTime = SystemClock.elapsedRealtime();
        StatsRecorder recorder = StatsRecorder.getInstance();
        String tag =
                recorder.getMethodKey(
                        LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());

        asyncExecutor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The conversation identifier and id list are passed unchanged.
                            nativeClient.fetchMessageIds(
                                    conversation,
                                    messageIds,
                                    new NativeClient.PublishAckReceiver() {
                                        @Override
                                        public void onSuccess() {
                                            boolean executeSucc = true;

                                            if (callback != null) {
                                                try {
                                                    callback.onOperationSucceeded();
                                                } catch (Exception e) {
                                                    executeSucc = false;
                                                    logException(e);
                                                }
                                            }
                                            long elapsed =
                                                    SystemClock.elapsedRealtime() - costTime;
                                            StatsRecorder.getInstance()
                                                    .record(
                                                            executeSucc,
                                                            tag,
                                                            (int) elapsed);
                                        }

                                        @Override
                                        public void onError(final int errCode) {
                                            if (callback != null) {
                                                try {
                                                    callback.onOperationFailed(errCode);
                                                } catch (Exception e) {
                                                    logException(e);
                                                }
                                            }
                                            long elapsed =
                                                    SystemClock.elapsedRealtime() - costTime;
                                            StatsRecorder.getInstance()
                                                    .record(
                                                            false,
                                                            tag,
                                                            (int) elapsed);
                                        }
                                    });
                        } catch (RuntimeException e) {
                            logAndRethrow(e);
                        }
                    }
                });
    }

    @Override
    public List<Message> c1(Conversation conversation, long dataSourceId, int limit) {
        List<Message> messages = null;
        long costTime = SystemClock.elapsedRealtime();
        StatsRecorder recorder = StatsRecorder.getInstance();
        String tag =
                recorder.getMethodKey(
                        LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        boolean isSucc = false;
        try {
            messages =
                    nativeClient.getMessagesSince(
                            conversation.getConversationType(),
                            conversation.getTargetId(),
                            conversation.getChannelId(),
                            dataSourceId,
                            limit);
            isSucc = true;
        } catch (RuntimeException e) {
            logAndRethrow(e);
        } finally {
            long current = SystemClock.elapsedRealtime();
            long deta = current - costTime;
            StatsRecorder.getInstance().record(isSucc, tag, (int) deta);
        }

        return messages;
    }

    /**
     * 是否已经连接。
     *
     * @return 是否已经连接。
     */
    @Override
    public boolean isConnected() {
        // Reads the connection flag with no error handling.
        return nativeClient.isConnected();
    }

    @Override
    public List<ConversationTagInfo> c4(ConversationIdentifier conversation) {
        List<ConversationTagInfo> rcc = null;
        long costTime = SystemClock.elapsedRealtime();
        StatsRecorder recorder = StatsRecorder.getInstance();
        String tag =
                recorder.getMethodKey(
                        LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        boolean isSucc = false;
        try {
            rcc = nativeClient.getConversationTags(conversation);
            isSucc = true;
        } catch (RuntimeException e) {
            logAndRethrow(e);
        } finally {
            long current = SystemClock.elapsedRealtime();
            long deta = current - costTime;
            StatsRecorder.getInstance().record(isSucc, tag, (int) deta);
        }

        if (rcc != null && rcc.size() != 0) {
            return rcc;
        } else {
            return null;
        }
    }

    /**
     * 分批回调全部会话
     *
     * @param callback 接收会话列表的回调
     */
    @Override
    public void d2(int topMsgHandleSize, GetConversationListWithProcessCallback callback)
            throws RemoteException {
        // A null callback returns before any native work or stats.
        if (callback == null) {
            return;
        }

        long costTime = SystemClock.elapsedRealtime();
        StatsRecorder recorder = StatsRecorder.getInstance();
        String tag =
                recorder.getMethodKey(
                        LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        boolean isSucc = true;
        try {
            List<Conversation> conversations = nativeClient.getConversationList();
            // topMsgHandleSize is used as the batch size for streaming.
            sendConversationsInBatches(conversations, topMsgHandleSize, callback);
        } catch (RuntimeException e) {
            isSucc = false;
            logAndRethrow(e);
            callback.onFinished();
        }
        long current = SystemClock.elapsedRealtime();
        long deta = current - costTime;
        StatsRecorder.getInstance().record(isSucc, tag, (int) deta);
    }

    @Override
    public void updateConfiguration(RCConfiguration conf) {
        RCConfiguration.getInstance().update(conf);
        RemoteLog.info("LibHandlerStub", RCConfiguration.getInstance().toString());
    }

    @Override
    public void a2(
            Message message,
            String pushContent,
            final String pushData,
            String[] memberIds,
            SendMessageCallback callback) {
        // Delegates with null options; pushData and memberIds pass through unchanged.
        g3(message, pushContent, pushData, memberIds, null, callback);
    }

    /**
     * 注册消息类型
     *
     * @param messageClassNames 消息类型的类名列表 - the message class names
     */
    @Override
    public void registerMessageTypes(List<String> messageClassNames) {
        // A null or empty list returns without calling the native client.
        if (messageClassNames == null || messageClassNames.size() == 0) {
            //检查 messageClassNames 是否存在
            return;
        }

        // Names that cannot be resolved are logged and skipped. Example: three names where the
        // second fails give a two-element list, and the native client registers those two.
        List messageClassList = new ArrayList();
        for (String messageName : messageClassNames) {
            try {
                messageClassList.add(Class.forName(messageName));
            } catch (Exception e) {
                FwLog.write(
                        1,
                        1,
                        FwLog.LogTag.L_REGTYPE_E.getTag(),
                        "msg_type|stacks",
                        messageName,
                        Arrays.toString(e.getStackTrace()));
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                RemoteLog.error("LibHandlerStub", "registerMessageTypeList Exception :\n" + sw);
            }
        }
        // Called even when every name failed, in which case the list is empty.
        nativeClient.registerMessageTypes(messageClassList);
    }

    /**
     * 记录事件 - record event
     *
     * @param level 级别 - level
     */
    @Override
    public void b3(final int level, final String desc_p1, final String desc_p2) {
        asyncExecutor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            nativeClient.recordEvent(level, desc_p1, desc_p2);
                        } catch (RuntimeException e) {
                            logAndRethrow(e);
                        }
                    }
                });
    }

    @Override
    public void e0(final TagInfo tag, final OperationCallback callback) {
        final long costTime = SystemClock.elapsedRealtime();
        final StatsRecorder recorder = StatsRecorder.getInstance();
        final String target =
                recorder.getMethodKey(
                        LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());

        asyncExecutor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            nativeClient.saveTag(
                                    tag,
                                    new NativeClient.PublishAckReceiver() {
                                        @Override
                                        public void onSuccess() {
                                            boolean executeSucc = true;
                                            if (callback != null) {
                                                try {
                                                    callback.onOperationSucceeded();
                                                } catch (Exception e) {
                                                    executeSucc = false;
                                                    logException(e);
                                                }
                                            }
                                            long elapsed =
                                                    SystemClock.elapsedRealtime() - costTime;
                                            StatsRecorder.getInstance()
                                                    .record(
                                                            executeSucc,
                                                            target,
                                                            (int) elapsed);
                                        }

                                        @Override
                                        public void onError(final int errCode) {
                                            if (callback != null) {
                                                try {
                                                    callback.onOperationFailed(errCode);
                                                } catch (Exception e) {
                                                    logException(e);
                                                }
                                            }
                                            long elapsed =
                                                    SystemClock.elapsedRealtime() - costTime;
                                            StatsRecorder.getInstance()
                                                    .record(
                                                            false,
                                                            target,
                                                            (int) elapsed);
                                        }
                                    });
                        } catch (RuntimeException e) {
                            logAndRethrow(e);
                        }
                    }
                });
    }

    @Override
    public void updateRemoteInfo(
            int infoType, String tag, String pingUrl, String remoteUrl, long timestamp) {
        FwLog.updateRemoteInfo(infoType, tag, pingUrl, remoteUrl, timestamp);
    }

    /**
     * 设置自己配置
     */
    @Override
    public void b5(final int type, final int options, final OperationCallback callback) {
        final long costTime = SystemClock.elapsedRealtime();
        final StatsRecorder recorder = StatsRecorder.getInstance();
        final String tag =
                recorder.getMethodKey(
                        LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        asyncExecutor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            nativeClient.setOptions(
                                    Conversation.ConversationType.setValue(type),
                                    options,
                                    new NativeClient.PublishAckReceiver() {
                                        @Override
                                        public void onSuccess() {
                                            if (callback != null) {
                                                try {
                                                    callback.onOperationSucceeded();
                                                } catch (Exception e) {
                                                    logException(e);
                                                }
                                            }
                                            long elapsed =
                                                    SystemClock.elapsedRealtime() - costTime;
                                            StatsRecorder.getInstance()
                                                    .record(
                                                            true,
                                                            tag,
                                                            (int) elapsed);
                                        }

                                        @Override
                                        public void onError(final int errCode) {
                                            if (callback != null) {
                                                try {
                                                    callback.onOperationFailed(errCode);
                                                } catch (Exception e) {
                                                    logException(e);
                                                }
                                            }
                                            long elapsed =
                                                    SystemClock.elapsedRealtime() - costTime;
                                            StatsRecorder.getInstance()
                                                    .record(
                                                            false,
                                                            tag,
                                                            (int) elapsed);
                                        }
                                    });
                        } catch (RuntimeException e) {
                            logAndRethrow(e);
                        }
                    }
                });
    }

    @Override
    public int e1(final int type, final String id, String requestTag) {
        int count = -1;
        long costTime = SystemClock.elapsedRealtime();
        StatsRecorder recorder = StatsRecorder.getInstance();
        String tag =
                recorder.getMethodKey(
                        LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        boolean isSucc = false;
        try {
            io.rong.imlib.model.Conversation.ConversationType conversationType =
                    io.rong.imlib.model.Conversation.ConversationType.setValue(type);
            if (conversationType == null) {
                return 0;
            }
            if (id == null) {
                return 0;
            }
            // requestTag is passed as the third argument; -1 is returned if this call does not
            // complete.
            count = nativeClient.countMessages(conversationType, id, requestTag);
            isSucc = true;
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
        long deta = SystemClock.elapsedRealtime() - costTime;
        StatsRecorder.getInstance().record(isSucc, tag, (int) deta);
        return count;
    }

    @Override
    public long c3(int queryType) {
        long storageSize = -1;
        long costTime = SystemClock.elapsedRealtime();
        StatsRecorder recorder = StatsRecorder.getInstance();
        String tag =
                recorder.getMethodKey(
                        LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        boolean isSucc = false;
        try {
            storageSize = nativeClient.getStorageSize(queryType);
            isSucc = true;
        } catch (RuntimeException e) {
            logAndRethrow(e);
        } finally {
            long deta = SystemClock.elapsedRealtime() - costTime;
            StatsRecorder.getInstance().record(isSucc, tag, (int) deta);
        }
        return storageSize;
    }

    @Override
    public void d1(List<Group> groups, OperationCallback callback) {
        try {
            nativeClient.syncGroups(groups, new CallbackAdapter(callback));
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public void b2(List<String> userIds) {
        try {
            nativeClient.removeUsers(userIds);
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public boolean Z(String key, int type, String value) {
        try {
            return nativeClient.setValue(key, type, value);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            return false;
        }
    }

    @Override
    public int b1(String id, int[] types) {
        int count = -1;
        long costTime = SystemClock.elapsedRealtime();
        StatsRecorder recorder = StatsRecorder.getInstance();
        String tag =
                recorder.getMethodKey(
                        LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        boolean isSucc = false;
        try {
            count = nativeClient.getCount(id, types);
            isSucc = true;
        } catch (RuntimeException e) {
            logAndRethrow(e);
        } finally {
            long deta = SystemClock.elapsedRealtime() - costTime;
            StatsRecorder.getInstance().record(isSucc, tag, (int) deta);
        }
        return count;
    }

    @Override
    public void Y2(String userId, int topMsgCount, GetConversationListWithProcessCallback callback)
            throws RemoteException {
        if (callback == null) {
            return;
        }

        long costTime = SystemClock.elapsedRealtime();
        StatsRecorder recorder = StatsRecorder.getInstance();
        String tag =
                recorder.getMethodKey(
                        LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        boolean isSucc = true;
        try {
            List<Conversation> conversations = nativeClient.getConversationListFor(userId);
            sendConversationsInBatches(conversations, topMsgCount, callback);
        } catch (RuntimeException e) {
            isSucc = false;
            logAndRethrow(e);
        }
        long current = SystemClock.elapsedRealtime();
        long deta = current - costTime;
        StatsRecorder.getInstance().record(isSucc, tag, (int) deta);
    }

    @Override
    public void c2(final OperationCallback callback) {
        final long costTime = SystemClock.elapsedRealtime();
        final StatsRecorder recorder = StatsRecorder.getInstance();
        final String tag =
                recorder.getMethodKey(
                        LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());

        asyncExecutor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            nativeClient.setCallbackListener(
                                    new NativeClient.PublishAckReceiver() {
                                        @Override
                                        public void onSuccess() {
                                            boolean executeSucc = true;
                                            if (callback != null) {
                                                try {
                                                    callback.onOperationSucceeded();
                                                } catch (Exception e) {
                                                    executeSucc = false;
                                                    logException(e);
                                                }
                                            }

                                            long elapsed =
                                                    SystemClock.elapsedRealtime() - costTime;
                                            StatsRecorder.getInstance()
                                                    .record(
                                                            executeSucc,
                                                            tag,
                                                            (int) elapsed);
                                        }

                                        @Override
                                        public void onError(final int errCode) {
                                            if (callback != null) {
                                                try {
                                                    callback.onOperationFailed(errCode);
                                                } catch (Exception e) {
                                                    logException(e);
                                                }
                                            }
                                            long elapsed =
                                                    SystemClock.elapsedRealtime() - costTime;
                                            StatsRecorder.getInstance()
                                                    .record(
                                                            false,
                                                            tag,
                                                            (int) elapsed);
                                        }
                                    });
                        } catch (RuntimeException e) {
                            logAndRethrow(e);
                        }
                    }
                });
    }

    @Override
    public void setUltraGroupTypingStatusListener(UltraGroupTypingStatusListener listener) {
        if (listener == null) {
            return;
        }
        try {
            NativeObject.UltraGroupTypingStatusListener typingStatusListener =
                    new NativeObject.UltraGroupTypingStatusListener() {};
            nativeClient.setUltraGroupTypingStatusListener(typingStatusListener);
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public void setUltraGroupChannelListener(UltraGroupChannelListener listener) {
        if (listener == null) {
            return;
        }
        try {
            NativeObject.UltraGroupChannelChangeListener channelChangeListener =
                    new NativeObject.UltraGroupChannelChangeListener() {};
            nativeClient.setUltraGroupChannelChangeListener(channelChangeListener);
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public int d0() {
        int version = -1;
        long costTime = SystemClock.elapsedRealtime();
        StatsRecorder recorder = StatsRecorder.getInstance();
        String tag =
                recorder.getMethodKey(
                        LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        boolean isSucc = false;
        try {
            version = nativeClient.getVersion();
            isSucc = true;
        } catch (RuntimeException e) {
            logAndRethrow(e);
        } finally {
            long deta = SystemClock.elapsedRealtime() - costTime;
            StatsRecorder.getInstance().record(isSucc, tag, (int) deta);
        }
        return version;
    }

    @Override
    public boolean saveConversationDraft(Conversation conversation, String channelId) {
        boolean isSavedConversationDraft = false;
        long costTime = SystemClock.elapsedRealtime();
        StatsRecorder recorder = StatsRecorder.getInstance();
        String tag =
                recorder.getMethodKey(
                        LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        try {
            // The channelId is logged at debug level before the native call.
            RemoteLog.debug("LibHandlerStub", "saveConversationDraft " + channelId);

            isSavedConversationDraft =
                    nativeClient.saveConversationDraft(
                            conversation.getConversationType(),
                            conversation.getTargetId(),
                            conversation.getChannelId(),
                            channelId);
        } catch (RuntimeException e) {
            logAndRethrow(e);
        } finally {
            long deta = SystemClock.elapsedRealtime() - costTime;
            StatsRecorder.getInstance().record(isSavedConversationDraft, tag, (int) deta);
        }

        return isSavedConversationDraft;
    }

    @Override
    public boolean b4() {
        return this.nativeClient.isLoggedIn();
    }

    @Override
    public boolean a1(
            final ConversationIdentifier conversationIdentifier, final String channelId) {
        boolean isSavedConversationDraft = false;
        final long costTime = SystemClock.elapsedRealtime();
        final StatsRecorder recorder = StatsRecorder.getInstance();
        final String tag =
                recorder.getMethodKey(
                        LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        boolean isSucc = false;
        try {
            isSavedConversationDraft = nativeClient.hasDraft(conversationIdentifier, channelId);
            isSucc = true;
        } catch (RuntimeException e) {
            logAndRethrow(e);
        } finally {
            long costTime2 = SystemClock.elapsedRealtime();
            long deta = costTime2 - costTime;
            StatsRecorder.getInstance().record(isSucc, tag, (int) deta);
        }

        return isSavedConversationDraft;
    }

    @Override
    public void e5(final Map map, final String extra, final OperationCallback callback) {
        asyncExecutor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            nativeClient.sendExtra(
                                    map,
                                    extra,
                                    new CallbackAdapter(callback));
                        } catch (RuntimeException e) {
                            logAndRethrow(e);
                        }
                    }
                });
    }

    @Override
    public void a3(
            final Conversation conversation,
            final long messageId,
            final OperationCallback callback) {
        final long costTime = SystemClock.elapsedRealtime();
        final StatsRecorder recorder = StatsRecorder.getInstance();
        final String tag =
                recorder.getMethodKey(
                        LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        asyncExecutor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            nativeClient.setMessageReadTime(
                                    conversation.getConversationType(),
                                    conversation.getTargetId(),
                                    conversation.getChannelId(),
                                    messageId,
                                    new NativeClient.PublishAckReceiver() {
                                        @Override
                                        public void onSuccess() {
                                            boolean executeSucc = true;

                                            if (callback != null) {
                                                try {
                                                    callback.onOperationSucceeded();
                                                } catch (Exception e) {
                                                    executeSucc = false;
                                                    logException(e);
                                                }
                                            }
                                            long elapsed =
                                                    SystemClock.elapsedRealtime() - costTime;
                                            StatsRecorder.getInstance()
                                                    .record(
                                                            executeSucc,
                                                            tag,
                                                            (int) elapsed);
                                        }

                                        @Override
                                        public void onError(final int errCode) {
                                            if (callback != null) {
                                                try {
                                                    callback.onOperationFailed(errCode);
                                                } catch (Exception e) {
                                                    logException(e);
                                                }
                                            }
                                            long elapsed =
                                                    SystemClock.elapsedRealtime() - costTime;
                                            StatsRecorder.getInstance()
                                                    .record(
                                                            false,
                                                            tag,
                                                            (int) elapsed);
                                        }
                                    });
                        } catch (RuntimeException e) {
                            logAndRethrow(e);
                        }
                    }
                });
    }

    @Override
    public void d5(final GetNotificationQuietHoursCallback callback) {
        final long costTime = SystemClock.elapsedRealtime();
        final StatsRecorder recorder = StatsRecorder.getInstance();
        final String tag =
                recorder.getMethodKey(
                        LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        taskExecutor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            nativeClient.setSyncListener(
                                    new NativeClient.QuietHoursCallback() {});
                        } catch (RuntimeException e) {
                            logAndRethrow(e);
                        }
                    }
                });
    }


    @Override
    public boolean f0(String external_msg_id, String conversationKey, long sentTime) {
        long startTime = SystemClock.elapsedRealtime();
        // The anonymous class is only used to look up the calling method for the call statistics.
        String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());

        boolean saved;
        try {
            saved = this.nativeClient.isMessageSaved(external_msg_id, conversationKey, sentTime);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            saved = false;
        }
        long elapsedTime = SystemClock.elapsedRealtime() - startTime;
        StatsRecorder.getInstance().record(saved, tag, (int) elapsedTime);
        return saved;
    }

    @Override
    public void f1(Conversation con, long timestamp, int count, ResultCallbackEx cb) {
        long startTime = SystemClock.elapsedRealtime();
        String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());

        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeClient.getUnreadMessages(con.getConversationType(), con.getTargetId(), con.getChannelId(), timestamp, count, new NativeClient.TripleResultCallback<List<Message>, Long, Boolean>() {
                        @Override
                        public void onError(int code) {
                            if (cb != null) {
                                try {
                                    cb.onResult(code);
                                } catch (Exception e) {
                                    logException(e);
                                }
                            }
                            // Errors record false, measured from the original call.
                            long elapsedTime = SystemClock.elapsedRealtime() - startTime;
                            StatsRecorder.getInstance().record(false, tag, (int) elapsedTime);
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
    public String getNavJson(String key) {
        // A null or empty key returns an empty string without reaching the native layer.
        if (TextUtils.isEmpty(key)) {
            RemoteLog.warning("LibHandlerStub", "getNavJson key parameter null");
            return "";
        } else {
            try {
                // Non-empty keys go to the native client; an empty string returned after the
                // rethrow only satisfies the compiler.
                return this.nativeClient.getNavJson(key);
            } catch (RuntimeException e) {
                logAndRethrow(e);
                return "";
            }
        }
    }

    @Override
    public void setUltraGroupMessageChangeListener(UltraGroupMessageChangeListener listener) {
        if (listener != null) {
            try {
                nativeClient.setUltraGroupMessageChangeListener(new NativeObject.UltraGroupMessageChangeListener() {

                    @Override
                    public void onChange(List<Message> messages) {
                        if (messages != null) {
                            try {
                                listener.onMessagesUpdated(messages);
                            } catch (Exception e) {
                                logException(e);
                            }
                        }
                    }

                    @Override
                    public void onClear(String conversationKey, long timestamp) {
                        try {
                            // The conversation key and timestamp are not forwarded.
                            listener.onMessagesRemoved(java.util.Collections.<Message>emptyList());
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
    public Message f5(int messageId) {
        long startTime = SystemClock.elapsedRealtime();
        String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        Message message = null;
        boolean success = false;
        try {
            message = nativeClient.getMessageById(messageId);
            success = true;
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
        long elapsedTime = SystemClock.elapsedRealtime() - startTime;
        StatsRecorder.getInstance().record(success, tag, (int) elapsedTime);
        return message;
    }

    @Override
    public List<SearchConversationResult> g0(String conversationKey, int[] messageTypes, String[] keyword) {
        try {
            return nativeClient.searchConversations(conversationKey, messageTypes, keyword);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            return null;
        }
    }

    @Override
    public void solveServerHosts(String appKey, SolveServerHostsCallback callback) {
        ServerHostResolver.getInstance().resolve(context, appKey, new RongHttpDns.ResolveCallback() {
            @Override
            public void onResult(RongHttpDnsResult rongHttpDnsResult) {
                // Any status other than BDHttpDnsResolveOK is dropped here without a callback.
                if (rongHttpDnsResult.getResolveStatus() == RongHttpDnsResult.ResolveStatus.BDHttpDnsResolveOK) {
                    try {
                        if (callback != null) {
                            callback.onHosts(rongHttpDnsResult.getHosts());
                        }
                    } catch (Exception e) {
                        // Callback failures go to RemoteLog as text only, without a stack trace.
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
    public void g2(TagInfo tagInfo, OperationCallback callback) {
        long startTime = SystemClock.elapsedRealtime();
        String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());

        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeClient.updateTag(tagInfo, new NativeClient.PublishAckReceiver() {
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
                            StatsRecorder.getInstance().record(success, tag, (int) elapsedTime);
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
                            StatsRecorder.getInstance().record(false, tag, (int) elapsedTime);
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
    public void g3(Message message, String pushContent, String pushData, String[] userIds, SendMessageOption sendMessageOption, SendMessageCallback sendMessageCallback) {
        long startTime = SystemClock.elapsedRealtime();
        String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());

        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The native call takes the option before the user ids, the reverse of the IPC
                    // parameter order.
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
                            long elapsedTime = SystemClock.elapsedRealtime() - startTime;
                            StatsRecorder.getInstance().record(false, tag, (int) elapsedTime);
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
    public void g4(int convTypeValue, String targetId, String classname,
                             Message[] msgs, OperationCallback cb) {
        long startTime = SystemClock.elapsedRealtime();
        String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    Conversation.ConversationType convType = Conversation.ConversationType.setValue(convTypeValue);
                    // equals is called on the converted value, so a null from setValue would throw
                    // NullPointerException here, inside the try.
                    if (convType.equals(Conversation.ConversationType.CHATROOM)) {
                        RemoteLog.error(
                                "LibHandlerStub", "this conversationType isn't supported!"
                        );
                        return;
                    }

                    if (msgs == null || msgs.length == 0) {
                        throw new IllegalArgumentException("Messages parameter exception。");
                    }

                    nativeClient.sendMessages(
                            convType, targetId, classname, msgs, new CallbackAdapter(cb));
                    // Set only after the native call returns; the stats record below is reached
                    // only on that path.
                    success = true;
                } catch (RuntimeException e) {
                    logAndRethrow(e);
                }
                long elapsedTime = SystemClock.elapsedRealtime() - startTime;
                StatsRecorder.getInstance().record(success, tag, (int) elapsedTime);
            }
        });
    }

    @Override
    public void g5(String modelKey, String value) {
        try {
            nativeClient.setSettingValue(modelKey, value);
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public void h0(String targetId, OperationCallback callback) {
        long startTime = SystemClock.elapsedRealtime();
        String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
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
                            StatsRecorder.getInstance().record(false, tag, (int) elapsedTime);
                        }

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
                            StatsRecorder.getInstance().record(success, tag, (int) elapsedTime);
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
    public void connect(ConnectOption connectOption, boolean isNewChatroom,
                                    boolean isClearCUPCache, int connectImVersion, ConnectStringCallback callback) {
        try {
            nativeClient.connect(connectOption, isNewChatroom, isClearCUPCache, connectImVersion,
                            new NativeClient.StringSuccessCallback<String>() {
                                @Override
                                public void onSuccess(String connectString) {
                                    if (callback != null) {
                                        // Runs before the IPC callback, so a throwing callback
                                        // does not undo the heartbeat change.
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
            NavigationHelper.reset(context);
            try {
                callback.onCodeReceived(-1);
            } catch (Exception ex) {
                logException(ex);
            }
        }
    }

    @Override
    public int h2(String userId, boolean includeMuted) {
        long startTime = SystemClock.elapsedRealtime();
        String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        int c = -1;
        boolean success = false;
        try {
            c = nativeClient.getCountForUser(userId, includeMuted);
            success = true;
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
        long elapsedTime = SystemClock.elapsedRealtime() - startTime;
        StatsRecorder.getInstance().record(success, tag, (int) elapsedTime);
        return c;
    }

    @Override
    public void h3(String conversationKey, LongCallback callback) {
        long startTime = SystemClock.elapsedRealtime();
        String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeClient.clearHistory(conversationKey,
                            new NativeClient.SingleResultCallback<Integer>() {
                                @Override
                                public void onSuccess(Integer v) {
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
                                    StatsRecorder.getInstance().record(success, tag, (int) elapsedTime);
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
    public void h4(String serverUrl, String token, String events, GroupCallSignalCallBack callBack) {
        nativeClient.sendPush(serverUrl, token, events, callBack);
    }

    @Override
    public int h5(String userid) {
        long startTime = SystemClock.elapsedRealtime();
        String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());

        int c = -1;
        boolean success = false;
        try {
            c = nativeClient.getUserCount(userid);
            success = true;
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
        long elapsedTime = SystemClock.elapsedRealtime() - startTime;
        StatsRecorder.getInstance().record(success, tag, (int) elapsedTime);

        return c;
    }

    @Override
    public void i0(boolean debuggable) {
        try {
            nativeClient.setDebugMode(debuggable);
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public boolean i1(String id, String reactionId) {
        if (id != null && reactionId != null) {
            long startTime = SystemClock.elapsedRealtime();
            String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
            boolean isReacted = false;
            try {
                 // The boolean from hasUser is also the stats flag.
                 isReacted = this.nativeClient.hasUser(id, reactionId);
            } catch (RuntimeException e) {
                logAndRethrow(e);
            }
            long elapsedTime = SystemClock.elapsedRealtime() - startTime;
            StatsRecorder.getInstance().record(isReacted, tag, (int) elapsedTime);

             return isReacted;
        } else {
            RemoteLog.warning("LibHandlerStub", "updateReadReceiptRequestInfo parameter error");
            return false;
        }
    }

    @Override
    public void i2(int[] filter, int batch, GetConversationListWithProcessCallback cb) throws RemoteException {
        try {
            List<Conversation>  conversations = this.nativeClient.getConversationList(filter);
            sendConversationsInBatches(conversations, batch, cb);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            cb.onFinished();
        }
    }

    @Override
    public void i4(String path, String text, String type, GetGroupMessageDeliverCallback callback) {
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
    public void j2(ContentUpdateCallback callback) {
        // The callback is not null-checked. A null callback would throw inside onComplete
        // on every update, and that exception is caught and logged each time.
        nativeClient.setKickListener(new Navigation.NavigationCallback() {
            @Override
            public void onComplete() {
                try {
                    callback.onContentUpdated();
                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }

    @Override
    public void j3(String userId, List<ConversationIdentifier> identifiers, OperationCallback callback) {
        long startTime = SystemClock.elapsedRealtime();
        String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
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
                            StatsRecorder.getInstance().record(success, tag, (int) elapsedTime);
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
                            StatsRecorder.getInstance().record(false, tag, (int) elapsedTime);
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
    public void j4(String taskId) {
        try {
            nativeClient.cancelTask(taskId);
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public void k0(boolean enable){
         nativeClient.setSyncEnabled(enable);
    }

    @Override
    public void k1(int conversationType, String path, String content, int syncType, OperationCallback callback) {
        long startTime = SystemClock.elapsedRealtime();
        String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The int type is converted inside run(), on the worker thread.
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
                            StatsRecorder.getInstance().record(true, tag, (int) elapsedTime);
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
                            StatsRecorder.getInstance().record(false, tag, (int) elapsedTime);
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
    public String k2() {
        try {
            return this.nativeClient.getUserId();
        } catch (RuntimeException e) {
            logAndRethrow(e);
            return "";
        }
    }

    @Override
    public void k3(Message message, String[] userIds, String pushContent, String pushData, SendMediaMessageCallback cb) {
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
    public void k5(UserData info, OperationCallback callback) {
        try {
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
    public void l0(String path, String content, String type, GetMessageReaderCallback callback) {
        try {
            this.nativeClient.getExtraInfo(path, content, type, new NativeClient.DualResultCallback<Integer, Object[]>() {

            });
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }

    }

    @Override
    public void l5(String s, OperationCallback operationCallback) {
        try {
            nativeClient.removeCallback(s, new CallbackAdapter(operationCallback));
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public void n0(String s, String s1, OperationCallback operationCallback) {
        try {
            nativeClient.setSignalCallback(s, s1, new CallbackAdapter(operationCallback));
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public void n5(
            final String targetId,
            final byte[] content,
            final OperationCallback callback) {
        long beginTime = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        asyncExecutor.execute(
                new Runnable() {
                    public void run() {
                        try {
                            nativeClient.sendBinaryMessage(
                                    targetId,
                                    content,
                                    new NativeClient.PublishAckReceiver() {
                                        @Override
                                        public void onSuccess() {
                                            // true unless a non-null callback throws.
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
                                            StatsRecorder.getInstance().record(stat, tag, (int) usedTime);
                                        }

                                        @Override
                                        public void onError(int err) {
                                            // Errors are recorded as false.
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
                                            StatsRecorder.getInstance().record(stat, tag, (int) usedTime);
                                        }
                                    });
                        } catch (RuntimeException e) {
                            logAndRethrow(e);
                        }
                    }
                });
    }

    @Override
    public void l2(
            int[] ids,
            long sentTime,
            int count,
            int processMessageSize,
            GetConversationListWithProcessCallback callback)
            throws RemoteException {
        try {
            List<Conversation> conversations =
                    nativeClient.getConversationsByIds(ids, sentTime, count);
            sendConversationsInBatches(conversations, processMessageSize, callback);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            callback.onFinished();
        }
    }

    @Override
    public void l4(String s, String s1, final LongCallback callback) {
        try {
            nativeClient.setSessionValue(
                    s,
                    s1,
                    new NativeClient.SuccessCallback<Long>() {
                        @Override
                        public void onSuccess(Long aLong) {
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
    public Message o1(int type, String targetId, String strChannel) {
        return nativeClient.getLastMessage(type, targetId, strChannel);
    }

    @Override
    public int o3(String targetId, int[] conversationTypes, boolean containBlocked) {
        long beginTime = SystemClock.elapsedRealtime();
        String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        boolean status = false;
        int count = -1;
        try {
            if (conversationTypes == null) {
                return 0;
            }
            if (conversationTypes.length == 0) {
                return 0;
            }
            // Example: {1, 3} becomes a two-element ConversationType array passed with targetId
            // and containBlocked.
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
        StatsRecorder.getInstance().record(status, tag, (int) (e2eTime - beginTime));
        return count;
    }

    @Override
    public int n3(int type, String targetId, String channelId) {
        long beginTime = SystemClock.elapsedRealtime();
        String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        boolean stat = false;
        int count = -1;
        try {
            Conversation.ConversationType conversationType =
                    Conversation.ConversationType.setValue(type);
            if (conversationType == null) {
                return 0;
            }
            if (targetId == null) {
                return 0;
            }
            count = nativeClient.countEntries(conversationType, targetId, channelId);
            stat = true;
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
        long endTime = SystemClock.elapsedRealtime();
        StatsRecorder.getInstance().record(stat, tag, (int) (endTime - beginTime));
        return count;
    }

    @Override
    public List<Conversation> r3(final String type, final long since, final int limit) {

        long beginTime = SystemClock.elapsedRealtime();
        String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        boolean stat = false;
        List<Conversation> conversations = null;
        try {
            conversations = nativeClient.getConversationsSince(type, since, limit);
            stat = true;
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
        long endTime = SystemClock.elapsedRealtime();
        StatsRecorder.getInstance().record(stat, tag, (int) (endTime - beginTime));

        if (conversations == null || conversations.size() == 0) {
            return null;
        } else {
            return conversations;
        }
    }

    @Override
    public List<Conversation> r1(int[] conversationTypes) {
        long beginTime = SystemClock.elapsedRealtime();
        String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        boolean stat = false;
        List<Conversation> conversations = null;
        try {
            conversations = nativeClient.getConversationsByType(conversationTypes);
            stat = true;
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
        long endTime = SystemClock.elapsedRealtime();
        StatsRecorder.getInstance().record(stat, tag, (int) (endTime - beginTime));

        if (conversations == null || conversations.size() == 0) {
            return null;
        } else {
            return conversations;
        }
    }

    @Override
    public boolean m4(List<Message> messageList) {
        long beginTime = SystemClock.elapsedRealtime();
        String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        boolean status = false;
        try {
            status = nativeClient.deleteMessages(messageList);
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
        long endTime = SystemClock.elapsedRealtime();
        StatsRecorder.getInstance().record(status, tag, (int) (endTime - beginTime));
        return status;
    }

    @Override
    public void p4(
            final Message message, final DownloadMediaMessageCallback callback) {

        downloadExecutor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        try {

                            nativeClient.sendMediaMessage(
                                    message,
                                    new NativeClient.MediaCallback<Message>() {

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
    public List<Message> p3(
            String client_uid, int mentionedType, String channelId, long timestamp, long before, int includeStart, int count) {
        try {
            return nativeClient.getMessagesByUser(
                    client_uid,mentionedType, channelId, timestamp, before, includeStart, count);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            return null;
        }
    }

    @Override
    public void r2(
            final Message message, final IDownloadMediaCallback callback) {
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
                                    callback.onFileReady(s);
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
    public void l1(
            final String targetId,
            final ConversationIdentifier identifier,
            final boolean top,
            final OperationCallback callback) {
        long beginTime = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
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
                                        public void onSuccess() {
                                            boolean stat = true;
                                            if (callback != null) {
                                                try {
                                                    callback.onOperationSucceeded();
                                                } catch (Exception e) {
                                                    stat = false;
                                                    logException(e);
                                                }
                                            }
                                            // Duration runs from the IPC call to the ack,
                                            // including time spent waiting in the queue.
                                            long endTime = SystemClock.elapsedRealtime();
                                            long usedTime = endTime - beginTime;
                                            StatsRecorder.getInstance().record(stat, tag, (int) usedTime);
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
                                            StatsRecorder.getInstance().record(stat, tag, (int) usedTime);
                                        }
                                    });
                        } catch (RuntimeException e) {
                            logAndRethrow(e);
                        }
                    }
                });
    }

    @Override
    public void p5(Conversation conversation, long lastMessageSendTime, OperationCallback callback) {
        // beginTime and tag are captured by the anonymous receiver below, so they are read when
        // the acknowledgement arrives.
        long beginTime = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        try {
            // Runs inline on the Binder thread; the ack arrives later on the native side.
            nativeClient.setReadStatus(
                    conversation.getConversationType(),
                    conversation.getTargetId(),
                    conversation.getChannelId(),
                    lastMessageSendTime,
                    new NativeClient.PublishAckReceiver() {
                        @Override
                        public void onSuccess() {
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
                            StatsRecorder.getInstance().record(stat, tag, (int) usedTime);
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
                            StatsRecorder.getInstance().record(stat, tag, (int) usedTime);
                        }
                    });
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public boolean q1(int messageId, int sentStatus) {
        long beginTime = SystemClock.elapsedRealtime();
        String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        boolean status = false;
        try {
            status = nativeClient.setMessageSentStatus(messageId, Message.SentStatus.setValue(sentStatus));
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
        long endTime = SystemClock.elapsedRealtime();
        StatsRecorder.getInstance().record(status, tag, (int) (endTime - beginTime));
        return status;
    }

    @Override
    public void s0(
            final int conversationType,
            final String targetId,
            final String name,
            final LongCallback callback) {
        long beginTime = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeClient.setGroupName(Conversation.ConversationType.setValue(conversationType), targetId, name, new NativeClient.SuccessCallback<Integer>() {
                        @Override
                        public void onSuccess(Integer integer) {
                            boolean stat = true;
                            if (callback != null) {
                                try {
                                    callback.onValueReceived(integer.intValue());
                                } catch (Exception e) {
                                    stat = false;
                                    logException(e);
                                }
                            }
                            long endTime = SystemClock.elapsedRealtime();
                            long usedTime = endTime - beginTime;
                            StatsRecorder.getInstance().record(stat, tag, (int) usedTime);
                        }
                    });
                } catch (RuntimeException ex) {
                    logAndRethrow(ex);
                }
            }
        });
    }

    @Override
    public List<Message> m5(
            String targetId,
            int type,
            String searchContent,
            long beforeTime,
            int expection,
            int before) {
        List<Message> messages = null;
        long beginTime = SystemClock.elapsedRealtime();
        String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        boolean stat = false;
        try {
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
        StatsRecorder.getInstance().record(stat, tag, (int) (endTime - beginTime));
        return messages;
    }

    @Override
    public void p0(String channel, String appData, long flag, int tag, GetUltraGroupUnreadMentionedDigestsCallback callback) {
        if (callback == null) {
            return;
        }
        long beginTime = SystemClock.elapsedRealtime();
        final String key = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        NativeObject.MentionedDigestCallback mentionedDigstCallback = new NativeObject.MentionedDigestCallback() {
            @Override
            public void onResult(String userIds) {
                boolean stat = true;
                try {
                    if (callback != null) {
                        List<String> mentionedUser = null;
                        if (!TextUtils.isEmpty(userIds)) {
                            // Arrays.asList returns a fixed-size list backed by the split array.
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
            // Registration runs inline; results come back later through the digest callback.
            nativeClient.sendCustomMessage(channel, appData, flag, tag, mentionedDigstCallback);
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }
    }

    @Override
    public boolean q4(String key, boolean isAnswer) {
        try {
            return nativeClient.isChecked(key, isAnswer);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            return false;
        }
    }

    @Override
    public int n4() {
        return nativeClient.getSocketState();
    }

    @Override
    public String o0() {
        boolean stat = true;
        String language = null;
        long beginTime = SystemClock.elapsedRealtime();
        String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        try {
            language = nativeClient.getLanguage();
        } catch (RuntimeException e) {
            stat = false;
            logAndRethrow(e);
        }
        long endTime = SystemClock.elapsedRealtime();
        StatsRecorder.getInstance().record(stat, tag, (int) (endTime - beginTime));
        return language;
    }

    @Override
    public void cancelAllDownloadMediaMessage(OperationCallback callback) {
        try {
            FileTransferManager.getInstance().clear();
            if (callback != null) {
                callback.onOperationSucceeded();
            }
        } catch (Exception ex) {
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
    public boolean r0(Conversation conversation, String channelId) {
        boolean ret = false;
        long beginTime = SystemClock.elapsedRealtime();
        String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        try {
            ret = nativeClient.hasDraft(conversation.getConversationType(), conversation.getTargetId(), conversation.getChannelId(), channelId);
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }
        long endTime = SystemClock.elapsedRealtime();
        StatsRecorder.getInstance().record(ret, tag, (int) (endTime - beginTime));
        return ret;
    }

    @Override
    public void p2() {
        try {
            HeartBeatManager.getInstance().reset(context);
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public void q2(final IRTCRoomEventListener listener) {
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
            nativeClient.setRTCRoomEventListener(roomEventListener);
        }
    }

    @Override
    public void n2(
            final String targetId,
            final String channelId,
            final String[] accessUrls,
            final SendReadReceiptMessageCallback callback) {
        try {
            nativeClient.sendFileMessage(targetId, channelId, accessUrls, callback);
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public void o4(String targetId, int conversationType, int tag, final OperationCallback callback) {
        long beginTime = SystemClock.elapsedRealtime();
        final String key = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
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
                                public void onSuccess() {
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
    public void m3(Conversation conversation, List<String> userIds, long beginTime, int count, boolean isSent, GetMessageWithProcessCallback callback) throws RemoteException {
        boolean stat = true;
        long bT = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        try {
            List<Message> messages = nativeClient.getReadStatusList(conversation.getConversationType(), conversation.getTargetId(), conversation.getChannelId(), userIds, beginTime, count, isSent);
            // Results are streamed in chunks of BATCH_SIZE.
            sendMessagesInBatches(messages, BATCH_SIZE, callback);
        } catch (RuntimeException e) {
            stat = false;
            logAndRethrow(e);
        }
        long endTime = SystemClock.elapsedRealtime();
        StatsRecorder.getInstance().record(stat, tag, (int) (endTime - bT));
    }

    @Override
    public void r4(int conversationType, String targetId, String channelId, List<String> uids, GetMessageWithProcessCallback callback) throws RemoteException {
        boolean stat = true;
        long beginTime = SystemClock.elapsedRealtime();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        try {
            List<Message> messages = nativeClient.getMessagesByUids(Conversation.ConversationType.setValue(conversationType), targetId, channelId == null ? "" : channelId, uids);
            sendMessagesInBatches(messages, BATCH_SIZE, callback);
        } catch (RuntimeException e) {
            stat = false;
            logAndRethrow(e);
        }
        long endTime = SystemClock.elapsedRealtime();
        StatsRecorder.getInstance().record(stat, tag, (int) (endTime - beginTime));
    }

    @Override
    public void m1(final List<Message> messages, final GetBatchRemoteUltraGroupMessageCallback callback) {
        try {
            nativeClient.sendBatch(messages, new NativeClient.SendErrorCallback() {
                @Override
                public void onError(int code) {
                    if (callback != null) {
                        try {
                            callback.onError(code);
                        } catch (RemoteException e) {
                            RemoteLog.warning("LibHandlerStub", e.toString());
                        }
                    }
                }
            });
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }
    }

    @Override
    public boolean s1(final String id) {
        return FileTransferManager.getInstance().contains(id);
    }

    @Override
    public boolean s2(final String objectName) {
        return FileTransferManager.getInstance().contains(objectName);
    }


    @Override
    public void s3(final String conversationType, final String object, final long scheduleTime,final OperationCallback callback) {

        final long stats_beginTime = SystemClock.elapsedRealtime();
        Method stats_method = new Object(){}.getClass().getEnclosingMethod();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class,stats_method);

        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeClient.sendMessageWithTime(conversationType, object, scheduleTime,new NativeClient.PublishAckReceiver() {
                        @Override
                        public void onSuccess() {
                            boolean stats_result = true;
                            if (callback != null) {
                                try {
                                    callback.onOperationSucceeded();
                                } catch (Exception e) {
                                    logException(e);
                                    stats_result = false;
                                }
                            }

                            long stats_endTime = SystemClock.elapsedRealtime();
                            long stats_interval = stats_endTime - stats_beginTime;
                            StatsRecorder.getInstance().record(stats_result,tag, ((int) stats_interval));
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

                            long stats_endTime = SystemClock.elapsedRealtime();
                            long stats_interval = stats_endTime - stats_beginTime;
                            StatsRecorder.getInstance().record(false,tag, ((int) stats_interval));
                        }
                    });
                } catch (RuntimeException e) {
                    logAndRethrow(e);
                }
            }
        });
    }

    @Override
    public void s4(final String taskId,final OperationCallback callback) {

        final long stats_beginTime = SystemClock.elapsedRealtime();
        Method stats_method = new Object(){}.getClass().getEnclosingMethod();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class,stats_method);

        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeClient.setTaskListener(taskId,new NativeClient.PublishAckReceiver() {
                        @Override
                        public void onSuccess() {
                            boolean stats_result = true;
                            if (callback != null) {
                                try {
                                    callback.onOperationSucceeded();
                                } catch (Exception e) {
                                    logException(e);
                                    stats_result = false;
                                }
                            }

                            long stats_endTime = SystemClock.elapsedRealtime();
                            long stats_interval = stats_endTime - stats_beginTime;
                            StatsRecorder.getInstance().record(stats_result,tag, ((int) stats_interval));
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

                            long stats_endTime = SystemClock.elapsedRealtime();
                            long stats_interval = stats_endTime - stats_beginTime;
                            StatsRecorder.getInstance().record(false,tag, ((int) stats_interval));
                        }
                    });
                } catch (RuntimeException e) {
                    logAndRethrow(e);
                }
            }
        });
    }

    @Override
    public boolean t0(Conversation conversation) {

        final long stats_beginTime = SystemClock.elapsedRealtime();
        Method stats_method = new Object(){}.getClass().getEnclosingMethod();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class,stats_method);

        boolean result = false;
        try {
            result = nativeClient.isMuted(conversation.getConversationType(), conversation.getTargetId(), conversation.getChannelId());
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }

        long stats_endTime = SystemClock.elapsedRealtime();
        long stats_interval = stats_endTime - stats_beginTime;
        StatsRecorder.getInstance().record(result,tag, ((int) stats_interval));

        return result;
    }

    @Override
    public void t1(String objName, String mimeType, boolean multiPart, byte[] data, int maxFileSize, final IRTCSignalingCallback callback) {
        nativeClient.uploadFile(objName, mimeType, multiPart, data, maxFileSize, new NativeClient.SuccessCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] s) {
                try {
                    if (callback != null) {
                        callback.onSignalingReceived(s);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void t3(int count, String targetId, String content, final StringCallback callback) {

        final long stats_beginTime = SystemClock.elapsedRealtime();
        Method stats_method = new Object(){}.getClass().getEnclosingMethod();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class,stats_method);

        try {
            nativeClient.setGroupCallback(count, targetId, content, new NativeClient.SuccessCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    boolean stats_result = true;
                    if (callback != null) {
                        try {
                            callback.onResult(s);
                        } catch (Exception e) {
                            logException(e);
                            stats_result = false;
                        }
                    }

                    long stats_endTime = SystemClock.elapsedRealtime();
                    long stats_interval = stats_endTime - stats_beginTime;
                    StatsRecorder.getInstance().record(stats_result,tag, ((int) stats_interval));
                }
            });
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public void t4(final int type, final String channelId, final LongCallback callback) {

        final long stats_beginTime = SystemClock.elapsedRealtime();
        Method stats_method = new Object(){}.getClass().getEnclosingMethod();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class,stats_method);

        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeClient.setHostCallback(Conversation.ConversationType.setValue(type), channelId,new NativeClient.SuccessCallback<Integer>() {
                        @Override
                        public void onSuccess(Integer i) {
                            boolean stats_result = true;
                            if (callback != null) {
                                try {
                                    callback.onValueReceived(i.intValue());
                                } catch (Exception e) {
                                    logException(e);
                                    stats_result = false;
                                }
                            }

                            long stats_endTime = SystemClock.elapsedRealtime();
                            long stats_interval = stats_endTime - stats_beginTime;
                            StatsRecorder.getInstance().record(stats_result,tag, ((int) stats_interval));}
                    });
                } catch (RuntimeException e) {
                    logAndRethrow(e);
                }
            }
        });
    }

    @Override
    public void sendMessage(final Message message, final String pushContent, final String pushData, final SendMessageOption option, final SendMessageCallback callback) {

        final long stats_beginTime = SystemClock.elapsedRealtime();
        Method stats_method = new Object(){}.getClass().getEnclosingMethod();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class,stats_method);

        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeClient.sendMessage(message, pushContent, pushData, option, null, new NativeClient.SendResultCallback<Message>() {
                        @Override
                        public void onSuccess(Message message) {
                            if (callback != null) {
                                try {
                                    callback.onAttached(message);
                                } catch (Exception e) {
                                    logException(e);
                                }
                            }
                        }

                        @Override
                        public void onError(Message message, int code) {
                            if (callback != null) {
                                try {
                                    callback.onProgress(message, code);
                                } catch (Exception e) {
                                    logException(e);
                                }
                            }

                            long stats_endTime = SystemClock.elapsedRealtime();
                            long stats_interval = stats_endTime - stats_beginTime;
                            StatsRecorder.getInstance().record(false,tag, ((int) stats_interval));
                        }
                    });
                } catch (RuntimeException e) {
                    logAndRethrow(e);
                }
            }
        });
    }

    @Override
    public int u1() {

        final long stats_beginTime = SystemClock.elapsedRealtime();
        Method stats_method = new Object(){}.getClass().getEnclosingMethod();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class,stats_method);

        boolean stats_result = true;
        int result = -1;
        try {
            result = nativeClient.getMaxCount();
        } catch (RuntimeException e) {
            logAndRethrow(e);
            stats_result = false;
        }

        long stats_endTime = SystemClock.elapsedRealtime();
        long stats_interval = stats_endTime - stats_beginTime;
        StatsRecorder.getInstance().record(stats_result,tag, ((int) stats_interval));

        return result;
    }

    @Override
    public void requestNav(String key, String value, boolean overwrite, String reason) {
        try {
            // The reason argument is logged before the navigation request, which is
            // made with true as its first argument.
            RemoteLog.info("LibHandlerStub", "requestNav reason " + reason);
            NavigationManager.getInstance().requestNav(true, reason);
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public void onAppStateChanged(boolean isForeground) {
        RtLogUploadManager.getInstance().onAppStateChanged(isForeground);
        HeartBeatManager.getInstance().onAppStateChanged(isForeground);
        NativeClient.getInstance().onAppStateChanged(isForeground);
        StatsRecorder.getInstance().onAppStateChanged(isForeground);
        QAStatisticsHelper.INSTANCE.notifyAppBackgroundChanged(isForeground);
        RtLogUploadChecker.getInstance().check();
    }

    @Override
    public void u4(String objectName, OperationCallback callback) throws RemoteException {
        boolean flag = FileTransferManager.getInstance().contains(objectName);
        if (flag) {
            callback.onOperationSucceeded();
        } else {
            callback.onOperationFailed(-3);
        }
    }

    @Override
    public String v0(int type) {
        final long stats_beginTime = SystemClock.elapsedRealtime();
        Method stats_method = new Object(){}.getClass().getEnclosingMethod();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class,stats_method);

        String result = null;
        boolean stats_result = true;
        try {
            result = nativeClient.getConfig(type);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            stats_result = false;
        }

        long stats_endTime = SystemClock.elapsedRealtime();
        long stats_interval = stats_endTime - stats_beginTime;
        StatsRecorder.getInstance().record(stats_result,tag, ((int) stats_interval));

        return result;
    }

    @Override
    public void v1(final String[] tagIds, final int type) {
        try {
            nativeClient.deleteTags(tagIds, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Conversation v2(int conversationType, final String targetId, String channelId) {

        final long stats_beginTime = SystemClock.elapsedRealtime();
        Method stats_method = new Object(){}.getClass().getEnclosingMethod();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class,stats_method);

        boolean stats_result = true;
        Conversation conversation = null;
        try {
            conversation = nativeClient.getConversation(Conversation.ConversationType.setValue(conversationType),targetId,channelId);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            stats_result = false;
        }

        long stats_endTime = SystemClock.elapsedRealtime();
        long stats_interval = stats_endTime - stats_beginTime;
        StatsRecorder.getInstance().record(stats_result,tag, ((int) stats_interval));

        return conversation;
    }

    @Override
    public void v3(final List<String> groupIds, final String operation, final OperationCallback operationCallback) {
        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeClient.updateGroups(groupIds, operation, new CallbackAdapter(operationCallback));
                } catch (RuntimeException e) {
                    logAndRethrow(e);
                }
            }
        });
    }

    @Override
    public void v4(final UserProfileSettingListener listener) {
        if(listener != null) {
            try {
                NativeClient.PushNotificationListener pushListener = new NativeClient.PushNotificationListener() {
                };
                nativeClient.setPushNotificationListener(pushListener);
            } catch (RuntimeException e) {
                logAndRethrow(e);
            }
        }
    }

    @Override
    public TranslationInfo w0(int i, String s) {
        TranslationInfo info = null;
        NativeObject.TranslationInfo nativeInfo = nativeClient.getTranslation(i, s);
        if(nativeInfo != null) {
            info = new TranslationInfo();
            // The native status is cast to int before it is stored.
            info.setStatus((int)nativeInfo.getStatus());
            info.setTranslatedText(nativeInfo.getTranslatedText());
            info.setLanguage(nativeInfo.getLanguage());
        }
        return info;
    }

    @Override
    public void w1(final Conversation conversation, final RemoteHistoryMsgOption option, final ResultCallbackEx callback) {

        final long stats_beginTime = SystemClock.elapsedRealtime();
        Method stats_method = new Object(){}.getClass().getEnclosingMethod();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class,stats_method);

        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeClient.getRemoteHistoryMessages(conversation.getConversationType(), conversation.getTargetId(), conversation.getChannelId(), option, new NativeClient.HistoryQueryCallback<List<Message>, Long, Boolean>() {

                        @Override
                        public void onError(int errorCode) {
                            if (callback != null) {
                                try {
                                    callback.onResult(errorCode);
                                } catch (Exception e) {
                                    logException(e);
                                }
                            }

                            long stats_endTime = SystemClock.elapsedRealtime();
                            long stats_interval = stats_endTime - stats_beginTime;
                            StatsRecorder.getInstance().record(false,tag, ((int) stats_interval));
                        }
                    });
                } catch (RuntimeException e) {
                    logAndRethrow(e);
                }
            }
        });

    }

    @Override
    public void w2(String channelId, final IntegerCallback callback) {

        final long stats_beginTime = SystemClock.elapsedRealtime();
        Method stats_method = new Object(){}.getClass().getEnclosingMethod();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class,stats_method);

        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeClient.getBlacklistStatus(channelId,new NativeClient.SuccessCallback<NativeClient.BlacklistStatus>() {
                        @Override
                        public void onSuccess(NativeClient.BlacklistStatus status) {
                            boolean stats_result = true;
                            if (callback != null) {
                                try {
                                    callback.onResult(status.getValue());
                                } catch (Exception e) {
                                    logException(e);
                                    stats_result = false;
                                }
                            }

                            long stats_endTime = SystemClock.elapsedRealtime();
                            long stats_interval = stats_endTime - stats_beginTime;
                            StatsRecorder.getInstance().record(stats_result,tag, ((int) stats_interval));}
                    });
                } catch (RuntimeException e) {
                    logAndRethrow(e);
                }
            }
        });
    }

    @Override
    public void w3(Message message, OperationCallback callback) throws RemoteException {
        boolean flag = FileTransferManager.getInstance().containsId(message.getMessageId());
        if (flag) {
            callback.onOperationSucceeded();
        } else {
            callback.onOperationFailed(-3);
        }
    }

    @Override
    public void w4(final String name,final String sex,final long scheduleTime, final OperationCallback callback) {

        final long stats_beginTime = SystemClock.elapsedRealtime();
        Method stats_method = new Object(){}.getClass().getEnclosingMethod();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class,stats_method);

        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeClient.updateProfile(name, sex,scheduleTime, new NativeClient.PublishAckReceiver() {
                        @Override
                        public void onSuccess() {
                            boolean stats_result = true;
                            if (callback != null) {
                                try {
                                    callback.onOperationSucceeded();
                                } catch (Exception e) {
                                    logException(e);
                                    stats_result = false;
                                }
                            }

                            long stats_endTime = SystemClock.elapsedRealtime();
                            long stats_interval = stats_endTime - stats_beginTime;
                            StatsRecorder.getInstance().record(stats_result,tag, ((int) stats_interval));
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

                            long stats_endTime = SystemClock.elapsedRealtime();
                            long stats_interval = stats_endTime - stats_beginTime;
                            StatsRecorder.getInstance().record(false,tag, ((int) stats_interval));
                        }
                    });
                } catch (RuntimeException e) {
                    logAndRethrow(e);
                }
            }
        });
    }

    @Override
    public void setMessageReceiveListener(MessageCallback3 callback) {
        if(callback != null) {
            try {
                NativeClient.MessageReceiveListener messageReceiveListener = new NativeClient.MessageReceiveListener() {
                };
                nativeClient.setMessageReceiveListener(messageReceiveListener);
            } catch (RuntimeException e) {
                logAndRethrow(e);
            }
        }
    }

    @Override
    public int x2(String targetId) {

        final long stats_beginTime = SystemClock.elapsedRealtime();
        Method stats_method = new Object(){}.getClass().getEnclosingMethod();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class,stats_method);

        boolean stats_result = true;
        int result = -1;
        try {
            result = nativeClient.getMessageCount(targetId);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            stats_result = false;
        }

        long stats_endTime = SystemClock.elapsedRealtime();
        long stats_interval = stats_endTime - stats_beginTime;
        StatsRecorder.getInstance().record(stats_result,tag, ((int) stats_interval));

        return result;
    }

    @Override
    public void x3() {
        nativeClient.clearAll();
    }

    @Override
    public int x4(Conversation conversation) {

        final long stats_beginTime = SystemClock.elapsedRealtime();
        Method stats_method = new Object(){}.getClass().getEnclosingMethod();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class,stats_method);

        boolean stats_result = true;
        int result = -1;
        try {
            result = nativeClient.getConversationCount(conversation.getConversationType(),conversation.getTargetId(),conversation.getChannelId());
        } catch (RuntimeException e) {
            logAndRethrow(e);
            stats_result = false;
        }

        long stats_endTime = SystemClock.elapsedRealtime();
        long stats_interval = stats_endTime - stats_beginTime;
        StatsRecorder.getInstance().record(stats_result,tag, ((int) stats_interval));

        return result;
    }

    @Override
    public void y1(final Map extra, final String action, final OperationCallback callback) {
        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeClient.sendEvent(extra, action, new CallbackAdapter(callback));
                } catch (RuntimeException e) {
                    logAndRethrow(e);
                }
            }
        });

    }

    @Override
    public void y2(String action, int count, OperationCallback callback) {

        final long stats_beginTime = SystemClock.elapsedRealtime();
        Method stats_method = new Object(){}.getClass().getEnclosingMethod();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class,stats_method);

        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeClient.setStateListener(action, count,new NativeClient.PublishAckReceiver() {
                        @Override
                        public void onSuccess() {
                            if (callback != null) {
                                try {
                                    callback.onOperationSucceeded();
                                } catch (Exception e) {
                                    logException(e);
                                }
                            }

                            long stats_endTime = SystemClock.elapsedRealtime();
                            long stats_interval = stats_endTime - stats_beginTime;
                            StatsRecorder.getInstance().record(true,tag, ((int) stats_interval));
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

                            long stats_endTime = SystemClock.elapsedRealtime();
                            long stats_interval = stats_endTime - stats_beginTime;
                            StatsRecorder.getInstance().record(false,tag, ((int) stats_interval));
                        }
                    });
                } catch (RuntimeException e) {
                    logAndRethrow(e);
                }
            }
        });
    }

    @Override
    public boolean y4(int[] ids) {
        if(ids == null || ids.length == 0) {
            return false;
        }

        final long stats_beginTime = SystemClock.elapsedRealtime();
        Method stats_method = new Object(){}.getClass().getEnclosingMethod();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class,stats_method);

        boolean result = false;
        try {
            // The boolean from hasIds is also the stats flag.
            result = nativeClient.hasIds(ids);
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }

        long stats_endTime = SystemClock.elapsedRealtime();
        long stats_interval = stats_endTime - stats_beginTime;
        StatsRecorder.getInstance().record(result,tag, ((int) stats_interval));

        return result;
    }

    @Override
    public boolean setConversationTopStatus(int conversationTypeValue, String conversationTye, String targetId, boolean channelId, boolean isDraft) {

        final long stats_beginTime = SystemClock.elapsedRealtime();
        Method stats_method = new Object(){}.getClass().getEnclosingMethod();
        final String tag = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class,stats_method);

        boolean result = false;
        try {
            // The int conversationTypeValue is mapped to a ConversationType. An unknown value gives
            // NONE, not null, so the null check below does not stop it and NONE is passed on.
            Conversation.ConversationType conversationType = Conversation.ConversationType.setValue(conversationTypeValue);
            if (null == conversationType) {
                RemoteLog.error("LibHandlerStub", "setConversationTopStatus ConversationType is null");
                return result;
            }
            result = nativeClient.setConversationTopStatus(conversationType, conversationTye, targetId, channelId, isDraft);
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }

        long stats_endTime = SystemClock.elapsedRealtime();
        long stats_interval = stats_endTime - stats_beginTime;
        StatsRecorder.getInstance().record(result,tag, ((int) stats_interval));

        return result;
    }

    @Override
    public void setWarningListener(WarningCallback callback) {
        if(callback != null) {
            try {
                nativeClient.setWarningListener(callback);
            } catch (RuntimeException e) {
                logAndRethrow(e);
            }
        }
    }

    @Override
    public boolean z3() {
        return nativeClient.isRunning();
    }

    /**
     * Adapts a native ack receiver to an IPC OperationCallback, with no stats. As an inner class
     * it uses the outer logException for callback failures, and a null callback makes both
     * handlers do nothing.
     */
    private class CallbackAdapter implements NativeClient.PublishAckReceiver {

        /**
         * Set once by the constructor and only read after that.
         */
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
        public void onError(int code) {
            if (callback != null) {
                try {
                    callback.onOperationFailed(code);
                } catch (Exception e) {
                    logException(e);
                }
            }
        }
    }
}

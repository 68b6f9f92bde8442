package io.rong.imlib;
import android.os.RemoteException;
import android.os.SystemClock;

import io.rong.common.fwlog.FwLog;
import io.rong.common.rlog.RemoteLog;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.ConversationTagInfo;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.TagInfo;
import io.rong.imlib.stats.StatsRecorder;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Binder-side implementation of IHandler that forwards each call to NativeClient. Most calls time
 * themselves and report the elapsed milliseconds to StatsRecorder under a target derived from the
 * calling method. Synchronous calls do their work on the caller's thread. Callback-style calls are
 * handed to an executor so the caller returns at once.
 */
public class LibHandlerStub extends IHandler.Stub {

    private NativeClient nativeClient;

    private ThreadPoolExecutor taskExecutor;

    private ThreadPoolExecutor asyncExecutor;

    private ThreadPoolExecutor downloadExecutor;

    @Override
    public boolean verifyData(int verifyCodeType, byte[] publicKey, String data) {
        // The name aside, this holds the start timestamp; elapsedRealtime keeps counting through
        // deep sleep and is not affected by wall-clock changes.
        long costTime = SystemClock.elapsedRealtime();
        StatsRecorder recorder = StatsRecorder.getInstance();
        // The anonymous class is declared inside this method, so getEnclosingMethod() returns this
        // method and the target follows it without a hard-coded name. It must be evaluated here
        // and not inside a Runnable, where the enclosing method would be run().
        String target =
                recorder.getTarget(
                        LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        boolean isVerify = false;
        try {
            // The assignment inside the return lets the finally block see the native result. A
            // verification that returns false is therefore recorded as a failed call, the same as
            // an exception.
            return isVerify = nativeClient.verifyData(verifyCodeType, publicKey, data);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            return isVerify;
        } finally {
            // Elapsed time is in milliseconds and narrowed to int. That only wraps after
            // 2,147,483,647 ms, about 24.8 days. The same cast is used by every timed call below.
            StatsRecorder.getInstance()
                    .record(isVerify, target, (int) (SystemClock.elapsedRealtime() - costTime));
        }
    }

    @Override
    public String getToken() {
        try {
            // If logAndRethrow returns instead of throwing, the caller gets null.
            return nativeClient.getToken();
        } catch (RuntimeException e) {
            logAndRethrow(e);
            return null;
        }
    }

    @Override
    public void sendBinaryMessage(
            final String pushText,
            final byte[] data,
            final String dataType,
            final Message message,
            final OperationCallback callback) {
        // Start time and target are captured on the caller's thread before hand-off. Elapsed time
        // therefore includes the wait in the asyncExecutor queue and the native ack round trip,
        // not just the native call.
        final long costTime = SystemClock.elapsedRealtime();
        final StatsRecorder recorder = StatsRecorder.getInstance();
        final String target =
                recorder.getTarget(
                        LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());

        asyncExecutor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            nativeClient.sendBinaryMessage(
                                    pushText,
                                    data,
                                    dataType,
                                    message,
                                    new NativeClient.PublishAckReceiver() {
                                        @Override
                                        public void onSuccess() {
                                            // A callback that throws turns this into a failed call
                                            // in the stats, but the exception is logged and kept
                                            // from reaching the native ack path.
                                            boolean executeSucc = true;
                                            if (callback != null) {
                                                try {
                                                    callback.onComplete();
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
                                            // Errors are always recorded as failures, whether or
                                            // not a callback was given or threw.
                                            if (callback != null) {
                                                try {
                                                    callback.onFailure(errCode);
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
    public List<Message> getMessagesBetween(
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
        String target =
                recorder.getTarget(
                        LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        // Set only after the native call returns, so the finally block records failure for any
        // exception path and success otherwise.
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
            StatsRecorder.getInstance().record(isSucc, target, (int) deta);
        }

        // A null result becomes an immutable empty list, so callers never get null here but must
        // not modify the returned list.
        if (messages == null) {
            messages = Collections.emptyList();
        }
        return messages;
    }

    @Override
    public void fetchMessageIds(
            final ConversationIdentifier conversation,
            final List<String> messageIds,
            final OperationCallback callback) {
        long costTime = SystemClock.elapsedRealtime();
        StatsRecorder recorder = StatsRecorder.getInstance();
        String target =
                recorder.getTarget(
                        LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());

        asyncExecutor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            nativeClient.fetchMessageIds(
                                    conversation,
                                    messageIds,
                                    new NativeClient.PublishAckReceiver() {
                                        @Override
                                        public void onSuccess() {
                                            boolean executeSucc = true;

                                            if (callback != null) {
                                                try {
                                                    callback.onComplete();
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
                                                    callback.onFailure(errCode);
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
    public List<Message> getMessagesSince(Conversation conversation, long dataSourceId, int limit) {
        List<Message> messages = null;
        long costTime = SystemClock.elapsedRealtime();
        StatsRecorder recorder = StatsRecorder.getInstance();
        String target =
                recorder.getTarget(
                        LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        boolean isSucc = false;
        try {
            // The conversation is dereferenced inside the try, so a null argument goes through the
            // same logging path as a native failure.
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
            StatsRecorder.getInstance().record(isSucc, target, (int) deta);
        }

        // A null from the native side is returned unchanged, so callers of this method must handle
        // null.
        return messages;
    }

    /**
     * 是否已经连接。
     *
     * @return 是否已经连接。
     */
    @Override
    public boolean isConnected() {
        // Not wrapped, so an exception from the native client propagates to the caller without
        // being logged.
        return nativeClient.isConnected();
    }

    @Override
    public List<ConversationTagInfo> getConversationTags(ConversationIdentifier conversation) {
        List<ConversationTagInfo> rcc = null;
        long costTime = SystemClock.elapsedRealtime();
        StatsRecorder recorder = StatsRecorder.getInstance();
        String target =
                recorder.getTarget(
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
            StatsRecorder.getInstance().record(isSucc, target, (int) deta);
        }

        // Both a null result and an empty list are reported to the caller as null.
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
    public void getCapability(int topMsgHandleSize, CompletionCallback callback)
            throws RemoteException {
        // Without a callback nothing is queried and no stats are recorded.
        if (callback == null) {
            return;
        }

        long costTime = SystemClock.elapsedRealtime();
        StatsRecorder recorder = StatsRecorder.getInstance();
        String target =
                recorder.getTarget(
                        LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        // Starts true and flips only on a RuntimeException. A RemoteException from sending batches
        // is not caught here, so it leaves the method before the stats below are recorded.
        boolean isSucc = true;
        try {
            List<Conversation> conversations = nativeClient.getConversationList();
            // Conversations are delivered through the callback in batches rather than returned.
            // topMsgHandleSize is passed through to the batching helper.
            sendConversationsInBatches(conversations, topMsgHandleSize, callback);
        } catch (RuntimeException e) {
            isSucc = false;
            logAndRethrow(e);
            // Reached only if logAndRethrow returns normally. It still ends the callback sequence
            // so the receiver is not left waiting after the list could not be read.
            callback.onComplete();
        }
        long current = SystemClock.elapsedRealtime();
        long deta = current - costTime;
        StatsRecorder.getInstance().record(isSucc, target, (int) deta);
    }

    @Override
    public void setConfiguration(RCConfiguration conf) {
        // The incoming configuration is merged into the process-wide singleton. The log line is
        // written afterwards, so it shows the resulting state, not the argument.
        RCConfiguration.getInstance().update(conf);
        RemoteLog.info("LibHandlerStub", RCConfiguration.getInstance().toString());
    }

    @Override
    public void sendMessageToMembers(
            Message message,
            String pushContent,
            final String channelId,
            String[] memberIds,
            SendMessageCallback callback) {
        // Delegates with null options; channelId and memberIds pass through unchanged.
        sendMessageWithOptions(message, pushContent, channelId, memberIds, null, callback);
    }

    /**
     * 注册消息类型
     *
     * @param messagesList 消息类型的类名列表 - the message class names
     */
    @Override
    public void registerMessageTypeList(List<String> messagesList) {
        // A null or empty list returns before the native client is touched, so nothing is
        // registered.
        if (messagesList == null || messagesList.size() == 0) {
            //检查 messageList 是否存在
            return;
        }

        // Names that fail to load are logged and skipped, and the classes that did load are still
        // registered. Only Exception is caught, so an Error raised while loading or initializing a
        // class leaves the loop and nothing is registered.
        List messageClassList = new ArrayList();
        for (String messageName : messagesList) {
            try {
                // Class.forName also initializes the class, so static initializers of each message
                // type run here.
                messageClassList.add(Class.forName(messageName));
            } catch (Exception e) {
                FwLog.write(
                        1,
                        1,
                        FwLog.LogTag.L_REGTYPE_E.getTag(),
                        "msg_type|stacks",
                        messageName,
                        Arrays.toString(e.getStackTrace()));
                // The remote log gets the full printed stack trace. FwLog above only gets
                // Arrays.toString of the frames.
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                RemoteLog.error("LibHandlerStub", "registerMessageTypeList Exception :\n" + sw);
            }
        }
        nativeClient.registerMessageTypes(messageClassList);
    }

    /**
     * 记录事件 - record event
     *
     * @param level 级别 - level
     */
    @Override
    public void recordEvent(final int level, final String desc_p1, final String desc_p2) {
        // Fire-and-forget. The caller gets no result and no stats are recorded for events.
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
    public void saveTag(final TagInfo tag, final OperationCallback callback) {
        final long costTime = SystemClock.elapsedRealtime();
        final StatsRecorder recorder = StatsRecorder.getInstance();
        final String target =
                recorder.getTarget(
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
                                                    callback.onComplete();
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
                                                    callback.onFailure(errCode);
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
    public void setOptions(final int type, final int options, final OperationCallback callback) {
        final long costTime = SystemClock.elapsedRealtime();
        final StatsRecorder recorder = StatsRecorder.getInstance();
        final String target =
                recorder.getTarget(
                        LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        // The int type is mapped back to a ConversationType on the executor thread, just before
        // the native call.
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
                                            // Unlike the other handlers, success is recorded here
                                            // even when the callback throws.
                                            if (callback != null) {
                                                try {
                                                    callback.onComplete();
                                                } catch (Exception e) {
                                                    logException(e);
                                                }
                                            }
                                            long elapsed =
                                                    SystemClock.elapsedRealtime() - costTime;
                                            StatsRecorder.getInstance()
                                                    .record(
                                                            true,
                                                            target,
                                                            (int) elapsed);
                                        }

                                        @Override
                                        public void onError(final int errCode) {
                                            if (callback != null) {
                                                try {
                                                    callback.onFailure(errCode);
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
    public int countMessages(final int type, final String id, String requestTag) {
        // -1 is returned only if the native call fails and logAndRethrow returns.
        int count = -1;
        long costTime = SystemClock.elapsedRealtime();
        StatsRecorder recorder = StatsRecorder.getInstance();
        String target =
                recorder.getTarget(
                        LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        boolean isSucc = false;
        try {
            io.rong.imlib.model.Conversation.ConversationType conversationType =
                    io.rong.imlib.model.Conversation.ConversationType.setValue(type);
            // An unknown type or a null id yields 0 without calling the native client. These early
            // returns leave before the stats line, so such calls are not recorded.
            if (conversationType == null) {
                return 0;
            }
            if (id == null) {
                return 0;
            }
            count = nativeClient.countMessages(conversationType, id, requestTag);
            isSucc = true;
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
        // Stats are recorded outside a finally block, so an exception that escapes the catch skips
        // the recording.
        long deta = SystemClock.elapsedRealtime() - costTime;
        StatsRecorder.getInstance().record(isSucc, target, (int) deta);
        return count;
    }

    @Override
    public long getStorageSize(int queryType) {
        // -1 is returned if the native call fails and logAndRethrow returns.
        long storageSize = -1;
        long costTime = SystemClock.elapsedRealtime();
        StatsRecorder recorder = StatsRecorder.getInstance();
        String target =
                recorder.getTarget(
                        LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        boolean isSucc = false;
        try {
            storageSize = nativeClient.getStorageSize(queryType);
            isSucc = true;
        } catch (RuntimeException e) {
            logAndRethrow(e);
        } finally {
            long deta = SystemClock.elapsedRealtime() - costTime;
            StatsRecorder.getInstance().record(isSucc, target, (int) deta);
        }
        return storageSize;
    }

    @Override
    public void syncGroups(List<Group> groups, OperationCallback callback) {
        try {
            // The outcome is relayed through CallbackAdapter, which records no stats. The native
            // call itself runs on the caller's thread.
            nativeClient.syncGroups(groups, new CallbackAdapter(callback));
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public void removeUsers(List<String> userIds) {
        try {
            nativeClient.removeUsers(userIds);
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public boolean setValue(String key, int type, String value) {
        try {
            return nativeClient.setValue(key, type, value);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            // false is returned if logAndRethrow returns after a native failure.
            return false;
        }
    }

    @Override
    public int getCount(String id, int[] types) {
        // -1 is returned if the native call fails and logAndRethrow returns.
        int count = -1;
        long costTime = SystemClock.elapsedRealtime();
        StatsRecorder recorder = StatsRecorder.getInstance();
        String target =
                recorder.getTarget(
                        LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        boolean isSucc = false;
        try {
            count = nativeClient.getCount(id, types);
            isSucc = true;
        } catch (RuntimeException e) {
            logAndRethrow(e);
        } finally {
            long deta = SystemClock.elapsedRealtime() - costTime;
            StatsRecorder.getInstance().record(isSucc, target, (int) deta);
        }
        return count;
    }

    @Override
    public void fetchUserInfo(String userId, int topMsgCount, CompletionCallback callback)
            throws RemoteException {
        // Without a callback nothing is queried and no stats are recorded.
        if (callback == null) {
            return;
        }

        long costTime = SystemClock.elapsedRealtime();
        StatsRecorder recorder = StatsRecorder.getInstance();
        String target =
                recorder.getTarget(
                        LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        // As in getCapability, a RemoteException while sending batches leaves the method before
        // stats are recorded. On a RuntimeException the callback is not completed here.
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
        StatsRecorder.getInstance().record(isSucc, target, (int) deta);
    }

    @Override
    public void setCallbackListener(final OperationCallback callback) {
        final long costTime = SystemClock.elapsedRealtime();
        final StatsRecorder recorder = StatsRecorder.getInstance();
        final String target =
                recorder.getTarget(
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
                                                    callback.onComplete();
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
                                                    callback.onFailure(errCode);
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
    public void setNetworkListener(UltraGroupTypingStatusListener listener) {
        // A null listener returns before anything is registered with the native client.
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
    public void setGroupListener(UltraGroupChannelListener listener) {
        // A null listener returns before anything is registered with the native client.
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
    public int getVersion() {
        // -1 is returned if the native call fails and logAndRethrow returns.
        int version = -1;
        long costTime = SystemClock.elapsedRealtime();
        StatsRecorder recorder = StatsRecorder.getInstance();
        String target =
                recorder.getTarget(
                        LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        boolean isSucc = false;
        try {
            version = nativeClient.getVersion();
            isSucc = true;
        } catch (RuntimeException e) {
            logAndRethrow(e);
        } finally {
            long deta = SystemClock.elapsedRealtime() - costTime;
            StatsRecorder.getInstance().record(isSucc, target, (int) deta);
        }
        return version;
    }

    @Override
    public boolean isPinnedFor(Conversation conversation, String channelId) {
        // The returned boolean doubles as the success flag for stats. A native result of false is
        // recorded as a failed call even when nothing was thrown.
        boolean isSavedConversationDraft = false;
        long costTime = SystemClock.elapsedRealtime();
        StatsRecorder recorder = StatsRecorder.getInstance();
        String target =
                recorder.getTarget(
                        LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        try {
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
            StatsRecorder.getInstance().record(isSavedConversationDraft, target, (int) deta);
        }

        return isSavedConversationDraft;
    }

    @Override
    public boolean isLoggedIn() {
        // Not wrapped, so an exception from the native client propagates to the caller without
        // being logged.
        return this.nativeClient.isLoggedIn();
    }

    /**
     * Null-tolerant bridge from native acks to an OperationCallback. Exceptions thrown by the
     * callback are logged and never propagate back into the native side. No timing is recorded.
     */
    private class CallbackAdapter implements io.rong.imlib.NativeClient.PublishAckReceiver {
        OperationCallback callback;

        public CallbackAdapter(OperationCallback cb) {
            callback = cb;
        }

        @Override
        public void onSuccess() {
            if (callback != null) {
                try {
                    callback.onComplete();
                } catch (Exception e) {
                    logException(e);
                }
            }
        }

        @Override
        public void onError(final int errorCode) {
            if (callback != null) {
                try {
                    callback.onFailure(errorCode);
                } catch (Exception e) {
                    logException(e);
                }
            }
        }
    }

    @Override
    public boolean hasDraft(
            final ConversationIdentifier conversationIdentifier, final String channelId) {
        boolean isSavedConversationDraft = false;
        final long costTime = SystemClock.elapsedRealtime();
        final StatsRecorder recorder = StatsRecorder.getInstance();
        final String target =
                recorder.getTarget(
                        LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        // Kept separate from the result, so a false "no draft" answer still counts as a successful
        // call.
        boolean isSucc = false;
        try {
            isSavedConversationDraft = nativeClient.hasDraft(conversationIdentifier, channelId);
            isSucc = true;
        } catch (RuntimeException e) {
            logAndRethrow(e);
        } finally {
            long costTime2 = SystemClock.elapsedRealtime();
            long deta = costTime2 - costTime;
            StatsRecorder.getInstance().record(isSucc, target, (int) deta);
        }

        return isSavedConversationDraft;
    }

    @Override
    public void sendExtra(final Map map, final String extra, final OperationCallback callback) {
        // No stats are recorded. A null callback is allowed because CallbackAdapter checks for it.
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
    public void setMessageReadTime(
            final Conversation conversation,
            final long messageId,
            final OperationCallback callback) {
        final long costTime = SystemClock.elapsedRealtime();
        final StatsRecorder recorder = StatsRecorder.getInstance();
        final String target =
                recorder.getTarget(
                        LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        asyncExecutor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The conversation is dereferenced on the executor thread, so a null
                            // argument fails there and not in the caller.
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
                                                    callback.onComplete();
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
                                                    callback.onFailure(errCode);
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
    public void setSyncListener(final GetNotificationQuietHoursCallback callback) {
        final long costTime = SystemClock.elapsedRealtime();
        final StatsRecorder recorder = StatsRecorder.getInstance();
        final String target =
                recorder.getTarget(
                        LibHandlerStub.class, new Object() {}.getClass().getEnclosingMethod());
        // Unlike the other asynchronous calls, this runs on taskExecutor and is queued with that
        // pool's work, not asyncExecutor's.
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
}

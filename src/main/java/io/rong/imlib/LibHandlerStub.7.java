package io.rong.imlib;

import android.os.RemoteException;
import android.os.SystemClock;
import io.rong.common.rlog.RemoteLog;
import io.rong.imlib.filetransfer.download.FileTransferManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.RemoteHistoryMsgOption;
import io.rong.imlib.model.SendMessageOption;
import io.rong.imlib.model.TranslationInfo;
import io.rong.imlib.stats.QAStatisticsHelper;
import io.rong.imlib.stats.StatsRecorder;
import io.rong.rtlog.upload.RtLogUploadChecker;
import io.rong.rtlog.upload.RtLogUploadManager;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

// Implements the IHandler remote interface by forwarding each call to the native client,
// recording timing statistics and logging errors.
public class LibHandlerStub extends IHandler.Stub {

    /**
     * Runs host callbacks, remote history queries and blacklist status lookups.
     */
    private ThreadPoolExecutor taskExecutor;
    /**
     * Runs sends, profile updates, task and state listeners, group updates and events.
     */
    private ThreadPoolExecutor asyncExecutor;
    private NativeClient nativeClient;

    @Override
    public boolean isBlocked(final String id) {
        return FileTransferManager.getInstance().isBlocked(id);
    }

    @Override
    public boolean isExist(final String objectName) {
        return FileTransferManager.getInstance().isExist(objectName);
    }


    @Override
    public void sendMessageWithTime(final String conversationType, final String object, final long scheduleTime,final OperationCallback callback) {

        // The start time is taken on the calling thread before the task is queued, so the recorded
        // interval covers executor queue wait, the native round trip and the callback. For
        // example, a start at 1000 ms and an ack at 1350 ms records 350.
        final long stats_beginTime = SystemClock.elapsedRealtime();
        // The anonymous class is declared inside this method, so getEnclosingMethod() returns this
        // method and the stats name follows its signature without a hard-coded string. Moving this
        // line into the Runnable or a callback would report run() or onSuccess() instead.
        Method stats_method = new Object(){}.getClass().getEnclosingMethod();
        final String stats_name = StatsRecorder.getInstance().getStatsName(LibHandlerStub.class,stats_method);

        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeClient.sendMessageWithTime(conversationType, object, scheduleTime,new NativeClient.PublishAckReceiver() {
                        @Override
                        public void onSuccess() {
                            // The native send succeeded, but a RemoteException or other failure in
                            // the binder callback still marks this call as failed in the stats.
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
                            // The (int) cast keeps the elapsed milliseconds only while they stay
                            // below 2^31 ms, about 24.8 days. On success the recorded flag is
                            // false only if the callback itself threw.
                            StatsRecorder.getInstance().record(stats_result,stats_name, ((int) stats_interval));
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
                            // The error path is always recorded as a failure, whether or not the
                            // callback could be notified.
                            StatsRecorder.getInstance().record(false,stats_name, ((int) stats_interval));
                        }
                    });
                } catch (RuntimeException e) {
                    logAndRethrow(e);
                }
            }
        });
    }

    @Override
    public void setTaskListener(final String taskId,final OperationCallback callback) {

        final long stats_beginTime = SystemClock.elapsedRealtime();
        Method stats_method = new Object(){}.getClass().getEnclosingMethod();
        final String stats_name = StatsRecorder.getInstance().getStatsName(LibHandlerStub.class,stats_method);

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
                            StatsRecorder.getInstance().record(stats_result,stats_name, ((int) stats_interval));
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
                            StatsRecorder.getInstance().record(false,stats_name, ((int) stats_interval));
                        }
                    });
                } catch (RuntimeException e) {
                    logAndRethrow(e);
                }
            }
        });
    }

    @Override
    public boolean isMuted(Conversation conversation) {

        final long stats_beginTime = SystemClock.elapsedRealtime();
        Method stats_method = new Object(){}.getClass().getEnclosingMethod();
        final String stats_name = StatsRecorder.getInstance().getStatsName(LibHandlerStub.class,stats_method);

        boolean result = false;
        try {
            // The conversation is dereferenced before the native call on the binder thread, so it
            // must be non-null.
            result = nativeClient.isMuted(conversation.getConversationType(), conversation.getTargetId(), conversation.getChannelId());
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }

        long stats_endTime = SystemClock.elapsedRealtime();
        long stats_interval = stats_endTime - stats_beginTime;
        // The muted flag doubles as the recorded success flag, so a conversation that is not muted
        // is counted as an unsuccessful call.
        StatsRecorder.getInstance().record(result,stats_name, ((int) stats_interval));

        return result;
    }

    @Override
    public void uploadFile(String objName, String mimeType, boolean multiPart, byte[] data, int maxFileSize, final IRTCSignalingCallback callback) {
        // This runs on the binder thread with no executor and no stats. The native layer's
        // callback is the only path back to the caller.
        nativeClient.uploadFile(objName, mimeType, multiPart, data, maxFileSize, new NativeClient.SuccessCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] s) {
                try {
                    if (callback != null) {
                        callback.onSignalingReceived(s);
                    }
                } catch (RemoteException e) {
                    // A RemoteException from a dead callback process is only printed, so the
                    // native callback thread never sees it.
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void setGroupCallback(int count, String targetId, String content, final StringCallback callback) {

        final long stats_beginTime = SystemClock.elapsedRealtime();
        Method stats_method = new Object(){}.getClass().getEnclosingMethod();
        final String stats_name = StatsRecorder.getInstance().getStatsName(LibHandlerStub.class,stats_method);

        try {
            // This call is made synchronously on the calling thread, and only a success result is
            // reported back.
            nativeClient.setGroupCallback(count, targetId, content, new NativeClient.SuccessCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    boolean stats_result = true;
                    if (callback != null) {
                        try {
                            // A callback failure is logged and counted as a failed call instead of
                            // propagating into the native callback.
                            callback.onResult(s);
                        } catch (Exception e) {
                            logException(e);
                            stats_result = false;
                        }
                    }

                    long stats_endTime = SystemClock.elapsedRealtime();
                    long stats_interval = stats_endTime - stats_beginTime;
                    StatsRecorder.getInstance().record(stats_result,stats_name, ((int) stats_interval));
                }
            });
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public void setHostCallback(final int type, final String channelId, final LongCallback callback) {

        final long stats_beginTime = SystemClock.elapsedRealtime();
        Method stats_method = new Object(){}.getClass().getEnclosingMethod();
        final String stats_name = StatsRecorder.getInstance().getStatsName(LibHandlerStub.class,stats_method);

        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeClient.setHostCallback(Conversation.ConversationType.setValue(type), channelId,new NativeClient.SuccessCallback<Integer>() {
                        @Override
                        public void onSuccess(Integer i) {
                            // Host callbacks run through taskExecutor, not asyncExecutor, so they
                            // queue behind history and blacklist queries instead of sends.
                            boolean stats_result = true;
                            if (callback != null) {
                                try {
                                    // If the native side delivers a null Integer, intValue()
                                    // throws here. It is caught below, logged, and the call is
                                    // recorded as failed.
                                    callback.onValueReceived(i.intValue());
                                } catch (Exception e) {
                                    logException(e);
                                    stats_result = false;
                                }
                            }

                            long stats_endTime = SystemClock.elapsedRealtime();
                            long stats_interval = stats_endTime - stats_beginTime;
                            StatsRecorder.getInstance().record(stats_result,stats_name, ((int) stats_interval));}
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
        final String stats_name = StatsRecorder.getInstance().getStatsName(LibHandlerStub.class,stats_method);

        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The fifth argument is passed as null. The SendResultCallback reports both
                    // outcomes with the message object.
                    nativeClient.sendMessage(message, pushContent, pushData, option, null, new NativeClient.SendResultCallback<Message>() {
                        @Override
                        public void onSuccess(Message message) {
                            if (callback != null) {
                                try {
                                    // A successful send is reported through onAttached with the
                                    // message returned by the native layer.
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
                                    // On failure the error code is reported through onProgress
                                    // together with the message.
                                    callback.onProgress(message, code);
                                } catch (Exception e) {
                                    logException(e);
                                }
                            }

                            long stats_endTime = SystemClock.elapsedRealtime();
                            long stats_interval = stats_endTime - stats_beginTime;
                            StatsRecorder.getInstance().record(false,stats_name, ((int) stats_interval));
                        }
                    });
                } catch (RuntimeException e) {
                    logAndRethrow(e);
                }
            }
        });
    }

    @Override
    public int getMaxCount() {

        final long stats_beginTime = SystemClock.elapsedRealtime();
        Method stats_method = new Object(){}.getClass().getEnclosingMethod();
        final String stats_name = StatsRecorder.getInstance().getStatsName(LibHandlerStub.class,stats_method);

        boolean stats_result = true;
        // -1 is the value returned if the native call does not assign a result.
        int result = -1;
        try {
            result = nativeClient.getMaxCount();
        } catch (RuntimeException e) {
            logAndRethrow(e);
            stats_result = false;
        }

        long stats_endTime = SystemClock.elapsedRealtime();
        long stats_interval = stats_endTime - stats_beginTime;
        StatsRecorder.getInstance().record(stats_result,stats_name, ((int) stats_interval));

        return result;
    }

    @Override
    public void setUserInfo(String key, String value, boolean overwrite, String name) {
        try {
            // The name argument is logged as the reason before the navigation request, which is
            // made with true as its first argument.
            RemoteLog.info("LibHandlerStub", "requestNav reason " + name);
            NavigationManager.getInstance().requestNav(true, name);
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public void setForeground(boolean isForeground) {
        // Every component is told of the foreground change before the log upload check runs, so
        // the check sees the new state everywhere.
        RtLogUploadManager.getInstance().onAppStateChanged(isForeground);
        HeartBeatManager.getInstance().onAppStateChanged(isForeground);
        NativeClient.getInstance().onAppStateChanged(isForeground);
        StatsRecorder.getInstance().onAppStateChanged(isForeground);
        QAStatisticsHelper.INSTANCE.notifyAppBackgroundChanged(isForeground);
        RtLogUploadChecker.getInstance().check();
    }

    @Override
    public void setDownloadListener(String objectName, OperationCallback callback) throws RemoteException {
        boolean flag = FileTransferManager.getInstance().registerDownloadListener(objectName);
        if (flag) {
            // The callback is invoked without a null check, so callers must pass one. A
            // RemoteException from it propagates to the binder caller.
            callback.onOperationSucceeded();
        } else {
            // -3 is the fixed code reported when the listener could not be registered.
            callback.onOperationFailed(-3);
        }
    }

    @Override
    public String getConfig(int type) {
        final long stats_beginTime = SystemClock.elapsedRealtime();
        Method stats_method = new Object(){}.getClass().getEnclosingMethod();
        final String stats_name = StatsRecorder.getInstance().getStatsName(LibHandlerStub.class,stats_method);

        // null is the value returned if the native call does not assign a config string.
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
        StatsRecorder.getInstance().record(stats_result,stats_name, ((int) stats_interval));

        return result;
    }

    @Override
    public void deleteTags(final String[] tagIds, final int type) {
        try {
            nativeClient.deleteTags(tagIds, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Conversation getConversation(int conversationType, final String targetId, String channelId) {

        final long stats_beginTime = SystemClock.elapsedRealtime();
        Method stats_method = new Object(){}.getClass().getEnclosingMethod();
        final String stats_name = StatsRecorder.getInstance().getStatsName(LibHandlerStub.class,stats_method);

        boolean stats_result = true;
        Conversation conversation = null;
        try {
            // The int type is converted with ConversationType.setValue before the native lookup.
            conversation = nativeClient.getConversation(Conversation.ConversationType.setValue(conversationType),targetId,channelId);
        } catch (RuntimeException e) {
            logAndRethrow(e);
            stats_result = false;
        }

        long stats_endTime = SystemClock.elapsedRealtime();
        long stats_interval = stats_endTime - stats_beginTime;
        StatsRecorder.getInstance().record(stats_result,stats_name, ((int) stats_interval));

        return conversation;
    }

    @Override
    public void updateGroups(final List<String> groupIds, final String operation, final OperationCallback operationCallback) {
        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // CallbackAdapter forwards the native ack but records no stats for
                    // updateGroups.
                    nativeClient.updateGroups(groupIds, operation, new CallbackAdapter(operationCallback));
                } catch (RuntimeException e) {
                    logAndRethrow(e);
                }
            }
        });
    }

    @Override
    public void setTransferListener(final UserProfileSettingListener listener) {
        // A null listener leaves any listener already set on the native client unchanged.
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
    public TranslationInfo translate(int i, String s) {
        TranslationInfo info = null;
        NativeObject.TranslationInfo nativeInfo = nativeClient.getTranslation(i, s);
        if(nativeInfo != null) {
            info = new TranslationInfo();
            // The native status is narrowed to int for the parcelable TranslationInfo.
            info.setStatus((int)nativeInfo.getStatus());
            info.setTranslatedText(nativeInfo.getTranslatedText());
            info.setLanguage(nativeInfo.getLanguage());
        }
        // Returns null when the native layer has no translation for the given arguments.
        return info;
    }

    @Override
    public void getRemoteHistory(final Conversation conversation, final RemoteHistoryMsgOption option, final ResultCallbackEx callback) {

        final long stats_beginTime = SystemClock.elapsedRealtime();
        Method stats_method = new Object(){}.getClass().getEnclosingMethod();
        final String stats_name = StatsRecorder.getInstance().getStatsName(LibHandlerStub.class,stats_method);

        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The conversation is dereferenced on the worker thread. A null conversation
                    // fails inside run() and reaches logAndRethrow there, not in the binder
                    // caller.
                    nativeClient.getRemoteHistoryMessages(conversation.getConversationType(), conversation.getTargetId(), conversation.getChannelId(), option, new NativeClient.HistoryQueryCallback<List<Message>, Long, Boolean>() {

                        // Only the error path is implemented in this receiver, and it always
                        // records a failed call.
                        @Override
                        public void onError(int errorCode) {
                            if (callback != null) {
                                try {
                                    // The error code is delivered through onResult, so the
                                    // callback gets an int code rather than messages.
                                    callback.onResult(errorCode);
                                } catch (Exception e) {
                                    logException(e);
                                }
                            }

                            long stats_endTime = SystemClock.elapsedRealtime();
                            long stats_interval = stats_endTime - stats_beginTime;
                            StatsRecorder.getInstance().record(false,stats_name, ((int) stats_interval));
                        }
                    });
                } catch (RuntimeException e) {
                    logAndRethrow(e);
                }
            }
        });

    }

    @Override
    public void setChannelListener(String channelId, final IntegerCallback callback) {

        final long stats_beginTime = SystemClock.elapsedRealtime();
        Method stats_method = new Object(){}.getClass().getEnclosingMethod();
        final String stats_name = StatsRecorder.getInstance().getStatsName(LibHandlerStub.class,stats_method);

        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blacklist status is fetched with channelId, and its int value is what the
                    // IntegerCallback receives.
                    nativeClient.getBlacklistStatus(channelId,new NativeClient.SuccessCallback<NativeClient.BlacklistStatus>() {
                        @Override
                        public void onSuccess(NativeClient.BlacklistStatus status) {
                            boolean stats_result = true;
                            if (callback != null) {
                                try {
                                    // status is dereferenced without a null check. A failure here
                                    // is caught, logged and counted as a failed call.
                                    callback.onResult(status.getValue());
                                } catch (Exception e) {
                                    logException(e);
                                    stats_result = false;
                                }
                            }

                            long stats_endTime = SystemClock.elapsedRealtime();
                            long stats_interval = stats_endTime - stats_beginTime;
                            StatsRecorder.getInstance().record(stats_result,stats_name, ((int) stats_interval));}
                    });
                } catch (RuntimeException e) {
                    logAndRethrow(e);
                }
            }
        });
    }

    @Override
    public void sendReceipt(Message message, OperationCallback callback) throws RemoteException {
        // Registration is keyed by the message id, so the message must be non-null. The same
        // success and -3 failure reporting applies as in setDownloadListener.
        boolean flag = FileTransferManager.getInstance().registerMessageDownloadListener(message.getMessageId());
        if (flag) {
            callback.onOperationSucceeded();
        } else {
            callback.onOperationFailed(-3);
        }
    }

    @Override
    public void updateProfile(final String name,final String sex,final long scheduleTime, final OperationCallback callback) {

        final long stats_beginTime = SystemClock.elapsedRealtime();
        Method stats_method = new Object(){}.getClass().getEnclosingMethod();
        final String stats_name = StatsRecorder.getInstance().getStatsName(LibHandlerStub.class,stats_method);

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
                            StatsRecorder.getInstance().record(stats_result,stats_name, ((int) stats_interval));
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
                            StatsRecorder.getInstance().record(false,stats_name, ((int) stats_interval));
                        }
                    });
                } catch (RuntimeException e) {
                    logAndRethrow(e);
                }
            }
        });
    }

    @Override
    public void setMessageCallback(MessageCallback3 callback) {
        // A null callback leaves the current native receive listener in place.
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
    public int getMessageCount(String targetId) {

        final long stats_beginTime = SystemClock.elapsedRealtime();
        Method stats_method = new Object(){}.getClass().getEnclosingMethod();
        final String stats_name = StatsRecorder.getInstance().getStatsName(LibHandlerStub.class,stats_method);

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
        StatsRecorder.getInstance().record(stats_result,stats_name, ((int) stats_interval));

        return result;
    }

    @Override
    public void clearAll() {
        nativeClient.clearAll();
    }

    @Override
    public int getConversationCount(Conversation conversation) {

        final long stats_beginTime = SystemClock.elapsedRealtime();
        Method stats_method = new Object(){}.getClass().getEnclosingMethod();
        final String stats_name = StatsRecorder.getInstance().getStatsName(LibHandlerStub.class,stats_method);

        boolean stats_result = true;
        int result = -1;
        try {
            // The conversation is dereferenced on the calling thread, so it must be non-null.
            result = nativeClient.getConversationCount(conversation.getConversationType(),conversation.getTargetId(),conversation.getChannelId());
        } catch (RuntimeException e) {
            logAndRethrow(e);
            stats_result = false;
        }

        long stats_endTime = SystemClock.elapsedRealtime();
        long stats_interval = stats_endTime - stats_beginTime;
        StatsRecorder.getInstance().record(stats_result,stats_name, ((int) stats_interval));

        return result;
    }

    @Override
    public void sendEvent(final Map extra, final String action, final OperationCallback callback) {
        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Like updateGroups, sendEvent runs on asyncExecutor and reports through
                    // CallbackAdapter without stats.
                    nativeClient.sendEvent(extra, action, new CallbackAdapter(callback));
                } catch (RuntimeException e) {
                    logAndRethrow(e);
                }
            }
        });

    }

    @Override
    public void setStateListener(String action, int count, OperationCallback callback) {

        final long stats_beginTime = SystemClock.elapsedRealtime();
        Method stats_method = new Object(){}.getClass().getEnclosingMethod();
        final String stats_name = StatsRecorder.getInstance().getStatsName(LibHandlerStub.class,stats_method);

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
                            // Success is always recorded as true here, even if the callback threw.
                            StatsRecorder.getInstance().record(true,stats_name, ((int) stats_interval));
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
                            StatsRecorder.getInstance().record(false,stats_name, ((int) stats_interval));
                        }
                    });
                } catch (RuntimeException e) {
                    logAndRethrow(e);
                }
            }
        });
    }

    @Override
    public boolean hasIds(int[] ids) {
        // A null or empty array returns false at once, with no native call and no stats entry.
        if(ids == null || ids.length == 0) {
            return false;
        }

        final long stats_beginTime = SystemClock.elapsedRealtime();
        Method stats_method = new Object(){}.getClass().getEnclosingMethod();
        final String stats_name = StatsRecorder.getInstance().getStatsName(LibHandlerStub.class,stats_method);

        boolean result = false;
        try {
            result = nativeClient.hasIds(ids);
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }

        long stats_endTime = SystemClock.elapsedRealtime();
        long stats_interval = stats_endTime - stats_beginTime;
        // As in isMuted, the returned answer is recorded as the success flag.
        StatsRecorder.getInstance().record(result,stats_name, ((int) stats_interval));

        return result;
    }

    @Override
    public boolean updateSetting(int count, String conversationTye, String targetId, boolean channelId, boolean isDraft) {

        final long stats_beginTime = SystemClock.elapsedRealtime();
        Method stats_method = new Object(){}.getClass().getEnclosingMethod();
        final String stats_name = StatsRecorder.getInstance().getStatsName(LibHandlerStub.class,stats_method);

        boolean result = false;
        try {
            // The int count is mapped to a ConversationType. An unknown value yields null, and the
            // method then returns false without recording stats.
            Conversation.ConversationType conversationType = Conversation.ConversationType.setValue(count);
            if (null == conversationType) {
                RemoteLog.error("LibHandlerStub", "setConversationTopStatus ConversationType is null");
                return result;
            }
            // conversationTye and channelId are passed on unchanged to setConversationTopStatus in
            // this order.
            result = nativeClient.setConversationTopStatus(conversationType, conversationTye, targetId, channelId, isDraft);
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }

        long stats_endTime = SystemClock.elapsedRealtime();
        long stats_interval = stats_endTime - stats_beginTime;
        // The top-status result is recorded as the success flag, so a false result is counted as a
        // failed call.
        StatsRecorder.getInstance().record(result,stats_name, ((int) stats_interval));

        return result;
    }

    @Override
    public void setWarningListener(WarningCallback callback) {
        // A null callback is ignored, not passed to the native client.
        if(callback != null) {
            try {
                nativeClient.setWarningListener(callback);
            } catch (RuntimeException e) {
                logAndRethrow(e);
            }
        }
    }

    @Override
    public boolean isRunning() {
        return nativeClient.isRunning();
    }


    /**
     * Adapts a native PublishAckReceiver to a binder OperationCallback. A null callback is allowed
     * and simply drops the result.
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
                    // Binder or callback failures are logged so they never propagate back into the
                    // native ack thread.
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

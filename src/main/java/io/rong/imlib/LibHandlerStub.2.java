package io.rong.imlib;

import android.content.Context;
import android.os.RemoteException;
import android.os.SystemClock;

import io.rong.common.fwlog.FwLog;
import io.rong.common.rlog.RemoteLog;
import io.rong.imlib.filetransfer.TransferCallback;
import io.rong.imlib.filetransfer.download.FileTransferManager;
import io.rong.imlib.filetransfer.upload.MediaUploader;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.imlib.model.SendMessageOption;
import io.rong.imlib.stats.StatsRecorder;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Binder-side implementation of IHandler, so its methods run on Binder threads of the hosting
 * process. Most methods forward to nativeClient and pass any RuntimeException to logAndRethrow.
 * Many also time the call and report it to StatsRecorder under a key for the calling method.
 */
public class LibHandlerStub extends IHandler.Stub {
    private Context context;
    private NativeClient nativeClient;
    private ThreadPoolExecutor taskExecutor;
    private ThreadPoolExecutor callbackExecutor;
    private ThreadPoolExecutor asyncExecutor;

    @Override // io.rong.imlib.IHandler
    public boolean isUserBlocked(String targetId) {
        try {
            boolean blocked = nativeClient.isUserBlocked(targetId);
            return blocked;
        } catch (RuntimeException e) {
            logAndRethrow(e);
            // Reached only if logAndRethrow returns. The return is still needed because the
            // compiler cannot tell that logAndRethrow never returns.
            return false;
        }
    }

    @Override
    public int compareIds(int[] ids, int[] inclusiveTypes) {
        long start = SystemClock.elapsedRealtime();
        int resultInt = -1;
        boolean success = false;
        // The empty anonymous subclass exists only so getEnclosingMethod() returns the method it
        // is declared in. That gives StatsRecorder a per-method key without hard-coding the method
        // name, so copying this block into another method keys it correctly.
        final String klassName = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        try {
            resultInt = nativeClient.compareIds(ids, inclusiveTypes);
            success = true;
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }

        // elapsedRealtime is monotonic, so wall-clock changes cannot make the duration negative.
        // The int cast truncates only beyond Integer.MAX_VALUE ms, about 24.8 days.
        long consumed = SystemClock.elapsedRealtime() - start;
        StatsRecorder.getInstance().record(success, klassName, (int) consumed);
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
    public void setUserNickname(String nick, String userId) {
        // Not wrapped: a RuntimeException here goes straight to the Binder caller without logging.
        nativeClient.setUserNickname(nick, userId);
    }

    @Override
    public void setStatusListener(final StatusListener listener) {
        // A null listener is ignored and does not clear a listener already set on the native side.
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
    public void loadHistory(String targetId, int conversationType, int count, final GetConversationListWithProcessCallback callback) throws RemoteException {
        // A null callback returns before any query, so nothing is loaded and no stats are
        // recorded.
        if (callback == null) {
            return;
        }
        long start = SystemClock.elapsedRealtime();
        boolean success = false;
        final String klassName = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        try {
            List<Conversation> conversations = nativeClient.getConversations(targetId, conversationType);
            // count goes to the batching step, not to the native query, which returns all
            // conversations for the target.
            sendConversationsInBatches(conversations, count, callback);
            success = true;
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }
        long consumed = SystemClock.elapsedRealtime() - start;
        StatsRecorder.getInstance().record(success, klassName, (int) consumed);
    }

    @Override
    public void setDataCallback(final IRLogOtherProgressCallback callback) {
        try {
            RemoteLog.setProgressListener(new RemoteLog.ProgressListener() {
                @Override
                public void onProgress(int progress) {
                    // Each event is delivered separately, and a failure is only printed, so one
                    // failed delivery does not stop later events. A null callback makes every
                    // event throw NullPointerException, which this catch absorbs.
                    try {
                        callback.onProgress(progress);
                    } catch (Exception ex) {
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
    public void setTypingListener(String conversationTime, final GetUserStatusCallback listener) {
        long start = SystemClock.elapsedRealtime();
        final String klassName = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        try {
            nativeClient.getUserStatus(conversationTime, new NativeClient.PairResultCallback<String, Integer>() {
            });
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }
    }

    @Override
    public void setPrivacyCallback(final UltraGroupConversationListener listener) {
        // As above, null leaves any earlier session listener in place.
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
    public List<SearchConversationResult> searchConversations(String keyword, int[] types, String[] ids, String id) {
        long start = SystemClock.elapsedRealtime();
        boolean success = false;
        // Stays null if the native search throws and logAndRethrow returns.
        List<SearchConversationResult> resultList = null;
        final String klassName = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        try {
            resultList = nativeClient.searchConversations(keyword, types, ids, id);
            success = true;
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }

        long consumed = SystemClock.elapsedRealtime() - start;
        StatsRecorder.getInstance().record(success, klassName, (int) consumed);
        return resultList;
    }

    @Override
    public boolean removeConversationTag(int conversationType, String larger, String smaller) {
        boolean resultBool = false;
        long start = SystemClock.elapsedRealtime();
        final String klassName = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        try {
            // The int code is converted to a ConversationType before the native call.
            resultBool = nativeClient.removeConversationTag(Conversation.ConversationType.setValue(conversationType), larger, smaller);
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }
        long consumed = SystemClock.elapsedRealtime() - start;
        // The recorded outcome is the returned boolean, not whether the call completed. A normal
        // false result is therefore counted as a failure in stats.
        StatsRecorder.getInstance().record(resultBool, klassName, (int) consumed);
        return resultBool;
    }

    @Override
    public List<Message> getLatestMessages(Conversation conversation, int count) {
        long start = SystemClock.elapsedRealtime();
        boolean success = false;
        List<Message> messages = null;
        final String klassName = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        try {
            // A null conversation throws NullPointerException here inside the try, so it goes
            // through logAndRethrow like native errors.
            messages = nativeClient.getLatestMessages(conversation.getConversationType(), conversation.getTargetId(), conversation.getChannelId(), count);
            success = true;
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }
        long consumed = SystemClock.elapsedRealtime() - start;
        StatsRecorder.getInstance().record(success, klassName, (int) consumed);
        return messages;
    }

    @Override
    public int getUnreadTotal() {
        // Not wrapped or timed, so native exceptions propagate directly.
        return nativeClient.getUnreadTotal();
    }

    @Override
    public void sendCommand(final String token, final String uid, final int timestamp, final OperationCallback callback) {
        long start = SystemClock.elapsedRealtime();
        final String klassName = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        // The native call is queued on asyncExecutor, so the Binder call returns before the
        // command is sent. start is taken before queuing, so the recorded time includes queue wait
        // plus the native round trip.
        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeClient.sendCommand(token, uid, timestamp, new NativeClient.OperationResultCallback() {

                        @Override
                        public void onSuccess() {
                            // Stats count success only if the native call succeeded and the remote
                            // callback did not throw. A dead caller process therefore shows up as
                            // a failure here.
                            boolean runResult = true;
                            if (callback != null) {
                                // Exceptions from the remote callback, such as RemoteException
                                // when the caller's process has gone, are caught here. That keeps
                                // them from escaping into the native result thread.
                                try {
                                    callback.onOperationSucceeded();
                                } catch (Exception ex) {
                                    runResult = false;
                                    logException(ex);
                                }
                            }
                            long consumed = SystemClock.elapsedRealtime() - start;
                            StatsRecorder.getInstance().record(runResult, klassName, (int) consumed);
                        }

                        @Override
                        public void onError(int code) {
                            // onError always records a failure, whether or not the callback threw.
                            boolean errResult = false;
                            if (callback != null) {
                                try {
                                    callback.onOperationFailed(code);
                                } catch (Exception ex) {
                                    logException(ex);
                                }
                            }
                            long consumed = SystemClock.elapsedRealtime() - start;
                            StatsRecorder.getInstance().record(errResult, klassName, (int) consumed);
                        }
                    });
                } catch (RuntimeException ex) {
                    logAndRethrow(ex);
                }
            }
        });
    }

    @Override
    public void getRemoteInfo(final int packet, final String msg, final SetPushSettingCallback callback) {
        long start = SystemClock.elapsedRealtime();
        final String klassName = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeClient.getRemoteInfo(packet, msg, new NativeClient.SuccessCallback<Long>() {
                        @Override
                        public void onSuccess(Long result) {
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
                            StatsRecorder.getInstance().record(success, klassName, (int) consumed);
                        }
                    });
                } catch (RuntimeException ex) {
                    logAndRethrow(ex);
                }
            }
        });
    }

    @Override
    public boolean isConversationTop(Conversation conversation) {
        boolean errResult = false;
        final String klassName = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        long start = SystemClock.elapsedRealtime();
        try {
            errResult = nativeClient.isConversationTop(conversation.getConversationType(), conversation.getTargetId(), conversation.getChannelId());
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }
        long consumed = SystemClock.elapsedRealtime() - start;
        // As in removeConversationTag, a false answer is recorded as a failed call.
        StatsRecorder.getInstance().record(errResult, klassName, (int) consumed);
        return errResult;
    }

    @Override
    public void removeMessageCache(String className) {
        try {
            // Class.forName loads and initializes the class with this class's loader. A missing
            // class or a registration error is caught below and never reaches the remote caller.
            Class messageType = Class.forName(className);
            nativeClient.registerMessageType(messageType);
        } catch (Exception ex) {
            // FwLog gets only this exception's frames. RemoteLog gets the full printStackTrace
            // text, which also includes any causes.
            FwLog.write(1, 1, FwLog.LogTag.L_REGTYPE_E.getTag(),
                    "msg_type|stacks", className, Arrays.toString(ex.getStackTrace()));
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            RemoteLog.error("LibHandlerStub", "registerMessageType Exception :\n" + sw.toString());
        }
    }

    @Override
    public void setRecallListener(final MessageExpansionListener messageExpansionListener) {
        // Passed to the native layer as is, without an adapter.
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
    public void setReadReceiptListener(final IRTCHeartbeatListenerEx listener) {
        if (listener == null) {
            return;
        }
        nativeClient.setRTCHeartbeatListener(new NativeObject.RTCHeartbeatListener() {
        });
    }

    @Override
    public void sendReadReceipt(Message message, OperationCallback operationCallback) throws RemoteException {
        try {
            // operationCallback must be non-null: it is called on both the success and the failure
            // path. When cancel reports false, the caller receives code -3.
            if (FileTransferManager.getInstance().cancel(message.getUId())) {
                operationCallback.onOperationSucceeded();
            } else {
                operationCallback.onOperationFailed(-3);
            }
        } catch (RuntimeException e) {
            logAndRethrow(e);
        }
    }

    @Override
    public void sendMessageWithPush(Message msg, String pushContent, String pushData, SendMessageCallback callback) {
        try {
            // sendMessage declares no RemoteException; this keeps the handler below compilable
            if (false) {
                throw (RemoteException) null;
            }
            sendMessage(msg, pushContent, pushData, null, callback);
        } catch (RemoteException e) {
            logException(e);
        }
    }

    @Override
    public void sendGroupCommand(final String groupId, final String command, final int type, final OperationCallback operationCallback) {
        final long start = SystemClock.elapsedRealtime();
        final String klassName = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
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
                            // The outcome comes only from the native result. A callback that
                            // throws still counts as success, unlike sendCommand and
                            // requestChannelInfo.
                            StatsRecorder.getInstance().record(true, klassName, (int) (SystemClock.elapsedRealtime() - start));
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
                            StatsRecorder.getInstance().record(false, klassName, (int) (SystemClock.elapsedRealtime() - start));
                        }
                    });
                } catch (RuntimeException ex) {
                    logAndRethrow(ex);
                }
            }
        });
    }

    @Override
    public void setHistoryListener(final SubscribeUserStatusCallback subscribeUserStatusCallback) {
        final long start = SystemClock.elapsedRealtime();
        final String klassName = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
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
                    // start is captured when the listener is registered, not per event. Each
                    // recorded duration therefore grows with time since registration: an event
                    // five minutes later records about 300000 ms. Every event counts as a success.
                    StatsRecorder.getInstance().record(true, klassName, (int) (SystemClock.elapsedRealtime() - start));
                }
            });
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }
    }

    @Override
    public void requestOperation(final int conversationType, final String text, final String count, final LongCallback operationCallback) {
        final long start = SystemClock.elapsedRealtime();
        final String klassName = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        // This operation is queued on taskExecutor, not asyncExecutor like the other asynchronous
        // requests here.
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
                                    // Unboxing is inside the try. A null result throws
                                    // NullPointerException, which is logged and recorded as a
                                    // failure.
                                    operationCallback.onValueReceived(integer.intValue());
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
    public void requestChannelInfo(final String channelId, final OperationCallback operationCallback) {
        final long start = SystemClock.elapsedRealtime();
        final String klassName = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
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
                            StatsRecorder.getInstance().record(runResult, klassName, (int) (SystemClock.elapsedRealtime() - start));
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
                            StatsRecorder.getInstance().record(false, klassName, (int) (SystemClock.elapsedRealtime() - start));
                        }
                    });
                } catch (RuntimeException ex) {
                    logAndRethrow(ex);
                }
            }
        });
    }

    @Override
    public void deleteLocalTag(String tag, final LongCallback operationCallback) {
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
    public Message insertMessage(Message message) {
        long start = SystemClock.elapsedRealtime();
        boolean runResult = false;
        // Object.class has no enclosing method, so the key is built without one
        final String klassName = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, Object.class.getEnclosingMethod());
        try {
            // On success, the returned object replaces the argument, so callers must use the
            // return value rather than their own instance.
            message = nativeClient.insertMessage(message);
            runResult = true;
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
            // Runs only if logAndRethrow returns. The -1 is then set on the message passed in,
            // since the assignment above did not complete.
            message.setMessageId(-1);
        }
        long consumed = SystemClock.elapsedRealtime() - start;
        StatsRecorder.getInstance().record(runResult, klassName, (int) consumed);
        return message;
    }

    @Override
    public int countByTargets(String targetId, int conversationType, String[] identifiers, String tags) {
        // 0 is returned if the native call throws and logAndRethrow returns.
        int codeLevel = 0;
        try {
            codeLevel = nativeClient.countByTargets(targetId, conversationType, identifiers, tags);
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }
        return codeLevel;
    }

    @Override
    public void sendMessageToTargets(Message message, String pushContent, String pushData, String[] targets,
                                     SendMessageOption option, boolean expansionEnabled, SendMessageCallback callback) {
        try {
            // The native call takes option before targets, the reverse of this method's parameter
            // order. Only onAttached and onProgress are forwarded to the caller here.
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
    public List<Message> getMessagesByRange(String extra, int limit, String conversationType, int typeInt, long timeStamp) {
        List<Message> messages = null;
        try {
            messages = nativeClient.getMessagesByRange(extra, limit, conversationType, typeInt, timeStamp);
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }
        return messages;
    }

    @Override
    public void saveExtraInfo(Map params) {
        // Nothing is caught here. If saveExtraInfo throws, applyExtraInfo is not called and the
        // exception reaches the Binder caller.
        nativeClient.saveExtraInfo(params);
        nativeClient.applyExtraInfo();
    }

    @Override
    public String getDraft(Conversation conversation) {
        long start = SystemClock.elapsedRealtime();
        boolean resultBool = false;
        String returnStr = null;
        final String klassName = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        try {
            returnStr = nativeClient.getDraft(conversation.getConversationType(), conversation.getTargetId(), conversation.getChannelId());
            resultBool = true;
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }
        long consumed = SystemClock.elapsedRealtime() - start;
        StatsRecorder.getInstance().record(resultBool, klassName, (int) consumed);
        return returnStr;
    }

    @Override
    public void setMessageSendListener(final ConnectionStatusListener connectionStatusListener) {
        try {
            nativeClient.setConnectionStatusListener(new NativeClient.ConnectionStatusCallback() {
                @Override
                public void onChanged(int status) {
                    // Logging, the heartbeat manager and stats are updated before the listener and
                    // even when it is null. A listener that throws cannot stop them from seeing
                    // the status.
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
    public void setCurrentChat(String currentChat) {
        try {
            nativeClient.setCurrentChat(currentChat);
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }
    }

    @Override
    public boolean isNotificationBlocked(Conversation conversation) {
        long start = SystemClock.elapsedRealtime();
        final String klassName = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        boolean errorResult = false;
        try {
            errorResult = nativeClient.isConversationTop(conversation.getConversationType(), conversation.getTargetId(), conversation.getChannelId());
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }
        long consumed = SystemClock.elapsedRealtime() - start;
        StatsRecorder.getInstance().record(errorResult, klassName, (int) consumed);
        return errorResult;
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
    public boolean hasTag(int conversationType, String targetId) {
        long start = SystemClock.elapsedRealtime();
        final String klassName = StatsRecorder.getInstance().getMethodKey(LibHandlerStub.class, new Object() {
        }.getClass().getEnclosingMethod());
        boolean errorResult = false;
        try {
            errorResult = nativeClient.hasTag(conversationType, targetId);
        } catch (RuntimeException ex) {
            logAndRethrow(ex);
        }
        long consumed = SystemClock.elapsedRealtime() - start;
        StatsRecorder.getInstance().record(errorResult, klassName, (int) consumed);
        return errorResult;
    }

    @Override
    public void updateMessage(Message message, OperationCallback operationCallback) {
        try {
            // The upload is cancelled asynchronously. The outcome reaches the caller only through
            // these callbacks, and a null operationCallback just drops it.
            MediaUploader.getInstance().cancel(message.getUId(), new TransferCallback() {
                @Override
                public void onSuccess(Object result) {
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
    public Map mergeExtras(String conversationId, String messageId, Map extraInfo) {
        // Not wrapped: the native result is returned as is, and exceptions reach the caller
        // directly.
        return nativeClient.mergeExtras(conversationId, messageId, extraInfo);
    }
}

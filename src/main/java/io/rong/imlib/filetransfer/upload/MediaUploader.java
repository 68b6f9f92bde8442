/*
 * Singleton that uploads a message's media file, trying one service endpoint after another. It
 * builds one upload task per usable endpoint and reads the file info from the Uri. It then runs
 * the tasks in order: a failure not caused by the file itself moves on to the next endpoint, while
 * success, stop or a final error reaches the caller's callback. Two tables keyed by message id are
 * shared across calls. One holds the task currently running, so cancelByTag can reach it. The
 * other holds the highest progress reported, so the caller never sees progress go backwards.
 */
package io.rong.imlib.filetransfer.upload;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import io.rong.common.ExpansionValue;
import io.rong.common.FileUtils;
import io.rong.common.fwlog.FwLog;
import io.rong.common.rlog.RemoteLog;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.NativeClient;
import io.rong.imlib.NativeObject;
import io.rong.imlib.filetransfer.FileTransferUtils;
import io.rong.imlib.filetransfer.FtConst;
import io.rong.imlib.filetransfer.TransferCallback;
import io.rong.imlib.filetransfer.upload2.BaseMediaUploadTask;
import io.rong.imlib.model.Message;
import io.rong.imlib.navigation.Navigation;
import io.rong.imlib.navigation.NavigationHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class MediaUploader extends BaseTransferClient {
    private static final String TAG = "d";

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and class
     * initialization makes that happen once even across threads.
     */
    private static class SingletonHolder {
        private static final MediaUploader INSTANCE = new MediaUploader();
    }

    /**
     * Highest progress sent to the caller per message id. It is cleared on stop, on success and on
     * a final error.
     */
    private final Hashtable<Integer, Integer> progressByTask;
    /**
     * Task currently running per message id string. uploadNext overwrites the entry on each retry,
     * so it always points at the latest endpoint's task.
     */
    private Hashtable<String, BaseMediaUploadTask> uploadTasks;

    private MediaUploader() {
        progressByTask = new Hashtable<>(10);
        uploadTasks = new Hashtable<>();
    }

    public static MediaUploader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The tag is the message id as a string. If a task is running under it, that task is cancelled
     * and forgotten, and the listener is told directly, so the listener must be non-null in that
     * case. The base dispatcher is asked to cancel the tag either way.
     */
    @Override
    public void cancelByTag(String tag, final TransferCallback listener) {
        if (uploadTasks.containsKey(tag)) {
            uploadTasks.get(tag).cancel();
            uploadTasks.remove(tag);
            listener.onCancel(tag);
        }
        super.cancelByTag(tag, null);
    }

    /**
     * Fails with RC_FILE_UPLOAD_FAILED when no endpoint produced a task, and with PARAMETER_ERROR
     * when no file info can be read from the uri. Otherwise it starts the first task.
     */
    public void upload(NativeObject handle, final Message message, Uri uri, String appServiceHost, String personalServiceHost, String batchServiceHost, NativeClient.ErrorCallback<String> callback) {
        // This local list is the queue of tasks still to try. uploadNext removes from it, and it
        // is separate from the field of the same name.
        List<BaseMediaUploadTask> uploadTasks = createUploadTasks(handle, appServiceHost, message, personalServiceHost, batchServiceHost);
        if (uploadTasks == null || uploadTasks.isEmpty()) {
            callback.onError(IRongCoreEnum.CoreErrorCode.RC_FILE_UPLOAD_FAILED.getValue());
            return;
        }
        ExpansionValue info = FileUtils.getFileInfo(NativeClient.getContext(), uri);
        if (info == null) {
            RemoteLog.warning(TAG, "Uri error path is " + uri.toString());
            callback.onError(IRongCoreEnum.CoreErrorCode.PARAMETER_ERROR.getValue());
            return;
        }
        uploadNext(uploadTasks, info, message, callback);
    }

    /**
     * With a private cloud and a non-empty app host, the only endpoint is that host with id "0".
     * Otherwise the endpoints come from navigation. Every task shares one reference timestamp, and
     * the factory may return null for an endpoint, which is then skipped.
     */
    private List<BaseMediaUploadTask> createUploadTasks(NativeObject handle, String appServiceHost, Message message, String personalServiceHost, String batchServiceHost) {
        List<ServiceEndpoint> endpoints = new ArrayList<>();
        if (NavigationHelper.isPrivateCloud(NativeClient.getContext()) && !TextUtils.isEmpty(appServiceHost)) {
            endpoints.add(new ServiceEndpoint(appServiceHost, "0", FtConst.ServiceType.PRIVATE_CLOUD));
        } else {
            endpoints = Navigation.getInstance().getEndpoints(NativeClient.getContext());
        }
        if (endpoints == null || endpoints.isEmpty()) {
            return Collections.emptyList();
        }

        long refTimestamp = System.currentTimeMillis();
        List<BaseMediaUploadTask> uploadTasks = new ArrayList<>();
        for (ServiceEndpoint endpoint : endpoints) {
            BaseMediaUploadTask task = BaseMediaUploadTask.UploadTaskFactory.create(refTimestamp, endpoint, handle, message, personalServiceHost, batchServiceHost);
            if (task != null) {
                uploadTasks.add(task);
            }
        }
        return uploadTasks;
    }

    /**
     * Removes the head of the list and runs it, so each retry uses the next endpoint. A null or
     * empty list does nothing and calls no callback. Each attempt captures its own startTime, so
     * logged durations cover only the last attempt.
     */
    private void uploadNext(final List<BaseMediaUploadTask> tasks, final ExpansionValue info, final Message message, final NativeClient.ErrorCallback<String> callback) {
        if (tasks != null && !tasks.isEmpty()) {
            BaseMediaUploadTask uploadTask = tasks.remove(0);
            uploadTasks.put(String.valueOf(message.getMessageId()), uploadTask);
            final long startTime = SystemClock.elapsedRealtime();
            uploadTask.upload(getDispatcher(), info, new UploadCallback() {
                @Override
                public void onStop(String messageTag, String uri) {
                    long duration = SystemClock.elapsedRealtime() - startTime;
                    FwLog.write(4, 1, FwLog.LogTag.L_MEDIA_S.getTag(), "type|media_type|user_stop|size|fileUri|duration|code", "upload",
                            FileTransferUtils.getMediaType(message), true, info.getTimestamp() / 1024L, uri, duration, 0);
                    callback.onStop(message.getMessageId());
                    progressByTask.remove(message.getMessageId());
                }

                @Override
                public void onProgress(int progress) {
                    // Capped at 99, so the caller sees 100 only through onSuccess. Reports of 40,
                    // 100 and 100 send 40, then 99 once.
                    int newProgress = progress >= 100 ? 99 : progress;
                    Integer oldProgress = progressByTask.get(message.getMessageId());
                    // Only strictly higher values are forwarded, so when a retry on the next
                    // endpoint restarts at 10 after 60 was shown, the caller sees nothing until it
                    // passes 60.
                    if (oldProgress == null || oldProgress < newProgress) {
                        callback.onProgress(newProgress);
                        progressByTask.put(message.getMessageId(), newProgress);
                    }
                }

                @Override
                public void onSuccess(String remoteUrl) {
                    // State is cleared before the callback runs, so a new upload of the same
                    // message started from inside onSuccess is not wiped afterwards.
                    uploadTasks.remove(String.valueOf(message.getMessageId()));
                    progressByTask.remove(message.getMessageId());
                    callback.onSuccess(remoteUrl);
                    long duration = SystemClock.elapsedRealtime() - startTime;
                    FwLog.write(4, 1, FwLog.LogTag.L_MEDIA_S.getTag(), "type|media_type|user_stop|size|fileUri|duration|code", "upload",
                            FileTransferUtils.getMediaType(message), false, info.getTimestamp() / 1024L, remoteUrl, duration, 0);
                }

                @Override
                public void onError(int errorCode, String uri) {
                    // Errors of the file itself are final; others try the next service
                    if (errorCode != IRongCoreEnum.CoreErrorCode.RC_VIDEO_COMPRESS_FAILED.code && errorCode != IRongCoreEnum.CoreErrorCode.RC_MESSAGE_NULL_EXCEPTION.code && errorCode != IRongCoreEnum.CoreErrorCode.RC_MEDIA_FILE_FORMAT_NOT_SUPPORTED.code && tasks != null && !tasks.isEmpty()) {
                        // Retries go through the same three file-level codes checked here. Any
                        // other error moves on while tasks remain.
                        uploadNext(tasks, info, message, callback);
                        return;
                    }
                    long duration = SystemClock.elapsedRealtime() - startTime;
                    FwLog.write(1, 1, FwLog.LogTag.L_MEDIA_S.getTag(), "type|media_type|user_stop|size|fileUri|duration|code", "upload",
                            FileTransferUtils.getMediaType(message), false, info.getTimestamp() / 1024L, uri, duration, errorCode);
                    RemoteLog.error(TAG, "uploadMedia " + "onError code =" + errorCode);
                    // File-level errors pass through unchanged. Any other code, once no endpoint
                    // is left, becomes RC_FILE_UPLOAD_FAILED, so a network error on the last
                    // endpoint reaches the caller as RC_FILE_UPLOAD_FAILED.
                    callback.onError(errorCode == IRongCoreEnum.CoreErrorCode.RC_VIDEO_COMPRESS_FAILED.code || errorCode == IRongCoreEnum.CoreErrorCode.RC_MESSAGE_NULL_EXCEPTION.code || errorCode == IRongCoreEnum.CoreErrorCode.RC_MEDIA_FILE_FORMAT_NOT_SUPPORTED.code ? errorCode : IRongCoreEnum.CoreErrorCode.RC_FILE_UPLOAD_FAILED.getValue());
                    progressByTask.remove(message.getMessageId());
                }
            });
        }
    }

    /**
     * Callbacks an upload task reports through. Here onStop, onSuccess or the final onError each
     * end the chain for one message.
     */
    public interface UploadCallback {
        void onStop(String tag, String uri);

        void onProgress(int progress);

        void onSuccess(String result);

        void onError(int errorCode, String uri);
    }
}

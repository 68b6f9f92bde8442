/*
 * Uploads a media message's video by compressing it and sending it in parts while compression is
 * still running, then asking the server to merge the parts. upload() starts an init request, and
 * onUploadIdReceived then compresses the video with Mp4Composer. A SegmentPlanner turns
 * compression progress into UploadPart slices, which uploadPart submits at once. onPartUploaded
 * and the compression onCompleted callback share submittedParts, uploadedParts and readyToUpload
 * under the object's lock, so the merge request starts only after compression is done and every
 * submitted part has reported. prepareRequest fills in auth, signature and URL for the init, part
 * and merge requests, and overall progress combines compression and part uploads.
 */
package io.rong.imlib.filetransfer.upload2;

import android.net.Uri;
import android.os.SystemClock;

import io.rong.common.StorageUtils;
import io.rong.common.ExpansionValue;
import io.rong.common.FileUtils;
import io.rong.common.RongLog;
import io.rong.common.fwlog.FwLog;
import io.rong.common.mp4compose.composer.Mp4Composer;
import io.rong.common.rlog.RemoteLog;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.NativeClient;
import io.rong.imlib.NativeObject;
import io.rong.imlib.filetransfer.MultipartRequest;
import io.rong.imlib.filetransfer.FileTransferManager;
import io.rong.imlib.filetransfer.FileTransferUtils;
import io.rong.imlib.filetransfer.FtConst;
import io.rong.imlib.filetransfer.HttpClientConfig;
import io.rong.imlib.filetransfer.InitRequest;
import io.rong.imlib.filetransfer.PartRequest;
import io.rong.imlib.filetransfer.TransferHelper;
import io.rong.imlib.filetransfer.TransferManager;
import io.rong.imlib.filetransfer.UploadListener;
import io.rong.imlib.filetransfer.UploadRequest;
import io.rong.imlib.filetransfer.upload.MediaUploader;
import io.rong.imlib.filetransfer.upload.ServiceEndpoint;
import io.rong.imlib.filetransfer.upload.UploadParams;
import io.rong.imlib.filetransfer.upload.UploadRecord;
import io.rong.imlib.model.MediaSize;
import io.rong.imlib.model.Message;
import io.rong.imlib.stats.StatsRecorder;
import io.rong.message.MediaMessageContent;
import io.rong.message.SightMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoUploader extends BaseMediaUploadTask implements UploadListener {

    private final static String TAG = "n";

    /**
     * Number of parts handed to uploadPart; it is compared with uploadedParts.size() to tell when
     * every submitted part has finished.
     */
    private int submittedParts = 0;

    /**
     * False while compression runs or after it failed; merging from onPartUploaded and immediate
     * error reporting in onFailure both wait for it to be true.
     */
    private boolean readyToUpload = true;

    /**
     * Code kept from a request that failed twice while compression was running, so the compression
     * callbacks can report it later; while it is non-zero they stop planning and sending parts.
     */
    private int errorCode = 0;

    /**
     * Filled in arrival order by onPartUploaded and sorted just before the merge request is built.
     */
    private List<UploadRecord> uploadedParts; //已经上传的part信息

    private String filePath;

    private FtConst.MimeType mimeType;

    private FtConst.MediaType mediaType;

    private TransferManager transfer;

    /**
     * Set once onStop has notified the listener, so a stop is reported at most once.
     */
    protected boolean notified;

    private long startTime;

    private long fileSize;

    public VideoUploader(ServiceEndpoint serviceEndpoint, NativeObject nativeObject, Message message) {
        super(serviceEndpoint, nativeObject, message);
        uploadedParts = new ArrayList<>();
    }

    @Override
    protected HttpClientConfig createConfig() {
        return null;
    }

    private UploadRequest createInitRequest() {
        UploadRequest req = new InitRequest(httpClientConfig, this);
        req.setContext(NativeClient.getContext());
        req.accessKey = uploadParams.getAccessKey();
        req.method = "POST";
        req.fileUri = uploadParams.getFileUri();
        req.secret = String.valueOf(uploadParams.getSecret());
        req.fileName = uploadParams.getFileName();
        req.authRequired = true;
        req.taskId = taskId;
        return req;
    }

    private UploadRequest createCompleteRequest(String uploadId) {

        // Parts can finish in any order, so they are sorted ascending by getProgress before the
        // completion request is built from them.
        Collections.sort(uploadedParts, new Comparator<UploadRecord>() {
            @Override
            public int compare(UploadRecord o1, UploadRecord o2) {
                return o1.getProgress() - o2.getProgress();
            }
        });

        UploadRequest req = new MultipartRequest(httpClientConfig, this, uploadedParts);
        req.setContext(NativeClient.getContext());
        req.accessKey = uploadParams.getAccessKey();
        req.method = "POST";
        req.fileUri = uploadParams.getFileUri();
        req.secret = String.valueOf(uploadParams.getSecret());
        req.fileName = uploadParams.getFileName();
        req.authRequired = true;
        return req;
    }

    private UploadRequest createPartRequest(UploadPart part) {
        UploadRequest req = new PartRequest(httpClientConfig, this, part);
        req.setContext(NativeClient.getContext());
        req.accessKey = uploadParams.getAccessKey();
        req.method = "PUT";
        req.fileUri = uploadParams.getFileUri();
        req.secret = String.valueOf(uploadParams.getSecret());
        req.fileName = uploadParams.getFileName();
        req.authRequired = true;
        req.taskId = taskId;
        return req;
    }

    /**
     * Overall progress from 0 to 100 reported to the listener, fed by both compression and part
     * uploads.
     */
    int progress = 0;
    /**
     * Percent still owed by retried parts: new reports are absorbed against it first, so a retried
     * part is not counted twice.
     */
    private int pendingPercent = 0;

    /**
     * Adds compression progress to the total and reports the new total straight to the listener.
     * Example: with pendingPercent 5, a percent of 3 leaves pending at 2 and progress unchanged; a
     * following 4 clears pending and adds 2; the total is capped at 100.
     */
    private void advanceProgress(int percent) {
        synchronized (this) {
            // 处理进度重叠问题
            if (pendingPercent == 0) {
                progress += percent;
                if (progress > 100) {
                    progress = 100;
                }
            } else {
                if (pendingPercent >= percent) {
                    pendingPercent -= percent;
                } else {
                    int oldPending = pendingPercent;
                    pendingPercent = 0;
                    progress += (percent - oldPending);
                    if (progress > 100) {
                        progress = 100;
                    }
                }
            }
        }
        listener.onProgress(progress);
    }

    /**
     * Uses the same accounting as advanceProgress for progress from a single request, but passes
     * the cumulative total, not the request's own percent, to the base class.
     */
    @Override
    public void onProgress(UploadRequest req, int percent) {
        synchronized (this) {
            // 处理进度重叠问题
            if (pendingPercent == 0) {
                progress += percent;
                if (progress > 100) {
                    progress = 100;
                }
            } else {
                if (pendingPercent >= percent) {
                    pendingPercent -= percent;
                } else {
                    int oldPending = pendingPercent;
                    pendingPercent = 0;
                    progress += (percent - oldPending);
                    if (progress > 100) {
                        progress = 100;
                    }
                }
            }
        }

        super.onProgress(req, progress);
    }

    //某个part上传成功后调用的回调
    @Override
    public void onPartUploaded(UploadRecord record) {

        // Parts finishing after cancellation are dropped, with no record and no merge.
        if (cancelled)
            return;
        boolean merge;
        // Merges only when compression has finished and this is the last submitted part; during
        // compression readyToUpload is false, so onCompleted repeats the check afterwards.
        synchronized (this) {
            uploadedParts.add(record);
            merge = readyToUpload && submittedParts == uploadedParts.size();
        }

        if (merge) {
            // 所有part上传成功后调用此方法去做合并
            startMerge(record.getPath());
        }

        long usedTime = SystemClock.elapsedRealtime() - startTime;
        // Each finished part records a successful upload with the current request's URL and
        // fileSize; the size and elapsed time are narrowed to int.
        StatsRecorder.getInstance().recordUpload(true, "SS3", request.url, (int) fileSize, (int) usedTime);
    }

    private void uploadPart(UploadPart part) {
        synchronized (this) {
            // Counted before the request starts, so a fast completion can never find the count
            // equal to uploadedParts while this part is still outstanding.
            submittedParts++;
        }

        Uri uri = ((MediaMessageContent) message.getContent()).getLocalPath();
        // uploadParams is rebuilt from the message's current local path before each part, so the
        // part uses whatever path the message holds at that moment.
        uploadParams = FileTransferManager.Builder.create(uri, filePath, mimeType, mediaType, message, message.getMessageId(), cloudConfig.getHost()).build();

        UploadRequest req = createPartRequest(part);
        TransferHelper.create(transfer, req).start();
    }

    private void startMerge(String uploadId) {
        RemoteLog.info("upload", "auth upload  end start");
        Uri uri = ((MediaMessageContent) message.getContent()).getLocalPath();
        uploadParams = FileTransferManager.Builder.create(uri, filePath, mimeType, mediaType, message, message.getMessageId(), cloudConfig.getHost()).build();
        // The merge request is also stored in request, whose url onPartUploaded reports to the
        // stats recorder.
        UploadRequest req = request = createCompleteRequest(uploadId);
        TransferHelper.create(transfer, req).start();
    }

    //某个请求上传失败后调用的回调
    @Override
    public void onFailure(UploadRequest req, int errorCode) {
        // A request gets one retry: on the first failure retryCount is 0 and the request is
        // restarted; on a second failure every transfer tagged with the message id is cancelled.
        if (req.retryCount > 0) {
            transfer.cancelByTag(String.valueOf(message.getMessageId()), null);
            // The assignment inside this branch sets the parameter, not the field: once the error
            // has been reported, the field ends at 0, but while compression runs the code is kept
            // in the field for the compression callbacks.
            if (readyToUpload) {
                if (listener != null) {
                    listener.onError(errorCode, cloudConfig.getHost());
                }
                errorCode = 0;
            }
            this.errorCode = errorCode;
        } else {
            if (req instanceof PartRequest) {
                PartRequest upload = (PartRequest) req;
                synchronized (this) {
                    // The retried part will report its progress again, so its percent is held in
                    // pendingPercent to be absorbed rather than added twice.
                    pendingPercent += upload.getPercent();
                }
            }
            req.retryCount++;
            TransferHelper.create(transfer, req).start();
        }

        // Every failure, retried or not, is recorded as a failed upload.
        StatsRecorder.getInstance().recordUpload(false, "SS3", req.url, -1, -1);
    }

    //上传取消调用的回调
    @Override
    public void onStop(String uploadId) {
        if (listener != null && !notified) {
            notified = true;
            listener.onStop(uploadId, cloudConfig.getHost());
        }
    }

    @Override
    public UploadRequest createRequest() {
        return null;
    }

    @Override
    public void upload(TransferManager transfer, ExpansionValue p, MediaUploader.UploadCallback callback) {
        if (cancelled) {
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        // fileSize takes p.getTimestamp() as it stands and is used here only for the stats record.
        fileSize = p.getTimestamp();
        listener = callback;
        mimeType = FileTransferUtils.getMimeType(message);
        mediaType = FileTransferUtils.getMediaType(message);
        // The remote name is generated from p's title and placed under the upload path built from
        // rootDir and subPath.
        filePath = FileTransferUtils.getUploadPath(rootDir, subPath) + FileTransferUtils.generateFileName(p.getTitle());
        this.transfer = transfer;
        Uri uri = ((MediaMessageContent) message.getContent()).getLocalPath();
        uploadParams = FileTransferManager.Builder.create(uri, filePath, mimeType, mediaType, message, message.getMessageId(), cloudConfig.getHost()).build();

        // Only the init request is started here; the parts and the merge follow from the listener
        // callbacks.
        request = createInitRequest();

        TransferHelper.create(transfer, request).start();
    }

    //初始化uploadId
    @Override
    public void onUploadIdReceived(String uploadId) {
        if (cancelled) {
            return;
        }

        // A registered message interceptor may replace the message before upload; if it returns no
        // message or no content, the upload ends with RC_MESSAGE_NULL_EXCEPTION.
        if (NativeClient.getInstance().hasMessageInterceptor()) {
            message = NativeClient.getInstance().getMessageInterceptor().onUploadMediaMessage(message);
            if (message == null || message.getContent() == null) {
                FwLog.write(2, 1, FwLog.LogTag.L_INTERCEPT_MSG_S.getTag(), "method|code", "onUploadMediaMessage", IRongCoreEnum.CoreErrorCode.RC_MESSAGE_NULL_EXCEPTION.code);
                if (listener != null) {
                    listener.onError(IRongCoreEnum.CoreErrorCode.RC_MESSAGE_NULL_EXCEPTION.code, null);
                }
                return;
            }
        }

        // Set before compression starts, so a part finishing in the meantime cannot trigger the
        // merge.
        readyToUpload = false;
        final String originalPath = ((MediaMessageContent) message.getContent()).getLocalPath().toString();
        try {
            MediaSize videoSize = getVideoSize(NativeClient.getContext(), originalPath);
            // The compressed output is named after the upload id in the video media directory, and
            // the planner's parts refer to that file.
            final String outputPath = StorageUtils.getMediaDirectory(NativeClient.getContext(), "video") + File.separator + "RONGCLOUD_" + uploadId + ".mp4";
            final SegmentPlanner planner  = new SegmentPlanner(Uri.parse(outputPath), uploadId);
            RemoteLog.info("upload", "compress start");

            Mp4Composer.Listener listener = new Mp4Composer.Listener() {
                int lastPercent = 0;
                @Override
                public void onCurrentWrittenVideoTime(long duration) {
                }

                @Override
                public void onProgress(double progress) {

                    if (cancelled) {
                        return;
                    }
                    if (errorCode != 0) {
                        return;
                    }

                    // Compression fills the first 40% of overall progress: 0.5 gives 50, then
                    // 50*4/10 = 20. Only rises above lastPercent are forwarded.
                    int percent = (int) (progress * 100);
                    percent = (percent * 4) / 10;
                    if (lastPercent < percent) {
                        advanceProgress(percent - lastPercent);
                        lastPercent = percent;
                    }

                    // The planner gets the raw compression percent and returns a part to upload or
                    // null, so parts go out while compression continues.
                    UploadPart part = planner.onProgress((int) (progress * 100));
                    if (part != null) {
                        uploadPart(part);
                    }
                }

                @Override
                public void onCompleted() {

                    if (cancelled) {
                        return;
                    }

                    RemoteLog.info("upload", "compress completed");

                    String filePath = String.format("file://%s", outputPath);
                    // For a SightMessage, the local path and size switch to the compressed file,
                    // which later part requests and prepareRequest then read.
                    if (message.getContent() instanceof SightMessage) {
                        Uri videoUri = Uri.parse(filePath);
                        ExpansionValue p = FileUtils.getFileInfo(NativeClient.getContext(), videoUri);
                        ((SightMessage) message.getContent()).setLocalPath(videoUri);
                        ((SightMessage) message.getContent()).setSize(p.getTimestamp());
                    }

                    // A part that failed twice during compression is reported here, after the
                    // message is updated, and no further parts are sent.
                    if (errorCode != 0) {
                        VideoUploader.this.listener.onError(errorCode, cloudConfig.getHost());
                        return;
                    }

                    // Tops compression's share up to exactly 40 when the last progress callback
                    // stopped short of it.
                    if (lastPercent < 40) {
                        advanceProgress(40 - lastPercent);
                        lastPercent = 40;
                    }

                    // buildSegments yields the parts still to send once compression is done; null
                    // entries are skipped.
                    for (UploadPart part : planner.buildSegments()) {
                        if (part == null) {
                            continue;
                        }
                        uploadPart(part);
                    }

                    boolean merge;
                    String mergePath = null;
                    // Checking under the same lock as onPartUploaded covers a last part that
                    // finished before this point; a part finishing later triggers the merge there
                    // instead. With no uploaded parts, no merge starts here.
                    synchronized (VideoUploader.this) {
                        readyToUpload = true;
                        merge = !uploadedParts.isEmpty() && submittedParts == uploadedParts.size();
                        if (merge) {
                            mergePath = uploadedParts.get(uploadedParts.size() - 1).getPath();
                        }
                    }
                    if (merge) {
                        startMerge(mergePath);
                    }
                }

                @Override
                public void onFailed(Exception exception) {
                    // A compression failure is reported with code 34012 and the original path, not
                    // the identifier.
                    // No merge after a failed compression: parts still in flight must not
                    // complete the upload.
                    synchronized (VideoUploader.this) {
                        readyToUpload = false;
                    }
                    RongLog.logError(TAG, "compress video error", exception);
                    VideoUploader.this.listener.onError(34012, originalPath);
                }

                @Override
                public void onCanceled() {
                    // A cancelled compression sets readyToUpload back to true and reports any
                    // error stored from a failed part request.
                    readyToUpload = true;
                    if (errorCode != 0) {
                        VideoUploader.this.listener.onError(errorCode, cloudConfig.getHost());
                    }
                }
            };
            compressVideo(NativeClient.getContext(), originalPath, outputPath, videoSize, listener);

        } catch (Exception e) {
            // Anything thrown while setting up compression sets readyToUpload back to true and is
            // reported in the same way as a failed compression.
            readyToUpload = true;
            RongLog.logError(TAG, "compress video error", e);
            VideoUploader.this.listener.onError(34012, originalPath);
        }
    }

    @Override
    public void fetchDownloadUrl(String urlPath, DownloadUrlCallback callback) {

        // File info is read from the upload's file URI, and its title goes to the native
        // GetDownloadUrl call with the media type and remote name; missing info ends with
        // PARAMETER_ERROR.
        ExpansionValue p = FileUtils.getFileInfo(NativeClient.getContext(), Uri.parse(uploadParams.getFileUri()));
        FwLog.write(3, 1, FwLog.LogTag.L_MEDIA_URL_T.getTag(), "id|type", taskId, "SS3");
        if(p != null) {
            nativeObject.GetDownloadUrl(uploadParams.getMediaType().getValue(), uploadParams.getFileName(), p.getTitle(), new NativeObject.TokenListener() {
                @Override
                public void onSuccess(String url) {
                    callback.onSuccess(url);
                }

                @Override
                public void onError(int code) {
                    FwLog.write(2, 1, FwLog.LogTag.L_MEDIA_URL_R.getTag(), "id|type|code", taskId, "SS3", code);
                    // Errors go to the upload listener, not to the callback passed in.
                    listener.onError(code, cloudConfig.getHost());
                }
            }, 3);
        } else {
            listener.onError(IRongCoreEnum.CoreErrorCode.PARAMETER_ERROR.getValue(), cloudConfig.getHost());
        }
    }

    @Override
    public boolean prepareRequest(UploadRequest req) {

        // Each request type asks requestAuth for its own method and query (uploads, partNumber
        // plus uploadId, or uploadId); a null answer returns false, and the request is not
        // prepared.
        if (req instanceof InitRequest) {
            UploadParams p = requestAuth(uploadParams.getMediaType().getValue(), uploadParams.getFileName(), "POST", "uploads");
            if (p == null)
                return false;

            req.objectName = p.getObjectName();
            req.storageType = p.getStorageType();
            req.sign = p.getSign();
            String url = uploadParams.getServerUrl() + "/" + p.getCallbackUrl() + "/" + uploadParams.getFileName() + "?uploads";
            req.url = url.toLowerCase().startsWith("http") ? url : "https://" + url;
            if(message.getContent() instanceof MediaMessageContent) {
                // fileUri is reset to the message's current local path, which for a SightMessage
                // is the compressed file once compression completes.
                req.fileUri = ((MediaMessageContent) message.getContent()).getLocalPath().toString();
            }
            return true;
        } else if (req instanceof PartRequest) {
            final UploadPart part = ((PartRequest) req).getPart();
            UploadParams p = requestAuth(uploadParams.getMediaType().getValue(), uploadParams.getFileName(), "PUT", "partNumber=" + part.getPartNumber() + "&" + "uploadId=" + part.getUploadId());
            if (p == null)
                return false;

            req.objectName = p.getObjectName();
            req.storageType = p.getStorageType();
            req.sign = p.getSign();
            String url = uploadParams.getServerUrl() + "/" + p.getCallbackUrl() + "/" + uploadParams.getFileName() + "?partNumber=" + part.getPartNumber() + "&" + "uploadId=" + part.getUploadId();
            req.url = url.toLowerCase().startsWith("http") ? url : "https://" + url;
            if(message.getContent() instanceof MediaMessageContent) {
                req.fileUri = ((MediaMessageContent) message.getContent()).getLocalPath().toString();
            }
            return true;
        } else if (req instanceof MultipartRequest) {
            String uploadId = ((MultipartRequest) req).getUploadId();
            UploadParams p = requestAuth(uploadParams.getMediaType().getValue(), uploadParams.getFileName(), "POST", "uploadId=" + uploadId);
            if (p == null)
                return false;


            String url = uploadParams.getServerUrl() + "/" + p.getCallbackUrl() + "/" + uploadParams.getFileName() + "?uploadId=" + uploadId;
            req.url = url.toLowerCase().startsWith("http") ? url : "https://" + url;
            req.objectName = p.getObjectName();
            req.storageType = p.getStorageType();
            req.sign = p.getSign();
            if(message.getContent() instanceof MediaMessageContent) {
                req.fileUri = ((MediaMessageContent) message.getContent()).getLocalPath().toString();
            }
            return true;
        }
        // Any other request type is refused.
        return false;
    }
}

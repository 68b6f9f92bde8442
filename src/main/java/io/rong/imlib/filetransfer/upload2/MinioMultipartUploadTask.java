/*
 * Uploads a video message as a multipart object while it is still being compressed. upload sends
 * an init request, and when onUploadIdReceived gets the upload id it starts compressing the video
 * to a local MP4. A SegmentPlanner turns compression progress into parts, which uploadPart sends
 * as PUT requests before compression ends; the remaining segments are queued on completion.
 * Finished parts collect in parts, and once uploadReady is set and every started part has
 * reported, startComplete sends the request that joins them. prepareRequest signs all three
 * request kinds through requestAuth, and compression and part progress add into one capped
 * percent.
 */
package io.rong.imlib.filetransfer.upload2;

import android.net.Uri;
import android.os.SystemClock;

import io.rong.common.ExpansionValue;
import io.rong.common.FileUtils;
import io.rong.common.RongLog;
import io.rong.common.StorageUtils;
import io.rong.common.fwlog.FwLog;
import io.rong.common.mp4compose.composer.Mp4Composer;
import io.rong.common.rlog.RemoteLog;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.NativeClient;
import io.rong.imlib.NativeObject;
import io.rong.imlib.filetransfer.FileTransferManager;
import io.rong.imlib.filetransfer.FileTransferUtils;
import io.rong.imlib.filetransfer.FtConst;
import io.rong.imlib.filetransfer.HttpClientConfig;
import io.rong.imlib.filetransfer.InitRequest;
import io.rong.imlib.filetransfer.MultipartRequest;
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

public class MinioMultipartUploadTask extends BaseMediaUploadTask implements UploadListener {
    private static final String TAG5 = "h";
    /**
     * Number of part uploads started, raised in uploadPart before each request goes out. The
     * completion check compares it with the number of finished parts.
     */
    private int pendingCount = 0;
    /**
     * False from the start of compression until all remaining segments are queued, so parts that
     * finish earlier cannot trigger the completing request. It also decides whether a final
     * failure is reported at once or deferred.
     */
    private boolean uploadReady = true;
    /**
     * Error code held back while compression runs. When non-zero it stops compression progress
     * from being reported, and it is raised to the listener when compression completes or is
     * cancelled.
     */
    private int failCode = 0;
    /**
     * Records of finished parts, appended in onPartUploaded and sorted before the completing
     * request is built.
     */
    private List<UploadRecord> parts = new ArrayList();
    private long startTimeMs;
    private long elapsedTimeMs;
    private TransferManager session;
    private String filePath;
    /**
     * Guards onStop so the listener hears it at most once.
     */
    protected boolean finished;
    /**
     * Overall percent from 0 to 100, shared by compression and part uploads.
     */
    int progress = 0;
    /**
     * Percent already counted for parts being re-sent after a first failure; new progress pays
     * this off before raising progress.
     */
    private int skippedProgress = 0;
    private FtConst.MediaType mediaType;
    private FtConst.MimeType mimeType;

    public MinioMultipartUploadTask(ServiceEndpoint cloudConfig, NativeObject nativeObject, Message message) {
        super(cloudConfig, nativeObject, message);
    }

    @Override
    public UploadRequest createRequest() {
        return null;
    }

    /**
     * Parts arrive in the order their uploads finish, so they are sorted by ascending getProgress
     * before the list goes to MultipartRequest. No URL is set here; prepareRequest adds it
     * together with the upload id.
     */
    private UploadRequest createCompleteRequest(String uploadId) {
        Collections.sort(this.parts, new Comparator<UploadRecord>() {
            @Override
            public int compare(UploadRecord o1, UploadRecord o2) {
                return o1.getProgress() - o2.getProgress();
            }
        });
        UploadRequest request = new MultipartRequest(this.httpClientConfig, this, this.parts);
        request.setContext(NativeClient.getContext());
        request.mimeType = this.uploadParams.getMimeType();
        request.method = "POST";
        request.fileUri = this.uploadParams.getFileUri();
        request.messageId = String.valueOf(this.uploadParams.getMessageId());
        request.fileName = this.uploadParams.getFileName();
        request.isUpload = true;
        return request;
    }

    /**
     * First request of the flow; its URL and signature come later from the InitRequest branch of
     * prepareRequest.
     */
    private UploadRequest createInitRequest() {
        UploadRequest request = new InitRequest(this.httpClientConfig, this);
        request.setContext(NativeClient.getContext());
        request.mimeType = this.uploadParams.getMimeType();
        request.method = "POST";
        request.fileUri = this.uploadParams.getFileUri();
        request.messageId = String.valueOf(this.uploadParams.getMessageId());
        request.fileName = this.uploadParams.getFileName();
        request.isUpload = true;
        request.taskId = this.taskId;
        return request;
    }

    /**
     * One PUT per part; the part carries the part number and upload id that prepareRequest puts
     * into the query string.
     */
    private UploadRequest createPartRequest(UploadPart part) {
        UploadRequest request = new PartRequest(this.httpClientConfig, this, part);
        request.setContext(NativeClient.getContext());
        request.mimeType = this.uploadParams.getMimeType();
        request.method = "PUT";
        request.fileUri = this.uploadParams.getFileUri();
        request.messageId = String.valueOf(this.uploadParams.getMessageId());
        request.fileName = this.uploadParams.getFileName();
        request.isUpload = true;
        request.taskId = this.taskId;
        return request;
    }

    private void uploadPart(UploadPart part) {
        // The count is raised before the request starts, so a quick reply never finds pendingCount
        // lower than the parts it has finished.
        synchronized(this) {
            ++this.pendingCount;
        }

        Uri uri = ((MediaMessageContent)this.message.getContent()).getLocalPath();
        String filePath = this.filePath;
        FtConst.MimeType mimeType = this.mimeType;
        FtConst.MediaType mediaType = this.mediaType;
        Message message = this.message;
        // uploadParams is rebuilt from the message's current local path; for a SightMessage,
        // onCompleted switches that path to the compressed file.
        this.uploadParams = FileTransferManager.Builder.create(uri, filePath, mimeType, mediaType, message, message.getMessageId(), this.cloudConfig.getHost()).build();
        UploadRequest request = this.createPartRequest(part);
        TransferHelper.create(this.session, request).start();
    }

    /**
     * Adds compression progress to the shared total, paying off skippedProgress first. With 10
     * skipped and size 4, skipped becomes 6 and progress stays the same; with 3 skipped and size
     * 5, skipped becomes 0 and progress rises by 2. The total is capped at 100 and sent straight
     * to the listener.
     */
    public void addProgress(int size) {
        synchronized(this) {
            // Progress already counted for parts that are being retried is consumed first.
            int skipped = this.skippedProgress;
            if (skipped == 0) {
                this.progress += size;
                if (this.progress > 100) {
                    this.progress = 100;
                }
            } else if (skipped >= size) {
                this.skippedProgress = skipped - size;
            } else {
                this.skippedProgress = 0;
                this.progress += size - skipped;
                if (this.progress > 100) {
                    this.progress = 100;
                }
            }
        }

        this.listener.onProgress(this.progress);
    }

    @Override
    public void onStop(String path) {
        if (this.listener != null && !this.finished) {
            this.finished = true;
            this.listener.onStop(path, this.cloudConfig.getHost());
        }

    }

    @Override
    public void onFailure(UploadRequest request, int code) {
        // A request that has already been retried once fails the whole upload, and every transfer
        // tagged with this message id is cancelled.
        if (request.retryCount > 0) {
            if (this.session != null) {
                this.session.cancelByTag(String.valueOf(this.message.getMessageId()), null);
            }

            // When no compression is running, the error goes to the listener now and the code is
            // cleared, so failCode stays 0. Otherwise the code is kept for the compression
            // callbacks to report.
            if (this.uploadReady) {
                if (this.listener != null) {
                    this.listener.onError(code, this.cloudConfig.getHost());
                }
                code = 0;
            }

            this.failCode = code;
        } else {
            // On a first failure, the percent this part had reported goes into skippedProgress so
            // its repeated progress is not counted twice. The same request is then started again
            // with retryCount raised.
            if (request instanceof PartRequest) {
                synchronized(this) {
                    this.skippedProgress += ((PartRequest)request).getPercent();
                }
            }

            ++request.retryCount;
            TransferHelper.create(this.session, request).start();
        }

        // Every failure, whether retried or final, is recorded in the stats.
        StatsRecorder.getInstance().recordUpload(false, "MINIO", request.url, -1, -1);
    }

    /**
     * Treats each value as an increment to the running total, handled the same way as addProgress.
     * It passes the total, not the per-request value, to the base class.
     */
    @Override
    public void onProgress(UploadRequest request, int progress) {
        synchronized(this) {
            int skipped = this.skippedProgress;
            if (skipped == 0) {
                this.progress += progress;
                if (this.progress > 100) {
                    this.progress = 100;
                }
            } else if (skipped >= progress) {
                this.skippedProgress = skipped - progress;
            } else {
                this.skippedProgress = 0;
                this.progress += progress - skipped;
                if (this.progress > 100) {
                    this.progress = 100;
                }
            }
        }

        super.onProgress(request, this.progress);
    }

    @Override
    public void onPartUploaded(UploadRecord part) {
        // Ignored after cancel. The add and the completion check share the lock with onCompleted,
        // so the completing request is started by whichever side sees the last part while
        // uploadReady is set.
        if (!this.cancelled) {
            boolean complete;
            synchronized(this) {
                this.parts.add(part);
                complete = this.uploadReady && this.pendingCount == this.parts.size();
            }
            if (complete) {
                // The finished part's path is passed on as the upload id for the completing
                // request.
                this.startComplete(part.getPath());
            }

            long ts = SystemClock.elapsedRealtime() - this.startTimeMs;
            // Records a successful upload against the URL of the current request.
            StatsRecorder.getInstance().recordUpload(true, "MINIO", this.request.url, (int)this.elapsedTimeMs, (int)ts);
        }

    }

    /**
     * Builds and starts the completing request and keeps it in this.request, so later stats use
     * its URL.
     */
    private void startComplete(String uploadId) {
        RemoteLog.debug("upload", "auth upload  end start");
        Uri uri = ((MediaMessageContent)this.message.getContent()).getLocalPath();
        String filePath = this.filePath;
        FtConst.MimeType mimeType = this.mimeType;
        FtConst.MediaType mediaType = this.mediaType;
        Message message = this.message;
        this.uploadParams = FileTransferManager.Builder.create(uri, filePath, mimeType, mediaType, message, message.getMessageId(), this.cloudConfig.getHost()).build();
        this.request = this.createCompleteRequest(uploadId);
        TransferHelper.create(this.session, this.request).start();
    }

    @Override
    public boolean prepareRequest(UploadRequest request) {
        UploadParams params;
        // Each request kind is signed with its own method and query string, and that query string
        // also ends its URL. InitRequest uses POST and uploads, PartRequest uses PUT with
        // partNumber and uploadId, and MultipartRequest uses POST with uploadId. Any other type,
        // or a null auth result, returns false.
        if (request instanceof io.rong.imlib.filetransfer.InitRequest) {
            params = this.requestAuth(this.uploadParams.getMediaType().getValue(), this.uploadParams.getFileName(), "POST", "uploads");
            if (params != null) {
                request.secret = params.getSecret();
                request.policy = params.getPolicy();
                request.signature = params.getSignature();
                String url = this.uploadParams.getServerUrl() + "/" + params.getAccessKey() + "/" + this.uploadParams.getFileName() + "?uploads";
                request.url = !url.toLowerCase().startsWith("http") ? "https://" + url : url;
                if (this.message.getContent() instanceof MediaMessageContent) {
                    request.fileUri = ((MediaMessageContent)this.message.getContent()).getLocalPath().toString();
                }

                return true;
            }
        } else if (request instanceof PartRequest) {
            UploadPart part = ((PartRequest)request).getPart();
            // For part 3 of upload id u, the signed query and the URL suffix are both
            // partNumber=3&uploadId=u.
            params = this.requestAuth(this.uploadParams.getMediaType().getValue(), this.uploadParams.getFileName(), "PUT", "partNumber=" + part.getPartNumber() + "&uploadId=" + part.getUploadId());
            if (params != null) {
                request.secret = params.getSecret();
                request.policy = params.getPolicy();
                request.signature = params.getSignature();
                String url = this.uploadParams.getServerUrl() + "/" + params.getAccessKey() + "/" + this.uploadParams.getFileName() + "?partNumber=" + part.getPartNumber() + "&uploadId=" + part.getUploadId();
                request.url = !url.toLowerCase().startsWith("http") ? "https://" + url : url;
                if (this.message.getContent() instanceof MediaMessageContent) {
                    request.fileUri = ((MediaMessageContent)this.message.getContent()).getLocalPath().toString();
                }

                return true;
            }
        } else if (request instanceof MultipartRequest) {
            String uploadId = ((MultipartRequest)request).getUploadId();
            params = this.requestAuth(this.uploadParams.getMediaType().getValue(), this.uploadParams.getFileName(), "POST", "uploadId=" + uploadId);
            if (params != null) {
                request.secret = params.getSecret();
                request.policy = params.getPolicy();
                request.signature = params.getSignature();
                String url = this.uploadParams.getServerUrl() + "/" + params.getAccessKey() + "/" + this.uploadParams.getFileName() + "?uploadId=" + uploadId;
                request.url = !url.toLowerCase().startsWith("http") ? "https://" + url : url;
                if (this.message.getContent() instanceof MediaMessageContent) {
                    request.fileUri = ((MediaMessageContent)this.message.getContent()).getLocalPath().toString();
                }

                return true;
            }
        }

        return false;
    }

    @Override
    protected HttpClientConfig createConfig() {
        return null;
    }

    /**
     * Runs once the init reply supplies the upload id in path. The interceptor may replace or drop
     * the message; a dropped message is reported with no host.
     */
    @Override
    public void onUploadIdReceived(final String path) {
        if (!this.cancelled) {
            if (NativeClient.getInstance().hasMessageInterceptor()) {
                this.message = NativeClient.getInstance().getMessageInterceptor().onUploadMediaMessage(this.message);
                if (this.message == null || this.message.getContent() == null) {
                    FwLog.write(2, 1, FwLog.LogTag.L_INTERCEPT_MSG_S.getTag(), "method|code", "onUploadMediaMessage", IRongCoreEnum.CoreErrorCode.RC_MESSAGE_NULL_EXCEPTION.code);
                    if (this.listener != null) {
                        this.listener.onError(IRongCoreEnum.CoreErrorCode.RC_MESSAGE_NULL_EXCEPTION.code, null);
                    }

                    return;
                }
            }

            // Cleared before compression starts, so no part finishing in the meantime can start
            // completion.
            this.uploadReady = false;
            final String sourcePath = ((MediaMessageContent)this.message.getContent()).getLocalPath().toString();

            try {
                MediaSize mediaSize = getVideoSize(NativeClient.getContext(), sourcePath);
                // The compressed copy goes into the media video directory, named after the upload
                // id; the planner is given that file and the upload id.
                final String mediaPath = StorageUtils.getMediaDirectory(NativeClient.getContext(), "video") + File.separator + "RONGCLOUD_" + path + ".mp4";
                final SegmentPlanner planner = new SegmentPlanner(Uri.parse(mediaPath), path);
                RemoteLog.debug("upload", "compress start");
                compressVideo(NativeClient.getContext(), sourcePath, mediaPath, mediaSize, new Mp4Composer.Listener() {
                    int lastReportedPercent = 0;

                    @Override
                    public void onCurrentWrittenVideoTime(long size) {
                    }

                    @Override
                    public void onProgress(double percent) {
                        if (!MinioMultipartUploadTask.this.cancelled) {
                            if (MinioMultipartUploadTask.this.failCode == 0) {
                                // percent runs from 0.0 to 1.0. For example, 0.55 gives progress
                                // 55 and an overall share of 22, so with 20 reported before, 2 is
                                // added.
                                int progress = (int)(percent * (double)100.0F);
                                // Compression accounts for the first 40% of the overall progress.
                                int progressPercent = progress * 4 / 10;
                                int deltaPercent = progressPercent - this.lastReportedPercent;
                                if (deltaPercent > 0) {
                                    MinioMultipartUploadTask.this.addProgress(deltaPercent);
                                    this.lastReportedPercent = progressPercent;
                                }

                                // The planner may return a part that is ready to send while
                                // compression is still writing, so uploads overlap compression.
                                UploadPart part = planner.onProgress(progress);
                                if (part != null) {
                                    MinioMultipartUploadTask.this.uploadPart(part);
                                }

                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                        if (!MinioMultipartUploadTask.this.cancelled) {
                            RemoteLog.debug("upload", "compress completed");
                            String compressPath = String.format("file://%s", mediaPath);
                            // A SightMessage is repointed at the compressed file and takes that
                            // file's timestamp.
                            if (MinioMultipartUploadTask.this.message.getContent() instanceof SightMessage) {
                                Uri uri = Uri.parse(compressPath);
                                ExpansionValue fileValue = FileUtils.getFileInfo(NativeClient.getContext(), uri);
                                ((SightMessage)MinioMultipartUploadTask.this.message.getContent()).setLocalPath(uri);
                                ((SightMessage)MinioMultipartUploadTask.this.message.getContent()).setTimestamp(fileValue.getTimestamp());
                            }

                            // A failure deferred by onFailure is reported here, and no segments
                            // are sent.
                            if (MinioMultipartUploadTask.this.failCode != 0) {
                                MinioMultipartUploadTask.this.listener.onError(MinioMultipartUploadTask.this.failCode, MinioMultipartUploadTask.this.cloudConfig.getHost());
                            } else {
                                // Tops compression progress up to exactly 40, even when the last
                                // progress callback reported less.
                                int deltaPercent = 40 - this.lastReportedPercent;
                                if (deltaPercent > 0) {
                                    MinioMultipartUploadTask.this.addProgress(deltaPercent);
                                    this.lastReportedPercent = 40;
                                }

                                // The segments still unsent when compression ends.
                                List<UploadPart> segments = planner.buildSegments();

                                for(UploadPart part: segments) {
                                    if (part != null) {
                                        MinioMultipartUploadTask.this.uploadPart(part);
                                    }
                                }

                                // Set only after every remaining segment is queued, so
                                // pendingCount already counts all parts when completion is
                                // checked; parts that all finished before this complete here.
                                String uploadId = null;
                                synchronized (MinioMultipartUploadTask.this) {
                                    MinioMultipartUploadTask.this.uploadReady = true;
                                    if (!parts.isEmpty() && pendingCount == parts.size()) {
                                        // The last recorded part's path serves as the upload id,
                                        // as it does in onPartUploaded.
                                        uploadId = parts.get(parts.size() - 1).getPath();
                                    }
                                }
                                if (uploadId != null) {
                                    MinioMultipartUploadTask.this.startComplete(uploadId);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(Exception e) {
                        // A compression failure is reported with code 34012 and the source path
                        // rather than a host.
                        MinioMultipartUploadTask.this.uploadReady = false;
                        RongLog.logError(MinioMultipartUploadTask.TAG5, "compress video error", e);
                        MinioMultipartUploadTask.this.listener.onError(34012, sourcePath);
                    }

                    @Override
                    public void onCanceled() {
                        // Cancelling compression re-opens completion and reports any deferred
                        // failure.
                        MinioMultipartUploadTask.this.uploadReady = true;
                        if (MinioMultipartUploadTask.this.failCode != 0) {
                            MinioMultipartUploadTask.this.listener.onError(MinioMultipartUploadTask.this.failCode, MinioMultipartUploadTask.this.cloudConfig.getHost());
                        }

                    }
                });
            } catch (Exception e) {
                // Errors during setup, such as reading the video size, are reported the same way
                // as a compression failure.
                this.uploadReady = true;
                RongLog.logError(TAG5, "compress video error", e);
                this.listener.onError(34012, sourcePath);
            }

        }
    }

    @Override
    public void fetchDownloadUrl(String path, final BaseMediaUploadTask.DownloadUrlCallback callback) {
        // Ignores path and asks the native layer for a URL, using the media type, the file name
        // and the file's title. Missing file info, or a native error, goes to the upload listener
        // instead of the callback.
        ExpansionValue fileValue = FileUtils.getFileInfo(NativeClient.getContext(), Uri.parse(this.uploadParams.getFileUri()));
        FwLog.write(3, 1, FwLog.LogTag.L_MEDIA_URL_T.getTag(), "id|type", this.taskId, "MINIO");
        if (fileValue != null) {
            this.nativeObject.GetDownloadUrl(this.uploadParams.getMediaType().getValue(), this.uploadParams.getFileName(), fileValue.getTitle(), new NativeObject.TokenListener() {
                @Override
                public void onSuccess(String url) {
                    callback.onSuccess(url);
                }

                @Override
                public void onError(int code) {
                    FwLog.write(2, 1, FwLog.LogTag.L_MEDIA_URL_R.getTag(), "id|type|code", taskId, "MINIO", code);
                    listener.onError(code, cloudConfig.getHost());
                }
            }, 4);
        } else {
            listener.onError(IRongCoreEnum.CoreErrorCode.PARAMETER_ERROR.getValue(), cloudConfig.getHost());
        }

    }

    /**
     * Stores the listener and session, derives the types, and builds a generated target path under
     * rootDir and subPath from the file title. It then starts the init request; once cancelled it
     * does nothing.
     */
    @Override
    public void upload(TransferManager session, ExpansionValue fileValue, MediaUploader.UploadCallback listener) {
        if (!this.cancelled) {
            this.listener = listener;
            this.mimeType = FileTransferUtils.getMimeType(this.message);
            this.mediaType = FileTransferUtils.getMediaType(this.message);
            this.filePath = FileTransferUtils.getUploadPath(this.rootDir, this.subPath) + FileTransferUtils.generateFileName(fileValue.getTitle());
            this.session = session;
            Uri uri = ((MediaMessageContent)this.message.getContent()).getLocalPath();
            String filePath = this.filePath;
            FtConst.MimeType mimeType = this.mimeType;
            FtConst.MediaType mediaType = this.mediaType;
            Message message = this.message;
            this.uploadParams = FileTransferManager.Builder.create(uri, filePath, mimeType, mediaType, message, message.getMessageId(), this.cloudConfig.getHost()).build();
            this.request = this.createInitRequest();
            TransferHelper.create(session, this.request).start();
        }
    }
}

/*
 * Uploads the local file of a file message to object storage in three steps: an init request whose
 * answer delivers an upload id, one PUT per 10 MB part, and a final POST that lists the finished
 * part records. upload() prepares the parameters and starts the init request. onUploadIdReceived
 * splits the file and submits every part, and onPartUploaded counts finished parts and starts the
 * completion once that count matches the number submitted. prepareRequest fetches signing values
 * through requestAuth and builds the URL for each of the three request kinds. Part progress is
 * summed into one percentage, each request is retried once, and submittedParts, the record list,
 * progress and pendingPercent are updated inside blocks synchronized on this object.
 */
package io.rong.imlib.filetransfer.upload2;

import android.net.Uri;
import android.os.SystemClock;

import io.rong.common.ExpansionValue;
import io.rong.common.FileUtils;
import io.rong.common.fwlog.FwLog;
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
import io.rong.imlib.filetransfer.upload.MediaUploader.UploadCallback;
import io.rong.imlib.filetransfer.upload.ServiceEndpoint;
import io.rong.imlib.filetransfer.upload.UploadParams;
import io.rong.imlib.filetransfer.upload.UploadRecord;
import io.rong.imlib.model.Message;
import io.rong.imlib.stats.StatsRecorder;
import io.rong.message.FileMessage;
import io.rong.message.MediaMessageContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MinioLargeFileUploader extends BaseMediaUploadTask implements UploadListener {

    /**
     * Kept from upload() and reused to start the part, retry and completion requests.
     */
    private TransferManager transfer;
    private String filePath;
    private FtConst.MediaType mediaType;
    private FtConst.MimeType mimeType;
    /**
     * Parts handed to the transfer so far; onPartUploaded compares it with the size of
     * uploadedParts.
     */
    private int submittedParts = 0;

    /**
     * Running total in percent, capped at 100, that onProgress passes on.
     */
    private int progress = 0;
    /**
     * Percent still to be ignored from retried parts, because their earlier reports were already
     * added before they failed.
     */
    private int pendingPercent = 0;
    protected boolean notified;
    /**
     * Records of finished parts, kept in arrival order until the completion request sorts them.
     */
    private List<UploadRecord> uploadedParts = new ArrayList<>();

    /**
     * Set from elapsedRealtime in upload() and read only for the duration in the success stats
     * entry, as is fileSize.
     */
    private long startTime;
    private long fileSize;

    public MinioLargeFileUploader(ServiceEndpoint config, NativeObject nativeObject, Message message) {
        super(config, nativeObject, message);
    }

    @Override
    public void upload(TransferManager transfer, ExpansionValue expansionValue, final UploadCallback callback) {
        // A cancelled task starts no init request.
        if (cancelled) return;
        startTime = SystemClock.elapsedRealtime();
        // The size reported in the stats is read from the expansion value's getTimestamp.
        fileSize = expansionValue.getTimestamp();
        // Later errors and onStop reach this callback through the listener field.
        listener = callback;
        mimeType = FileTransferUtils.getMimeType(message);
        mediaType = FileTransferUtils.getMediaType(message);
        // The upload path is the joined root and sub path plus the suffix taken from the file
        // title.
        this.filePath = FileTransferUtils.getUploadPath(rootDir, subPath) + FileTransferUtils.generateFileName(expansionValue.getTitle());
        this.transfer = transfer;
        // The content must be a MediaMessageContent, or the cast throws ClassCastException before
        // any request starts.
        Uri fileUri = ((MediaMessageContent) message.getContent()).getLocalPath();
        uploadParams = FileTransferManager.Builder.create(fileUri, filePath, mimeType, mediaType, message, message.getMessageId(), cloudConfig.getHost()).build();
        // The init request is kept in the request field, which onPartUploaded later reads for the
        // stats URL.
        request = createInitRequest();
        TransferHelper.create(transfer, request).start();
    }

    /**
     * Only the init request carries taskId. Its URL and signing fields are set by prepareRequest,
     * not here.
     */
    private UploadRequest createInitRequest() {
        UploadRequest request = new InitRequest(httpClientConfig, this);
        request.setContext(NativeClient.getContext());
        request.accessKey = uploadParams.getAccessKey();
        request.method = "POST";
        request.secretKey = String.valueOf(uploadParams.getSecret());
        request.fileName = uploadParams.getFileName();
        request.signed = true;
        request.taskId = taskId;
        return request;
    }

    /**
     * Part requests are tagged with the file URI, which prepareRequest replaces with the local
     * path when the content is media.
     */
    private UploadRequest createPartRequest(UploadPart part) {
        UploadRequest request = new PartRequest(httpClientConfig, this, part);
        request.setContext(NativeClient.getContext());
        request.accessKey = uploadParams.getAccessKey();
        request.method = "PUT";
        request.tag = uploadParams.getFileUri();
        request.secretKey = String.valueOf(uploadParams.getSecret());
        request.fileName = uploadParams.getFileName();
        request.signed = true;
        return request;
    }

    private void uploadPart(UploadPart part) {
        // The counter is raised before the request starts. onRecordReady compares it with the
        // number of finished parts to decide when all parts are done.
        synchronized (MinioLargeFileUploader.this) {
            ++submittedParts;
        }
        UploadRequest request = createPartRequest(part);
        TransferHelper.create(transfer, request).start();
    }

    private UploadRequest createCompleteRequest(String uploadId) {
        // The parts are sorted by ascending getProgress value before they go into the completion
        // request.
        Collections.sort(uploadedParts, new Comparator<UploadRecord>() {
            @Override
            public int compare(UploadRecord lhs, UploadRecord rhs) {
                return lhs.getProgress() - rhs.getProgress();
            }
        });

        // The sorted list itself is passed, the same list object held in uploadedParts.
        UploadRequest request = new MultipartRequest(httpClientConfig, this, uploadedParts);
        request.setContext(NativeClient.getContext());
        request.accessKey = uploadParams.getAccessKey();
        request.method = "POST";
        request.tag = uploadParams.getFileUri();
        request.secretKey = String.valueOf(uploadParams.getSecret());
        request.fileName = uploadParams.getFileName();
        request.signed = true;

        return request;
    }

    // Splits the file into 10 MB parts and shares the 100 percent of progress among them.
    protected List<UploadPart> splitIntoParts(Uri uri, long size, String uploadId) {
        List<UploadPart> parts = new ArrayList<>();
        // Worked example for 25 MB (26214400 bytes): count = 3, average = 33, remain = 1, so the
        // progress shares are 34, 33, 33 and add up to 100.
        int count = (int) Math.ceil(size * 1.0 / (10L * 1024 * 1024));
        int average = 100 / count;
        // Above 100 parts, average is 0 and remain is 100: for 2000 MB (200 parts) the first 100
        // parts get 1 percent each and the other 100 get 0.
        int remain = 100 % count;
        int partNumStart = 1;
        long startOffset = 0;
        long endOffset;
        // Every part but the last spans exactly 10485760 bytes; for 25 MB the ranges are
        // 0-10485760, 10485760-20971520 and 20971520-26214400. Part numbers start at 1.
        while (size > 0) {
            int progress;
            // The leftover from the integer division goes to the first parts, one point each, so
            // the shares still add up to 100.
            if (remain > 0) {
                progress = average + 1;
                remain--;
            } else {
                progress = average;
            }
            // The test is strictly greater, so a remainder of exactly 10485760 bytes becomes the
            // last part. 20 MB gives two parts, not a third empty one.
            if (size > 10485760L) {
                endOffset = startOffset + 10485760L;
                UploadPart part = new UploadPart(uri, uploadId, partNumStart, startOffset, endOffset, progress);
                parts.add(part);
                size -= 10485760L;
            } else {
                endOffset = startOffset + size;
                UploadPart part = new UploadPart(uri, uploadId, partNumStart, startOffset, endOffset, progress);
                parts.add(part);
                size = 0;
            }
            // Each part starts where the previous one ended, so the ranges cover the file with no
            // gap or overlap.
            startOffset = endOffset;
            partNumStart++;
        }
        return parts;
    }

    @Override
    public void onStop(String code) {
        // notified lets the listener receive at most one onStop.
        if (listener != null && !notified) {
            notified = true;
            listener.onStop(code, cloudConfig.getHost());
        }
    }

    @Override
    public void onFailure(UploadRequest request, int code) {
        // A request is retried once. On a second failure, every request tagged with this message
        // id is cancelled and the error is reported.
        if (request.retryCount > 0) {
            if (transfer != null) {
                transfer.cancelByTag(String.valueOf(message.getMessageId()), null);
            }
            if (listener != null) {
                listener.onError(code, cloudConfig.getHost());
            }
        } else {
            // Only part requests add to pendingPercent; a failed init or completion request is
            // restarted without touching it.
            if (request instanceof PartRequest) {
                synchronized (MinioLargeFileUploader.this) {
                    // The value of getSize is stored so that onRequestProgress skips that much
                    // progress when the retried part reports again.
                    pendingPercent += ((PartRequest) request).getPercent();
                }
            }
            // The counter is raised before the restart, so the same request object fails for good
            // the next time it fails.
            request.retryCount++;
            TransferHelper.create(this.transfer, request).start();
        }
        // A stats entry is written for every failure, including ones that are then retried.
        StatsRecorder.getInstance().recordUpload(false, "MINIO", request.url, -1, -1);
    }

    @Override
    public UploadRequest createRequest() {
        return null;
    }

    @Override
    protected HttpClientConfig createConfig() {
        return null;
    }

    @Override
    public void onProgress(UploadRequest request, int percent) {
        // percent is an increment. Example: with pendingPercent 30 left by a failed part, a report
        // of 10 leaves progress unchanged and pending at 20, and a report of 25 then adds 5 and
        // clears pending.
        synchronized (MinioLargeFileUploader.this) {
            // Progress already counted before a part was retried is skipped first.
            if (pendingPercent == 0) {
                progress += percent;
                if (progress > 100) {
                    progress = 100;
                }
            } else if (pendingPercent >= percent) {
                pendingPercent = pendingPercent - percent;
            } else {
                progress += (percent - pendingPercent);
                pendingPercent = 0;
                if (progress > 100) {
                    progress = 100;
                }
            }
        }
        // The running total, not the increment, is passed on, and it is read after the lock is
        // released.
        super.onProgress(request, progress);
    }

    @Override
    public void onUploadIdReceived(String uploadId) {
        // A cancelled task submits no part, even though the init request already finished.
        if (cancelled) return;
        if (NativeClient.getInstance().hasMessageInterceptor()) {
            Message interceptedMessage = NativeClient.getInstance().getMessageInterceptor().onUploadMediaMessage(message);
            // The intercepted message replaces the field before it is checked, so later steps use
            // whatever the interceptor returned.
            message = interceptedMessage;
            if (interceptedMessage == null || interceptedMessage.getContent() == null) {
                FwLog.write(2, 1, FwLog.LogTag.L_INTERCEPT_MSG_S.getTag(), "method|code", "onUploadMediaMessage", IRongCoreEnum.CoreErrorCode.RC_MESSAGE_NULL_EXCEPTION.code);
                if (listener != null) {
                    // A null message or null content ends the upload with an error and a null
                    // endpoint type, and no part is sent.
                    listener.onError(IRongCoreEnum.CoreErrorCode.RC_MESSAGE_NULL_EXCEPTION.code, null);
                }
                return;
            }
        }
        // The content must be a FileMessage here, or the cast throws ClassCastException.
        FileMessage content = (FileMessage) message.getContent();
        // Splitting uses the size reported by the content itself and its local path, with the
        // upload id attached to every part.
        List<UploadPart> parts = splitIntoParts(content.getLocalPath(), content.getSize(), uploadId);
        // The lock is held across the whole loop. An onPartUploaded on another thread therefore
        // cannot compare counts until every part has been counted, and so cannot match a partial
        // count and start the completion too soon.
        synchronized (MinioLargeFileUploader.this) {
            for (UploadPart part : parts) {
                if (part != null) {
                    uploadPart(part);
                }
            }
        }
    }

    @Override
    public void fetchDownloadUrl(String fileName, DownloadUrlCallback callback) {
        // File info is read again from the stored file URI. A null result reports PARAMETER_ERROR
        // to the upload listener instead of calling the callback.
        ExpansionValue expansionValue = FileUtils.getFileInfo(NativeClient.getContext(), Uri.parse(uploadParams.getFileUri()));

        FwLog.write(3, 1,
                FwLog.LogTag.L_MEDIA_URL_T.getTag(),
                "id|type",
                taskId, "MINIO");

        if (expansionValue != null) {
            // Success goes to the given callback, but a failure goes to the upload listener, so
            // the callback gets no call on error.
            nativeObject.GetDownloadUrl(uploadParams.getMediaType().getValue(),
                    uploadParams.getFileName(),
                    expansionValue.getTitle(),
                    new NativeObject.TokenListener() {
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

    @Override
    public void onPartUploaded(UploadRecord record) {
        // A record that arrives after cancellation is dropped, and no stats entry is written for
        // it.
        if (cancelled) return;

        boolean allPartsDone;
        synchronized (MinioLargeFileUploader.this) {
            uploadedParts.add(record);
            allPartsDone = submittedParts == uploadedParts.size();
        }
        // The completion request starts once the number of finished parts equals the number of
        // submitted parts.
        if (allPartsDone) {
            RemoteLog.info("upload", "auth upload  end start");
            request = createCompleteRequest(record.getPath());
            TransferHelper.create(transfer, request).start();
        }
        // A success stats entry is written for each finished part, with the time since upload()
        // began. The (int) casts keep only the low 32 bits of each long.
        long endTime = SystemClock.elapsedRealtime();
        // request.url is the completion request's URL when one was just started; otherwise it is
        // the URL held in the request field.
        StatsRecorder.getInstance().recordUpload(true, "MINIO", request.url, (int) fileSize, (int) (endTime - startTime));
    }

    /**
     * Each branch asks requestAuth for signing values with the HTTP method and the query text the
     * URL will carry. It copies secret, policy and signature onto the request and builds the URL
     * from the server URL, access key and file name plus that query. A null auth answer returns
     * false with no field changed.
     */
    @Override
    public boolean prepareRequest(UploadRequest request) {
        if (request instanceof InitRequest) {
            UploadParams authParams = requestAuth(uploadParams.getMediaType().getValue(), uploadParams.getFileName(), "POST", "uploads");
            if (authParams != null) {
                request.secret = authParams.getSecret();
                request.policy = authParams.getPolicy();
                request.signature = authParams.getSignature();
                // For init the query is just uploads, so a file name f.bin gives
                // serverUrl/accessKey/f.bin?uploads.
                String url = uploadParams.getServerUrl() + "/" + authParams.getAccessKey() + "/" + uploadParams.getFileName() + "?uploads";
                if (!url.toLowerCase().startsWith("http")) {
                    url = "https://" + url;
                }
                request.url = url;
            } else {
                return false;
            }
        } else if (request instanceof PartRequest) {
            PartRequest partRequest = (PartRequest) request;
            UploadPart part = partRequest.getPart();

            // The signed text matches the URL's query in order and values; part 2 of upload id abc
            // signs partNumber=2&uploadId=abc.
            StringBuilder builder = new StringBuilder();
            builder.append("partNumber")
                    .append("=")
                    .append(part.getPartNumber())
                    .append("&")
                    .append("uploadId")
                    .append("=")
                    .append(part.getUploadId());
            UploadParams authParams = requestAuth(uploadParams.getMediaType().getValue(), uploadParams.getFileName(), "PUT", builder.toString());
            if (authParams != null) {
                request.secret = authParams.getSecret();
                request.policy = authParams.getPolicy();
                request.signature = authParams.getSignature();
                String url = uploadParams.getServerUrl() + "/" +
                        authParams.getAccessKey() + "/" +
                        uploadParams.getFileName() + "?" +
                        "partNumber" + "=" + part.getPartNumber() +
                        "&" +
                        "uploadId" + "=" + part.getUploadId();
                if (!url.toLowerCase().startsWith("http")) {
                    url = "https://" + url;
                }
                request.url = url;

                // The tag is set to the local file path only for media content.
                if (message.getContent() instanceof MediaMessageContent) {
                    request.tag = ((MediaMessageContent) message.getContent()).getLocalPath().toString();
                }
            } else {
                return false;
            }
        } else if (request instanceof MultipartRequest) {
            MultipartRequest multipartRequest = (MultipartRequest) request;
            // The upload id is taken from the completion request and signed as uploadId= followed
            // by that id.
            String uploadId = multipartRequest.getUploadId();
            UploadParams authParams = requestAuth(uploadParams.getMediaType().getValue(), uploadParams.getFileName(), "POST", "uploadId=" + uploadId);
            if (authParams != null) {
                request.secret = authParams.getSecret();
                request.policy = authParams.getPolicy();
                request.signature = authParams.getSignature();
                String url =
                        uploadParams.getServerUrl()
                                + "/"
                                + authParams.getAccessKey()
                                + "/"
                                + uploadParams.getFileName()
                                + "?"
                                + "uploadId"
                                + "="
                                + uploadId;
                if (!url.toLowerCase().startsWith("http")) {
                    url = "https://" + url;
                }
                request.url = url;
                // As for parts, the tag becomes the local path only for media content.
                if (message.getContent() instanceof MediaMessageContent) {
                    request.tag = ((MediaMessageContent) message.getContent()).getLocalPath().toString();
                }
            } else {
                return false;
            }
        } else {
            // Any other request kind is refused.
            return false;
        }
        return true;
    }
}

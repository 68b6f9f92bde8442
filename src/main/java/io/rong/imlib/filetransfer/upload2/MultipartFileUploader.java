/*
 * Uploads a file message's local content in parts. An init request obtains an upload id, and the
 * file is then cut into ranges of at most 10485760 bytes, each sent as its own part request. Once
 * every started part has reported success, a completing request carries the collected part
 * records. upload() starts the chain, and prepareRequest fills in the URL, signature, object name
 * and storage type for each request kind through requestAuth. The part, progress and failure
 * callbacks share the counters and progress fields under the instance lock, and each failing
 * request is retried once.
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
import io.rong.imlib.model.Message;
import io.rong.imlib.stats.StatsRecorder;
import io.rong.message.FileMessage;
import io.rong.message.MediaMessageContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as its own UploadListener: every request it builds is given this as the callback target, so
 * init, part and completion callbacks all arrive here.
 */
public class MultipartFileUploader extends BaseMediaUploadTask implements UploadListener {

    private final static String TAG = "m";

    private List<UploadRecord> uploadedParts; //已经上传的part信息

    /**
     * Running percentage handed to the base onProgress, built from per-part increments and capped
     * at 100.
     */
    private int progress = 0;

    /**
     * Percent owed by failed part requests whose retry will report progress again; later
     * increments pay this off first so they are not counted twice.
     */
    private int pendingPercent = 0;

    /**
     * Number of part requests started; the merge begins when the count of uploaded records reaches
     * it.
     */
    private int submittedParts = 0;

    private String filePath;

    private FtConst.MimeType mimeType;

    private FtConst.MediaType mediaType;

    private TransferManager transfer;

    /**
     * Set once onStop has notified the listener, so repeated stop callbacks are ignored.
     */
    protected boolean notified;

    /**
     * Elapsed realtime when upload() began, used for the duration in each stats record.
     */
    private long startTime;

    /**
     * Taken from the ExpansionValue given to upload() and used only in the stats records.
     */
    private long fileSize;

    public MultipartFileUploader(ServiceEndpoint serviceEndpoint, NativeObject nativeObject, Message message) {
        super(serviceEndpoint, nativeObject, message);
        uploadedParts = new ArrayList<>();
    }

    @Override
    protected HttpClientConfig createConfig() {
        return null;
    }

    /**
     * Builds the POST that opens the multipart upload; its URL, signature and fileUri are filled
     * in later by prepareRequest.
     */
    private UploadRequest createInitRequest() {
        UploadRequest req = new InitRequest(httpClientConfig, this);
        req.setContext(NativeClient.getContext());
        req.accessKey = uploadParams.getAccessKey();
        req.method = "POST";
        req.secret = String.valueOf(uploadParams.getSecret());
        req.fileName = uploadParams.getFileName();
        req.authRequired = true;
        req.taskId = taskId;
        return req;
    }

    /**
     * One PUT per UploadPart; the part carries its byte range and percent share, and
     * prepareRequest puts partNumber and uploadId into the signed URL.
     */
    private UploadRequest createPartRequest(UploadPart part) {
        UploadRequest req = new PartRequest(httpClientConfig, this, part);
        req.setContext(NativeClient.getContext());
        req.accessKey = uploadParams.getAccessKey();
        req.method = "PUT";
        req.fileUri = uploadParams.getFileUri();
        req.secret = String.valueOf(uploadParams.getSecret());
        req.fileName = uploadParams.getFileName();
        req.authRequired = true;
        return req;
    }

    //初始化uploadId，并开始上传
    @Override
    public void onUploadIdReceived(String uploadId) {
        // A cancel that arrived while the init request was in flight stops here before any part is
        // created.
        if (cancelled) {
            return;
        }

        // A registered interceptor may replace the message; a null result or null content ends the
        // upload with RC_MESSAGE_NULL_EXCEPTION and no part is sent.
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
        // The content must be a FileMessage here; its declared size, not the fileSize field,
        // decides the ranges.
        List<UploadPart> parts = splitIntoParts(((FileMessage) message.getContent()).getLocalPath(), ((FileMessage) message.getContent()).getSize(), uploadId);
        // Part callbacks wait until every part has been submitted and counted.
        synchronized (this) {
            for (UploadPart part : parts) {
                if (part == null) {
                    continue;
                }
                uploadPart(part);
            }
        }
    }

    /**
     * Splits the file into consecutive ranges of at most partSize bytes, numbered from 1, and
     * spreads 100 percent over them so the shares sum to 100. Example: 25 MiB gives 3 parts
     * covering 0 to 10M, 10M to 20M and 20M to 25M; 100 / 3 = 33 each, and the remainder 1 goes to
     * the first, giving 34, 33, 33.
     */
    protected List<UploadPart> splitIntoParts(Uri uri, long fileSize, String uploadId) {
        List<UploadPart> parts = new ArrayList<>();
        long offset = 0;
        long size = fileSize;
        // 10485760 bytes is 10 MiB per part.
        long partSize = 10485760L;
        int partNumber = 1;
        int partCount = (int) Math.ceil(size * 1.0 / partSize);
        int percent = 100;
        // With more than 100 parts this is 0, and the remainder hands 1 percent to each of the
        // first 100 parts only; for 150 parts, parts 101 to 150 get 0.
        int percentPerPart = percent / partCount;
        int remainingPercent = percent % partCount;
        while (size > 0) {
            int tempPercent = percentPerPart;
            if (remainingPercent > 0) {
                tempPercent++;
                remainingPercent--;
            }

            UploadPart part;
            // Every range but the last is full size, and the last takes what remains; a size that
            // is an exact multiple, such as 20M, ends with a full second part through the else
            // branch.
            if (size > partSize) {
                part = new UploadPart(uri, uploadId, partNumber, offset, offset + partSize, tempPercent);
                size -= partSize;
                offset += partSize;
            } else {
                part = new UploadPart(uri, uploadId, partNumber, offset, offset + size, tempPercent);
                offset += size;
                size = 0;
            }

            partNumber++;
            parts.add(part);
        }

        return parts;
    }

    private void uploadPart(UploadPart part) {
        // The count is raised before the request starts, so the part's own success callback always
        // finds itself counted.
        synchronized (this) {
            submittedParts++;
        }
        UploadRequest req = createPartRequest(part);
        TransferHelper.create(transfer, req).start();
    }

    private UploadRequest createCompleteRequest(String uploadId) {

        // Orders the collected records by getProgress, ascending, before the completing request
        // gets them; records are appended in the order their success callbacks arrive.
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

    /**
     * Treats each reported percent as an increment and keeps a running total.
     */
    @Override
    public void onProgress(UploadRequest req, int percent) {
        synchronized (this) {
            // 处理进度重叠问题
            if (pendingPercent == 0) {
                // No retry owed: the increment is added directly, e.g. progress 40 and a report of
                // 15 give 55.
                progress += percent;
                if (progress > 100) {
                    progress = 100;
                }
            } else {
                // Retried part: increments first pay off pendingPercent. Example: progress 40 and
                // a failed 30-percent part make pending 30; a report of 20 leaves pending 10 and
                // progress 40; a next report of 15 clears pending and adds the excess 5, giving
                // 45.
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

        // The base class receives the running total, not the increment just reported.
        super.onProgress(req, progress);
    }

    /**
     * Looks up file info for the upload's URI. A native success answers the callback directly,
     * while any failure, including missing file info, goes to the upload listener with the
     * endpoint host instead.
     */
    @Override
    public void fetchDownloadUrl(String urlPath, DownloadUrlCallback callback) {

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
                    listener.onError(code, cloudConfig.getHost());
                }
            }, 3);
        } else {
            listener.onError(IRongCoreEnum.CoreErrorCode.PARAMETER_ERROR.getValue(), cloudConfig.getHost());
        }
    }

    //某个part上传成功后调用的回调
    @Override
    public void onPartUploaded(UploadRecord record) {

        // After a cancel, late part successes neither count nor trigger the merge.
        if (cancelled)
            return;

        boolean allUploaded;
        // The add and the comparison share the lock with the submission loop, so the callback
        // whose record makes the counts equal is the one that starts the merge.
        synchronized (this) {
            uploadedParts.add(record);
            allUploaded = submittedParts == uploadedParts.size();
        }

        if (allUploaded) {
            // 所有part上传成功后调用此方法去做合并
            RemoteLog.info(TAG, "auth upload  end start");
            // request is switched to the completing request here, so the stats line below reports
            // its URL from now on.
            UploadRequest req = request = createCompleteRequest(record.getPath());
            TransferHelper.create(transfer, req).start();
        }

        // Recorded on every part success, each time with the total file size and the time elapsed
        // since upload().
        long usedTime = SystemClock.elapsedRealtime() - startTime;
        StatsRecorder.getInstance().recordUpload(true, "SS3", request.url, (int) fileSize, (int) usedTime);
    }

    //某个请求上传失败后调用的回调
    @Override
    public void onFailure(UploadRequest req, int errorCode) {
        // Each request gets one retry; on its second failure every transfer tagged with the
        // message id is cancelled and the listener receives the error.
        if (req.retryCount > 0) {
            transfer.cancelByTag(String.valueOf(message.getMessageId()), null);
            if (listener != null) {
                listener.onError(errorCode, cloudConfig.getHost());
            }
        } else {
            // The part may already have reported some progress, and its retry will report it
            // again, so its whole share is parked in pendingPercent for onProgress to absorb.
            if (req instanceof PartRequest) {
                PartRequest upload = (PartRequest) req;
                synchronized (this) {
                    pendingPercent += upload.getPercent();
                }
            }
            req.retryCount++;
            TransferHelper.create(transfer, req).start();
        }

        // Every failure, retried or final, is recorded with -1 for size and time.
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
        // Requests are built and started in upload()
        return null;
    }

    @Override
    public void upload(TransferManager transfer, ExpansionValue p, MediaUploader.UploadCallback callback) {
        if (cancelled) {
            return;
        }

        startTime = SystemClock.elapsedRealtime();
        // fileSize is read from the timestamp field of the passed ExpansionValue.
        fileSize = p.getTimestamp();
        listener = callback;
        mimeType = FileTransferUtils.getMimeType(message);
        mediaType = FileTransferUtils.getMediaType(message);
        // The remote path joins the upload path for rootDir and subPath with a file name generated
        // from the file's title.
        filePath = FileTransferUtils.getUploadPath(rootDir, subPath) + FileTransferUtils.generateFileName(p.getTitle());
        this.transfer = transfer;
        Uri uri = ((MediaMessageContent) message.getContent()).getLocalPath();
        // The message content must be a MediaMessageContent to supply the local URI.
        uploadParams = FileTransferManager.Builder.create(uri, filePath, mimeType, mediaType, message, message.getMessageId(), cloudConfig.getHost()).build();

        // Only the init request is started here; parts are created only in onUploadIdReceived.
        request = createInitRequest();

        TransferHelper.create(transfer, request).start();
    }

    /**
     * Each branch asks requestAuth for a signature over the HTTP method and the same query that
     * ends up in the URL, then copies objectName, storageType and sign onto the request. A null
     * auth result or an unknown request type returns false.
     */
    @Override
    public boolean prepareRequest(UploadRequest req) {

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
            // The upload id comes from the MultipartRequest itself, not from the part records.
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
        return false;
    }
}

/*
 * Uploads a media file by HTTP PUT for the MINIO service when the factory takes the simple path,
 * meaning neither a compressible sight nor a large file. prepareRequest fetches credentials
 * through requestAuth, copies secret, policy and signature into the request, and builds the target
 * URL from server URL, access key and remote file name. After the upload, fetchDownloadUrl
 * discards the HTTP response and asks the native layer for the download URL.
 */
package io.rong.imlib.filetransfer.upload2;

import android.net.Uri;

import io.rong.common.ExpansionValue;
import io.rong.common.FileUtils;
import io.rong.common.fwlog.FwLog;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.NativeClient;
import io.rong.imlib.NativeObject;
import io.rong.imlib.filetransfer.HttpClientConfig;
import io.rong.imlib.filetransfer.PutRequest;
import io.rong.imlib.filetransfer.UploadRequest;
import io.rong.imlib.filetransfer.upload.ServiceEndpoint;
import io.rong.imlib.filetransfer.upload.UploadParams;
import io.rong.imlib.model.Message;
import io.rong.message.MediaMessageContent;

public class MinioUploadTask extends BaseMediaUploadTask {

    public MinioUploadTask(
            ServiceEndpoint cloudConfig, NativeObject nativeObject, Message message) {
        super(cloudConfig, nativeObject, message);
    }

    @Override
    public UploadRequest createRequest() {
        // Uses PutRequest with method PUT, so the base transfer sends the file with a PUT instead
        // of a POST form.
        UploadRequest request = new PutRequest(httpClientConfig, this);
        request.setContext(NativeClient.getContext());
        // The remote name is used as both key and file name, and the size is stored as a decimal
        // string.
        request.fileKey = uploadParams.getFileName();
        request.method = "PUT";
        request.sourceUrl = uploadParams.getFileUri();
        request.fileSize = String.valueOf(uploadParams.getFileSize());
        request.fileName = uploadParams.getFileName();
        request.secure = true;
        request.taskId = taskId;
        return request;
    }

    /**
     * The extension comes from the local source file. If file info is null, the native lookup is
     * skipped and the listener gets PARAMETER_ERROR.
     */
    @Override
    public void fetchDownloadUrl(String fileUrl, final DownloadUrlCallback callback) {
        // The file info can be null when the source URI cannot be resolved; that case is handled
        // after the log entry.
        ExpansionValue ext =
                FileUtils.getFileInfo(
                        NativeClient.getContext(), Uri.parse(uploadParams.getFileUri()));
        FwLog.write(
                3,
                1,
                FwLog.LogTag.L_MEDIA_URL_T.getTag(),
                "id|type",
                taskId,
                "MINIO");
        if (ext != null) {
            // The trailing 4 is passed to the native call unchanged; the Ali OSS and AWS S3 tasks
            // pass 1 and 2.
            nativeObject.GetDownloadUrl(
                    uploadParams.getMediaType().getValue(),
                    uploadParams.getFileName(),
                    ext.getExtension(),
                    new NativeObject.TokenListener() {
                        @Override
                        public void onSuccess(final String url) {
                            // The native URL goes back to the base class, which forwards it to the
                            // upload listener.
                            callback.onSuccess(url);
                        }

                        // On error a log entry tagged "MINIO" is written and the code is reported to
                        // the listener.
                        @Override
                        public void onError(int code) {
                            FwLog.write(
                                    2,
                                    1,
                                    FwLog.LogTag.L_MEDIA_URL_R.getTag(),
                                    "id|type|code",
                                    taskId,
                                    "MINIO",
                                    code);
                            listener.onError(code, cloudConfig.getHost());
                        }
                    },
                    4);
        } else {
            // Without file info the callback never fires, and the listener gets PARAMETER_ERROR
            // with the endpoint host.
            listener.onError(IRongCoreEnum.CoreErrorCode.PARAMETER_ERROR.getValue(), cloudConfig.getHost());
        }
    }

    @Override
    public boolean prepareRequest(UploadRequest request) {
        // An interceptor may replace the message, and a null message or null content ends
        // preparation with false.
        if (NativeClient.getInstance().hasMessageInterceptor()) {
            this.message =
                    NativeClient.getInstance().getMessageInterceptor().onUploadMediaMessage(this.message);
            if (this.message == null || this.message.getContent() == null) {
                FwLog.write(
                        2,
                        1,
                        FwLog.LogTag.L_INTERCEPT_MSG_S.getTag(),
                        "method|code",
                        "onUploadMediaMessage",
                        IRongCoreEnum.CoreErrorCode.RC_MESSAGE_NULL_EXCEPTION.code);
                return false;
            }
        }
        // Blocks for up to five seconds; null comes only from a timeout or an interruption.
        UploadParams authInfo =
                requestAuth(uploadParams.getMediaType().getValue(), uploadParams.getFileName(), "", "");
        if (authInfo != null) {
            request.secret = authInfo.getSecret();
            request.policy = authInfo.getPolicy();
            request.signature = authInfo.getSignature();
            if (message.getContent() instanceof MediaMessageContent) {
                request.sourceUrl =
                        ((MediaMessageContent) message.getContent()).getLocalPath().toString();
            }
            // For example, server "s", access key "k" and name "f.jpg" give "s/k/f.jpg".
            String policyUrl =
                    uploadParams.getServerUrl()
                            + "/"
                            + authInfo.getAccessKey()
                            + "/"
                            + uploadParams.getFileName();
            request.url = !policyUrl.toLowerCase().startsWith("http") ? "https://" + policyUrl : policyUrl;
            if (message.getContent() instanceof MediaMessageContent) {
                request.sourceUrl =
                        ((MediaMessageContent) message.getContent()).getLocalPath().toString();
            }
            return true;
        }
        return false;
    }

    @Override
    protected HttpClientConfig createConfig() {
        // A null return keeps the base class's default timeouts of 30 and 60.
        return null;
    }
}

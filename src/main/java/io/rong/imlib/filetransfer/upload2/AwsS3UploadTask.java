/*
 * Uploads a media file by HTTP POST for the AWS_S3 service type, which the base factory always
 * maps to this class. After the base task builds uploadParams and calls createRequest,
 * prepareRequest fetches credentials through requestAuth. It copies region, bucket, host, suffix
 * and hash into the request and builds the target URL. Once the upload succeeds, fetchDownloadUrl
 * ignores the HTTP response and asks the native layer for the download URL, logging the lookup
 * under the type tag "AS3".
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
import io.rong.imlib.filetransfer.PostUploadRequest;
import io.rong.imlib.filetransfer.UploadRequest;
import io.rong.imlib.filetransfer.upload.ServiceEndpoint;
import io.rong.imlib.filetransfer.upload.UploadParams;
import io.rong.imlib.model.Message;
import io.rong.message.MediaMessageContent;

class AwsS3UploadTask extends BaseMediaUploadTask {

    public AwsS3UploadTask(
            ServiceEndpoint cloudConfig, NativeObject nativeObject, Message message) {
        super(cloudConfig, nativeObject, message);
    }

    @Override
    public UploadRequest createRequest() {
        // Depends on uploadParams, which the base class assigns in doUpload just before calling
        // this.
        UploadRequest request = new PostUploadRequest(httpClientConfig, this);
        request.setContext(NativeClient.getContext());
        // The same generated remote name fills both fileKey and fileName, and the byte count is
        // stored as a string.
        request.fileKey = uploadParams.getFileName();
        request.method = "POST";
        request.sourceUrl = uploadParams.getFileUri();
        request.fileSize = String.valueOf(uploadParams.getFileSize());
        request.fileName = uploadParams.getFileName();
        request.secure = true;
        request.taskId = taskId;
        return request;
    }

    @Override
    protected HttpClientConfig createConfig() {
        // A null return selects the base class's default timeouts.
        return null;
    }

    /**
     * The upload response is not used. The URL comes from the native layer, using file type,
     * remote name and the local file's extension. On error a log entry tagged "AS3" is written
     * and the code is reported to the listener.
     */
    @Override
    public void fetchDownloadUrl(String fileUrl, final DownloadUrlCallback callback) {
        // The file info is read from the local source URI only to supply its extension to the
        // native lookup.
        ExpansionValue fileInfo =
                FileUtils.getFileInfo(
                        NativeClient.getContext(), Uri.parse(uploadParams.getFileUri()));
        FwLog.write(
                3,
                1,
                FwLog.LogTag.L_MEDIA_URL_T.getTag(),
                "id|type",
                taskId,
                "AS3");
        // The trailing 2 is passed straight to the native layer; the other services pass 1 (Ali
        // OSS) and 4 (MinIO).
        nativeObject.GetDownloadUrl(
                uploadParams.getMediaType().getValue(),
                uploadParams.getFileName(),
                fileInfo.getExtension(),
                new NativeObject.TokenListener() {
                    @Override
                    public void onSuccess(final String url) {
                        // The native URL is returned unchanged; the base class then forwards it to
                        // the upload listener.
                        callback.onSuccess(url);
                    }

                    @Override
                    public void onError(int code) {
                        FwLog.write(
                                2,
                                1,
                                FwLog.LogTag.L_MEDIA_URL_R.getTag(),
                                "id|type|code",
                                taskId,
                                "AS3",
                                code);
                        // Failures bypass the callback and are reported to the upload listener
                        // with the endpoint host.
                        listener.onError(code, cloudConfig.getHost());
                    }
                },
                2);
    }

    @Override
    public boolean prepareRequest(UploadRequest request) {
        // If an interceptor is registered, its returned message replaces the task's message, and
        // null or empty content aborts preparation.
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
        // Waits up to five seconds for the native token; a null result means a timeout or an
        // interruption and makes this return false.
        UploadParams authInfo =
                requestAuth(uploadParams.getMediaType().getValue(), uploadParams.getFileName(), "", "");
        if (authInfo != null) {
            request.region = authInfo.getRegion();
            request.bucket = authInfo.getBucket();
            request.host = authInfo.getHost();
            request.suffix = authInfo.getSuffix();
            request.hash = authInfo.getHash();
            // The URL is the auth info's extension, a dot, and the server URL, with a scheme added
            // by toFullUrl when it has none.
            request.url = toFullUrl(authInfo.getExtension() + "." + uploadParams.getServerUrl());
            if (message.getContent() instanceof MediaMessageContent) {
                // Overrides the source URL set in createRequest with the local path of the
                // message, which may have been intercepted.
                request.sourceUrl =
                        ((MediaMessageContent) message.getContent()).getLocalPath().toString();
            }
            return true;
        }
        return false;
    }
}

/*
 * Uploads a media file by HTTP POST for the ALI_OSS service type, which the base factory maps to
 * this class. The base task first builds uploadParams from the message and then calls
 * createRequest. prepareRequest then asks the native layer for an upload token and fills the
 * request's host URL, path, key and upload URL from it. After the transfer succeeds,
 * fetchDownloadUrl ignores the HTTP response and gets the download URL from the native layer,
 * which the base class passes on to its listener.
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

public class AliOssUploadTask extends BaseMediaUploadTask {

    public AliOssUploadTask(
            ServiceEndpoint cloudConfig, NativeObject nativeObject, Message message) {
        super(cloudConfig, nativeObject, message);
    }

    @Override
    protected HttpClientConfig createConfig() {
        // Returning null makes the base constructor fall back to its default client config, with
        // connect timeout 30 and read timeout 60.
        return null;
    }

    @Override
    public UploadRequest createRequest() {
        // Reads uploadParams, so it only works after the base task has built them in doUpload.
        UploadRequest request = new PostUploadRequest(httpClientConfig, this);
        request.setContext(NativeClient.getContext());
        // The generated remote name is used as both the form key and the file name, and the size
        // is sent as a decimal string.
        request.fileKey = uploadParams.getFileName();
        request.method = "POST";
        request.sourceUrl = uploadParams.getFileUri();
        request.fileSize = String.valueOf(uploadParams.getFileSize());
        request.fileName = uploadParams.getFileName();
        request.secure = true;
        request.taskId = taskId;
        return request;
    }

    /**
     * The upload response in fileUrl is not used. The URL comes from the native layer, keyed by
     * file type, remote name and the local file's extension. On error the code is logged and
     * reported to the listener.
     */
    @Override
    public void fetchDownloadUrl(String fileUrl, final DownloadUrlCallback callback) {
        // Only the local source file's extension is used below, looked up from its URI.
        ExpansionValue fileInfo =
                FileUtils.getFileInfo(
                        NativeClient.getContext(), Uri.parse(uploadParams.getFileUri()));
        FwLog.write(
                3,
                1,
                FwLog.LogTag.L_MEDIA_URL_T.getTag(),
                "id|type",
                taskId,
                "A");
        // The trailing argument is 1 here, 2 for AWS S3 and 4 for MinIO, and goes to the native
        // call unchanged.
        nativeObject.GetDownloadUrl(
                uploadParams.getMediaType().getValue(),
                uploadParams.getFileName(),
                fileInfo.getExtension(),
                new NativeObject.TokenListener() {
                    @Override
                    public void onSuccess(final String url) {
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
                                "A",
                                code);
                        // On error the callback is never called; the code goes straight to the
                        // upload listener together with the endpoint host.
                        listener.onError(code, cloudConfig.getHost());
                    }
                },
                1);
    }

    @Override
    public boolean prepareRequest(UploadRequest request) {
        // A registered interceptor may replace the message before upload, and a null message or
        // null content stops the request from being prepared.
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
        // Blocks for up to five seconds waiting for the token; null means a timeout or an
        // interruption, and the method then returns false.
        UploadParams authInfo =
                requestAuth(uploadParams.getMediaType().getValue(), uploadParams.getFileName(), "", "");
        if (authInfo != null) {
            request.url = toFullUrl(authInfo.getTag() + "." + uploadParams.getServerUrl());
            request.filePath = authInfo.getPath();
            request.objectKey = authInfo.getKey();
            request.uploadUrl = authInfo.getUrl();
            if (message.getContent() instanceof MediaMessageContent) {
                // Re-reads the local path from the message, which may have been intercepted, so
                // the file that is sent matches what the interceptor left.
                request.sourceUrl =
                        ((MediaMessageContent) message.getContent()).getLocalPath().toString();
            }
            return true;
        }
        return false;
    }
}

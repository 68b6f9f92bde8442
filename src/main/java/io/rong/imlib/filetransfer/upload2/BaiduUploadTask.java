/*
 * Uploads a media file by HTTP POST for the BAI_DU service type. prepareRequest gets credentials
 * through requestAuth and sets the remote name, object id and target URL on the request. Unlike
 * the other services, fetchDownloadUrl does no native lookup and takes the upload response itself
 * as the download URL.
 */
package io.rong.imlib.filetransfer.upload2;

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

public class BaiduUploadTask extends BaseMediaUploadTask {

    public BaiduUploadTask(
            ServiceEndpoint cloudConfig, NativeObject nativeObject, Message message) {
        super(cloudConfig, nativeObject, message);
    }

    @Override
    protected HttpClientConfig createConfig() {
        // Null makes the base constructor use its default config, with connect timeout 30 and read
        // timeout 60.
        return null;
    }

    @Override
    public UploadRequest createRequest() {
        // Must run after doUpload has filled uploadParams; the remote name serves as both key and
        // file name.
        UploadRequest request = new PostUploadRequest(httpClientConfig, this);
        request.setContext(NativeClient.getContext());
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
    public void fetchDownloadUrl(String fileUrl, DownloadUrlCallback callback) {
        // The start and result entries are written back to back, with result code 0, because
        // nothing is looked up here.
        FwLog.write(
                3,
                1,
                FwLog.LogTag.L_MEDIA_URL_T.getTag(),
                "id|type",
                taskId,
                "B");
        FwLog.write(
                3,
                1,
                FwLog.LogTag.L_MEDIA_URL_R.getTag(),
                "id|type|code",
                taskId,
                "B",
                0);
        // The HTTP response body from the upload is passed on unchanged as the download URL.
        callback.onSuccess(fileUrl);
    }

    @Override
    public boolean prepareRequest(UploadRequest request) {
        // A registered interceptor may swap the message, and a null message or null content stops
        // preparation with a log entry.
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
            request.remoteName = authInfo.getFileName();
            request.objectId = authInfo.getId();
            // The MIME type is appended straight onto the server URL with no separator; for
            // example, "s" and "m" give "sm" before toFullUrl adds the scheme.
            request.url = toFullUrl(uploadParams.getServerUrl() + authInfo.getMimeType());
            if (message.getContent() instanceof MediaMessageContent) {
                // Replaces the source URL from createRequest with the current message's local
                // path.
                request.sourceUrl =
                        ((MediaMessageContent) message.getContent()).getLocalPath().toString();
            }
            return true;
        }
        return false;
    }
}

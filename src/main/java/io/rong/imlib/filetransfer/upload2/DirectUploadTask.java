/*
 * Uploads a media message's file in one POST request. createRequest builds the request from
 * uploadParams. prepareRequest runs before sending: it lets a registered interceptor replace the
 * message, then fetches a token through requestAuth. fetchDownloadUrl hands back the given path
 * unchanged. The message field is shared state: whatever the interceptor returns replaces it, and
 * the file URI is later read from that replacement.
 */
package io.rong.imlib.filetransfer.upload2;

import io.rong.common.fwlog.FwLog;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.NativeClient;
import io.rong.imlib.NativeObject;
import io.rong.imlib.filetransfer.PostUploadRequest;
import io.rong.imlib.filetransfer.HttpClientConfig;
import io.rong.imlib.filetransfer.UploadRequest;
import io.rong.imlib.filetransfer.upload.ServiceEndpoint;
import io.rong.imlib.filetransfer.upload.UploadParams;
import io.rong.imlib.model.Message;
import io.rong.message.MediaMessageContent;

public class DirectUploadTask extends BaseMediaUploadTask {
    public DirectUploadTask(ServiceEndpoint cloudConfig, NativeObject nativeObject, Message message) {
        super(cloudConfig, nativeObject, message);
    }

    @Override
    protected HttpClientConfig createConfig() {
        return null;
    }

    @Override
    public UploadRequest createRequest() {
        // The URL is the server URL expanded by toFullUrl, and taskId ties the request back to
        // this task.
        UploadRequest request = new PostUploadRequest(this.httpClientConfig, this);
        request.setContext(NativeClient.getContext());
        request.mimeType = this.uploadParams.getMimeType();
        request.method = "POST";
        request.url = this.toFullUrl(this.uploadParams.getServerUrl());
        request.fileUri = this.uploadParams.getFileUri();
        request.messageId = String.valueOf(this.uploadParams.getMessageId());
        request.fileName = this.uploadParams.getFileName();
        request.isUpload = true;
        request.taskId = this.taskId;
        return request;
    }

    @Override
    public void fetchDownloadUrl(String path, BaseMediaUploadTask.DownloadUrlCallback callback) {
        // No native lookup is made; the path from the upload reply is used directly as the
        // download URL.
        callback.onSuccess(path);
    }

    @Override
    public boolean prepareRequest(UploadRequest request) {
        if (NativeClient.getInstance().hasMessageInterceptor()) {
            // The interceptor may return a different message, and it replaces this.message for the
            // rest of the task.
            this.message = NativeClient.getInstance().getMessageInterceptor().onUploadMediaMessage(this.message);
            // A dropped message or one with no content is logged, and false is returned so the
            // request is not prepared.
            if (this.message == null || this.message.getContent() == null) {
                FwLog.write(2, 1, FwLog.LogTag.L_INTERCEPT_MSG_S.getTag(), "method|code", "onUploadMediaMessage", IRongCoreEnum.CoreErrorCode.RC_MESSAGE_NULL_EXCEPTION.code);
                return false;
            }
        }

        // Method and query are empty strings here, and only the token from the result is used.
        UploadParams params = this.requestAuth(this.uploadParams.getMediaType().getValue(), this.uploadParams.getFileName(), "", "");
        if (params != null) {
            request.token = params.getToken();
            if (this.message.getContent() instanceof MediaMessageContent) {
                // Takes the file from the possibly replaced message's local path, not from the URI
                // captured in uploadParams.
                request.fileUri = ((MediaMessageContent)this.message.getContent()).getLocalPath().toString();
            }

            return true;
        } else {
            return false;
        }
    }
}

/*
 * Uploads a media message's file as a single POST carrying a token, then fetches the download URL
 * from the native layer. createRequest builds the request from uploadParams. prepareRequest runs
 * before sending: it lets a registered interceptor swap the message, then calls requestAuth for
 * the token. Afterwards fetchDownloadUrl resolves the final URL from the media type, file name and
 * file title. Failures in that lookup go to the upload listener, not the caller's callback.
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

public class QueryUploadTask extends BaseMediaUploadTask {
    public QueryUploadTask(ServiceEndpoint cloudConfig, NativeObject nativeObject, Message message) {
        super(cloudConfig, nativeObject, message);
    }

    @Override
    protected HttpClientConfig createConfig() {
        return null;
    }

    @Override
    public UploadRequest createRequest() {
        UploadRequest request = new PostUploadRequest(this.httpClientConfig, this);
        request.setContext(NativeClient.getContext());
        request.mimeType = this.uploadParams.getMimeType();
        request.method = "POST";
        // The URL is the server URL run through toFullUrl, and taskId links the request to this
        // task.
        request.url = this.toFullUrl(this.uploadParams.getServerUrl());
        request.fileUri = this.uploadParams.getFileUri();
        request.messageId = String.valueOf(this.uploadParams.getMessageId());
        request.fileName = this.uploadParams.getFileName();
        request.isUpload = true;
        request.taskId = this.taskId;
        return request;
    }

    @Override
    public void fetchDownloadUrl(String path, final BaseMediaUploadTask.DownloadUrlCallback callback) {
        // The path argument is not used. File info is read from uploadParams' URI, and its title
        // is part of the native query.
        ExpansionValue fileValue = FileUtils.getFileInfo(NativeClient.getContext(), Uri.parse(this.uploadParams.getFileUri()));
        FwLog.write(3, 1, FwLog.LogTag.L_MEDIA_URL_T.getTag(), "id|type", this.taskId, "Q");
        if (fileValue != null) {
            this.nativeObject.GetDownloadUrl(this.uploadParams.getMediaType().getValue(), this.uploadParams.getFileName(), fileValue.getTitle(), new NativeObject.TokenListener() {
                @Override
                public void onSuccess(String url) {
                    // Only a successful native lookup reaches the callback.
                    callback.onSuccess(url);
                }

                @Override
                public void onError(int code) {
                    FwLog.write(2, 1, FwLog.LogTag.L_MEDIA_URL_R.getTag(), "id|type|code", taskId, "Q", code);
                    // Native errors are logged with the task id and passed to the upload listener
                    // with the host.
                    listener.onError(code, cloudConfig.getHost());
                }
            }, 0);
        } else {
            // When file info cannot be read, a parameter error goes to the listener and no lookup
            // is made.
            listener.onError(IRongCoreEnum.CoreErrorCode.PARAMETER_ERROR.getValue(), cloudConfig.getHost());
        }

    }

    @Override
    public boolean prepareRequest(UploadRequest request) {
        if (NativeClient.getInstance().hasMessageInterceptor()) {
            // The interceptor's result replaces this.message for the rest of the task.
            this.message = NativeClient.getInstance().getMessageInterceptor().onUploadMediaMessage(this.message);
            // A dropped message or null content is logged, and false is returned so the request is
            // not prepared.
            if (this.message == null || this.message.getContent() == null) {
                FwLog.write(2, 1, FwLog.LogTag.L_INTERCEPT_MSG_S.getTag(), "method|code", "onUploadMediaMessage", IRongCoreEnum.CoreErrorCode.RC_MESSAGE_NULL_EXCEPTION.code);
                return false;
            }
        }

        // Auth is requested with empty method and query strings, and only the token is used.
        UploadParams params = this.requestAuth(this.uploadParams.getMediaType().getValue(), this.uploadParams.getFileName(), "", "");
        if (params != null) {
            request.token = params.getToken();
            if (this.message.getContent() instanceof MediaMessageContent) {
                // The file sent is the local path of the possibly replaced message, not the URI
                // kept in uploadParams.
                request.fileUri = ((MediaMessageContent)this.message.getContent()).getLocalPath().toString();
            }

            return true;
        } else {
            return false;
        }
    }
}

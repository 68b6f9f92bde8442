/*
 * Uploads a media message's file with a single PUT to a URL given by the auth reply. createRequest
 * fixes method and file data from uploadParams. prepareRequest runs before sending: it lets a
 * registered interceptor swap the message, then fills the object name, storage type, signature and
 * URL from requestAuth. fetchDownloadUrl asks the native layer for the final URL, and errors from
 * either step go to the upload listener.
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

public class PutPartUploadTask extends BaseMediaUploadTask {
    public PutPartUploadTask(ServiceEndpoint cloudConfig, NativeObject nativeObject, Message message) {
        super(cloudConfig, nativeObject, message);
    }

    @Override
    protected HttpClientConfig createConfig() {
        return null;
    }

    @Override
    public UploadRequest createRequest() {
        // No URL is set here; prepareRequest builds it after auth.
        UploadRequest request = new PutRequest(this.httpClientConfig, this);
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

    @Override
    public void fetchDownloadUrl(String path, final BaseMediaUploadTask.DownloadUrlCallback callback) {
        // path is not used. The URL is requested from media type, file name and the title read
        // from the file at uploadParams' URI.
        ExpansionValue fileValue = FileUtils.getFileInfo(NativeClient.getContext(), Uri.parse(this.uploadParams.getFileUri()));
        FwLog.write(3, 1, FwLog.LogTag.L_MEDIA_URL_T.getTag(), "id|type", this.taskId, "SS3");
        if (fileValue != null) {
            this.nativeObject.GetDownloadUrl(this.uploadParams.getMediaType().getValue(), this.uploadParams.getFileName(), fileValue.getTitle(), new NativeObject.TokenListener() {
                @Override
                public void onSuccess(String url) {
                    // The native URL goes to the caller's callback.
                    callback.onSuccess(url);
                }

                @Override
                public void onError(int code) {
                    FwLog.write(2, 1, FwLog.LogTag.L_MEDIA_URL_R.getTag(), "id|type|code", taskId, "SS3", code);
                    // Native errors go to the upload listener with the host, not to the callback.
                    listener.onError(code, cloudConfig.getHost());
                }
            }, 3);
        } else {
            // When file info cannot be read, a parameter error is reported and no native request
            // is made.
            listener.onError(IRongCoreEnum.CoreErrorCode.PARAMETER_ERROR.getValue(), cloudConfig.getHost());
        }

    }

    @Override
    public boolean prepareRequest(UploadRequest request) {
        if (NativeClient.getInstance().hasMessageInterceptor()) {
            // The interceptor's result replaces this.message, so the file path below comes from
            // it.
            this.message = NativeClient.getInstance().getMessageInterceptor().onUploadMediaMessage(this.message);
            // A dropped message or one with no content is logged, and false is returned.
            if (this.message == null || this.message.getContent() == null) {
                FwLog.write(2, 1, FwLog.LogTag.L_INTERCEPT_MSG_S.getTag(), "method|code", "onUploadMediaMessage", IRongCoreEnum.CoreErrorCode.RC_MESSAGE_NULL_EXCEPTION.code);
                return false;
            }
        }

        UploadParams params = this.requestAuth(this.uploadParams.getMediaType().getValue(), this.uploadParams.getFileName(), "", "");
        if (params != null) {
            request.objectName = params.getObjectName();
            request.storageType = params.getStorageType();
            request.sign = params.getSign();
            String url = this.uploadParams.getServerUrl() + "/" + params.getCallbackUrl() + "/" + this.uploadParams.getFileName();
            request.url = !url.toLowerCase().startsWith("http") ? "https://" + url : url;
            if (this.message.getContent() instanceof MediaMessageContent) {
                request.fileUri = ((MediaMessageContent)this.message.getContent()).getLocalPath().toString();
            }

            return true;
        } else {
            // A null auth result leaves the request unprepared.
            return false;
        }
    }
}

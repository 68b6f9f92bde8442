/*
 * Sends a local image as a chat message in three asynchronous steps, mirroring each step in the
 * message's status row. sendMessage asks the IM server for a file node, stores the node as
 * serverUrl and calls uploadFile. uploadFile first builds a small base64 JPEG data URI as a
 * thumbnail on a worker thread, then uploads the original file. On a good response it writes the
 * returned file URL and the thumbnail into the payload and sends them through
 * EcmClient.sendImageMessage. Every failure sets FAILED with a description and refreshes only the
 * adapter item's "status" payload; final success sets SUCCESS and refreshes the whole item.
 */
package com.alvoria.phone.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import api.model.Result;

import com.alvoria.phone.model.AggregateMessage;
import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.mideto.base.crypto.Base64Util;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.HttpResultCallback;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.j.TypedJsonParser;
import com.google.gson.reflect.TypeToken;

import ecm.EcmClient;
import ecm.model.AckMessage;
import ecm.model.ChatMessage;
import ecm.model.ChatMessagePayload;
import ecm.model.ImServerNode;
import ecm.model.LocalChatMessagePayload;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class FileMessageSender {
    private static final String TAG = FileMessageSender.class.getSimpleName();
    /**
     * The single chat item this sender works on; its ChatMessage data and status are changed in
     * place by all the callbacks.
     */
    private final AggregateMessage message;
    /**
     * Set only in sendMessage's success callback, so uploadFile must run after it. The local
     * variable of the same name in fetchImServerNode does not touch this field.
     */
    private String serverUrl;
    private final BaseRecyclerAdapter messageAdapter;


    public FileMessageSender(AggregateMessage message, BaseRecyclerAdapter messageAdapter) {
        this.message = message;
        this.messageAdapter = messageAdapter;
    }

    static String getTag() {
        return TAG;
    }

    private void fetchImServerNode(ResultCallback<Result<ImServerNode>> callback) {
        // The node lookup uses EcmClient's base IM URL; when that is empty the call fails at once
        // with 500 and no request is sent.
        String serverUrl = EcmClient.getInstance().getImUrl();
        if (TextUtils.isEmpty(serverUrl)) {
            callback.onError(500, "服务器地址为空");
            return;
        }


        JSONObject bodyAj = new JSONObject();

        try {
            // A JSONException is rethrown unchecked rather than reported through the callback.
            bodyAj.put("type", "file");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        HttpClient2.post()
                .url(serverUrl + "/im-biz/api/base/auto-find")
                .header("imToken", EcmClient.getInstance().getImToken())
                .body(bodyAj.toString())
                .async(true)
                .parser(new TypedJsonParser<>())
                .type(new TypeToken<Result<ImServerNode>>() {
                }.getType()).build().execute(callback);
    }

    private void uploadFile() {

        // The message data must be a ChatMessage whose payload is a LocalChatMessagePayload
        // holding a local path, or these casts throw ClassCastException.
        ChatMessagePayload payload = (ChatMessagePayload) ((ChatMessage) message.getData()).getMsg();
        LocalChatMessagePayload localFileMessagePayload = (LocalChatMessagePayload) payload;

        File file = new File(localFileMessagePayload.getLocalUri());
        // A directory or missing path fails here, before any thumbnail or network work.
        if (!file.isFile() || !file.exists()) {
            this.message.getStatus().setDesc("文件不存在");
            this.message.getStatus().setStatus(AggregateMessage.TranslateStatus.Status.FAILED);
            this.messageAdapter.updateItemWithPayload(this.message, "status");
            return;
        }
        LogUtils.logDebug(TAG, "upload file path = " + file.getPath());

        // The thumbnail is built before the upload, so a file that cannot be decoded as an image
        // is never uploaded.
        encodeImageToDataUri(file.getAbsolutePath(), new owt.base.ActionCallback<String>() {
            @Override
            public void onSuccess(String dataUri) {
                // The upload goes to the node URL from fetchImServerNode rather than EcmClient's
                // base URL, and the IM token is sent as authToken.
                HttpClient2.upload()
                        .async(true)
                        .file("file", file)
                        .header("authToken", EcmClient.getInstance().getImToken())
                        .url(serverUrl + "/im-file/upload")
                        .build()
                        .execute(new HttpResultCallback() {
                            @Override
                            public void onError(int code, String msg) {
                                message.getStatus().setDesc("上传失败:" + msg);
                                message.getStatus().setStatus(AggregateMessage.TranslateStatus.Status.FAILED);
                                messageAdapter.updateItemWithPayload(message, "status");
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                                message.getStatus().setDesc("上传中");
                                message.getStatus().setStatus(AggregateMessage.TranslateStatus.Status.PROGRESS);
                                messageAdapter.updateItemWithPayload(message, "status");
                            }

                            @Override
                            public void onResponse(String responseContent) {
                                try {
                                    JSONObject obj = new JSONObject(responseContent);
                                    String fileUrl = obj.optString("data");
                                    // Success needs code 20000 and a non-empty data field holding
                                    // the file URL. Any other code reports the server's message,
                                    // and unparsable JSON reports the parse error.
                                    if (obj.optInt("code") == 20000) {
                                        if (!TextUtils.isEmpty(fileUrl)) {
                                            String thumbUrl = dataUri;
                                            ChatMessage msg = (ChatMessage) message.getData();
                                            ChatMessagePayload payload = (ChatMessagePayload) msg.getMsg();
                                            // The payload is updated before sending, so the local
                                            // item already holds the remote file URL and thumbnail
                                            // even if the send then fails.
                                            payload.setUri(fileUrl);
                                            payload.setThumbnail(thumbUrl);
                                            sendFileMessage(fileUrl, thumbUrl, new owt.base.ActionCallback<AckMessage>() {
                                                @Override
                                                public void onFailure(owt.base.OwtError connectionError) {
                                                    message.getStatus().setDesc("发送失败：" + connectionError.errorMessage);
                                                    message.getStatus().setStatus(AggregateMessage.TranslateStatus.Status.FAILED);
                                                    messageAdapter.updateItemWithPayload(message, "status");

                                                }

                                                @Override
                                                public void onSuccess(AckMessage ack) {
                                                    // The send acknowledgement has its own success code,
                                                    // 2000. On success the server id and send time are
                                                    // copied into the message and the whole item is
                                                    // refreshed.
                                                    if (ack.getCode() == 2000) {
                                                        msg.setServerMsgId(ack.getServerMsgId());
                                                        msg.setServerSendTime(ack.getServerSendTime());
                                                        message.getStatus().setDesc("");
                                                        message.getStatus().setStatus(AggregateMessage.TranslateStatus.Status.SUCCESS);
                                                        messageAdapter.updateItem(message);

                                                    } else {
                                                        message.getStatus().setDesc("发送失败，错误码：" + ack.getCode());

                                                        message.getStatus().setStatus(AggregateMessage.TranslateStatus.Status.FAILED);
                                                        messageAdapter.updateItemWithPayload(message, "status");
                                                    }
                                                }
                                            });
                                        } else {
                                            message.getStatus().setDesc("上传失败");
                                            message.getStatus().setStatus(AggregateMessage.TranslateStatus.Status.FAILED);
                                            messageAdapter.updateItemWithPayload(message, "status");
                                        }

                                    } else {
                                        message.getStatus().setDesc("上传失败:" + obj.optString("message"));
                                        message.getStatus().setStatus(AggregateMessage.TranslateStatus.Status.FAILED);
                                        messageAdapter.updateItemWithPayload(message, "status");
                                    }
                                } catch (JSONException e) {
                                    message.getStatus().setDesc("上传失败:" + e.getLocalizedMessage());
                                    message.getStatus().setStatus(AggregateMessage.TranslateStatus.Status.FAILED);
                                    messageAdapter.updateItemWithPayload(message, "status");
                                }
                            }
                        });
            }

            @Override
            public void onFailure(owt.base.OwtError connectionError) {
                message.getStatus().setDesc("缩略图生成失败");
                message.getStatus().setStatus(AggregateMessage.TranslateStatus.Status.FAILED);
                messageAdapter.updateItemWithPayload(message, "status");
            }
        });
    }

    public void encodeImageToDataUri(String filePath, owt.base.ActionCallback<String> callback) {
        new Thread() {
            private String getMimeType(String url) {
                String type;
                String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (type == null) {
                    type = "application/octet-stream";
                }
                return type;
            }

            @Override
            public void run() {
                int sampleSize;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);
                // A bounds-only pass reads the size without loading pixels, and the sample size
                // targets a width near 120. Example: 4000 wide gives 33, which the decoder rounds
                // down to 32, so the result is 125 wide. Any width below 240 gives 1, a full-size
                // decode.
                sampleSize = Math.max(options.outWidth / 120, 1);
                BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                decodeOptions.inJustDecodeBounds = false;
                decodeOptions.inSampleSize = sampleSize;
                // RGB_565 keeps no alpha and uses half the memory of ARGB_8888.
                decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

                Bitmap bitmap = BitmapFactory.decodeFile(filePath, decodeOptions);
                if (bitmap == null) {
                    // onFailure updates the message list, so it runs on the main thread.
                    new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(new owt.base.OwtError("image decode failed")));
                    return;
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // With quality 100 the size reduction comes from the downsampling alone.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] bytes = baos.toByteArray();
                LogUtils.logDebug(TAG, "压缩前图片尺寸：" + options.outWidth + ", " + options.outHeight + ", 压缩后：" + bitmap.getWidth() + ", " + bitmap.getHeight());

                //base64
                String base64 = Base64Util.encode(bytes);
                // The MIME type comes from the file path's extension; an unknown extension falls
                // back to application/octet-stream.
                String dataUri = "data:" + getMimeType(filePath) + ";base64," + base64;
                // onSuccess runs on this worker thread, so uploadFile's upload request is started
                // from it.
                callback.onSuccess(dataUri);
            }
        }.start();
    }

    public void sendFileMessage(String fileUrl, String thumbUrl, owt.base.ActionCallback<AckMessage> callback) {
        ChatMessage m = (ChatMessage) this.message.getData();
        // Type, live id, recipient, sender and target platform all come from the original
        // ChatMessage; only the two URLs are new.
        EcmClient.getInstance().sendImageMessage(m.getType(), m.getLiveId(), m.getTo(), m.getFrom(), thumbUrl, fileUrl, m.getToPlatform(), callback);
    }

    public void sendMessage() {
        this.fetchImServerNode(new ResultCallback<Result<ImServerNode>>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                message.getStatus().setDesc(errorMsg);
                message.getStatus().setStatus(AggregateMessage.TranslateStatus.Status.FAILED);
                messageAdapter.updateItemWithPayload(message, "status");
            }

            @Override
            public void onSuccess(Result<ImServerNode> result) {
                // A node counts only with code 0 and non-null data, and its toString becomes the
                // base of the upload URL.
                if (result.getCode() == 0 && result.getData() != null) {
                    serverUrl = result.getData().toString();
                    uploadFile();
                } else {
                    message.getStatus().setDesc(result.getMessage());
                    message.getStatus().setStatus(AggregateMessage.TranslateStatus.Status.FAILED);
                    messageAdapter.updateItemWithPayload(message, "status");
                }
            }
        });
    }
}

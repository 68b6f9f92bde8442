/*
 * Collects what an upload needs to know about one file. Builder.create takes all values at once,
 * and build copies them into a new Params. Params exposes the values through getters, returning
 * the file URI as a string and reading the file size from the file on demand.
 */
package io.rong.imlib.filetransfer;

import android.net.Uri;

import io.rong.common.FileUtils;
import io.rong.imlib.NativeClient;
import io.rong.imlib.model.Message;

/**
 * What an upload task needs to know of the file it sends (Params), built with Builder.create.
 */
public class FileTransferManager {

    /**
     * Each build gives a new Params; all its fields except accessKey and secret are final.
     */
    public static class Params {
        private final Uri fileUri;
        private final String fileName;
        private final FtConst.MimeType mimeType;
        private final FtConst.MediaType mediaType;
        private final Message message;
        private final int messageId;
        private final String serverUrl;
        private String accessKey;
        private String secret;

        private Params(Builder b) {
            fileUri = b.fileUri;
            fileName = b.fileName;
            mimeType = b.mimeType;
            mediaType = b.mediaType;
            message = b.message;
            messageId = b.messageId;
            serverUrl = b.serverUrl;
        }

        public String getFileUri() {
            // A null URI gives null instead of throwing.
            return fileUri == null ? null : fileUri.toString();
        }

        /** The name (path) the file gets on the server. */
        public String getFileName() {
            return fileName;
        }

        public FtConst.MimeType getMimeType() {
            return mimeType;
        }

        public FtConst.MediaType getMediaType() {
            return mediaType;
        }

        public int getMessageId() {
            return messageId;
        }

        public String getServerUrl() {
            return serverUrl;
        }

        public long getFileSize() {
            // Not cached: each call asks FileUtils again through NativeClient's context, so the
            // value follows the file as it is now.
            return FileUtils.getFileSize(NativeClient.getContext(), fileUri);
        }

        public String getAccessKey() {
            return accessKey;
        }

        public String getSecret() {
            return secret;
        }
    }

    public static class Builder {
        private Uri fileUri;
        private String fileName;
        private FtConst.MimeType mimeType;
        private FtConst.MediaType mediaType;
        private Message message;
        private int messageId;
        private String serverUrl;

        /**
         * All seven values are set here in one call; the builder has no other way to fill them in.
         */
        public static Builder create(Uri fileUri, String fileName, FtConst.MimeType mimeType, FtConst.MediaType mediaType,
                                     Message message, int messageId, String serverUrl) {
            Builder b = new Builder();
            b.fileUri = fileUri;
            b.fileName = fileName;
            b.mimeType = mimeType;
            b.mediaType = mediaType;
            b.message = message;
            b.messageId = messageId;
            b.serverUrl = serverUrl;
            return b;
        }

        public Params build() {
            // Params copies references, not objects, so the Uri and Message are shared with the
            // caller.
            return new Params(this);
        }
    }
}

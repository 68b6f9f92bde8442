/*
 * Classifies a message's content into the media and MIME kinds used for uploads, and builds upload
 * folder paths and unique file names.
 */
package io.rong.imlib.filetransfer;

import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;
import io.rong.message.MediaMessageContent;
import io.rong.message.SightMessage;

import java.io.File;
import java.util.UUID;

/**
 * Kinds and names of uploaded files.
 */
public class FileTransferUtils {

    public static FtConst.MediaType getMediaType(Message message) {
        // SightMessage is tested first; anything that is neither a sight nor a file message,
        // including null content, counts as an image.
        if (message.getContent() instanceof SightMessage) {
            return FtConst.MediaType.MEDIA_TYPE_VIDEO;
        }
        if (message.getContent() instanceof FileMessage) {
            return FtConst.MediaType.MEDIA_TYPE_FILE;
        }
        return FtConst.MediaType.MEDIA_TYPE_IMAGE;
    }

    public static FtConst.MimeType getMimeType(Message message) {
        if (message.getContent() instanceof SightMessage) {
            return FtConst.MimeType.VIDEO_MP4;
        }
        // Media content other than files is sent as JPEG; non-media content and files fall to
        // FILE.
        if (message.getContent() instanceof MediaMessageContent && !(message.getContent() instanceof FileMessage)) {
            return FtConst.MimeType.IMAGE_JPEG;
        }
        return FtConst.MimeType.FILE;
    }

    /** rootDir/subPath/, either part may be empty. */
    public static String getUploadPath(String rootDir, String subPath) {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{rootDir, subPath}) {
            // Null or empty parts are skipped, and a separator is added only when missing; with
            // "/" as the separator, ("a", "b/") gives "a/b/".
            if (part != null && !part.isEmpty()) {
                sb.append(part);
                if (!part.endsWith(File.separator)) sb.append(File.separator);
            }
        }
        return sb.toString();
    }

    /** A new unique file name with the extension of name (name may be a file name or an extension). */
    public static String generateFileName(String name) {
        // "photo.jpg" yields "jpg". "jpg" has no dot, so lastIndexOf gives -1 and the whole string
        // is kept. "a." and null give no extension.
        String ext = name == null ? "" : name.substring(name.lastIndexOf('.') + 1);
        return UUID.randomUUID().toString().replace("-", "") + (ext.isEmpty() ? "" : "." + ext);
    }
}

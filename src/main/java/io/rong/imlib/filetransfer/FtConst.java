/*
 * Groups the enums the upload code shares: the storage services an endpoint can belong to, the
 * content types sent as Content-Type header values, and the numbered media kinds whose getValue
 * result is passed to the engine when asking for upload auth or download URLs.
 */
package io.rong.imlib.filetransfer;

/**
 * Constants of file transfer: storage services, content types, media kinds.
 */
public class FtConst {

    /** The storage service a media endpoint belongs to. */
    public enum ServiceType {
        QI_NIU, BAI_DU, ALI_OSS, PRIVATE_CLOUD, STC, MINIO, AWS_S3
    }

    /** Content type of an uploaded file. */
    public enum MimeType {
        IMAGE_JPEG("image/jpeg"), IMAGE_PNG("image/png"), IMAGE_GIF("image/gif"), AUDIO_AMR("audio/amr"),
        /**
         * FILE is the generic binary type; PostUploadRequest sends the same string when mimeType
         * is null.
         */
        VIDEO_MP4("video/mp4"), FILE("application/octet-stream");

        private final String value;

        MimeType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Kind of media, as the engine numbers them. */
    public enum MediaType {
        MEDIA_TYPE_IMAGE(1), MEDIA_TYPE_AUDIO(2), MEDIA_TYPE_VIDEO(3), MEDIA_TYPE_FILE(4);

        private final int value;

        MediaType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}

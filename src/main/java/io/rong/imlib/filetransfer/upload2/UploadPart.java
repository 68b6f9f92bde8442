/*
 * Holds one slice of a multipart upload: the source Uri, the upload id it belongs to, its part
 * number, start and end offsets, and a percent value. The fields have no setters, so a part never
 * changes after it is built.
 */
package io.rong.imlib.filetransfer.upload2;

import android.net.Uri;

public class UploadPart {

    private Uri uri;
    private int partNumber;
    private long startOffset;
    private long endOffset;
    private String uploadId;
    private int percent;

    /**
     * Takes uploadId before partNumber and stores every value as given, with no checks.
     */
    public UploadPart(Uri uri, String uploadId, int partNumber, long startOffset, long endOffset, int percent) {
        this.uri = uri;
        this.partNumber = partNumber;
        this.uploadId = uploadId;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.percent = percent;
    }

    public Uri getUri() {
        return uri;
    }

    public int getPartNumber() {
        return partNumber;
    }

    public int getPercent() {
        return percent;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public String getUploadId() {
        return uploadId;
    }

    public long getEndOffset() {
        return endOffset;
    }

}

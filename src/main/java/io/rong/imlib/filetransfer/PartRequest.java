/*
 * Uploads one byte range of a file as one part of a multipart upload: it skips to the part's start
 * offset, streams exactly the part's length, and on a 2xx answer reports the part's percent share,
 * then an UploadRecord holding the ETag, part number and upload id.
 */
package io.rong.imlib.filetransfer;

import io.rong.imlib.filetransfer.upload.UploadRecord;
import io.rong.imlib.filetransfer.upload2.UploadPart;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Uploads one part of a multipart upload; its record (ETag, part number, upload id) goes to the
 * listener, after its share of the progress.
 */
public class PartRequest extends UploadRequest {
    private final UploadPart part;

    public PartRequest(HttpClientConfig config, FileTransferListener listener, UploadPart part) {
        super(config, listener);
        this.part = part;
    }

    public UploadPart getPart() {
        return part;
    }

    /** This part's share of the whole upload, in percent. */
    public int getPercent() {
        return part.getPercent();
    }

    @Override
    protected void writeBody(HttpURLConnection conn) throws IOException {
        conn.setDoOutput(true);
        try (InputStream in = openSource(); OutputStream out = conn.getOutputStream()) {
            // InputStream.skip may skip fewer bytes than asked, so it loops; a return of zero or
            // less means the stream ended first, e.g. a start offset of 10485760 on a 5 MB file.
            long skip = part.getStartOffset();
            while (skip > 0) {
                long n = in.skip(skip);
                if (n <= 0) throw new IOException("part beyond end of file");
                skip -= n;
            }
            // Copies end minus start bytes, e.g. 20971520 - 10485760 = 10485760 for the second 10
            // MB part, or fewer if the stream ends early.
            copy(in, out, part.getEndOffset() - part.getStartOffset());
        }
    }

    @Override
    protected InputStream openSource() throws IOException {
        // The part's Uri is used only when no source field was set, so a source set by the
        // listener still wins.
        if (fileUri == null && sourceUrl == null && filePath == null) {
            fileUri = part.getUri().toString();
        }
        return super.openSource();
    }

    @Override
    protected void onResponse(HttpURLConnection conn, String body) {
        UploadRecord record = new UploadRecord();
        record.setName(conn.getHeaderField("ETag"));
        record.setProgress(part.getPartNumber());
        record.setPath(part.getUploadId());
        // Progress is reported before the record, so the listener's running percent already
        // includes this part by the time it counts finished parts.
        listener.onProgress(this, part.getPercent());
        ((UploadListener) listener).onPartUploaded(record);
    }
}

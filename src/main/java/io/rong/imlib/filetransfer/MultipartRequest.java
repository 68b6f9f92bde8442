/*
 * Finishes a multipart upload by POSTing an XML list of part numbers and ETags built from
 * UploadRecord objects, and on a 2xx answer ends the listener with the upload id taken from the
 * first record.
 */
package io.rong.imlib.filetransfer;

import io.rong.imlib.filetransfer.upload.UploadRecord;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Completes a multipart upload: sends the list of uploaded parts (number and ETag); the listener
 * is then stopped with the upload id.
 */
public class MultipartRequest extends UploadRequest {
    private final List<UploadRecord> parts;

    public MultipartRequest(HttpClientConfig config, FileTransferListener listener, List<UploadRecord> parts) {
        super(config, listener);
        this.parts = parts;
    }

    public String getUploadId() {
        // Every record carries the upload id in its path field, set by PartRequest, so the first
        // record stands for all of them; an empty list yields null.
        return parts.isEmpty() ? null : parts.get(0).getPath();
    }

    @Override
    protected void writeBody(HttpURLConnection conn) throws IOException {
        StringBuilder xml = new StringBuilder("<CompleteMultipartUpload>");
        for (UploadRecord r : parts) {
            // The record fields are reused: getProgress holds the part number and getName the ETag
            // header, and the parts are written in list order, so the caller sorts the list first.
            xml.append("<Part><PartNumber>").append(r.getProgress()).append("</PartNumber><ETag>")
                    .append(r.getName()).append("</ETag></Part>");
        }
        xml.append("</CompleteMultipartUpload>");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/xml");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    @Override
    protected void onResponse(HttpURLConnection conn, String body) {
        // The response body is ignored; any 2xx answer passes the upload id, not a download URL,
        // to onStop.
        listener.onStop(getUploadId());
    }
}

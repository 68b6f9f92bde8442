/*
 * Uploads the whole file in one multipart/form-data POST: each non-null auth field becomes a text
 * part, then the file part follows with its filename and content type, and a closing boundary ends
 * the body.
 */
package io.rong.imlib.filetransfer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Uploads the whole file in one multipart/form-data POST, with the token and key fields set.
 */
public class PostUploadRequest extends UploadRequest {
    private static final String BOUNDARY = "----RongUploadBoundary";

    public PostUploadRequest(HttpClientConfig config, FileTransferListener listener) {
        super(config, listener);
    }

    @Override
    protected void writeBody(HttpURLConnection conn) throws IOException {
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        // The form key and the file part's filename both come from fileKey, or from fileName when
        // no key was set.
        String key = fileKey != null ? fileKey : fileName;
        StringBuilder head = new StringBuilder();
        // Fields whose value is null are left out of the form entirely rather than sent empty.
        field(head, "token", token);
        field(head, "key", key);
        field(head, "policy", policy);
        field(head, "signature", signature);
        head.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
                .append(key).append("\"\r\nContent-Type: ")
                .append(mimeType != null ? mimeType.getValue() : "application/octet-stream").append("\r\n\r\n");
        try (InputStream in = openSource(); OutputStream out = conn.getOutputStream()) {
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            // Long.MAX_VALUE means copy stops only at end of stream, so the whole file sits
            // between the head and the closing boundary.
            copy(in, out, Long.MAX_VALUE);
            out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Writes one text part: a boundary line, a Content-Disposition line with the name, a blank
     * line, then the value and CRLF.
     */
    private static void field(StringBuilder sb, String name, String value) {
        if (value != null) {
            sb.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"").append(name)
                    .append("\"\r\n\r\n").append(value).append("\r\n");
        }
    }
}

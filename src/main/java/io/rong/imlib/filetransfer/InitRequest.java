/*
 * Starts a multipart upload with an empty body, then takes the first UploadId element out of the
 * XML answer with a regex and hands it to the UploadListener, which goes on to split and send the
 * parts.
 */
package io.rong.imlib.filetransfer;

import java.net.HttpURLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts a multipart upload (no body); the UploadId of the answer goes to the listener.
 */
public class InitRequest extends UploadRequest {
    /**
     * The group needs at least one character before the next tag, so an empty UploadId element
     * does not match.
     */
    private static final Pattern UPLOAD_ID = Pattern.compile("<UploadId>([^<]+)</UploadId>");

    public InitRequest(HttpClientConfig config, FileTransferListener listener) {
        super(config, listener);
    }

    @Override
    protected void writeBody(HttpURLConnection conn) {
    }

    @Override
    protected void onResponse(HttpURLConnection conn, String body) {
        Matcher m = UPLOAD_ID.matcher(body);
        // A 2xx body without an UploadId is reported through onFailed with -1, the same code run
        // uses for I/O errors.
        if (m.find()) {
            ((UploadListener) listener).onUploadIdReceived(m.group(1));
        } else {
            onFailed(-1);
        }
    }
}

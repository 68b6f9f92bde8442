/*
 * Sends the whole file as one request body using the base UploadRequest behaviour; the HTTP method
 * is whatever the listener sets.
 */
package io.rong.imlib.filetransfer;

/**
 * Uploads the whole file as the body of one request (PUT).
 */
public class PutRequest extends UploadRequest {
    public PutRequest(HttpClientConfig config, FileTransferListener listener) {
        super(config, listener);
    }
}

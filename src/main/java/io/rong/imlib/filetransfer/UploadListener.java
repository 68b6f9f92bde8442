/*
 * Adds multipart steps to FileTransferListener: InitRequest delivers the upload id, each
 * PartRequest a record, and UploadRequest.onFailed calls onFailure here instead of onError when
 * the listener implements this interface.
 */
package io.rong.imlib.filetransfer;

import io.rong.imlib.filetransfer.upload.UploadRecord;

/**
 * Listener of a multipart upload: the upload id, each uploaded part, a failed request; onStop
 * ends it with the upload id once the parts are joined.
 */
public interface UploadListener extends FileTransferListener {
    void onUploadIdReceived(String uploadId);

    void onPartUploaded(UploadRecord record);

    void onFailure(UploadRequest request, int code);
}

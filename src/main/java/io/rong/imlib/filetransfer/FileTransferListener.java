/*
 * Callback contract an uploader drives for a single request, from preparing it to its end.
 */
package io.rong.imlib.filetransfer;

/**
 * Told of one upload request's course: prepared, progress, response, error, stop.
 */
public interface FileTransferListener {
    /** Fills in the request (url, auth) before it is sent; false drops it. */
    boolean prepareRequest(UploadRequest request);

    void onProgress(UploadRequest request, int percent);

    void onSuccess(String response);

    /**
     * Errors carry the request, so a listener can tell which one failed.
     */
    void onError(UploadRequest request, int code);

    void onStop(String result);
}

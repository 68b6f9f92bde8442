/*
 * Pairs one request with a TransferManager so a caller can enqueue it with start; starting again
 * enqueues the same request object, which is how retries resubmit it.
 */
package io.rong.imlib.filetransfer;

/**
 * Hands one request to a TransferManager.
 */
public class TransferHelper {
    private final TransferManager manager;
    private final UploadRequest request;

    private TransferHelper(TransferManager manager, UploadRequest request) {
        this.manager = manager;
        this.request = request;
    }

    public static TransferHelper create(TransferManager manager, UploadRequest request) {
        return new TransferHelper(manager, request);
    }

    public void start() {
        manager.enqueue(request);
    }
}

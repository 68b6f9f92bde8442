/*
 * Runs upload requests on a three-thread pool and tracks those not yet finished so cancelByTag can
 * flag them; a request leaves the list when it ends or is cancelled.
 */
package io.rong.imlib.filetransfer;

import io.rong.imlib.common.ExecutorHolder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs upload requests in the background and cancels them by tag (the request's tag or its
 * message id).
 */
public class TransferManager {
    /**
     * At most three requests run at once; further ones wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3, ExecutorHolder.newThreadFactory("upload"));
    /**
     * A copy-on-write list lets cancelByTag iterate while worker threads remove finished requests
     * without ConcurrentModificationException.
     */
    private final List<UploadRequest> requests = new CopyOnWriteArrayList<>();

    void enqueue(final UploadRequest request) {
        requests.add(request);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    request.run();
                } finally {
                    // Removal sits in finally so a request that throws still leaves the list.
                    requests.remove(request);
                }
            }
        });
    }

    public void cancelByTag(String tag, TransferCallback callback) {
        for (UploadRequest r : requests) {
            // The tag is compared with the request's tag, its messageId and its taskId as text, so
            // a taskId of 0 matches the tag "0".
            if (tag.equals(r.tag) || tag.equals(r.messageId) || tag.equals(String.valueOf(r.taskId))) {
                // The flag does not stop a connection already in progress; the request checks it
                // before preparing and after the response, so a cancelled one reports nothing.
                r.cancelled = true;
                requests.remove(r);
            }
        }
        // onCancel is sent even when no request matched.
        if (callback != null) {
            callback.onCancel(tag);
        }
    }
}

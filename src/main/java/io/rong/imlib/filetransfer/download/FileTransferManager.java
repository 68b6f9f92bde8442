/*
 * Keeps one lazily created shared instance on top of TaskStore and asks the native engine for
 * upload tokens, wrapping each answer into UploadParams for the caller.
 */
package io.rong.imlib.filetransfer.download;

import io.rong.imlib.NativeClient;
import io.rong.imlib.NativeObject;
import io.rong.imlib.filetransfer.upload.UploadParams;

/**
 * The library's downloads, by tag (a message uid, an object name or a message id), and the upload
 * parameters that the engine hands out.
 */
public class FileTransferManager extends TaskStore {
    private static FileTransferManager instance;

    /**
     * synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized FileTransferManager getInstance() {
        if (instance == null) {
            instance = new FileTransferManager();
        }
        return instance;
    }

    /** Asks the engine for the upload token of a file; the callback gets it when the engine answers. */
    public void requestUploadParams(String token, int mediaType, String fileName, String method, String query,
                                    final NativeClient.ResultCallback<UploadParams> callback) {
        // A new NativeObject handles each call, and the answer comes back later through its
        // listener rather than as a return value.
        new NativeObject().GetUploadToken(mediaType, fileName, method, query, new NativeObject.FileTokenListener() {
            @Override
            public void onSuccess(String uploadToken, String key, String server) {
                UploadParams params = new UploadParams();
                // The engine's server becomes the URL, its key the key, and the upload token is
                // stored as the tag.
                params.setUrl(server);
                params.setKey(key);
                params.setTag(uploadToken);
                callback.onSuccess(params);
            }

            @Override
            public void onError(int code) {
                // The engine's error code is passed on unchanged.
                callback.onError(code);
            }
        });
    }
}

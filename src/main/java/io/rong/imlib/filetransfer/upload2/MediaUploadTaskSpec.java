/*
 * Contract for upload tasks: build the HTTP request, then resolve the download URL.
 */
package io.rong.imlib.filetransfer.upload2;

import io.rong.imlib.filetransfer.UploadRequest;

public interface MediaUploadTaskSpec {
    UploadRequest createRequest();

    void fetchDownloadUrl(String fileUrl, BaseMediaUploadTask.DownloadUrlCallback callback);
}

/*
 * Concrete FileDownloadTask for any DownloadTarget: it answers false to isAppend, ignores every
 * progress callback and adds nothing to the HTTP connection before use.
 */
package io.rong.imlib.filetransfer.download;

import java.net.HttpURLConnection;

public class DownloadTask extends FileDownloadTask<DownloadTarget> {

    protected DownloadTask(DownloadTarget target, HttpDownloadListener listener) {
        super(target, listener);
    }

    @Override
    protected boolean isAppend() {
        return false;
    }

    @Override
    protected void onProgress(long byteWritten, long totalSize, int progress) {

    }

    @Override
    protected void configure(HttpURLConnection connection) {

    }
}

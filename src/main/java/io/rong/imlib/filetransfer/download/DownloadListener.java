/*
 * Receives a download's progress in percent and then either the saved path or the failing task
 * with its exception.
 */
package io.rong.imlib.filetransfer.download;

/**
 * Told of a download's progress and end.
 */
public interface DownloadListener {
    void onPercent(int percent);

    void onSuccess(String path);

    void onError(BaseTask task, Exception e);
}

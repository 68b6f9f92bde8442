/*
 * Describes a download's id, source URL, size, resume offset and file path.
 */
package io.rong.imlib.filetransfer.download;

public interface DownloadTarget {
    String getId();

    String getUrl();

    long getTotalSize();

    long getOffset();

    String getLocalPath();
}

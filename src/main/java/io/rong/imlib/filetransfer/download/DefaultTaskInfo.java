/*
 * Holds a download description fixed at construction and exposes it as a DownloadTarget. The name
 * doubles as the id, and getOffset always returns 0 whatever the other values are.
 */
package io.rong.imlib.filetransfer.download;

public class DefaultTaskInfo implements DownloadTarget {
    private String name;
    private String url;
    private String path;
    private long size;

    public DefaultTaskInfo(String name, String url, String path, long size) {
        this.name = name;
        this.url = url;
        this.path = path;
        this.size = size;
    }

    @Override
    public String getId() {
        return name;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public long getTotalSize() {
        return size;
    }

    @Override
    public long getOffset() {
        return 0;
    }

    @Override
    public String getLocalPath() {
        return path;
    }
}

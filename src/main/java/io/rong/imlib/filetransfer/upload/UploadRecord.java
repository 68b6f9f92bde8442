/*
 * Mutable record of one upload's name, local path and progress. No setter checks its input, so
 * progress accepts any int, and unset fields stay null or zero.
 */
package io.rong.imlib.filetransfer.upload;

public class UploadRecord {
    private String name;

    private int progress;

    public String getName() {
        return name;
    }

    private String path;

    public int getProgress() {
        return progress;
    }

    public String getPath() {
        return path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setPath(String path) {
        this.path = path;
    }
}

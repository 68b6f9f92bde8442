/*
 * Plain holder of a title, a timestamp and a label: getTitle turns a null title into an empty
 * string, while the label, read back through getExtension, is returned exactly as stored, null
 * included.
 */
package io.rong.common;

public class ExpansionValue {
    private String title;
    private long timestamp;
    private String label;

    public String getTitle() {
        return title == null ? "" : title;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getExtension() {
        return label;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}

/*
 * Maps each supported video format to its MIME type string, read through getValue.
 */
package io.rong.common.mp4compose;

/**
 * Video formats an mp4 can be written in.
 */
public enum VideoFormatMimeType {
    AVC("video/avc");

    private final String value;

    VideoFormatMimeType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

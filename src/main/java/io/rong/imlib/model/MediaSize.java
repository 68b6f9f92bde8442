/*
 * Immutable pair set once in the constructor. The values are not checked, so zero or negative
 * sizes are kept as given.
 */
package io.rong.imlib.model;

/**
 * Width and height of a picture or video, in pixels.
 */
public class MediaSize {
    private final int width;
    private final int height;

    public MediaSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

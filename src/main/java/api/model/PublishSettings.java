/*
 * Holds publish parameters for a stream: frame size, frame rate, bitrate cap, and whether audio
 * and video are sent. It is a plain mutable holder with no checks, so zero or negative values pass
 * through unchanged.
 */
package api.model;

public class PublishSettings {

    private int width;
    private int height;
    private int fps;
    private int maxBitrate;
    private boolean audio;
    private boolean video;

    /**
     * Shorthand for a video-only stream: audio starts false and video true, so new
     * PublishSettings(1280, 720, 30, 2000) publishes video without audio.
     */
    public PublishSettings(int width, int height, int fps, int maxBitrate){
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.maxBitrate = maxBitrate;
        this.audio = false;
        this.video = true;
    }

    public PublishSettings(int width, int height, int fps, int maxBitrate, boolean audio, boolean video){
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.maxBitrate = maxBitrate;
        this.audio = audio;
        this.video = video;
    }

    public int getFps() {
        return fps;
    }

    public int getHeight() {
        return height;
    }

    public int getMaxBitrate() {
        return maxBitrate;
    }

    public int getWidth() {
        return width;
    }

    public boolean isAudio() {
        return audio;
    }

    public boolean isVideo() {
        return video;
    }

    public void setAudio(boolean audio) {
        this.audio = audio;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMaxBitrate(int maxBitrate) {
        this.maxBitrate = maxBitrate;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}

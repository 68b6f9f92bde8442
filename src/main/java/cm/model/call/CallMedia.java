/*
 * Whether a call carries audio and video. It is set once in the constructor and then only read.
 */
package cm.model.call;

/**
 * The media of a call ("media": {"audio", "video"}).
 */
public class CallMedia {
    private boolean audio;
    private boolean video;

    public CallMedia(boolean audio, boolean video) {
        this.audio = audio;
        this.video = video;
    }

    public boolean isAudio() {
        return audio;
    }

    public boolean isVideo() {
        return video;
    }
}

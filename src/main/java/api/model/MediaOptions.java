/*
 * The request body for a SIP call: the peer address, which media to take in, and which stream's
 * audio and video to send out. The two nested objects are created once and never replaced, so a
 * caller fills them in place through getMediaIn and getMediaOut. The outgoing audio and video stay
 * null until set. Each of them names one source stream through its from value.
 */
package api.model;

/**
 * Body of the eMCU sipcalls request: {"peerURI":..,"mediaIn":{"audio":true,"video":true},
 * "mediaOut":{"audio":{"from":streamId},"video":{"from":streamId}}}.
 */
public class MediaOptions {
    private String peerURI;
    private final MediaIn mediaIn = new MediaIn();
    private final MediaOut mediaOut = new MediaOut();

    public void setPeerURI(String peerURI) {
        this.peerURI = peerURI;
    }

    public MediaIn getMediaIn() {
        return mediaIn;
    }

    public MediaOut getMediaOut() {
        return mediaOut;
    }

    public static class MediaIn {
        private boolean audio;
        private boolean video;

        public void setAudio(boolean audio) {
            this.audio = audio;
        }

        public void setVideo(boolean video) {
            this.video = video;
        }
    }

    public static class MediaOut {
        private Audio audio;
        private Video video;

        public void setAudio(Audio audio) {
            this.audio = audio;
        }

        public void setVideo(Video video) {
            this.video = video;
        }
    }

    /** The stream whose audio goes out. */
    public static class Audio {
        private final String from;

        public Audio(String from) {
            this.from = from;
        }
    }

    /** The stream whose video goes out. */
    public static class Video {
        private final String from;

        public Video(String from) {
            this.from = from;
        }
    }
}

// Stand-in for the OWT client SDK (owt.conference.PublicationSettings): how a remote stream is published.
package owt.conference;

import owt.base.AudioCodecParameters;
import owt.base.VideoCodecParameters;

public final class PublicationSettings {
    public final AudioPublicationSettings audioPublicationSettings;
    public final VideoPublicationSettings videoPublicationSettings;

    public PublicationSettings(AudioPublicationSettings audio, VideoPublicationSettings video) {
        audioPublicationSettings = audio;
        videoPublicationSettings = video;
    }

    public static final class AudioPublicationSettings {
        public final AudioCodecParameters codec;

        public AudioPublicationSettings(AudioCodecParameters codec) {
            this.codec = codec;
        }
    }

    public static final class VideoPublicationSettings {
        public final VideoCodecParameters codec;
        public final int resolutionWidth;
        public final int resolutionHeight;
        public final int frameRate;

        public VideoPublicationSettings(VideoCodecParameters codec, int width, int height, int frameRate) {
            this.codec = codec;
            resolutionWidth = width;
            resolutionHeight = height;
            this.frameRate = frameRate;
        }
    }
}

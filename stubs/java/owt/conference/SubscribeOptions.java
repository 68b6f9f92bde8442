// Stand-in for the OWT client SDK (owt.conference.SubscribeOptions): what a subscription asks for.
package owt.conference;

import owt.base.AudioCodecParameters;
import owt.base.VideoCodecParameters;

import java.util.ArrayList;
import java.util.List;

public final class SubscribeOptions {
    public final AudioSubscriptionConstraints audioOption;
    public final VideoSubscriptionConstraints videoOption;

    private SubscribeOptions(AudioSubscriptionConstraints audio, VideoSubscriptionConstraints video) {
        audioOption = audio;
        videoOption = video;
    }

    public static Builder builder(boolean subscribeAudio, boolean subscribeVideo) {
        return new Builder(subscribeAudio, subscribeVideo);
    }

    public static final class Builder {
        private final boolean subscribeAudio;
        private final boolean subscribeVideo;
        private AudioSubscriptionConstraints audio;
        private VideoSubscriptionConstraints video;

        Builder(boolean subscribeAudio, boolean subscribeVideo) {
            this.subscribeAudio = subscribeAudio;
            this.subscribeVideo = subscribeVideo;
        }

        public Builder setAudioOption(AudioSubscriptionConstraints option) {
            audio = option;
            return this;
        }

        public Builder setVideoOption(VideoSubscriptionConstraints option) {
            video = option;
            return this;
        }

        public SubscribeOptions build() {
            return new SubscribeOptions(subscribeAudio ? audio : null, subscribeVideo ? video : null);
        }
    }

    public static final class AudioSubscriptionConstraints {
        public final List<AudioCodecParameters> codecs = new ArrayList<>();

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private final AudioSubscriptionConstraints constraints = new AudioSubscriptionConstraints();

            public Builder addCodec(AudioCodecParameters codec) {
                constraints.codecs.add(codec);
                return this;
            }

            public AudioSubscriptionConstraints build() {
                return constraints;
            }
        }
    }

    public static final class VideoSubscriptionConstraints {
        public final List<VideoCodecParameters> codecs = new ArrayList<>();
        public int resolutionWidth;
        public int resolutionHeight;
        public int frameRate;
        public double bitrateMultiplier;

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private final VideoSubscriptionConstraints constraints = new VideoSubscriptionConstraints();

            public Builder setResolution(int width, int height) {
                constraints.resolutionWidth = width;
                constraints.resolutionHeight = height;
                return this;
            }

            public Builder setFrameRate(int frameRate) {
                constraints.frameRate = frameRate;
                return this;
            }

            public Builder setBitrateMultiplier(double multiplier) {
                constraints.bitrateMultiplier = multiplier;
                return this;
            }

            public Builder addCodec(VideoCodecParameters codec) {
                constraints.codecs.add(codec);
                return this;
            }

            public VideoSubscriptionConstraints build() {
                return constraints;
            }
        }
    }
}

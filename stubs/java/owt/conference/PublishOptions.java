// Stand-in for the OWT client SDK (owt.conference.PublishOptions): encodings asked for a publication.
package owt.conference;

import owt.base.VideoEncodingParameters;

import java.util.ArrayList;
import java.util.List;

public final class PublishOptions {
    public final List<VideoEncodingParameters> videoEncodingParameters = new ArrayList<>();

    private PublishOptions() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final PublishOptions options = new PublishOptions();

        public Builder addVideoParameter(VideoEncodingParameters parameters) {
            options.videoEncodingParameters.add(parameters);
            return this;
        }

        public PublishOptions build() {
            return options;
        }
    }
}

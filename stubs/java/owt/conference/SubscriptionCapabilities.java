// Stand-in for the OWT client SDK (owt.conference.SubscriptionCapabilities): what a remote stream can be
// subscribed with besides its published form.
package owt.conference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SubscriptionCapabilities {
    public final VideoSubscriptionCapabilities videoSubscriptionCapabilities;

    public SubscriptionCapabilities(VideoSubscriptionCapabilities video) {
        videoSubscriptionCapabilities = video;
    }

    public static final class VideoSubscriptionCapabilities {
        /** Each entry holds "width" and "height". */
        public final List<HashMap<String, Integer>> resolutions = new ArrayList<>();
        public final List<Integer> frameRates = new ArrayList<>();
        public final List<Double> bitrateMultipliers = new ArrayList<>();
    }
}

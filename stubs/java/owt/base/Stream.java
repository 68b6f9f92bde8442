// Stand-in for the OWT client SDK (owt.base.Stream): a media stream that video sinks attach to.
package owt.base;

import org.webrtc.VideoSink;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Stream {
    protected String id;
    protected boolean hasAudio;
    protected boolean hasVideo;
    protected StreamSourceInfo streamSourceInfo;
    protected Map<String, String> attributes = new HashMap<>();
    protected final transient List<VideoSink> sinks = new CopyOnWriteArrayList<>();
    protected boolean audioEnabled = true;
    protected boolean videoEnabled = true;

    public String id() {
        return id;
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    public boolean hasVideo() {
        return hasVideo;
    }

    /**
     * The enable and disable methods here only set a flag, while the SDK's Stream turns the media
     * stream's audio or video tracks on or off.
     */
    public void enableAudio() {
        audioEnabled = true;
    }

    public void disableAudio() {
        audioEnabled = false;
    }

    public void enableVideo() {
        videoEnabled = true;
    }

    public void disableVideo() {
        videoEnabled = false;
    }

    /**
     * The SDK's Stream rejects a null sink and adds it to the stream's video track; this stub only
     * keeps it in a list, skipping duplicates, and delivers no frames.
     */
    public void attach(VideoSink sink) {
        if (!sinks.contains(sink)) {
            sinks.add(sink);
        }
    }

    public void detach(VideoSink sink) {
        sinks.remove(sink);
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public StreamSourceInfo getStreamSourceInfo() {
        return streamSourceInfo;
    }

    public static class StreamSourceInfo {
        public final VideoSourceInfo videoSourceInfo;
        public final AudioSourceInfo audioSourceInfo;

        public StreamSourceInfo(VideoSourceInfo videoSourceInfo, AudioSourceInfo audioSourceInfo) {
            this.videoSourceInfo = videoSourceInfo;
            this.audioSourceInfo = audioSourceInfo;
        }

        public enum VideoSourceInfo {
            CAMERA("camera"), SCREEN_CAST("screen-cast"), RAW_FILE("raw-file"), MIXED("mixed");

            public final String type;

            VideoSourceInfo(String type) {
                this.type = type;
            }
        }

        public enum AudioSourceInfo {
            MIC("mic"), SCREEN_CAST("screen-cast"), RAW_FILE("raw-file"), MIXED("mixed");

            public final String type;

            AudioSourceInfo(String type) {
                this.type = type;
            }
        }
    }
}

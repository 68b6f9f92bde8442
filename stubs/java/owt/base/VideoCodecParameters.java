// Stand-in for the OWT client SDK (owt.base.VideoCodecParameters).
package owt.base;

public class VideoCodecParameters {
    public final MediaCodecs.VideoCodec name;

    public VideoCodecParameters(MediaCodecs.VideoCodec name) {
        this.name = name;
    }
}

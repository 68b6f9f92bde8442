// Stand-in for the OWT client SDK (owt.base.AudioCodecParameters).
package owt.base;

public class AudioCodecParameters {
    public final MediaCodecs.AudioCodec name;

    public AudioCodecParameters(MediaCodecs.AudioCodec name) {
        this.name = name;
    }
}

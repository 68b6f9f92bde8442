// Stand-in for the OWT client SDK (owt.base.VideoEncodingParameters): codec and maximum bitrate (kbps) of a publication.
package owt.base;

public class VideoEncodingParameters {
    public final VideoCodecParameters codec;
    public final int maxBitrate;

    public VideoEncodingParameters(VideoCodecParameters codec, int maxBitrate) {
        this.codec = codec;
        this.maxBitrate = maxBitrate;
    }
}

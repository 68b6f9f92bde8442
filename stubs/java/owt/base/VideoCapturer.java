// Stand-in for the OWT client SDK (owt.base.VideoCapturer): a WebRTC capturer that tells its format and source.
package owt.base;

public interface VideoCapturer extends org.webrtc.VideoCapturer {
    int getWidth();

    int getHeight();

    int getFps();

    Stream.StreamSourceInfo.VideoSourceInfo getVideoSource();
}

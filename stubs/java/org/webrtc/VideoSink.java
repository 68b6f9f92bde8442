// Stand-in for the WebRTC media engine (org.webrtc.VideoSink): receives video frames. No native code.
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}

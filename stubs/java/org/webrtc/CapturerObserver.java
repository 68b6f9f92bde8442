// Stand-in for the WebRTC media engine (org.webrtc.CapturerObserver): what a capturer reports to.
package org.webrtc;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}

// Stand-in for the WebRTC media engine (org.webrtc.VideoProcessor): a step between a capturer and its sink.
package org.webrtc;

public interface VideoProcessor extends CapturerObserver {
    class FrameAdaptationParameters {
        public final int cropX;
        public final int cropY;
        public final int cropWidth;
        public final int cropHeight;
        public final int scaleWidth;
        public final int scaleHeight;
        public final long timestampNs;
        public final boolean drop;

        public FrameAdaptationParameters(int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth,
                                         int scaleHeight, long timestampNs, boolean drop) {
            this.cropX = cropX;
            this.cropY = cropY;
            this.cropWidth = cropWidth;
            this.cropHeight = cropHeight;
            this.scaleWidth = scaleWidth;
            this.scaleHeight = scaleHeight;
            this.timestampNs = timestampNs;
            this.drop = drop;
        }
    }

    /** Drops the frame when asked to, else passes it on unscaled (no native scaler here). */
    default void onFrameCaptured(VideoFrame frame, FrameAdaptationParameters parameters) {
        if (!parameters.drop) {
            onFrameCaptured(frame);
        }
    }

    void setSink(VideoSink sink);
}

// Stand-in for the WebRTC media engine (org.webrtc.DefaultVideoEncoderFactory): hardware encoders first, software as fallback.
package org.webrtc;

public class DefaultVideoEncoderFactory implements VideoEncoderFactory {
    /**
     * All three arguments are ignored.
     */
    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
    }
}

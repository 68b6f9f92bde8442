// Stand-in for the WebRTC media engine (org.webrtc.DefaultVideoDecoderFactory): hardware decoders first, software as fallback.
package org.webrtc;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    /**
     * eglContext is ignored.
     */
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}

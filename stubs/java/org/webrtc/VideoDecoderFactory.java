// Stand-in for the WebRTC media engine (org.webrtc.VideoDecoderFactory).
package org.webrtc;

/**
 * No methods here; WebRTC's interface declares createDecoder and getSupportedCodecs.
 */
public interface VideoDecoderFactory {
}

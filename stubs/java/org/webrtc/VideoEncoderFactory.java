// Stand-in for the WebRTC media engine (org.webrtc.VideoEncoderFactory).
package org.webrtc;

/**
 * No methods here; WebRTC's interface declares createEncoder and getSupportedCodecs.
 */
public interface VideoEncoderFactory {
}

// Stand-in for the WebRTC media engine (org.webrtc.EncodedImage): an encoded frame.
package org.webrtc;

import java.nio.ByteBuffer;

public class EncodedImage {
    public enum FrameType { EmptyFrame, VideoFrameKey, VideoFrameDelta }

    public final ByteBuffer buffer;
    public final FrameType frameType;

    public EncodedImage(ByteBuffer buffer, FrameType frameType) {
        this.buffer = buffer;
        this.frameType = frameType;
    }
}

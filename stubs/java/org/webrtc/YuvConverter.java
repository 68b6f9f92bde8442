// Stand-in for the WebRTC media engine (org.webrtc.YuvConverter): texture to I420. With no GL here it gives a black frame of the texture's size.
package org.webrtc;

public class YuvConverter {
    public VideoFrame.I420Buffer convert(VideoFrame.TextureBuffer textureBuffer) {
        return JavaI420Buffer.allocate(textureBuffer.getWidth(), textureBuffer.getHeight());
    }

    public void release() {
    }
}

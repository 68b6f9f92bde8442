// Stand-in for the WebRTC media engine (org.webrtc.TextureBufferImpl): a frame held in a GL texture.
package org.webrtc;

import android.graphics.Matrix;
import android.os.Handler;

public class TextureBufferImpl implements VideoFrame.TextureBuffer {
    private final int width;
    private final int height;
    private final Type type;
    private final int id;
    private final Matrix transformMatrix;
    private final YuvConverter yuvConverter;
    private final Runnable releaseCallback;
    private int refCount = 1;

    public TextureBufferImpl(int width, int height, Type type, int id, Matrix transformMatrix, Handler toI420Handler,
                             YuvConverter yuvConverter, Runnable releaseCallback) {
        this.width = width;
        this.height = height;
        this.type = type;
        this.id = id;
        this.transformMatrix = transformMatrix;
        this.yuvConverter = yuvConverter;
        this.releaseCallback = releaseCallback;
    }

    public Type getType() {
        return type;
    }

    public int getTextureId() {
        return id;
    }

    public Matrix getTransformMatrix() {
        return new Matrix(transformMatrix);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Converts on the calling thread. WebRTC's buffer runs the conversion on toI420Handler's
     * thread and waits for it, so that handler goes unused here.
     */
    public VideoFrame.I420Buffer toI420() {
        return yuvConverter.convert(this);
    }

    public synchronized void retain() {
        refCount++;
    }

    public synchronized void release() {
        if (--refCount == 0 && releaseCallback != null) {
            releaseCallback.run();
        }
    }
}

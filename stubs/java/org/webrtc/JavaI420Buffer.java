// Stand-in for the WebRTC media engine (org.webrtc.JavaI420Buffer): an I420 buffer over Java byte buffers.
package org.webrtc;

import java.nio.ByteBuffer;

public class JavaI420Buffer implements VideoFrame.I420Buffer {
    private final int width;
    private final int height;
    private final ByteBuffer dataY;
    private final ByteBuffer dataU;
    private final ByteBuffer dataV;
    private final int strideY;
    private final int strideU;
    private final int strideV;
    private final Runnable releaseCallback;
    private int refCount = 1;

    private JavaI420Buffer(int width, int height, ByteBuffer dataY, int strideY, ByteBuffer dataU, int strideU,
                           ByteBuffer dataV, int strideV, Runnable releaseCallback) {
        this.width = width;
        this.height = height;
        this.dataY = dataY;
        this.dataU = dataU;
        this.dataV = dataV;
        this.strideY = strideY;
        this.strideU = strideU;
        this.strideV = strideV;
        this.releaseCallback = releaseCallback;
    }

    /**
     * Unlike WebRTC's wrap, nothing is checked here: null, non-direct or too small planes are kept
     * as given, where WebRTC throws IllegalArgumentException.
     */
    public static JavaI420Buffer wrap(int width, int height, ByteBuffer dataY, int strideY, ByteBuffer dataU,
                                      int strideU, ByteBuffer dataV, int strideV, Runnable releaseCallback) {
        return new JavaI420Buffer(width, height, dataY, strideY, dataU, strideU, dataV, strideV, releaseCallback);
    }

    /** A black frame of that size. */
    public static JavaI420Buffer allocate(int width, int height) {
        // WebRTC's allocate leaves the planes uninitialized; here Y starts at zero and U and V are
        // set to 128.
        int chromaWidth = (width + 1) / 2;
        int chromaSize = chromaWidth * ((height + 1) / 2);
        ByteBuffer u = ByteBuffer.allocateDirect(chromaSize);
        ByteBuffer v = ByteBuffer.allocateDirect(chromaSize);
        for (int i = 0; i < chromaSize; i++) {
            u.put(i, (byte) 128);
            v.put(i, (byte) 128);
        }
        return wrap(width, height, ByteBuffer.allocateDirect(width * height), width, u, chromaWidth, v, chromaWidth, null);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ByteBuffer getDataY() {
        return dataY.slice();
    }

    public ByteBuffer getDataU() {
        return dataU.slice();
    }

    public ByteBuffer getDataV() {
        return dataV.slice();
    }

    public int getStrideY() {
        return strideY;
    }

    public int getStrideU() {
        return strideU;
    }

    public int getStrideV() {
        return strideV;
    }

    public VideoFrame.I420Buffer toI420() {
        retain();
        return this;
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

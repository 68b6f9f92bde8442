// Stand-in for the libyuv frame helper (org.libyuv) the app calls: a video frame to an ARGB bitmap,
// done in Java (BT.601) instead of native libyuv.
package org.libyuv;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import org.webrtc.VideoFrame;

import java.nio.ByteBuffer;

public class VideoFrameConverter {
    private final VideoFrame frame;
    private final int rotation;

    /** rotation: degrees the bitmap is turned by; timestampNs: the frame's time. */
    public VideoFrameConverter(VideoFrame frame, int rotation, long timestampNs) {
        // timestampNs is neither kept nor used.
        this.frame = frame;
        this.rotation = rotation;
    }

    public Bitmap toBitmap() {
        VideoFrame.I420Buffer i420 = frame.getBuffer().toI420();
        int w = i420.getWidth();
        int h = i420.getHeight();
        ByteBuffer y = i420.getDataY();
        ByteBuffer u = i420.getDataU();
        ByteBuffer v = i420.getDataV();
        int[] argb = new int[w * h];
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int c = (y.get(row * i420.getStrideY() + col) & 0xff) - 16;
                int d = (u.get(row / 2 * i420.getStrideU() + col / 2) & 0xff) - 128;
                int e = (v.get(row / 2 * i420.getStrideV() + col / 2) & 0xff) - 128;
                int r = clamp((298 * c + 409 * e + 128) >> 8);
                int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
                int b = clamp((298 * c + 516 * d + 128) >> 8);
                argb[row * w + col] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        i420.release();
        Bitmap bitmap = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
        if (rotation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(value, 255);
    }
}

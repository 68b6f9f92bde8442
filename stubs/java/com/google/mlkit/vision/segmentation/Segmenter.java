// Stand-in for ML Kit selfie segmentation (com.google.mlkit.vision.segmentation.Segmenter). No model runs here: every mask is the
// image's size and finds no person (all confidences 0), so the whole frame counts as background.
package com.google.mlkit.vision.segmentation;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Segmenter implements java.io.Closeable {
    private boolean closed;

    Segmenter() {
    }

    public Task<SegmentationMask> process(InputImage image) {
        if (closed) {
            return Tasks.forException(new IllegalStateException("segmenter closed"));
        }
        int w = image.getWidth();
        int h = image.getHeight();
        // Ignores enableRawSizeMask; in ML Kit that option gives masks at the model's own size.
        ByteBuffer buffer = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
        return Tasks.forResult(new SegmentationMask(buffer, w, h));
    }

    public void close() {
        closed = true;
    }
}

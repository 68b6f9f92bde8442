// Stand-in for ML Kit selfie segmentation (com.google.mlkit.vision.segmentation.Segmentation): makes segmenters.
package com.google.mlkit.vision.segmentation;

import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

public final class Segmentation {
    /**
     * Options are ignored here; every segmenter behaves alike.
     */
    public static Segmenter getClient(SelfieSegmenterOptions options) {
        return new Segmenter();
    }
}

/*
 * Callback type for compression progress; VideoCompressor reports 100 when it finishes.
 */
package io.rong.common.videocompress;

/**
 * Progress of a video compression.
 */
public class VideoProgress {
    public interface Listener {
        void onProgress(float progress);
    }
}

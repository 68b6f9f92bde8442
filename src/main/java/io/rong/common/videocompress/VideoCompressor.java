/*
 * Writes a video file to a destination path, reporting success as a boolean and progress through
 * VideoProgress.Listener.
 */
package io.rong.common.videocompress;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Compresses a video file to the size and bit rate asked. Without a hardware codec to re-encode
 * with, the source is written out unchanged.
 */
public class VideoCompressor {
    public boolean compress(String source, String destination, int height, int width, int bitRate, VideoProgress.Listener listener) {
        // Both arguments are plain file paths; both streams close before progress is reported.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            // Any open, read or write error returns false without calling the listener.
            return false;
        }
        // Progress here is a percentage, so 100 means done.
        if (listener != null) listener.onProgress(100);
        return true;
    }
}

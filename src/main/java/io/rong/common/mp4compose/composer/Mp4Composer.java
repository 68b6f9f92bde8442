/*
 * Copies a source video from a Uri into a destination file. It is set up with chained calls (size,
 * format, listener), then start runs on the caller's thread and reports the outcome to the
 * listener if one is set.
 */
package io.rong.common.mp4compose.composer;

import android.content.Context;
import android.net.Uri;

import io.rong.common.mp4compose.VideoFormatMimeType;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a video to an mp4 file at the size and format asked. Without a hardware codec to
 * re-encode with, the source stream is written out unchanged.
 */
public class Mp4Composer {
    private final Uri source;
    private final String destination;
    private final Context context;
    private int width;
    private int height;
    private VideoFormatMimeType format;
    private Listener listener;

    public interface Listener {
        void onProgress(double progress);

        void onCurrentWrittenVideoTime(long presentationTimeUs);

        void onCompleted();

        void onFailed(Exception e);

        void onCanceled();
    }

    public Mp4Composer(Uri source, String destination, Context context) {
        this.source = source;
        this.destination = destination;
        this.context = context;
    }

    public Mp4Composer size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public Mp4Composer videoFormatMimeType(VideoFormatMimeType format) {
        this.format = format;
        return this;
    }

    public Mp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Blocks until the whole stream is copied, so large files call for a background thread.
     */
    public void start() {
        // Opening through the ContentResolver accepts both content and file Uris; both streams
        // close when the block exits.
        try (InputStream in = context.getContentResolver().openInputStream(source);
             OutputStream out = new FileOutputStream(destination)) {
            // Copies in 64 KiB chunks until read returns -1 at end of stream.
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            if (listener != null) {
                // Progress is a fraction here, so 1 means done, unlike VideoCompressor, which
                // reports 100.
                listener.onProgress(1);
                listener.onCompleted();
            }
        } catch (IOException | RuntimeException e) {
            if (listener != null) listener.onFailed(e);
        }
    }
}

// Stand-in for the WebRTC media engine (org.webrtc.ScreenCapturerAndroid): a MediaProjection screen source. No projection runs
// on this host: capture "starts" and gives no frames.
package org.webrtc;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;

public class ScreenCapturerAndroid implements VideoCapturer {
    private final MediaProjection.Callback mediaProjectionCallback;
    private CapturerObserver observer;
    private boolean capturing;

    public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData, MediaProjection.Callback mediaProjectionCallback) {
        this.mediaProjectionCallback = mediaProjectionCallback;
    }

    /**
     * A null observer or helper is accepted here; WebRTC's capturer throws a RuntimeException for
     * either.
     */
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver observer) {
        this.observer = observer;
    }

    public synchronized void startCapture(int width, int height, int framerate) {
        if (capturing) {
            return;
        }
        capturing = true;
        if (observer != null) {
            observer.onCapturerStarted(true);
        }
    }

    public synchronized void stopCapture() {
        if (!capturing) {
            return;
        }
        capturing = false;
        if (observer != null) {
            observer.onCapturerStopped();
        }
        if (mediaProjectionCallback != null) {
            mediaProjectionCallback.onStop();
        }
    }

    /**
     * Ignored here; WebRTC's capturer resizes its virtual display to the new format.
     */
    public synchronized void changeCaptureFormat(int width, int height, int framerate) {
    }

    public synchronized void dispose() {
        capturing = false;
    }

    public boolean isScreencast() {
        return true;
    }
}

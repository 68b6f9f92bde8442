// Stand-in for the WebRTC media engine (org.webrtc.Camera1Capturer): a camera source. No camera opens on this host: once
// started, capture hands its observer blank I420 frames of the asked format on the capture thread; switching walks the
// names Camera1Enumerator lists.
package org.webrtc;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

public class Camera1Capturer implements CameraVideoCapturer {
    private String cameraName;
    private final CameraEventsHandler eventsHandler;
    private CapturerObserver observer;
    private boolean capturing;
    private Handler handler;
    private int width;
    private int height;
    private int framerate;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!capturing) {
                return;
            }
            VideoFrame frame = new VideoFrame(JavaI420Buffer.allocate(width, height), 0, SystemClock.elapsedRealtimeNanos());
            observer.onFrameCaptured(frame);
            frame.release();
            // Frames are paced in whole milliseconds, so 30 fps gives 1000/30 = 33 ms. A framerate
            // of 0 is treated as 1.
            handler.postDelayed(this, 1000L / Math.max(framerate, 1));
        }
    };

    public Camera1Capturer(String cameraName, CameraEventsHandler eventsHandler, boolean captureToTexture) {
        this.cameraName = cameraName;
        this.eventsHandler = eventsHandler;
    }

    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver observer) {
        this.observer = observer;
        this.handler = surfaceTextureHelper.getHandler();
    }

    /** Opens the camera session on a real device; nothing here. */
    protected void createCameraSession(CameraSession.CreateSessionCallback createSessionCallback, CameraSession.Events events,
                                       Context applicationContext, SurfaceTextureHelper surfaceTextureHelper,
                                       String cameraName, int width, int height, int framerate) {
    }

    public void startCapture(int width, int height, int framerate) {
        if (capturing) {
            return;
        }
        capturing = true;
        changeCaptureFormat(width, height, framerate);
        if (eventsHandler != null) {
            eventsHandler.onCameraOpening(cameraName);
        }
        if (observer != null) {
            observer.onCapturerStarted(true);
            handler.post(tick);
        }
    }

    public void stopCapture() throws InterruptedException {
        if (!capturing) {
            return;
        }
        capturing = false;
        if (observer != null) {
            handler.removeCallbacks(tick);
            observer.onCapturerStopped();
        }
        if (eventsHandler != null) {
            eventsHandler.onCameraClosed();
        }
    }

    public void changeCaptureFormat(int width, int height, int framerate) {
        this.width = width;
        this.height = height;
        this.framerate = framerate;
    }

    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        Camera1Enumerator enumerator = new Camera1Enumerator();
        String[] names = enumerator.getDeviceNames();
        if (names.length < 2) {
            if (switchEventsHandler != null) {
                switchEventsHandler.onCameraSwitchError("No camera to switch to.");
            }
            return;
        }
        int index = java.util.Arrays.asList(names).indexOf(cameraName);
        // Only the name changes; no session reopens and frames keep their format. A name missing
        // from the list (index -1) moves to names[0].
        cameraName = names[(index + 1) % names.length];
        if (switchEventsHandler != null) {
            switchEventsHandler.onCameraSwitchDone(enumerator.isFrontFacing(cameraName));
        }
    }

    public boolean isScreencast() {
        return false;
    }

    public void dispose() {
        capturing = false;
    }
}

// Stand-in for the WebRTC media engine (org.webrtc.Camera1Capturer): a camera source. No camera opens on this host: capture
// "starts" and gives no frames; switching walks the names Camera1Enumerator lists.
package org.webrtc;

import android.content.Context;

public class Camera1Capturer implements CameraVideoCapturer {
    private String cameraName;
    private final CameraEventsHandler eventsHandler;
    private CapturerObserver observer;
    private boolean capturing;

    public Camera1Capturer(String cameraName, CameraEventsHandler eventsHandler, boolean captureToTexture) {
        this.cameraName = cameraName;
        this.eventsHandler = eventsHandler;
    }

    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver observer) {
        this.observer = observer;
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
        if (eventsHandler != null) {
            eventsHandler.onCameraOpening(cameraName);
        }
        if (observer != null) {
            observer.onCapturerStarted(true);
        }
    }

    public void stopCapture() throws InterruptedException {
        if (!capturing) {
            return;
        }
        capturing = false;
        if (observer != null) {
            observer.onCapturerStopped();
        }
        if (eventsHandler != null) {
            eventsHandler.onCameraClosed();
        }
    }

    public void changeCaptureFormat(int width, int height, int framerate) {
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

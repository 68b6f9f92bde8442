/*
 * Opens a legacy Camera at the supported preview size whose area is nearest the requested one. It
 * wraps the camera in a session passed to the callback and returns the Camera itself to the
 * caller. stop releases the camera and reports the close through Events.
 */
package org.webrtc;

import android.content.Context;
import android.hardware.Camera;

/**
 * A Camera1 session whose opened Camera is handed back to C4Camera1Capturer, so that the C4 pan,
 * tilt and zoom parameters can be set on it.
 */
class C4Camera1Session implements CameraSession {
    private final Camera camera;
    private final Events events;

    private C4Camera1Session(Camera camera, Events events) {
        this.camera = camera;
        this.events = events;
    }

    /**
     * Opens camera cameraId at the supported preview size nearest to width x height; null when it
     * cannot be opened.
     */
    static Camera create(CreateSessionCallback callback, Events events, boolean captureToTexture, Context applicationContext,
                         SurfaceTextureHelper surfaceTextureHelper, int cameraId, int width, int height, int framerate) {
        // Reported before opening, so onCameraOpening fires even if the open then fails.
        events.onCameraOpening();
        Camera camera = null;
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size nearest = null;
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                // Compares pixel areas, not aspect ratios. For a 1280x720 request, a supported
                // 1280x720 (difference 0) beats 1920x1080. On a tie the earlier size in the list
                // is kept, because the test is strict.
                if (nearest == null || Math.abs(size.width * size.height - width * height) < Math.abs(nearest.width * nearest.height - width * height)) {
                    nearest = size;
                }
            }
            // An empty supported-size list leaves the camera at its default preview size.
            if (nearest != null) {
                parameters.setPreviewSize(nearest.width, nearest.height);
                camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            // A camera that opened but then failed during configuration is released, so it is not
            // left held. The failure is then reported and null returned.
            if (camera != null) {
                camera.release();
            }
            callback.onFailure(FailureType.ERROR, e.getMessage());
            return null;
        }
        // Only reached on success; onDone gets the session before the Camera is returned.
        callback.onDone(new C4Camera1Session(camera, events));
        return camera;
    }

    @Override
    public void stop() {
        camera.release();
        events.onCameraClosed(this);
    }
}

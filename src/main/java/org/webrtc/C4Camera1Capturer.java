/*
 * A Camera1Capturer that creates its sessions through C4Camera1Session and keeps the Camera it
 * returns, so getCameraController can wrap that camera in a C4CameraEntity to get a
 * C4CameraController.
 */
package org.webrtc;

import android.content.Context;
import android.hardware.Camera;

public class C4Camera1Capturer extends Camera1Capturer {
    private final boolean captureToTexture;
    /**
     * Stays null until createCameraSession runs, so calling getCameraController earlier wraps
     * null.
     */
    private Camera camera;

    public C4Camera1Capturer(String cameraName, CameraEventsHandler eventsHandler, boolean captureToTexture) {
        super(cameraName, eventsHandler, captureToTexture);
        // Kept here as well because createCameraSession passes it on to C4Camera1Session.create.
        this.captureToTexture = captureToTexture;
    }

    protected void createCameraSession(CameraSession.CreateSessionCallback createSessionCallback, CameraSession.Events events, Context applicationContext, SurfaceTextureHelper surfaceTextureHelper, String cameraName, int width, int height, int framerate) {
        this.camera= C4Camera1Session.create(createSessionCallback, events, this.captureToTexture, applicationContext, surfaceTextureHelper, Camera1Enumerator.getCameraIndex(cameraName), width, height, framerate);
    }

    public C4CameraController getCameraController() {
        return C4CameraController.getInstance(new C4CameraEntity(this.camera));
    }
}

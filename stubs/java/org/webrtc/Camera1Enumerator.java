// Stand-in for the WebRTC media engine (org.webrtc.Camera1Enumerator): lists the cameras android.hardware.Camera knows.
package org.webrtc;

import android.hardware.Camera;

public class Camera1Enumerator {
    public String[] getDeviceNames() {
        String[] names = new String[Camera.getNumberOfCameras()];
        for (int i = 0; i < names.length; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            names[i] = "Camera " + i + ", Facing "
                    + (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back")
                    + ", Orientation " + info.orientation;
        }
        return names;
    }

    public boolean isFrontFacing(String deviceName) {
        return deviceName != null && deviceName.contains("Facing front");
    }

    public boolean isBackFacing(String deviceName) {
        return deviceName != null && deviceName.contains("Facing back");
    }

    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        // This is always false, where WebRTC's enumerator passes its captureToTexture setting.
        return new Camera1Capturer(deviceName, eventsHandler, false);
    }

    static int getCameraIndex(String deviceName) {
        String[] names = new Camera1Enumerator().getDeviceNames();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(deviceName)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No such camera: " + deviceName);
    }
}

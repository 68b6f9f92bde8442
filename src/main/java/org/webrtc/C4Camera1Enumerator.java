/*
 * Enumerates cameras as Camera1Enumerator does, but its capturers are C4Camera1Capturer, always
 * created with texture capture off.
 */
package org.webrtc;

public class C4Camera1Enumerator extends Camera1Enumerator {
    public C4Camera1Enumerator() {
    }

    public CameraVideoCapturer createCapturer(String cameraName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new C4Camera1Capturer(cameraName, eventsHandler, false);
    }
}

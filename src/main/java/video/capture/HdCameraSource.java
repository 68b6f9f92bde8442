/*
 * The same camera capture, built without an events handler and reported as a screen-cast source,
 * so it is published as shared content.
 */
package video.capture;

import owt.base.Stream;

/**
 * The content input of an "HD Z3" terminal (its HDMI source, a camera to Android), published as
 * the shared screen.
 */
public class HdCameraSource extends CameraSource {

    private HdCameraSource(String cameraName, boolean captureToTexture, int width, int height, int fps) {
        // With no events handler passed, camera errors and state changes are not reported.
        super(cameraName, null, captureToTexture, width, height, fps);
    }

    public static HdCameraSource create(int width, int height, int fps, boolean captureToTexture, boolean frontCamera) {
        return new HdCameraSource(cameraName(frontCamera), captureToTexture, width, height, fps);
    }

    @Override
    public Stream.StreamSourceInfo.VideoSourceInfo getVideoSource() {
        return Stream.StreamSourceInfo.VideoSourceInfo.SCREEN_CAST;
    }
}

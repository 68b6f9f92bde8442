/*
 * Wraps WebRTC's Camera1 capturer as the conference library's VideoCapturer. A factory picks a
 * camera by facing. The width, height and frame rate it reports follow the format last requested
 * through startCapture or changeCaptureFormat. Stopping catches the interrupt from the underlying
 * stop and sets the thread's interrupt flag again.
 */
package video.capture;

import org.webrtc.Camera1Capturer;
import org.webrtc.Camera1Enumerator;

import owt.base.Stream;
import owt.base.VideoCapturer;

/**
 * Camera1 capturer of the front or back camera, at the size and frame rate it was created with.
 */
public class CameraSource extends Camera1Capturer implements VideoCapturer {
    private int width;
    private int height;
    private int fps;

    protected CameraSource(String cameraName, CameraEventsHandler eventsHandler, boolean captureToTexture, int width, int height, int fps) {
        super(cameraName, eventsHandler, captureToTexture);
        this.width = width;
        this.height = height;
        this.fps = fps;
    }

    public static CameraSource create(int width, int height, int fps, boolean captureToTexture, boolean frontCamera, CameraEventsHandler eventsHandler) {
        return new CameraSource(cameraName(frontCamera), eventsHandler, captureToTexture, width, height, fps);
    }

    /**
     * The first camera facing that way, else the first camera; null without a camera.
     */
    static String cameraName(boolean frontCamera) {
        // Names are checked in enumerator order: with front and back cameras and frontCamera
        // false, the first non-front name wins; with only front cameras, names[0] is the fallback.
        Camera1Enumerator enumerator = new Camera1Enumerator();
        String[] names = enumerator.getDeviceNames();
        for (String name : names) {
            if (enumerator.isFrontFacing(name) == frontCamera) {
                return name;
            }
        }
        return names.length > 0 ? names[0] : null;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        this.width = width;
        this.height = height;
        this.fps = framerate;
        super.startCapture(width, height, framerate);
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
        // The frame rate is not updated here, so getFps keeps the rate from creation or from the
        // last startCapture.
        this.width = width;
        this.height = height;
        super.changeCaptureFormat(width, height, framerate);
    }

    @Override
    public void stopCapture() {
        try {
            super.stopCapture();
        } catch (InterruptedException e) {
            // Sets the interrupt flag again, so callers higher up still see the interruption after
            // stop returns normally.
            Thread.currentThread().interrupt();
        }
    }

    public void stop() {
        stopCapture();
    }

    public void switchCamera() {
        // A null handler means the result of the switch is not reported.
        switchCamera(null);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getFps() {
        return fps;
    }

    @Override
    public Stream.StreamSourceInfo.VideoSourceInfo getVideoSource() {
        return Stream.StreamSourceInfo.VideoSourceInfo.CAMERA;
    }
}

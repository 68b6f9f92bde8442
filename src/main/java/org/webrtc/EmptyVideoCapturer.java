/*
 * Feeds a constant 640x360 picture into a capturer observer on the surface texture helper's
 * handler thread, or only reports start and stop when blackFrames is false. startCapture sets
 * capturing and posts the first tick. Each tick sends one frame and reposts itself, and
 * stopCapture clears the flag and removes pending ticks. initialize must run first, because the
 * handler and observer come from it.
 */
package org.webrtc;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import java.nio.ByteBuffer;

import owt.base.Stream;
import owt.base.VideoCapturer;

/**
 * The content stream's source when the terminal has no content input: black frames at the given
 * rate, or no frames at all when blackFrames is false.
 */
public class EmptyVideoCapturer implements VideoCapturer {
    private static final int WIDTH = 640;
    private static final int HEIGHT = 360;
    private final boolean blackFrames;
    private final int fps;
    private Handler handler;
    private CapturerObserver observer;
    private boolean capturing;

    public EmptyVideoCapturer(boolean blackFrames, int fps) {
        this.blackFrames = blackFrames;
        this.fps = fps;
    }

    /**
     * Runs on the handler. The capturing check ends the loop if a tick was already queued when
     * capture stopped or the capturer was disposed.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!capturing) {
                return;
            }
            JavaI420Buffer buffer = JavaI420Buffer.allocate(WIDTH, HEIGHT);
            // Both chroma planes are filled with 128, the neutral value in I420, so the frame
            // carries no colour tint.
            fillChroma(buffer.getDataU());
            fillChroma(buffer.getDataV());
            VideoFrame frame = new VideoFrame(buffer, 0, SystemClock.elapsedRealtimeNanos());
            observer.onFrameCaptured(frame);
            // The frame is released right after delivery, so an observer that keeps it past
            // onFrameCaptured must retain it itself.
            frame.release();
            // The delay is in integer milliseconds: at fps 15 it is 1000/15 = 66, about 15.2
            // frames per second. fps must be above 0 for this division.
            handler.postDelayed(this, 1000L / fps);
        }
    };

    private static void fillChroma(ByteBuffer plane) {
        while (plane.hasRemaining()) {
            plane.put((byte) 128);
        }
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver observer) {
        this.handler = surfaceTextureHelper.getHandler();
        this.observer = observer;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        // The observer is told of a start even when blackFrames is false. In that case no tick is
        // posted and no frame is ever sent.
        capturing = true;
        observer.onCapturerStarted(true);
        if (blackFrames) {
            handler.post(tick);
        }
    }

    @Override
    public void stopCapture() {
        capturing = false;
        // Clearing capturing and removing the queued tick together stop the loop, whether the next
        // tick is pending or already running.
        handler.removeCallbacks(tick);
        observer.onCapturerStopped();
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
    }

    @Override
    public void dispose() {
        capturing = false;
    }

    @Override
    public boolean isScreencast() {
        // Reported as a screencast, and getVideoSource gives SCREEN_CAST, so the stream is treated
        // as screen content.
        return true;
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public int getFps() {
        return fps;
    }

    @Override
    public Stream.StreamSourceInfo.VideoSourceInfo getVideoSource() {
        return Stream.StreamSourceInfo.VideoSourceInfo.SCREEN_CAST;
    }
}

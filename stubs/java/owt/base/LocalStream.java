// Stand-in for the OWT client SDK (owt.base.LocalStream): starts the capturer and hands its frames
// (through the optional VideoProcessor, the app's own 3-argument form) to the attached sinks.
package owt.base;

import org.webrtc.CapturerObserver;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoFrame;
import org.webrtc.VideoProcessor;
import org.webrtc.VideoSink;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public final class LocalStream extends Stream {
    /** The capturer's format (0 without video): what a publication of this stream announces. */
    public final int width;
    public final int height;
    public final int fps;
    private final AtomicLong frames = new AtomicLong();

    public LocalStream(VideoCapturer capturer) {
        this(capturer, null, null);
    }

    public LocalStream(VideoCapturer capturer, MediaConstraints.AudioTrackConstraints audioConstraints) {
        this(capturer, audioConstraints, null);
    }

    public LocalStream(VideoCapturer capturer, MediaConstraints.AudioTrackConstraints audioConstraints,
                       VideoProcessor processor) {
        id = UUID.randomUUID().toString();
        width = capturer == null ? 0 : capturer.getWidth();
        height = capturer == null ? 0 : capturer.getHeight();
        fps = capturer == null ? 0 : capturer.getFps();
        hasAudio = audioConstraints != null;
        hasVideo = capturer != null;
        streamSourceInfo = new StreamSourceInfo(capturer == null ? null : capturer.getVideoSource(),
                hasAudio ? StreamSourceInfo.AudioSourceInfo.MIC : null);
        if (capturer == null) {
            return;
        }
        VideoSink out = frame -> {
            // While video is disabled, frames are dropped and not counted; a disabled WebRTC track
            // hands its sinks black frames instead.
            if (videoEnabled) {
                frames.incrementAndGet();
                for (VideoSink sink : sinks) {
                    sink.onFrame(frame);
                }
            }
        };
        CapturerObserver observer = processor;
        if (processor != null) {
            processor.setSink(out);
        } else {
            observer = new CapturerObserver() {
                public void onCapturerStarted(boolean success) {
                }

                public void onCapturerStopped() {
                }

                public void onFrameCaptured(VideoFrame frame) {
                    out.onFrame(frame);
                }
            };
        }
        capturer.initialize(SurfaceTextureHelper.create("CaptureThread", null), ContextInitialization.context, observer);
        capturer.startCapture(capturer.getWidth(), capturer.getHeight(), capturer.getFps());
    }

    /** Frames passed on to the sinks so far. */
    public long frames() {
        return frames.get();
    }

    public void dispose() {
        sinks.clear();
        hasAudio = false;
        hasVideo = false;
    }
}

// Stand-in for the WebRTC media engine (org.webrtc.SurfaceViewRenderer): a view that shows video frames. Nothing is drawn
// here: it keeps its settings and reports the first frame and size changes as the real one does.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private RendererCommon.RendererEvents rendererEvents;
    private boolean paused;
    private boolean firstFrameRendered;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        this.rendererEvents = rendererEvents;
        firstFrameRendered = false;
        frameWidth = frameHeight = frameRotation = 0;
    }

    public void release() {
        rendererEvents = null;
    }

    public void setMirror(boolean mirror) {
    }

    /**
     * This only asks for a new layout. With no onMeasure override here, the view is sized as a
     * plain SurfaceView, where WebRTC's renderer fits it to the frame's aspect by the scaling
     * type.
     */
    public void setScalingType(RendererCommon.ScalingType scalingType) {
        requestLayout();
    }

    public void setScalingType(RendererCommon.ScalingType scalingTypeMatchOrientation,
                               RendererCommon.ScalingType scalingTypeMismatchOrientation) {
        setScalingType(scalingTypeMatchOrientation);
    }

    public void setEnableHardwareScaler(boolean enabled) {
    }

    public void clearImage() {
    }

    /** Frames still arrive but are no longer rendered. */
    public void pauseVideo() {
        paused = true;
    }

    public void disableFpsReduction() {
        paused = false;
    }

    public void onFrame(VideoFrame frame) {
        RendererCommon.RendererEvents events = rendererEvents;
        if (events == null || paused) {
            return;
        }
        if (!firstFrameRendered) {
            firstFrameRendered = true;
            events.onFirstFrameRendered();
        }
        if (frameWidth != frame.getBuffer().getWidth() || frameHeight != frame.getBuffer().getHeight()
                || frameRotation != frame.getRotation()) {
            frameWidth = frame.getBuffer().getWidth();
            frameHeight = frame.getBuffer().getHeight();
            frameRotation = frame.getRotation();
            events.onFrameResolutionChanged(frameWidth, frameHeight, frameRotation);
        }
    }
}

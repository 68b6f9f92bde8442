/*
 * Adapts the screen capturer to the OWT VideoCapturer interface. The media-projection permission
 * result goes to the parent capturer. The width and height given at construction, a fixed 30 fps
 * and the screen-cast source type are what the interface getters report.
 */
package org.webrtc;

import android.annotation.TargetApi;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Build;

import owt.base.Stream;
import owt.base.VideoCapturer;

public class OwtScreenCapturerAndroid extends SmoothScreenCapturerAndroid implements VideoCapturer {

    private int width;
    private int height;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public OwtScreenCapturerAndroid(Intent mediaProjectionPermissionResultData, int width, int height) {
        super(mediaProjectionPermissionResultData, new MediaProjection.Callback() {
            @Override
            public void onStop() {
                // The callback only passes the stop event on to the default
                // MediaProjection.Callback behavior, so nothing in this class reacts to projection
                // stopping.
                super.onStop();
            }
        });
        this.width = width;
        this.height = height;
    }

    @Override
    public int getFps() {
        // Constant rate that does not depend on the requested width or height.
        return 30;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public Stream.StreamSourceInfo.VideoSourceInfo getVideoSource() {
        return Stream.StreamSourceInfo.VideoSourceInfo.SCREEN_CAST;
    }

    @Override
    public int getWidth() {
        return width;
    }
}

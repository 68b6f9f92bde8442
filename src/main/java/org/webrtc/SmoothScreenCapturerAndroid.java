/*
 * Behaves exactly like ScreenCapturerAndroid except that isScreencast returns false, so this
 * capturer does not report itself as a screencast to whatever reads that flag.
 */
package org.webrtc;

import android.content.Intent;
import android.media.projection.MediaProjection;

public class SmoothScreenCapturerAndroid extends ScreenCapturerAndroid{
    public SmoothScreenCapturerAndroid(
            Intent mediaProjectionPermissionResultData, MediaProjection.Callback mediaProjectionCallback) {
        super(mediaProjectionPermissionResultData, mediaProjectionCallback);
    }

    @Override
    public boolean isScreencast() {
        return false;
    }
}

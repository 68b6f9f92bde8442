package app.stream.util;

import owt.base.Stream;
import owt.base.d0;

public class ScreenShareUtils {

    /**
     * Checks if the stream is a screen share (either screencast or slide).
     *
     * @param stream The stream to check.
     * @return true if it's a screen share.
     */
    public static boolean isScreenShare(Stream stream) {
        // Only d0 streams can be classified; every other Stream type returns false.
        if (stream instanceof d0) {
            d0 mediaStream = (d0) stream;
            return isScreenCast(mediaStream) || isSlideStream(mediaStream);
        }

        return false;
    }

    /**
     * Checks if it's a slide stream.
     *
     * @param mediaStream The stream to check.
     * @return true if the stream's {@code l()} value contains "slide".
     */
    public static boolean isSlideStream(d0 mediaStream) {
        // Substring match, so any l() value containing "slide" counts; l() must not return null.
        return mediaStream != null && mediaStream.l().contains("slide");
    }

    /**
     * Checks if it's a screencast based on its video source or its "type" entry.
     *
     * @param mediaStream The stream to check.
     * @return true if it's a screencast.
     */
    public static boolean isScreenCast(d0 mediaStream) {
        if (mediaStream == null) {
            return false;
        }

        // The video source info wins; the "type" entry in h() is only a fallback when the source
        // does not match.
        if (mediaStream.i().a == Stream.StreamSourceInfo.VideoSourceInfo.SCREEN_CAST) {
            return true;
        }

        if (mediaStream.h() != null){
            return "screen-cast".equals(mediaStream.h().get("type"));
        }

        return false;
    }
}

package app.stream.util;

import owt.base.Stream;
import owt.base.RemoteStream;

public class ScreenShareUtils {

    /**
     * Checks if the stream is a screen share (either screencast or slide).
     *
     * @param stream The stream to check.
     * @return true if it's a screen share.
     */
    public static boolean isScreenShare(Stream stream) {
        // Only RemoteStream streams can be classified; every other Stream type returns false.
        if (stream instanceof RemoteStream) {
            RemoteStream mediaStream = (RemoteStream) stream;
            return isScreenCast(mediaStream) || isSlideStream(mediaStream);
        }

        return false;
    }

    /**
     * Checks if it's a slide stream.
     *
     * @param mediaStream The stream to check.
     * @return true if the stream's {@code id()} value contains "slide".
     */
    public static boolean isSlideStream(RemoteStream mediaStream) {
        // Substring match, so any id() value containing "slide" counts; id() must not return null.
        return mediaStream != null && mediaStream.id().contains("slide");
    }

    /**
     * Checks if it's a screencast based on its video source or its "type" entry.
     *
     * @param mediaStream The stream to check.
     * @return true if it's a screencast.
     */
    public static boolean isScreenCast(RemoteStream mediaStream) {
        if (mediaStream == null) {
            return false;
        }

        // The video source info wins; the "type" entry in getAttributes() is only a fallback when the source
        // does not match.
        if (mediaStream.getStreamSourceInfo().videoSourceInfo == Stream.StreamSourceInfo.VideoSourceInfo.SCREEN_CAST) {
            return true;
        }

        if (mediaStream.getAttributes() != null){
            return "screen-cast".equals(mediaStream.getAttributes().get("type"));
        }

        return false;
    }
}

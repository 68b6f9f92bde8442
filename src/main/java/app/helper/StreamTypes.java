package app.helper;

import owt.base.Stream;
import owt.base.RemoteStream;
import owt.base.LocalStream;
import owt.conference.RemoteMixedStream;

/**
 * Classifies streams by class and attributes. "Share" means screen-cast or slide.
 */
public class StreamTypes {

    public static boolean isLocalStream(Stream stream) {
        return stream instanceof LocalStream;
    }

    public static boolean isPlainStream(Stream stream) {
        return !(stream instanceof RemoteMixedStream) && !isShareStream(stream);
    }

    public static boolean isOrdinaryStream(Stream stream) {
        return !(stream instanceof RemoteMixedStream) && !(stream instanceof LocalStream) && !isShareStream(stream);
    }

    public static boolean isCommonMixedStream(RemoteStream stream) {
        // All three must hold: a mixed video source, a RemoteMixedStream, and view equal to "common".
        return stream.getStreamSourceInfo().videoSourceInfo == Stream.StreamSourceInfo.VideoSourceInfo.MIXED
                && stream instanceof RemoteMixedStream
                && ((RemoteMixedStream) stream).view.equals("common");
    }

    public static boolean isShareStream(Stream stream) {
        if (stream instanceof RemoteStream) {
            RemoteStream mediaStream = (RemoteStream) stream;
            return (isScreenCastStream(mediaStream) || isSlideStream(mediaStream));
        }

        return false;
    }

    public static boolean isSlideStream(RemoteStream stream) {
        // Null-safe. This is a substring test, so any id() value containing "slide" matches.
        return stream != null && stream.id().contains("slide");
    }

    public static boolean isSipOutStream(RemoteStream stream) {
        return stream != null && stream.origin().startsWith("SipOut");
    }

    public static boolean isScreenCastStream(RemoteStream stream) {
        if (stream != null) {
            if (stream.getStreamSourceInfo().videoSourceInfo == Stream.StreamSourceInfo.VideoSourceInfo.SCREEN_CAST) {
                return true;
            }

            // Falls back to the "type" entry of getAttributes() when the source info does not report a screen
            // cast.
            return stream.getAttributes() != null && "screen-cast".equals(stream.getAttributes().get("type"));
        }
        return false;
    }
}

package app.helper;

import owt.base.Stream;
import owt.base.d0;
import owt.base.w;
import owt.conference.h1;

/**
 * Classifies streams by class and attributes. "Share" means screen-cast or slide.
 */
public class StreamTypes {

    public static boolean isLocalStream(Stream stream) {
        return stream instanceof w;
    }

    public static boolean isPlainStream(Stream stream) {
        return !(stream instanceof h1) && !isShareStream(stream);
    }

    public static boolean isOrdinaryStream(Stream stream) {
        return !(stream instanceof h1) && !(stream instanceof w) && !isShareStream(stream);
    }

    public static boolean isCommonMixedStream(d0 stream) {
        // All three must hold: a mixed video source, an h1 instance, and l equal to "common".
        return stream.i().a == Stream.StreamSourceInfo.VideoSourceInfo.MIXED
                && stream instanceof h1
                && ((h1) stream).l.equals("common");
    }

    public static boolean isShareStream(Stream stream) {
        if (stream instanceof d0) {
            d0 mediaStream = (d0) stream;
            return (isScreenCastStream(mediaStream) || isSlideStream(mediaStream));
        }

        return false;
    }

    public static boolean isSlideStream(d0 stream) {
        // Null-safe. This is a substring test, so any l() value containing "slide" matches.
        return stream != null && stream.l().contains("slide");
    }

    public static boolean isSipOutStream(d0 stream) {
        return stream != null && stream.q().startsWith("SipOut");
    }

    public static boolean isScreenCastStream(d0 stream) {
        if (stream != null) {
            if (stream.i().a == Stream.StreamSourceInfo.VideoSourceInfo.SCREEN_CAST) {
                return true;
            }

            // Falls back to the "type" entry of h() when the source info does not report a screen
            // cast.
            return stream.h() != null && "screen-cast".equals(stream.h().get("type"));
        }
        return false;
    }
}

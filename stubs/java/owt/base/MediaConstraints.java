// Stand-in for the OWT client SDK (owt.base.MediaConstraints): track kinds and audio track constraints.
package owt.base;

public final class MediaConstraints {
    public enum TrackKind {
        AUDIO("audio"), VIDEO("video"), AUDIO_AND_VIDEO("av");

        public final String kind;

        TrackKind(String kind) {
            this.kind = kind;
        }
    }

    public static class AudioTrackConstraints {
    }
}

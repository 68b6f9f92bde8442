// Stand-in for the OWT client SDK (owt.conference.RemoteMixedStream): the server's mix of a view ("common" ...).
package owt.conference;

import java.util.List;

public final class RemoteMixedStream extends RemoteStream {
    public final String view;

    public RemoteMixedStream(String id, String view, StreamSourceInfo sourceInfo) {
        super(id, "mcu", sourceInfo);
        this.view = view;
    }

    /** A place of the mix layout. */
    public static final class Region {
    }

    public interface RemoteMixedStreamObserver extends StreamObserver {
        /** streamId: the input the mix now takes its audio from (the speaker). */
        void onActiveAudioInputChange(String streamId);

        void onLayoutChange(List<Region> regions);
    }
}

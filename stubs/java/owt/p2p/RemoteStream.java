// Stand-in for the OWT client SDK (owt.p2p.RemoteStream): a stream a remote peer publishes to this client.
package owt.p2p;

public final class RemoteStream extends owt.base.RemoteStream {

    RemoteStream(String id, String origin, StreamSourceInfo sourceInfo) {
        super(id, origin);
        streamSourceInfo = sourceInfo;
        hasAudio = sourceInfo.audioSourceInfo != null;
        hasVideo = sourceInfo.videoSourceInfo != null;
    }

    void ended() {
        for (StreamObserver observer : observers) {
            observer.onEnded();
        }
    }
}

// Stand-in for the OWT client SDK (owt.conference.RemoteStream): a stream in the conference room.
// audioStatus / videoStatus ("active" or "inactive") are the app's own extension.
package owt.conference;

public class RemoteStream extends owt.base.RemoteStream {
    public SubscriptionCapabilities subscriptionCapability;
    public PublicationSettings publicationSettings;
    public String audioStatus = "active";
    public String videoStatus = "active";

    public RemoteStream(String id, String origin, StreamSourceInfo sourceInfo) {
        super(id, origin);
        streamSourceInfo = sourceInfo;
        hasAudio = sourceInfo.audioSourceInfo != null;
        hasVideo = sourceInfo.videoSourceInfo != null;
    }

    void updated() {
        for (StreamObserver observer : observers) {
            observer.onUpdated();
        }
    }

    void ended() {
        for (StreamObserver observer : observers) {
            observer.onEnded();
        }
    }
}

// Stand-in for the OWT client SDK (owt.conference.Publication): a stream this client publishes; stop
// unpublishes it.
package owt.conference;

import org.webrtc.RTCStatsReport;

import owt.base.ActionCallback;
import owt.base.CheckCondition;
import owt.base.LocalStream;
import owt.base.MediaConstraints;
import owt.base.OwtError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Publication {
    private final String id;
    private final ConferenceClient client;
    private final LocalStream stream;
    private final String codec;
    final List<PublicationObserver> observers = new CopyOnWriteArrayList<>();
    private boolean ended;

    Publication(String id, ConferenceClient client, LocalStream stream, String codec) {
        this.id = id;
        this.client = client;
        this.stream = stream;
        this.codec = codec;
    }

    public String id() {
        return id;
    }

    public void addObserver(PublicationObserver observer) {
        CheckCondition.RCHECK(observer);
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(PublicationObserver observer) {
        observers.remove(observer);
    }

    public void mute(MediaConstraints.TrackKind trackKind, ActionCallback<Void> callback) {
        client.control(id, "pause", trackKind, callback);
    }

    public void unmute(MediaConstraints.TrackKind trackKind, ActionCallback<Void> callback) {
        client.control(id, "play", trackKind, callback);
    }

    /** What this client sends: the stream's format and the frames it has passed on (no encoder: no bytes). */
    public void getStats(ActionCallback<RTCStatsReport> callback) {
        if (ended) {
            callback.onFailure(new OwtError("publication ended"));
        } else {
            // The report is built here from the stream's width, height and frame count, unlike the
            // SDK, whose getStats reads the statistics of the WebRTC peer connection behind the
            // publication.
            callback.onSuccess(ConferenceClient.report(true, codec, stream.width, stream.height, stream.frames()));
        }
    }

    public void stop() {
        if (ended) {
            return;
        }
        ended = true;
        client.unpublish(id);
        for (PublicationObserver observer : observers) {
            observer.onEnded();
        }
    }

    public interface PublicationObserver {
        void onEnded();

        void onMute(MediaConstraints.TrackKind trackKind);

        void onUnmute(MediaConstraints.TrackKind trackKind);
    }
}

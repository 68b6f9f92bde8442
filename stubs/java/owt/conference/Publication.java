// Stand-in for the OWT client SDK (owt.conference.Publication): a stream this client publishes.
package owt.conference;

import org.webrtc.RTCStatsReport;

import owt.base.ActionCallback;
import owt.base.CheckCondition;
import owt.base.MediaConstraints;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Publication {
    private final String id;
    private final ConferenceClient client;
    final List<PublicationObserver> observers = new CopyOnWriteArrayList<>();
    private boolean ended;

    Publication(String id, ConferenceClient client) {
        this.id = id;
        this.client = client;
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

    public void getStats(ActionCallback<RTCStatsReport> callback) {
        client.stats(id, callback);
    }

    public void stop() {
        if (ended) {
            return;
        }
        ended = true;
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

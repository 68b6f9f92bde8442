// Stand-in for the OWT client SDK (owt.conference.Subscription): a remote stream this client receives.
// The trackId argument of onMute / onUnmute is the app's own extension.
package owt.conference;

import org.webrtc.RTCStatsReport;

import owt.base.ActionCallback;
import owt.base.CheckCondition;
import owt.base.MediaConstraints;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Subscription {
    public final String id;
    private final ConferenceClient client;
    final List<SubscriptionObserver> observers = new CopyOnWriteArrayList<>();
    private boolean ended;

    Subscription(String id, ConferenceClient client) {
        this.id = id;
        this.client = client;
    }

    public void addObserver(SubscriptionObserver observer) {
        CheckCondition.RCHECK(observer);
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(SubscriptionObserver observer) {
        observers.remove(observer);
    }

    public void applyOptions(VideoUpdateOptions options, ActionCallback<Void> callback) {
        client.update(id, options, callback);
    }

    public void getStats(ActionCallback<RTCStatsReport> callback) {
        client.stats(id, callback);
    }

    public void stop() {
        if (ended) {
            return;
        }
        ended = true;
        for (SubscriptionObserver observer : observers) {
            observer.onEnded();
        }
    }

    public static final class VideoUpdateOptions {
        public int resolutionHeight;
        public int resolutionWidth;
        public int fps;
        public double bitrateMultiplier;
    }

    public interface SubscriptionObserver {
        void onEnded();

        void onMute(String trackId, MediaConstraints.TrackKind trackKind);

        void onUnmute(String trackId, MediaConstraints.TrackKind trackKind);
    }
}

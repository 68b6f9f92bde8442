// Stand-in for the OWT client SDK (owt.conference.Subscription): a remote stream this client receives.
// The trackId argument of onMute / onUnmute is the app's own extension.
package owt.conference;

import org.webrtc.RTCStatsReport;

import owt.base.ActionCallback;
import owt.base.CheckCondition;
import owt.base.MediaConstraints;
import owt.base.OwtError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Subscription {
    public final String id;
    private final ConferenceClient client;
    final RemoteStream stream;
    private final String codec;
    final List<SubscriptionObserver> observers = new CopyOnWriteArrayList<>();
    private boolean ended;

    Subscription(String id, ConferenceClient client, RemoteStream stream, String codec) {
        this.id = id;
        this.client = client;
        this.stream = stream;
        this.codec = codec;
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

    /** What this client receives: the stream's published format; no frames arrive (no media). */
    public void getStats(ActionCallback<RTCStatsReport> callback) {
        PublicationSettings.VideoPublicationSettings video = stream.publicationSettings.videoPublicationSettings;
        if (ended) {
            callback.onFailure(new OwtError("subscription ended"));
        } else {
            callback.onSuccess(ConferenceClient.report(false, codec, video == null ? 0 : video.resolutionWidth,
                    video == null ? 0 : video.resolutionHeight, 0));
        }
    }

    public void stop() {
        if (!ended) {
            client.unsubscribe(id);
            ended();
        }
    }

    /** The subscription is over (stopped here, or its stream ended). */
    void ended() {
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

// Stand-in for the OWT client SDK (owt.conference.ConferenceClient): joins a conference room of the
// media server and publishes, subscribes and sends messages there. The 3-argument join, the default
// onServerReconnected and release() are the app's own extensions.
package owt.conference;

import org.webrtc.RTCStatsReport;

import owt.base.ActionCallback;
import owt.base.CheckCondition;
import owt.base.LocalStream;
import owt.base.MediaConstraints;
import owt.base.OwtError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ConferenceClient {
    /** Error code of the calls that need the server while no signalling is there. */
    public static final int NOT_CONNECTED = 1100;

    private final ConferenceClientConfiguration configuration;
    private final List<ConferenceClientObserver> observers = new CopyOnWriteArrayList<>();
    private ConferenceInfo conferenceInfo;

    public ConferenceClient(ConferenceClientConfiguration configuration) {
        CheckCondition.RCHECK(configuration);
        this.configuration = configuration;
    }

    public void addObserver(ConferenceClientObserver observer) {
        CheckCondition.RCHECK(observer);
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(ConferenceClientObserver observer) {
        observers.remove(observer);
    }

    /** The room as joined; null before join and after leave. */
    public ConferenceInfo info() {
        return conferenceInfo;
    }

    /** extra: the app's own third argument (user id or server base URL; may be null). */
    public void join(String token, ActionCallback<ConferenceInfo> callback, String extra) {
        CheckCondition.RCHECK(token);
        notConnected(callback);
    }

    public void publish(LocalStream stream, ActionCallback<Publication> callback) {
        publish(stream, null, callback);
    }

    public void publish(LocalStream stream, PublishOptions options, ActionCallback<Publication> callback) {
        CheckCondition.RCHECK(stream);
        notConnected(callback);
    }

    public void subscribe(RemoteStream stream, SubscribeOptions options, ActionCallback<Subscription> callback) {
        CheckCondition.RCHECK(stream);
        notConnected(callback);
    }

    /** participantId null: to everyone. */
    public void send(String participantId, String message, ActionCallback<Void> callback) {
        CheckCondition.RCHECK(message);
        notConnected(callback);
    }

    public void leave() {
        if (conferenceInfo == null) {
            return;
        }
        conferenceInfo = null;
        for (ConferenceClientObserver observer : observers) {
            observer.onServerDisconnected();
        }
    }

    /** Drops the room state without telling the observers. */
    public void release() {
        conferenceInfo = null;
    }

    void control(String streamId, String operation, MediaConstraints.TrackKind kind, ActionCallback<Void> callback) {
        notConnected(callback);
    }

    void update(String subscriptionId, Subscription.VideoUpdateOptions options, ActionCallback<Void> callback) {
        notConnected(callback);
    }

    void stats(String id, ActionCallback<RTCStatsReport> callback) {
        notConnected(callback);
    }

    // TODO(conference and call issues): the signalling with the media server replacement (join,
    // publish, subscribe, mute, messages, stats) goes here; until then every such call fails.
    private void notConnected(ActionCallback<?> callback) {
        if (callback != null) {
            callback.onFailure(new OwtError(NOT_CONNECTED, "no signalling to the conference server yet"));
        }
    }

    public interface ConferenceClientObserver {
        void onStreamAdded(RemoteStream stream);

        void onParticipantJoined(Participant participant);

        void onMessageReceived(String message, String from, String to);

        void onServerDisconnected();

        default void onServerReconnected() {
        }
    }
}

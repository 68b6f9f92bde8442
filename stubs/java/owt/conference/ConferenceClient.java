// Stand-in for the OWT client SDK (owt.conference.ConferenceClient): joins a conference room of the
// eMCU replacement (stubs/server/stubserver/Emcu.java) and publishes, subscribes, mutes and sends
// text there. Its signalling is one TCP connection of JSON lines to the portal address that the
// token carries (the real SDK speaks socket.io to the portal); requests {id, type, ...} are answered
// {id, ok, data | code, error}, events {event, data} come at any time. No media flows: publications
// and subscriptions are records on the server, getStats reports what this client knows of them.
// Callbacks and observers run on the signalling thread, as in the real SDK. The 3-argument join,
// the default onServerReconnected and release() are the app's own extensions.
package owt.conference;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;

import owt.base.ActionCallback;
import owt.base.AudioCodecParameters;
import owt.base.CheckCondition;
import owt.base.LocalStream;
import owt.base.MediaCodecs;
import owt.base.MediaConstraints;
import owt.base.OwtError;
import owt.base.Stream.StreamSourceInfo;
import owt.base.VideoCodecParameters;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class ConferenceClient {
    /** Error code of the calls that need the server while no signalling is there. */
    public static final int NOT_CONNECTED = 1100;

    private final ConferenceClientConfiguration configuration;
    private final List<ConferenceClientObserver> observers = new CopyOnWriteArrayList<>();
    private final Map<Integer, ActionCallback<JSONObject>> pending = new ConcurrentHashMap<>();
    private final Map<String, Subscription> subscriptions = new ConcurrentHashMap<>();
    private final AtomicInteger requests = new AtomicInteger();
    private volatile ConferenceInfo conferenceInfo;
    private volatile Writer out;
    private Socket socket;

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
        new Thread(() -> connect(token, callback), "owt-signalling").start();
    }

    public void publish(LocalStream stream, ActionCallback<Publication> callback) {
        publish(stream, null, callback);
    }

    public void publish(LocalStream stream, PublishOptions options, ActionCallback<Publication> callback) {
        CheckCondition.RCHECK(stream);
        StreamSourceInfo info = stream.getStreamSourceInfo();
        String codec = options == null || options.videoEncodingParameters.isEmpty() ? "VP8"
                : options.videoEncodingParameters.get(0).codec.name.name;
        request(json("type", "publish",
                "audio", info.audioSourceInfo == null ? null : json("source", info.audioSourceInfo.name()),
                "video", info.videoSourceInfo == null ? null : json("source", info.videoSourceInfo.name(), "codec", codec,
                        "width", stream.width, "height", stream.height, "fps", stream.fps),
                "attributes", new JSONObject(stream.getAttributes())),
                then(callback, data -> new Publication(data.getString("id"), this, stream, codec)));
    }

    public void subscribe(RemoteStream stream, SubscribeOptions options, ActionCallback<Subscription> callback) {
        CheckCondition.RCHECK(stream);
        boolean audio = options == null || options.audioOption != null;
        boolean video = options == null || options.videoOption != null;
        String codec = video && options != null && !options.videoOption.codecs.isEmpty()
                ? options.videoOption.codecs.get(0).name.name : "VP8";
        request(json("type", "subscribe", "stream", stream.id(), "audio", audio, "video", video), then(callback, data -> {
            Subscription subscription = new Subscription(data.getString("id"), this, stream, codec);
            subscriptions.put(subscription.id, subscription);
            return subscription;
        }));
    }

    /** participantId null: to everyone. */
    public void send(String participantId, String message, ActionCallback<Void> callback) {
        CheckCondition.RCHECK(message);
        request(json("type", "text", "to", participantId == null ? "all" : participantId, "message", message),
                then(callback, data -> null));
    }

    public void leave() {
        close(true);
    }

    /** Drops the room state without telling the observers. */
    public void release() {
        close(false);
    }

    void control(String streamId, String operation, MediaConstraints.TrackKind kind, ActionCallback<Void> callback) {
        request(json("type", "control", "stream", streamId, "operation", operation, "kind", kind.kind), then(callback, data -> null));
    }

    void update(String subscriptionId, Subscription.VideoUpdateOptions options, ActionCallback<Void> callback) {
        request(json("type", "update", "subscription", subscriptionId, "options", json("width", options.resolutionWidth,
                "height", options.resolutionHeight, "fps", options.fps, "bitrateMultiplier", options.bitrateMultiplier)),
                then(callback, data -> null));
    }

    void unpublish(String id) {
        request(json("type", "unpublish", "stream", id), null);
    }

    void unsubscribe(String id) {
        subscriptions.remove(id);
        request(json("type", "unsubscribe", "subscription", id), null);
    }

    /** A stats report of one video stream: its rtp entry, its track and its codec. */
    static RTCStatsReport report(boolean sending, String codec, int width, int height, long frames) {
        long now = System.currentTimeMillis() * 1000;
        Map<String, Object> rtp = new HashMap<>();
        rtp.put("mediaType", "video");
        rtp.put("codecId", "codec");
        // Always zero here, where WebRTC reports the real byte count, also as a BigInteger.
        rtp.put(sending ? "bytesSent" : "bytesReceived", BigInteger.ZERO);
        Map<String, Object> track = new HashMap<>();
        track.put("kind", "video");
        track.put("frameWidth", (long) width);
        track.put("frameHeight", (long) height);
        track.put(sending ? "framesSent" : "framesReceived", frames);
        Map<String, Object> codecInfo = new HashMap<>();
        codecInfo.put("mimeType", "video/" + codec);
        Map<String, RTCStats> stats = new HashMap<>();
        stats.put("rtp", new RTCStats(now, sending ? "outbound-rtp" : "inbound-rtp", "rtp", rtp));
        stats.put("track", new RTCStats(now, "track", "track", track));
        stats.put("codec", new RTCStats(now, "codec", "codec", codecInfo));
        return new RTCStatsReport(now, stats);
    }

    private void connect(String token, ActionCallback<ConferenceInfo> callback) {
        BufferedReader in;
        Socket s;
        try {
            String[] host = new JSONObject(new String(Base64.decode(token, Base64.DEFAULT), StandardCharsets.UTF_8))
                    .getString("host").split(":");
            s = new Socket(host[0], Integer.parseInt(host[1]));
            in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            synchronized (this) {
                if (socket != null) {
                    s.close();
                    callback.onFailure(new OwtError("already connected"));
                    return;
                }
                socket = s;
                out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            }
        } catch (IOException | JSONException | RuntimeException e) {
            callback.onFailure(new OwtError(NOT_CONNECTED, "cannot reach the conference server: " + e.getMessage()));
            return;
        }
        request(json("type", "login", "token", token), new ActionCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject room) {
                try {
                    conferenceInfo = room(room);
                } catch (JSONException e) {
                    onFailure(new OwtError(e.getMessage()));
                    return;
                }
                callback.onSuccess(conferenceInfo);
            }

            @Override
            public void onFailure(OwtError error) {
                close(false);
                callback.onFailure(error);
            }
        });
        try {
            String line;
            while ((line = in.readLine()) != null) {
                receive(new JSONObject(line));
            }
        } catch (IOException | JSONException e) {
            // the connection is gone
        }
        boolean current;
        synchronized (this) {
            current = socket == s;
        }
        if (current) {
            close(true);
        }
    }

    private void receive(JSONObject m) throws JSONException {
        if (m.has("id")) {
            ActionCallback<JSONObject> callback = pending.remove(m.getInt("id"));
            if (callback != null && m.optBoolean("ok")) {
                callback.onSuccess(m.optJSONObject("data"));
            } else if (callback != null) {
                callback.onFailure(new OwtError(m.optInt("code"), m.optString("error")));
            }
            return;
        }
        ConferenceInfo info = conferenceInfo;
        JSONObject data = m.optJSONObject("data");
        if (info == null) {
            return;
        }
        switch (m.getString("event")) {
            case "participant-joined":
                Participant joined = participant(data);
                info.participants.add(joined);
                for (ConferenceClientObserver observer : observers) {
                    observer.onParticipantJoined(joined);
                }
                break;
            case "participant-left":
                for (Participant left : info.participants) {
                    if (left.id.equals(data.getString("id"))) {
                        info.participants.remove(left);
                        for (Participant.ParticipantObserver observer : left.observers) {
                            observer.onLeft();
                        }
                    }
                }
                break;
            case "stream-added":
                RemoteStream added = stream(data);
                info.remoteStreams.add(added);
                for (ConferenceClientObserver observer : observers) {
                    observer.onStreamAdded(added);
                }
                break;
            case "stream-updated":
                for (RemoteStream stream : info.remoteStreams) {
                    if (stream.id().equals(data.getString("id"))) {
                        update(stream, data);
                    }
                }
                break;
            case "stream-removed":
                for (RemoteStream stream : info.remoteStreams) {
                    if (stream.id().equals(data.getString("id"))) {
                        info.remoteStreams.remove(stream);
                        for (Subscription subscription : subscriptions.values()) {
                            if (subscription.stream == stream) {
                                subscriptions.remove(subscription.id);
                                subscription.ended();
                            }
                        }
                        stream.ended();
                    }
                }
                break;
            case "text":
                for (ConferenceClientObserver observer : observers) {
                    observer.onMessageReceived(data.getString("message"), data.getString("from"), data.getString("to"));
                }
                break;
            case "drop": // removed from the room by the server
                close(true);
                break;
            default:
                break;
        }
    }

    /** New statuses of a stream: its subscriptions hear a track muted or unmuted, its observers an update. */
    private void update(RemoteStream stream, JSONObject data) {
        String audio = status(data.optJSONObject("audio")), video = status(data.optJSONObject("video"));
        for (Subscription subscription : subscriptions.values()) {
            if (subscription.stream != stream) {
                continue;
            }
            for (Subscription.SubscriptionObserver observer : subscription.observers) {
                if (!audio.equals(stream.audioStatus)) {
                    if ("active".equals(audio)) observer.onUnmute(stream.id(), MediaConstraints.TrackKind.AUDIO);
                    else observer.onMute(stream.id(), MediaConstraints.TrackKind.AUDIO);
                }
                if (!video.equals(stream.videoStatus)) {
                    if ("active".equals(video)) observer.onUnmute(stream.id(), MediaConstraints.TrackKind.VIDEO);
                    else observer.onMute(stream.id(), MediaConstraints.TrackKind.VIDEO);
                }
            }
        }
        stream.audioStatus = audio;
        stream.videoStatus = video;
        stream.setAttributes(attributes(data));
        stream.updated();
    }

    private static ConferenceInfo room(JSONObject room) throws JSONException {
        ConferenceInfo info = new ConferenceInfo(room.getString("id"), participant(room.getJSONObject("self")));
        JSONArray participants = room.getJSONArray("participants");
        for (int i = 0; i < participants.length(); i++) {
            Participant p = participant(participants.getJSONObject(i));
            info.participants.add(p.id.equals(info.self.id) ? info.self : p);
        }
        JSONArray streams = room.getJSONArray("streams");
        for (int i = 0; i < streams.length(); i++) {
            info.remoteStreams.add(stream(streams.getJSONObject(i)));
        }
        return info;
    }

    private static Participant participant(JSONObject p) throws JSONException {
        return new Participant(p.getString("id"), p.getString("role"), p.getString("user"));
    }

    /** A stream record of the server: {id, origin, type, view, audio, video, attributes}. */
    private static RemoteStream stream(JSONObject s) throws JSONException {
        JSONObject audio = s.optJSONObject("audio"), video = s.optJSONObject("video");
        StreamSourceInfo source = new StreamSourceInfo(
                video == null ? null : StreamSourceInfo.VideoSourceInfo.valueOf(video.getString("source")),
                audio == null ? null : StreamSourceInfo.AudioSourceInfo.valueOf(audio.getString("source")));
        RemoteStream stream = "mixed".equals(s.optString("type"))
                ? new RemoteMixedStream(s.getString("id"), s.getString("view"), source)
                : new RemoteStream(s.getString("id"), s.getString("origin"), source);
        SubscriptionCapabilities.VideoSubscriptionCapabilities capabilities = new SubscriptionCapabilities.VideoSubscriptionCapabilities();
        PublicationSettings.VideoPublicationSettings videoSettings = null;
        if (video != null) {
            videoSettings = new PublicationSettings.VideoPublicationSettings(
                    new VideoCodecParameters(MediaCodecs.VideoCodec.valueOf(video.optString("codec", "VP8"))),
                    video.optInt("width"), video.optInt("height"), video.optInt("fps"));
            HashMap<String, Integer> resolution = new HashMap<>();
            resolution.put("width", video.optInt("width"));
            resolution.put("height", video.optInt("height"));
            capabilities.resolutions.add(resolution);
            capabilities.frameRates.add(video.optInt("fps"));
            capabilities.bitrateMultipliers.add(1.0);
        }
        stream.publicationSettings = new PublicationSettings(audio == null ? null
                : new PublicationSettings.AudioPublicationSettings(new AudioCodecParameters(MediaCodecs.AudioCodec.OPUS)), videoSettings);
        stream.subscriptionCapability = new SubscriptionCapabilities(capabilities);
        stream.audioStatus = status(audio);
        stream.videoStatus = status(video);
        stream.setAttributes(attributes(s));
        return stream;
    }

    private static String status(JSONObject media) {
        return media == null ? "inactive" : media.optString("status", "active");
    }

    private static Map<String, String> attributes(JSONObject s) {
        Map<String, String> attributes = new HashMap<>();
        JSONObject a = s.optJSONObject("attributes");
        if (a != null) {
            for (java.util.Iterator<String> keys = a.keys(); keys.hasNext(); ) {
                String key = keys.next();
                attributes.put(key, a.optString(key));
            }
        }
        return attributes;
    }

    private void request(JSONObject message, ActionCallback<JSONObject> callback) {
        Writer w = out;
        int id = requests.incrementAndGet();
        try {
            if (w == null) {
                throw new IOException("not connected");
            }
            if (callback != null) {
                pending.put(id, callback);
            }
            message.put("id", id);
            synchronized (w) {
                w.write(message + "\n");
                w.flush();
            }
        } catch (IOException | JSONException e) {
            if (callback != null && (w == null || pending.remove(id) != null)) {
                callback.onFailure(new OwtError(NOT_CONNECTED, "no signalling to the conference server: " + e.getMessage()));
            }
        }
    }

    /** Leaves the room (logout, then the connection ends); pending calls fail. */
    private void close(boolean tellObservers) {
        Socket s;
        ConferenceInfo info;
        synchronized (this) {
            if (socket != null && out != null) {
                request(json("type", "logout"), null);
            }
            s = socket;
            socket = null;
            out = null;
            info = conferenceInfo;
            conferenceInfo = null;
        }
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        for (Integer id : pending.keySet()) {
            ActionCallback<JSONObject> callback = pending.remove(id);
            if (callback != null) {
                callback.onFailure(new OwtError(NOT_CONNECTED, "disconnected"));
            }
        }
        subscriptions.clear();
        if (tellObservers && info != null) {
            for (ConferenceClientObserver observer : observers) {
                observer.onServerDisconnected();
            }
        }
    }

    private interface Answer<T> {
        T read(JSONObject data) throws JSONException;
    }

    /** A server answer handed to an app callback (which may be null) as what it waits for. */
    private static <T> ActionCallback<JSONObject> then(ActionCallback<T> callback, Answer<T> answer) {
        return new ActionCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                T result;
                try {
                    result = answer.read(data);
                } catch (JSONException e) {
                    onFailure(new OwtError(e.getMessage()));
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(OwtError error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        };
    }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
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

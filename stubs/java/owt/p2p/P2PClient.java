// Stand-in for the OWT client SDK (owt.p2p.P2PClient): 1:1 media with remote peers, signalled through
// the app's SignalingChannelInterface. No media flows here (no native WebRTC): publishing tells the
// peer about the stream, whose client then reports it as a RemoteStream; stopping ends it there.
package owt.p2p;

import org.json.JSONException;
import org.json.JSONObject;

import owt.base.ActionCallback;
import owt.base.CheckCondition;
import owt.base.LocalStream;
import owt.base.OwtError;
import owt.base.Stream.StreamSourceInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class P2PClient implements SignalingChannelInterface.SignalingChannelObserver {
    private final P2PClientConfiguration configuration;
    private final SignalingChannelInterface signalingChannel;
    private final List<P2PClientObserver> observers = new CopyOnWriteArrayList<>();
    private final Set<String> allowedRemotePeers = ConcurrentHashMap.newKeySet();
    private final List<Publication> publications = new CopyOnWriteArrayList<>();
    private final Map<String, RemoteStream> remoteStreams = new ConcurrentHashMap<>();

    public P2PClient(P2PClientConfiguration configuration, SignalingChannelInterface signalingChannel) {
        CheckCondition.RCHECK(configuration);
        CheckCondition.RCHECK(signalingChannel);
        this.configuration = configuration;
        this.signalingChannel = signalingChannel;
        signalingChannel.addObserver(this);
    }

    public void addObserver(P2PClientObserver observer) {
        CheckCondition.RCHECK(observer);
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /** Only allowed peers may publish to this client or be published to. */
    public void addAllowedRemotePeer(String peerId) {
        CheckCondition.RCHECK(peerId);
        allowedRemotePeers.add(peerId);
    }

    public void connect(String token, ActionCallback<String> callback) {
        signalingChannel.connect(token, callback);
    }

    public void disconnect() {
        for (Publication publication : publications) {
            publication.stop();
        }
        signalingChannel.disconnect();
    }

    public void publish(String peerId, LocalStream stream, ActionCallback<Publication> callback) {
        CheckCondition.RCHECK(stream);
        if (!allowedRemotePeers.contains(peerId)) {
            callback.onFailure(new OwtError(OwtP2PError.P2P_CLIENT_INVALID_STATE.value, "peer not allowed: " + peerId));
            return;
        }
        StreamSourceInfo info = stream.getStreamSourceInfo();
        JSONObject message = new JSONObject();
        try {
            message.put("type", "stream").put("id", stream.id())
                    .put("audio", info.audioSourceInfo == null ? null : info.audioSourceInfo.type)
                    .put("video", info.videoSourceInfo == null ? null : info.videoSourceInfo.type);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        signalingChannel.sendMessage(peerId, message.toString(), new ActionCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                Publication publication = new Publication(stream.id(), peerId, P2PClient.this);
                publications.add(publication);
                callback.onSuccess(publication);
            }

            @Override
            public void onFailure(OwtError error) {
                callback.onFailure(error);
            }
        });
    }

    /** Stops every stream published to the peer. */
    public void stop(String peerId) {
        // Only this client's publications to that peer stop here, and streams received from it
        // stay in remoteStreams, unlike the OWT SDK, whose stop closes the whole connection with
        // the peer.
        for (Publication publication : publications) {
            if (publication.peerId.equals(peerId)) {
                publication.stop();
            }
        }
    }

    void unpublish(Publication publication) {
        publications.remove(publication);
        try {
            signalingChannel.sendMessage(publication.peerId, new JSONObject().put("type", "stream-ended")
                    .put("id", publication.id()).toString(), new ActionCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                }

                @Override
                public void onFailure(OwtError error) {
                }
            });
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onMessage(String peerId, String message) {
        if (!allowedRemotePeers.contains(peerId)) {
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(message);
        } catch (JSONException e) {
            return;
        }
        String id = json.optString("id");
        if ("stream".equals(json.optString("type"))) {
            RemoteStream stream = new RemoteStream(id, peerId, new StreamSourceInfo(
                    video(json.optString("video")), audio(json.optString("audio"))));
            remoteStreams.put(id, stream);
            for (P2PClientObserver observer : observers) {
                observer.onStreamAdded(stream);
            }
        } else if ("stream-ended".equals(json.optString("type"))) {
            RemoteStream stream = remoteStreams.remove(id);
            if (stream != null) {
                stream.ended();
            }
        }
    }

    @Override
    public void onServerDisconnected() {
        for (P2PClientObserver observer : observers) {
            observer.onServerDisconnected();
        }
    }

    private static StreamSourceInfo.VideoSourceInfo video(String type) {
        for (StreamSourceInfo.VideoSourceInfo info : StreamSourceInfo.VideoSourceInfo.values()) {
            if (info.type.equals(type)) {
                return info;
            }
        }
        return null;
    }

    private static StreamSourceInfo.AudioSourceInfo audio(String type) {
        for (StreamSourceInfo.AudioSourceInfo info : StreamSourceInfo.AudioSourceInfo.values()) {
            if (info.type.equals(type)) {
                return info;
            }
        }
        return null;
    }

    public interface P2PClientObserver {
        void onServerDisconnected();

        void onStreamAdded(RemoteStream stream);
    }
}

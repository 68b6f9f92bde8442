/*
 * Manages the media side of one two-party call. init asks for camera and microphone permission and
 * builds the camera LocalStream. startCall creates the call client and the screen-share client,
 * each signalling through its own P2pChannel. publish and startScreenShare then send streams to
 * every allowed peer. State shared across calls is the peers list, the two clients, the capturers
 * and the stream. publish fails until both startCall and a granted init have run, and
 * startScreenShare needs startCall. stop disposes the camera and disconnects both clients.
 */
package sip.rtc;

import android.Manifest;
import android.content.Intent;

import cm.model.UlinkError;
import cm.model.call.CallEvent;
import cm.model.call.Dtmf;

import com.mideto.base.AppContextHolder;
import com.mideto.base.json.JsonUtils;
import com.mideto.base.log.AppLogger;
import com.mideto.ulink.poc.R;

import call.manager.CallManager;
import app.callback.ResultCallback;
import app.callback.RoomListener;
import app.stream.util.ScreenShareUtils;

import video.capture.CameraSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.OwtScreenCapturerAndroid;
import org.webrtc.PeerConnection;

import owt.base.ActionCallback;
import owt.base.LocalStream;
import owt.base.MediaConstraints;
import owt.base.OwtError;
import owt.p2p.P2PClient;
import owt.p2p.P2PClientConfiguration;
import owt.p2p.Publication;
import owt.p2p.RemoteStream;

/**
 * Runs one ulink-to-ulink call peer to peer (OWT P2P), signalled through P2pChannel over the CM
 * register: the caller's channel is tagged "out", the callee's "in", and a screen share goes
 * through a second client on "slide". Peers come from CallManager (addPeer); the camera is
 * published to them in publish, which the caller runs on answer and the callee when the
 * caller's camera arrives.
 */
public class DefaultConnection implements ICallManager, P2PClient.P2PClientObserver, CameraVideoCapturer.CameraEventsHandler {
    static final String TAG = "CMServer-DefaultConnection";

    /**
     * The register serves as the signalling transport handed to each P2pChannel and also sends
     * DTMF events directly.
     */
    private final ConferenceRegister server;
    private final RoomListener eventListener;
    private final String[] requiredPermissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    /**
     * Peer ids in insertion order, without duplicates. Clients created later are seeded from this
     * list, and clients that already exist are told of each new id in addPeer.
     */
    private final List<String> peers = new ArrayList<>();
    /**
     * Built once when the connection is created, so the ICE servers are the ones CallManager's
     * config holds at that moment; both clients share this configuration.
     */
    private final P2PClientConfiguration configuration = P2PClientConfiguration.builder()
            .setRTCConfiguration(new PeerConnection.RTCConfiguration(CallManager.getConfig().getIceServers()))
            .build();
    private P2PClient p2pClient;
    private P2PClient slideClient;
    private CameraSource cameraCapturer;
    private LocalStream localStream;
    private OwtScreenCapturerAndroid screenCapturer;
    private boolean screenSharing;
    private boolean audioEnabled;
    private boolean videoEnabled;

    public DefaultConnection(ConferenceRegister server, RoomListener eventListener) {
        this.server = server;
        this.eventListener = eventListener;
    }

    /**
     * A peer (its CM register id) that may exchange media with this call.
     */
    public void addPeer(String peerId) {
        // Null or repeated ids are ignored, so a peer is never added twice.
        if (peerId == null || peers.contains(peerId)) {
            return;
        }
        peers.add(peerId);
        // startCall creates both clients together, so checking p2pClient alone covers slideClient.
        // Before startCall the id is only stored, and createClient adds it later.
        if (p2pClient != null) {
            p2pClient.addAllowedRemotePeer(peerId);
            slideClient.addAllowedRemotePeer(peerId);
        }
    }

    private P2PClient createClient(String tag, String token) {
        // Each client gets its own channel tagged with the given tag, which keeps call and
        // screen-share signalling apart on the same register.
        P2PClient client = new P2PClient(configuration, new P2pChannel(server, tag));
        client.addObserver(this);
        for (String peer : peers) {
            client.addAllowedRemotePeer(peer);
        }
        // connect's outcome is only logged. This method returns at once, and its caller cannot
        // tell from it whether the client connected.
        client.connect(token, new ActionCallback<String>() {
            @Override
            public void onSuccess(String result) {
                AppLogger.debug(TAG, "connect " + tag + ": " + result);
            }

            @Override
            public void onFailure(OwtError error) {
                AppLogger.error(TAG, "connect " + tag + " failed: " + error.errorMessage);
            }
        });
        return client;
    }

    /**
     * Publishes the stream to every peer; the callback (may be null) hears the first outcome.
     */
    private void publishTo(P2PClient client, LocalStream stream, ResultCallback<Void> callback) {
        // A one-element array because the anonymous callbacks cannot assign a local; it makes the
        // callback fire once, for whichever peer answers first. Example: with two peers, a success
        // from the first then a failure from the second gives one onSuccess only. With no peers
        // nothing is published and the callback is never called.
        boolean[] told = new boolean[1];
        for (String peer : peers) {
            client.publish(peer, stream, new ActionCallback<Publication>() {
                @Override
                public void onSuccess(Publication publication) {
                    AppLogger.debug(TAG, "推流成功: " + peer);
                    if (callback != null && !told[0]) {
                        told[0] = true;
                        callback.onSuccess(null);
                    }
                }

                @Override
                public void onFailure(OwtError error) {
                    AppLogger.error(TAG, "推流失败：" + error.errorMessage);
                    if (callback != null && !told[0]) {
                        told[0] = true;
                        callback.onError(new UlinkError(error.errorCode, error.errorMessage));
                    }
                }
            });
        }
    }

    @Override
    public void init(final boolean audioEnabled, final boolean videoEnabled,
                     FastPermissions permissions, final ResultCallback<Void> callback) {
        permissions.permissions(requiredPermissions).callback(new FastPermissions.PermissionCallback() {
            @Override
            public void onResult(int requestCode, boolean isAllGranted, Map<String, Boolean> results) {
                if (isAllGranted) {
                    DefaultConnection.this.audioEnabled = audioEnabled;
                    DefaultConnection.this.videoEnabled = videoEnabled;
                    // The camera is asked for 720x1280 at 15 fps, the same values restartCapture
                    // uses.
                    cameraCapturer = CameraSource.create(720, 1280, 15, false, true, DefaultConnection.this);
                    localStream = new LocalStream(cameraCapturer, new MediaConstraints.AudioTrackConstraints());
                    // Tracks are disabled after the stream is created rather than left out, so
                    // muteTrack can enable them later.
                    if (!audioEnabled) {
                        localStream.disableAudio();
                    }
                    if (!videoEnabled) {
                        localStream.disableVideo();
                    }
                    // callback hears success before eventListener.onConnected.
                    callback.onSuccess(null);
                    eventListener.onConnected();
                } else {
                    AppLogger.error(TAG, "权限被拒绝");
                    // On denial the listener gets code 0 and stop runs. With nothing created yet,
                    // stop only touches fields that are non-null.
                    eventListener.onRequestFailed(0, AppContextHolder.getContext().getString(R.string.permission_denied_feature));
                    stop();
                }
            }
        }).request(0);
    }

    /**
     * Connects the P2P clients with this side's CM register id (cmUid); outgoing calls use the
     * "out" channel.
     */
    @Override
    public void startCall(String localName, String localUri, String remoteUri, String roomName, String callId,
                          String cmName, String cmUid, boolean outgoing) {
        // The CM register id serves as the connect token for both clients.
        p2pClient = createClient(outgoing ? "out" : "in", cmUid);
        slideClient = createClient("slide", cmUid);
    }

    @Override
    public void publish(ResultCallback<Void> callback) {
        // Fails with not_connected before startCall or before a granted init. A null callback is
        // allowed here, and the method then returns silently.
        if (p2pClient == null || localStream == null) {
            if (callback != null) {
                callback.onError(new UlinkError(AppContextHolder.getContext().getString(R.string.not_connected)));
            }
            return;
        }
        publishTo(p2pClient, localStream, callback);
    }

    /**
     * Peer to peer there is nothing to tell a server: the local track is turned off or on.
     */
    @Override
    public void muteTrack(MediaConstraints.TrackKind trackKind, boolean mute, ResultCallback<Void> callback) {
        if (localStream == null) {
            callback.onError(new UlinkError(AppContextHolder.getContext().getString(R.string.not_connected)));
            return;
        }
        // Only AUDIO and VIDEO change anything; any other kind still reports success. The enabled
        // flags follow each mute, so isAudioEnabled and isVideoEnabled report the current state.
        if (trackKind == MediaConstraints.TrackKind.AUDIO) {
            audioEnabled = !mute;
            if (mute) localStream.disableAudio(); else localStream.enableAudio();
        } else if (trackKind == MediaConstraints.TrackKind.VIDEO) {
            videoEnabled = !mute;
            if (mute) localStream.disableVideo(); else localStream.enableVideo();
        }
        callback.onSuccess(null);
    }

    @Override
    public void startScreenShare(Intent data, ResultCallback<Void> callback) {
        // A second share while one is active is only logged, and its callback is never called.
        if (screenSharing) {
            AppLogger.error(TAG, "重复共享");
            return;
        }
        if (slideClient == null) {
            callback.onError(new UlinkError(AppContextHolder.getContext().getString(R.string.not_connected)));
            return;
        }
        // Set before publishing, so a share requested while the first is in flight is rejected. On
        // error the flag is cleared and the capturer disposed, so a retry starts fresh.
        screenSharing = true;
        // The screen is captured at 720x1280 and published on the slide client, apart from the
        // camera stream.
        screenCapturer = new OwtScreenCapturerAndroid(data, 720, 1280);
        publishTo(slideClient, new LocalStream(screenCapturer), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                callback.onSuccess(null);
                // The second argument is true here and in stopScreenShare but false when a remote
                // share ends, from the observer added in onStreamAdded.
                eventListener.onMediaStateChanged(true, true);
            }

            @Override
            public void onError(UlinkError error) {
                screenSharing = false;
                screenCapturer.dispose();
                callback.onError(error);
            }
        });
    }

    @Override
    public void stopScreenShare() {
        // Each step checks for null, so this runs even when no share was started. The listener is
        // told only if screenSharing was set.
        if (screenCapturer != null) {
            screenCapturer.stopCapture();
        }
        if (slideClient != null) {
            // Stops the slide publication for each peer. The screen capturer is stopped but kept;
            // the next share builds a new one.
            for (String peer : peers) {
                slideClient.stop(peer);
            }
        }
        if (screenSharing) {
            screenSharing = false;
            eventListener.onMediaStateChanged(false, true);
        }
    }

    @Override
    public void switchCamera() {
        if (cameraCapturer != null) {
            cameraCapturer.switchCamera();
        }
    }

    @Override
    public void sendDtmf(String tone, String callId, ResultCallback<Void> callback) {
        // DTMF goes as a JSON call-event on the register's "system" channel, not through either
        // P2P client.
        server.sendMessage(JsonUtils.toJson(new CallEvent<>("call-event", new Dtmf(callId, tone))), "system", callback);
    }

    @Override
    public LocalStream getLocalStream() {
        return localStream;
    }

    /**
     * Ends the call's media; the clients' disconnect then closes the screen (onDisconnect).
     */
    @Override
    public void stop() {
        // Disposes the camera, stops screen capture, then disconnects both clients. No field is
        // cleared, so getLocalStream still returns the old stream afterwards.
        if (cameraCapturer != null) {
            cameraCapturer.dispose();
        }
        if (screenCapturer != null) {
            screenCapturer.stopCapture();
        }
        if (slideClient != null) {
            slideClient.disconnect();
        }
        if (p2pClient != null) {
            p2pClient.disconnect();
        }
    }

    @Override
    public void restartCapture() {
        if (cameraCapturer != null) {
            cameraCapturer.stopCapture();
            cameraCapturer.startCapture(720, 1280, 15);
        }
    }

    @Override
    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    @Override
    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    @Override
    public void onStreamAdded(RemoteStream stream) {
        AppLogger.debug(TAG, "onStreamAdded: " + stream.id());
        // Each remote stream gets an observer, so that when a screen-share stream ends the
        // listener hears onMediaStateChanged(false, false).
        stream.addObserver(new owt.base.RemoteStream.StreamObserver() {
            @Override
            public void onEnded() {
                if (ScreenShareUtils.isScreenShare(stream)) {
                    eventListener.onMediaStateChanged(false, false);
                }
            }

            @Override
            public void onUpdated() {
            }
        });
        eventListener.onStreamAdded(stream);
    }

    @Override
    public void onServerDisconnected() {
        AppLogger.debug(TAG, "onServerDisconnected");
        // Both clients report here, so one stop can bring onDisconnect more than once.
        eventListener.onDisconnect();
    }

    @Override
    public void onCameraError(String errorDescription) {
        AppLogger.error(TAG, "onCameraError: " + errorDescription);
        // Camera errors, disconnects and freezes all reach the listener as code 501, each with its
        // own message.
        eventListener.onRequestFailed(501, AppContextHolder.getContext().getString(R.string.camera_error));
    }

    @Override
    public void onCameraDisconnected() {
        AppLogger.error(TAG, "onCameraDisconnected");
        eventListener.onRequestFailed(501, AppContextHolder.getContext().getString(R.string.camera_disconnected));
    }

    @Override
    public void onCameraFreezed(String errorDescription) {
        AppLogger.error(TAG, "onCameraFreezed: " + errorDescription);
        eventListener.onRequestFailed(501, AppContextHolder.getContext().getString(R.string.camera_frozen));
    }

    @Override
    public void onCameraOpening(String cameraName) {
    }

    @Override
    public void onFirstFrameAvailable() {
    }

    @Override
    public void onCameraClosed() {
    }
}

/*
 * Connects the local user to an OWT conference room as a bridge participant and exchanges media
 * with the streams of one related SIP call. startCall stores the caller identity and posts it to
 * the server's /tokens endpoint, and the returned token goes to login, which joins the room
 * through the ConferenceClient built in the constructor. A "relatedCall" system message then sets
 * sipCallId, subscribes to that call's streams already in the room and publishes the local stream,
 * while onStreamAdded picks up its later streams. init must have run first, because it creates the
 * capturer and localStream that publish sends. A server disconnect clears sipCallId, releases
 * capture and streams and notifies the RoomListener.
 */
package sip.rtc;

import android.Manifest;
import android.content.Intent;

import cm.model.UlinkError;
import cm.model.call.CallEvent;
import cm.model.call.Dtmf;

import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.listener.StringListener;

import com.mideto.base.json.JsonUtils;
import com.mideto.base.log.AppLogger;

import call.manager.CallManager;
import app.callback.ResultCallback;
import app.callback.RoomListener;
import app.stream.util.ScreenShareUtils;

import video.capture.CameraSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.OwtScreenCapturerAndroid;
import org.webrtc.PeerConnection;

import owt.base.MediaCodecs;
import owt.base.MediaConstraints;
import owt.base.VideoCodecParameters;
import owt.base.ActionCallback;
import owt.base.LocalStream;
import owt.base.OwtError;
import owt.conference.ConferenceClient;
import owt.conference.ConferenceInfo;
import owt.conference.Participant;
import owt.conference.Publication;
import owt.conference.RemoteStream;
import owt.conference.SubscribeOptions;
import owt.conference.Subscription;
import owt.conference.SubscriptionCapabilities;
import owt.conference.ConferenceClientConfiguration;

/**
 * 桥接连接
 */
public class P2PBridgeConnection implements ConferenceClient.ConferenceClientObserver, ICallManager, CameraVideoCapturer.CameraEventsHandler {
    /**
     * Supplies the server base URL for the REST requests and sends the DTMF message addressed to
     * "system".
     */
    private ConferenceRegister service;
    /**
     * Receives connection, failure, stream, mute and media state events; several callbacks call it
     * without a null check, so it has to be set when the connection is built.
     */
    private RoomListener eventListener;

    private ConferenceClient conferenceClient;

    private String userName;
    private String userUri;
    private String callId;
    private String cmId;
    private String cmUid;
    private String roomId;
    private String sipCallId;
    /**
     * Read once from the CallManager config at construction and sent as the Authorization header
     * on both the token request and the stream status patch.
     */
    private String authToken;

    /**
     * Camera and microphone stream created in init and published after the relatedCall message; it
     * stays null until the permission request succeeds.
     */
    private LocalStream localStream;
    /**
     * Set by publish on success; muteTrack fails early while it is null, and updateVideoStatus
     * uses its id in the request URL.
     */
    private Publication publication;
    /**
     * Subscription to the SIP call's non-screen stream; handleStream attaches the observer that
     * turns its mute events into onMuteChanged.
     */
    private Subscription remoteSubscription;
    /**
     * Set when the local screen publish succeeds; stopScreenShare and release stop it.
     */
    private Publication screenPublication;
    /**
     * Subscription to the SIP call's screen stream; it is cleared when that remote stream ends.
     */
    private Subscription screenSubscription;

    /**
     * Track state reported by isAudioEnabled and isVideoEnabled: set in init, audioEnabled changes
     * when a mute succeeds, and videoEnabled changes only once the server accepts the status patch
     * in updateVideoStatus.
     */
    private boolean audioEnabled;
    private boolean videoEnabled;
    private CameraSource cameraCapturer;
    private OwtScreenCapturerAndroid screenCapturer;
    /**
     * Blocks a second startScreenShare. It is set before the asynchronous publish and cleared on a
     * failed publish or when the screen publication ends.
     */
    private boolean screenSharing;

    /**
     * Permissions requested in init; the capturer and local stream are created only when the
     * request reports success.
     */
    private final String[] requiredPermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
    };

    /**
     * Builds the conference client right away so it exists before startCall; no network request is
     * made until startCall.
     */
    public P2PBridgeConnection(ConferenceRegister service, RoomListener eventListener) {
        this.authToken = CallManager.getConfig().getAuthorization();
        this.service = service;
        this.eventListener = eventListener;
        initConference();
    }

    /**
     * Sends a JSON Patch that replaces /media/video/status of the published stream, so the server
     * sees the local camera state. For example, enabled=false sends
     * [{"op":"replace","path":"/media/video/status","value":"inactive"}]. The URL is built from
     * roomId and publication.id(), so startCall and a successful publish must come first. On
     * success videoEnabled takes the new value and the callback completes. On failure the HTTP
     * code and message are passed on as a UlinkError and videoEnabled keeps its old value.
     */
    private void updateVideoStatus(boolean enabled, ResultCallback<Void> result) {
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray.put(new JSONObject().put("op", "replace").put("path", "/media/video/status").put("value", enabled ? "active" : "inactive"));
        } catch (JSONException e) {
            if (result != null) {
                result.onError(new UlinkError(500, "内部错误"));
            }
        }

        HttpClient2.patch()
                .url(service.getServerUrl() + "/rooms/" + roomId + "/streams/" + publication.id())
                .header("Authorization", authToken)
                .tag("activeVideo")
                .json(true)
                .body(jsonArray)
                .build()
                .execute(new StringListener() {
                    @Override
                    public void onSuccess(String s) {
                        videoEnabled = enabled;
                        if (result != null) {
                            result.onSuccess(null);
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (result != null) {
                            result.onError(new UlinkError(code, message));
                        }
                    }
                });
    }

    /**
     * Requests a conference token for the room with the presenter role. The user description marks
     * the participant as a bridge and carries the name, URI, cm ids and call id stored by
     * startCall. A fixed preference asks for isp_out in the shanghai region. On success the
     * response body is used as the token and passed straight to login. On failure the listener
     * gets onRequestFailed with code 0 and the server message.
     */
    private void createToken(String room) {
        JSONObject jsonBody = new JSONObject();
        JSONObject user = new JSONObject();
        try {
            user.put("name", userName)
                    .put("uri", userUri)
                    .put("bridge", true)
                    .put("cm", cmId)
                    .put("cmuid", cmUid)
                    .put("callid", callId);
            // The user object is embedded with toString(), so the body carries it as a JSON string
            // value rather than a nested object.
            jsonBody.put("role", "presenter")
                    .put("room", room)
                    .put("user", user.toString())
                    .put("preference", new JSONObject().put("isp", "isp_out").put("region", "shanghai"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLogger.debug("CMServer-P2PBridgeConnection", "createToken: " + jsonBody);
        HttpClient2.post().url(service.getServerUrl() + "/tokens")
                .header("Authorization", authToken)
                .json(true)
                .body(jsonBody)
                .build()
                .execute(new StringListener() {
                    @Override
                    public void onFailure(int i, String s) {
                        AppLogger.error("CMServer-P2PBridgeConnection", "createToken failed: " + i + ", " + s);
                        if (eventListener != null) {
                            eventListener.onRequestFailed(0, s);
                        }
                    }

                    @Override
                    public void onSuccess(String token) {
                        AppLogger.debug("CMServer-P2PBridgeConnection", "createToken: success");
                        login(token);
                    }
                });
    }

    /**
     * Offers H264 then VP8 for video and OPUS then PCMU for audio. A codec constraint is attached
     * only for the kinds requested, so buildSubscribeOptions(false, true), used for screen
     * streams, asks for video alone.
     */
    private SubscribeOptions buildSubscribeOptions(boolean audio, boolean video) {
        SubscribeOptions.VideoSubscriptionConstraints videoOptions = SubscribeOptions.VideoSubscriptionConstraints.builder()
                .addCodec(new VideoCodecParameters(MediaCodecs.VideoCodec.H264))
                .addCodec(new VideoCodecParameters(MediaCodecs.VideoCodec.VP8))
                .build();

        SubscribeOptions.AudioSubscriptionConstraints audioOptions = SubscribeOptions.AudioSubscriptionConstraints.builder()
                .addCodec(new owt.base.AudioCodecParameters(MediaCodecs.AudioCodec.OPUS))
                .addCodec(new owt.base.AudioCodecParameters(MediaCodecs.AudioCodec.PCMU))
                .build();

        SubscribeOptions.Builder subscribeOptionsBuilder = SubscribeOptions.builder(audio, video);
        if (audio) {
            subscribeOptionsBuilder.setAudioOption(audioOptions);
        }
        if (video) {
            subscribeOptionsBuilder.setVideoOption(videoOptions);
        }
        return subscribeOptionsBuilder.build();
    }

    /**
     * Picks the largest advertised width with the height of that same entry, and separately the
     * highest frame rate. For resolutions 640x360 and 1280x720 and frame rates 15 and 30 the
     * result is 1280x720 at 30 fps. With no video capabilities all three values stay 0.
     */
    private Subscription.VideoUpdateOptions getBestUpdateOptions(RemoteStream stream) {
        SubscriptionCapabilities.VideoSubscriptionCapabilities capabilities = stream.subscriptionCapability.videoSubscriptionCapabilities;
        int width = 0;
        int height = 0;
        int fps = 0;
        if (capabilities != null) {
            List<HashMap<String, Integer>> resolutions = capabilities.resolutions;
            for (HashMap<String, Integer> res : resolutions) {
                Integer w = res.get("width");
                Integer h = res.get("height");
                // The comparison is strict, so when two entries share the widest width, the first
                // one's height is kept.
                if (w > width) {
                    width = w;
                    height = h;
                }
            }
            List<Integer> frames = capabilities.frameRates;
            for (Integer i : frames) {
                if (i > fps) {
                    fps = i;
                }
            }
        }
        // Width goes to options.resolutionWidth and height to options.resolutionHeight; keep this mapping if the fields are
        // ever swapped or renamed.
        Subscription.VideoUpdateOptions options = new Subscription.VideoUpdateOptions();
        options.resolutionWidth = width;
        options.resolutionHeight = height;
        options.fps = fps;
        AppLogger.debug("CMServer-P2PBridgeConnection", "getBestUpdateOptions:" + width + "x" + height);
        return options;
    }

    /**
     * The call id from a relatedCall event decides which conference streams belong to the SIP leg.
     * It is stored first so streams that arrive later are matched in onStreamAdded(). The loop then subscribes
     * to streams that were already present.
     */
    private void handleRelatedCall(JSONObject ruser) {
        if (ruser == null) {
            return;
        }
        // onStreamAdded compares each new stream's origin against this value, so storing it lets
        // later streams of the SIP leg be recognised.
        sipCallId = ruser.optString("id");
        AppLogger.debug("CMServer-P2PBridgeConnection", "handleRelateCall, sipCallId=" + sipCallId);
        // Each matching stream goes through handleStream, the same path onStreamAdded uses, so
        // both cases get the same observer and subscription handling.
        for (RemoteStream stream : conferenceClient.info().getRemoteStreams()) {
            if (stream.origin().equals(sipCallId)) {
                handleStream(stream);
            }
        }
    }

    /**
     * Gives the OWT client the ICE servers from the CallManager config. It also uses the shared
     * HTTP client's SSL context with the default HTTPS hostname verifier, so signalling uses the
     * same TLS settings as the REST requests.
     */
    private void initConference() {
        PeerConnection.RTCConfiguration rtcConfiguration = new PeerConnection.RTCConfiguration(CallManager.getConfig().getIceServers());

        ConferenceClientConfiguration configuration = ConferenceClientConfiguration.builder()
                .setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
                .setSSLContext(HttpClient2.getInstance().getSslContext())
                .setRTCConfiguration(rtcConfiguration)
                .build();

        conferenceClient = new ConferenceClient(configuration);
        // This object receives the client's events, such as onMessageReceived, onStreamAdded and onServerDisconnected.
        conferenceClient.addObserver(this);
    }

    /**
     * Reconnection needs no action here; existing publications and subscriptions are left as they
     * are.
     */
    @Override
    public void onServerReconnected() {

    }

    /**
     * Joining participants are not tracked; only streams whose origin matches the related SIP call
     * are used.
     */
    @Override
    public void onParticipantJoined(Participant participant) {

    }

    /**
     * Acts only on messages whose sender is "system" and only on the relatedCall event. Text that
     * is not JSON, and any other event, is ignored after logging.
     */
    @Override
    public void onMessageReceived(String message, String sender, String receiver) {
        AppLogger.debug("CMServer-P2PBridgeConnection", "onMessageReceived: from: " + sender + ", to: " + receiver + ", message: " + message);
        if (!"system".equals(sender)) {
            return;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(message);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String event = jsonObject.optString("event");
        switch (event) {
            case "relatedCall":
                JSONObject ruser = jsonObject.optJSONObject("ruser");
                handleRelatedCall(ruser);

                // The local stream is published only once the related call is known. No callback
                // is passed, so a publish failure here is only logged. This relies on init having
                // created localStream.
                publish(null);
                break;
        }
    }

    /**
     * Clears sipCallId first so that no stream announced during teardown matches in onStreamAdded.
     * It then releases capture, publications and subscriptions before telling the listener.
     */
    @Override
    public void onServerDisconnected() {
        AppLogger.debug("CMServer-P2PBridgeConnection", "onServerDisconnected");
        sipCallId = null;
        release();
        if (eventListener != null) {
            eventListener.onDisconnect();
        }
    }


    /**
     * Joins the room with the token from createToken. Success only logs the room info, because
     * subscribing and publishing wait for the relatedCall message. A failure is reported to the
     * listener as onRequestFailed with code 0.
     */
    private void login(String token) {
        conferenceClient.join(token, new ActionCallback<ConferenceInfo>() {
            @Override
            public void onSuccess(ConferenceInfo info) {
                AppLogger.debug("CMServer-P2PBridgeConnection", "login: " + JsonUtils.toJson(info));
            }

            @Override
            public void onFailure(OwtError error) {
                AppLogger.error("CMServer-P2PBridgeConnection", "login failed: " + error.errorMessage);
                if (eventListener != null) {
                    eventListener.onRequestFailed(0, error.errorMessage);
                }
            }
        }, null);
    }

    /**
     * Stores the identity and ids that createToken sends and the room id that updateVideoStatus
     * uses in its URL, then starts the token and join sequence.
     */
    @Override
    public void startCall(String localName, String localUri, String remoteUri, String roomName, String callId, String cmId, String cmUid, boolean isRoomCall) {
        this.userName = localName;
        this.userUri = localUri;
        this.roomId = roomName;
        this.callId = callId;
        this.cmId = cmId;
        this.cmUid = cmUid;
        createToken(roomName);
    }

    /**
     * Asks for camera and microphone permission before any media is created. When granted, it
     * records the requested audio and video flags and creates a 720x1280 camera capturer at 15
     * fps. It builds the local stream, turns off the tracks the caller disabled, then reports
     * success to the callback and onConnected to the listener. On denial the listener gets
     * onRequestFailed, the callback is not called, and stop() leaves the conference.
     */
    @Override
    public void init(final boolean audioEnabled, final boolean videoEnabled, FastPermissions fastPermissions, final ResultCallback<Void> result) {
        AppLogger.debug("CMServer-P2PBridgeConnection", "init");
        fastPermissions.permissions(requiredPermissions).callback(new FastPermissions.PermissionCallback() {
            @Override
            public void onResult(int code, boolean succeed, Map<String, Boolean> permissions) {
                if (succeed) {
                    AppLogger.debug("CMServer-P2PBridgeConnection", "权限允许");
                    P2PBridgeConnection.this.audioEnabled = audioEnabled;
                    P2PBridgeConnection.this.videoEnabled = videoEnabled;
                    // This object is passed as the camera events handler, so camera failures
                    // arrive in onCameraError, onCameraDisconnected and onCameraFreezed further
                    // down.
                    cameraCapturer = CameraSource.create(720 /* width */, 1280 /* height */, 15 /* fps */, false, true, P2PBridgeConnection.this);
                    localStream = new LocalStream(cameraCapturer, new MediaConstraints.AudioTrackConstraints());
                    if (!audioEnabled) {
                        localStream.disableAudio();
                    }
                    if (!videoEnabled) {
                        localStream.disableVideo();
                    }
                    result.onSuccess(null);
                    eventListener.onConnected();
                } else {
                    AppLogger.error("CMServer-P2PBridgeConnection", "权限被拒绝");
                    eventListener.onRequestFailed(0, "权限被拒绝，无法使用该功能");
                    stop();
                }
            }
        }).request(0);
    }

    /**
     * Only streams whose origin equals sipCallId are subscribed. Before the relatedCall message
     * sipCallId is null, equals(null) is false, and handleRelatedCall picks up those streams
     * instead.
     */
    @Override
    public void onStreamAdded(RemoteStream stream) {
        AppLogger.debug("CMServer-P2PBridgeConnection", "onStreamAdded: " + JsonUtils.toJson(stream));
        if (stream.origin().equals(sipCallId)) {
            handleStream(stream);
        }
    }

    /**
     * Watches a remote stream of the SIP leg and subscribes to it. The screen test decides which
     * field receives the subscription and which one later updates reapply options to. A non-screen
     * subscription also forwards remote mute and unmute to the listener.
     */
    private void handleStream(final RemoteStream stream) {
        stream.addObserver(new RemoteStream.StreamObserver() {
            // Evaluated once when the observer is created, so the stream counts as screen or main
            // for the observer's whole life.
            final boolean isScreen = ScreenShareUtils.isScreenShare(stream);

            @Override
            public void onEnded() {
                AppLogger.debug("CMServer-P2PBridgeConnection", "stream ended, isScreenStream: " + isScreen);
                // Only the end of a screen stream is reported, as onMediaStateChanged(false,
                // false); the end of a main stream produces no callback here.
                if (isScreen && eventListener != null) {
                    screenSubscription = null;
                    eventListener.onMediaStateChanged(false, false);
                }
            }

            @Override
            public void onUpdated() {
                // If an update arrives before the subscribe call has stored its subscription, the
                // field is still null and the update is skipped.
                Subscription subscription = isScreen ? screenSubscription : remoteSubscription;
                if (subscription != null) {
                    // Each update recomputes the widest resolution and highest frame rate the
                    // stream now advertises and asks the subscription to switch to them.
                    subscription.applyOptions(getBestUpdateOptions(stream), new ActionCallback<Void>() {
                        @Override
                        public void onFailure(OwtError error) {
                            AppLogger.error("CMServer-P2PBridgeConnection", "applyOptions失败: " + error.errorMessage);
                        }

                        @Override
                        public void onSuccess(Void aVoid) {
                            AppLogger.debug("CMServer-P2PBridgeConnection", "applyOptions成功");
                        }
                    });
                }

            }
        });

        // A screen stream is subscribed for video only. Any other stream is subscribed for audio
        // or video depending on whether its audio and video publication settings are set.
        SubscribeOptions options = ScreenShareUtils.isScreenShare(stream) ? buildSubscribeOptions(false, true) : buildSubscribeOptions(stream.publicationSettings.audioPublicationSettings != null, stream.publicationSettings.videoPublicationSettings != null);
        AppLogger.debug("CMServer-P2PBridgeConnection", "subscribe: " + JsonUtils.toJson(options));
        conferenceClient.subscribe(stream, options, new ActionCallback<Subscription>() {
            @Override
            public void onSuccess(Subscription subscription) {
                String msg;
                if (ScreenShareUtils.isScreenShare(stream)) {
                    screenSubscription = subscription;
                    msg = "订阅辅流成功";
                } else {
                    remoteSubscription = subscription;
                    // Mute and unmute events are forwarded for any track kind, since the type
                    // argument is not checked, although the log text speaks of video.
                    remoteSubscription.addObserver(new Subscription.SubscriptionObserver() {
                        @Override
                        public void onEnded() {

                        }

                        @Override
                        public void onUnmute(String trackId, MediaConstraints.TrackKind type) {
                            AppLogger.debug("CMServer-P2PBridgeConnection", "远端视频打开");
                            eventListener.onMuteChanged(false);
                        }

                        @Override
                        public void onMute(String trackId, MediaConstraints.TrackKind type) {
                            AppLogger.debug("CMServer-P2PBridgeConnection", "远端视频关闭");
                            eventListener.onMuteChanged(true);
                        }
                    });
                    msg = "订阅主流成功";
                }
                AppLogger.debug("CMServer-P2PBridgeConnection", msg);
                // The listener learns of the stream only after its subscription has been stored,
                // for both screen and main streams.
                eventListener.onStreamAdded(stream);
            }

            @Override
            public void onFailure(OwtError error) {
                String msg;
                if (ScreenShareUtils.isScreenShare(stream)) {
                    msg = "订阅辅流失败：";
                } else {
                    msg = "订阅主流失败：";
                }

                AppLogger.error("CMServer-P2PBridgeConnection", msg + error.errorMessage);
            }
        });
    }

    @Override
    public LocalStream getLocalStream() {
        return localStream;
    }

    /**
     * Leaves the conference. Capture and publications are released separately by release(), which
     * onServerDisconnected calls.
     */
    @Override
    public void stop() {
        conferenceClient.leave();
    }

    /**
     * Restarts the camera with the same 720x1280 at 15 fps used in init; does nothing before init
     * has created the capturer.
     */
    @Override
    public void restartCapture() {
        if (cameraCapturer != null) {
            cameraCapturer.stopCapture();
            cameraCapturer.startCapture(720, 1280, 15);
        }
    }

    /**
     * Does nothing before init has created the capturer.
     */
    @Override
    public void switchCamera() {
        if (cameraCapturer != null) {
            cameraCapturer.switchCamera();
        }
    }

    /**
     * Publishes localStream and stores the publication that muteTrack and updateVideoStatus need.
     * The callback may be null, as in onMessageReceived, so both paths check it.
     */
    @Override
    public void publish(ResultCallback<Void> result) {
        conferenceClient.publish(localStream, new ActionCallback<Publication>() {
            @Override
            public void onSuccess(Publication localPublication) {
                AppLogger.debug("CMServer-P2PBridgeConnection", "推流成功");
                publication = localPublication;
                if (result != null) {
                    result.onSuccess(null);
                }
            }

            @Override
            public void onFailure(OwtError error) {
                AppLogger.error("CMServer-P2PBridgeConnection", "推流失败：" + error.errorMessage);
                if (result != null) {
                    result.onError(new UlinkError(error.errorCode, error.errorMessage));
                }
            }
        });
    }

    /**
     * Stops the screen capturer and the screen publication. screenSharing is cleared only in the
     * publication's onEnded observer or after a failed publish, not in this method.
     */
    @Override
    public void stopScreenShare() {
        if (screenCapturer != null) {
            screenCapturer.stopCapture();
        }
        if (screenPublication != null) {
            screenPublication.stop();
        }
    }

    /**
     * Publishes the screen captured through the projection intent at 720x1280 as a second local
     * stream beside the camera stream. While a share is active or being set up, a repeated call is
     * logged and returns without calling the callback. On success the publication is stored, the
     * callback completes and the listener hears onMediaStateChanged(true, true).
     */
    @Override
    public void startScreenShare(Intent intent, final ResultCallback<Void> result) {
        if (screenSharing) {
            AppLogger.error("CMServer-P2PBridgeConnection", "重复共享");
            return;
        }

        screenSharing = true;

        screenCapturer = new OwtScreenCapturerAndroid(intent, 720, 1280);
        LocalStream screenLocalStream = new LocalStream(screenCapturer);

        conferenceClient.publish(screenLocalStream, new ActionCallback<Publication>() {
            @Override
            public void onSuccess(Publication screenShareSession) {
                screenSharing = true;
                screenPublication = screenShareSession;
                // Publication Ended
                screenPublication.addObserver(new Publication.PublicationObserver() {
                    @Override
                    public void onUnmute(MediaConstraints.TrackKind trackKind) {

                    }

                    @Override
                    public void onMute(MediaConstraints.TrackKind trackKind) {
                    }

                    @Override
                    public void onEnded() {
                        screenSharing = false;
                        // The second argument is true for this local share and false for the
                        // remote screen stream ending in handleStream.
                        eventListener.onMediaStateChanged(false, true);
                    }
                });
                result.onSuccess(null);
                eventListener.onMediaStateChanged(true, true);
            }

            @Override
            public void onFailure(OwtError error) {
                AppLogger.error("CMServer-P2PBridgeConnection", "publish screen失败：" + error.errorMessage);
                // Clears the flag so a new share can be tried, and disposes the capturer created
                // for this attempt before reporting the error.
                screenSharing = false;
                if (screenCapturer != null) {
                    screenCapturer.dispose();
                }
                result.onError(new UlinkError(error.errorCode, error.errorMessage));
            }
        });
    }

    /**
     * Wraps the tone and the given call id in a Dtmf inside a "call-event" message. The JSON is
     * sent to "system" through the register service rather than the conference client, and the
     * callback is handed on unchanged.
     */
    @Override
    public void sendDtmf(String tone, String callId, ResultCallback<Void> result) {
        CallEvent<Dtmf> message = new CallEvent<>();
        message.setEvent("call-event");
        message.setData(new Dtmf(callId, tone));
        service.sendMessage(JsonUtils.toJson(message), "system", result);
    }

    /**
     * Mutes or unmutes the track on the server first, then changes the local track to match. For
     * audio it updates audioEnabled and completes at once. For video it then patches the stream
     * status through updateVideoStatus, which completes the callback and updates videoEnabled.
     * Without a publication it fails immediately, and a server failure is passed on with its error
     * code and message.
     */
    @Override
    public void muteTrack(MediaConstraints.TrackKind trackKind, boolean mute, final ResultCallback<Void> result) {
        if (publication == null) {
            result.onError(new UlinkError("未连接成功"));
            return;
        }
        if (mute) {
            publication.mute(trackKind, new ActionCallback<Void>() {
                @Override
                public void onSuccess(Void unused) {
                    if (trackKind == MediaConstraints.TrackKind.AUDIO) {
                        audioEnabled = false;
                        localStream.disableAudio();
                        result.onSuccess(null);
                    } else if (trackKind == MediaConstraints.TrackKind.VIDEO) {
                        localStream.disableVideo();
                        updateVideoStatus(false, result);
                    }
                }

                @Override
                public void onFailure(OwtError error) {
                    result.onError(new UlinkError(error.errorCode, error.errorMessage));
                }
            });
        } else {
            publication.unmute(trackKind, new ActionCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    if (trackKind == MediaConstraints.TrackKind.AUDIO) {
                        audioEnabled = true;
                        localStream.enableAudio();
                        result.onSuccess(null);
                    } else if (trackKind == MediaConstraints.TrackKind.VIDEO) {
                        localStream.enableVideo();
                        updateVideoStatus(true, result);
                    }
                }

                @Override
                public void onFailure(OwtError error) {
                    result.onError(new UlinkError(error.errorCode, error.errorMessage));
                }
            });
        }
    }

    @Override
    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    /**
     * Reflects the value given to init or the last video status the server accepted.
     */
    @Override
    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    @Override
    public void onFirstFrameAvailable() {

    }

    @Override
    public void onCameraOpening(String cameraName) {

    }

    /**
     * Camera errors, disconnects and freezes are reported to the listener with code 501 and a
     * user-facing message, while a closed camera is only logged.
     */
    @Override
    public void onCameraError(String errorDescription) {
        AppLogger.error("CMServer-P2PBridgeConnection", "onCameraError: " + errorDescription);
        eventListener.onRequestFailed(501, "摄像头发生错误");
    }

    @Override
    public void onCameraDisconnected() {
        AppLogger.error("CMServer-P2PBridgeConnection", "onCameraDisconnected");
        eventListener.onRequestFailed(501, "摄像头断开");
    }

    @Override
    public void onCameraFreezed(String errorDescription) {
        AppLogger.error("CMServer-P2PBridgeConnection", "onCameraFreezed: " + errorDescription);
        eventListener.onRequestFailed(501, "摄像头被冻结");
    }

    @Override
    public void onCameraClosed() {
        // Only logged; no failure is reported to the listener.
        AppLogger.error("CMServer-P2PBridgeConnection", "onCameraClosed");
    }

    /**
     * Disposes the camera capturer, stops the main publication and subscription, stops screen
     * capture and stops the screen publication and subscription. Each step is skipped when its
     * object was never created, so this can run at any stage of a call.
     */
    public void release() {
        if (cameraCapturer != null) {
            AppLogger.debug("CMServer-P2PBridgeConnection", "释放cameraCapturer");
            cameraCapturer.dispose();
        }
        if (publication != null) {
            AppLogger.debug("CMServer-P2PBridgeConnection", "释放mPublication");
            publication.stop();
        }
        if (remoteSubscription != null) {
            AppLogger.debug("CMServer-P2PBridgeConnection", "释放mSubscription");
            remoteSubscription.stop();
        }
        if (screenCapturer != null) {
            AppLogger.debug("CMServer-P2PBridgeConnection", "释放screenCapturer");
            screenCapturer.stopCapture();
        }
        if (screenPublication != null) {
            AppLogger.debug("CMServer-P2PBridgeConnection", "释放mScreenPublication");
            screenPublication.stop();
        }
        if (screenSubscription != null) {
            AppLogger.debug("CMServer-P2PBridgeConnection", "释放mScreenSubscription");
            screenSubscription.stop();
        }
    }
}

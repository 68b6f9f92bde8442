/*
 * Runs one SIP call leg through an OWT conference client and exposes it as an ICallManager. init
 * asks for camera and microphone permission and builds the camera-backed local stream. startCall
 * then resolves the room id, by a name lookup for room calls, requests a token over REST, joins
 * with it and publishes the local stream, after which the video status is patched on the server.
 * Remote streams are subscribed only when their origin equals sipCallId, which a "relatedCall"
 * system message sets. Screen sharing publishes a second stream and posts BFCP start and stop
 * events, and it shares its flag and publication with ScreenPublishCallback and
 * ScreenTrackListener. A server disconnect releases captures, publications and subscriptions and
 * then notifies the RoomListener.
 */
package sip.rtc;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;

import api.model.MediaOptions;

import cm.model.UlinkError;
import cm.model.call.CallEvent;
import cm.model.call.Dtmf;

import com.mideto.base.log.AppLogger;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.StringListener;
import com.mideto.base.http.j.JsonSerializer;
import com.mideto.base.json.JsonUtils;

import call.manager.CallManager;

import app.callback.ResultCallback;
import app.callback.RoomListener;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.OwtScreenCapturerAndroid;
import org.webrtc.PeerConnection;

import video.capture.CameraSource;

import owt.base.MediaCodecs;
import owt.base.MediaConstraints;
import owt.base.VideoCodecParameters;
import owt.base.ActionCallback;
import owt.base.AudioCodecParameters;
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

import app.stream.util.ScreenShareUtils;

public class SipP2pConnection implements ConferenceClient.ConferenceClientObserver, CameraVideoCapturer.CameraEventsHandler, ICallManager {

    /**
     * Log tag, also used by ScreenPublishCallback.
     */
    static final String TAG = "CMServer-SipP2PConnection";

    /**
     * Receives connection, media and failure events; package-private so the screen-share callbacks
     * can report through it.
     */
    RoomListener eventListener;
    /**
     * Both must be granted before init builds the camera source and local stream.
     */
    private final String[] requiredPermissions =
            {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    /**
     * Set by startCall; it picks the room-name lookup path and decides whether the SIP peer URI
     * gets the sipcall: prefix.
     */
    private boolean isRoomCall;

    private String localName;
    private String localUri;
    private String remoteUri;
    private String roomName;
    private String callId;
    private String cmName;
    private String cmUid;
    /**
     * Origin of the remote streams to subscribe. handleRelatedCall sets it from a relatedCall
     * message, onStreamAdded compares each stream origin with it, and a server disconnect clears
     * it.
     */
    private String sipCallId;
    /**
     * Room id used in the token request and in the stream-status and sipcalls URLs. Direct calls
     * set it from roomName, room calls from the lookup response.
     */
    private String roomId;
    private ConferenceRegister server;
    /**
     * Read once when the object is built, then sent as the Authorization header of every REST call
     * here.
     */
    private String accessToken = CallManager.getConfig().getAuthorization();
    private ConferenceClient conferenceClient;
    private CameraSource cameraCapturer;
    private LocalStream localStream;
    private Publication publication;
    private Subscription mainSubscription;
    /**
     * Set before a screen publish starts, so a second startScreenShare is refused until the
     * publish fails or the publication ends. ScreenPublishCallback and ScreenTrackListener also
     * write it.
     */
    boolean screenSharing;
    Publication screenPublication;
    private Subscription screenSubscription;
    OwtScreenCapturerAndroid screenCapturer;
    /**
     * init sets both flags. After that, videoEnabled changes only when a status patch succeeds,
     * and audioEnabled only when a mute or unmute succeeds.
     */
    private boolean videoEnabled;
    private boolean audioEnabled;

    /**
     * The conference client is built here, before init or startCall, so this object observes it
     * from the start.
     */
    public SipP2pConnection(ConferenceRegister server, RoomListener eventListener) {
        this.server = server;
        this.eventListener = eventListener;
        initConferenceClient();
    }

    /**
     * Sends a JSON Patch that replaces /media/video/status on this user's published stream, so
     * publication and roomId must already be set. For example, enabled=false gives the body
     * [{"op":"replace","path":"/media/video/status","value":"inactive"}]. videoEnabled is updated
     * only in the success handler, and a null callback is allowed.
     */
    private void setVideoStatus(boolean enabled, ResultCallback<Void> callback) {
        JSONArray array = new JSONArray();
        try {
            JSONObject status = new JSONObject();
            status.put("op", "replace");
            status.put("path", "/media/video/status");
            status.put("value", enabled ? "active" : "inactive");
            array.put(status);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onError(new UlinkError(500, "内部错误"));
            }
        }
        HttpClient2.patch().url(server.getServerUrl() + "/rooms/" + roomId + "/streams/" + publication.id())
                .header("Authorization", accessToken)
                .tag("activeVideo")
                .json(true)
                .body(array)
                .build()
                .enqueue(new StringListener() {
                    @Override
                    public void onSuccess(String response) {
                        videoEnabled = enabled;
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (callback != null) {
                            callback.onError(new UlinkError(code, message));
                        }
                    }
                });
    }

    /**
     * Builds the token request and, on success, passes the whole response body to loginWithToken
     * as the token. The user object is turned into a string before it goes into the body, so the
     * server receives it as a JSON string field. A failure is reported through onRequestFailed
     * with code 0 and the server message.
     */
    private void createToken(String roomId) {
        JSONObject body = new JSONObject();
        JSONObject user = new JSONObject();
        JSONObject sipCall = new JSONObject();
        try {
            // Direct calls prefix the remote URI, so remoteUri "abc" becomes "sipcall:abc". Room
            // calls send it unchanged.
            sipCall.put("peerURI", isRoomCall ? remoteUri : "sipcall:".concat(remoteUri));
            JSONObject info = new JSONObject();
            info.put("localname", localName);
            info.put("localuri", localUri);
            info.put("remotename", "remoteSIP");
            info.put("dtmf", "");
            info.put("audiocodec", 0);
            sipCall.put("info", info);
            user.put("sipcall", sipCall);
            user.put("cm", cmName);
            user.put("cmuid", cmUid);
            user.put("callid", callId);
            body.put("role", "presenter");
            body.put("room", roomId);
            body.put("user", user.toString());
            //渠道和地域
            JSONObject preference = new JSONObject();
            preference.put("isp", "isp_out");
            preference.put("region", "shanghai");
            body.put("preference", preference);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLogger.debug(TAG, "createToken: " + body);
        HttpClient2.post().url(server.getServerUrl() + "/tokens")
                .header("Authorization", accessToken)
                .json(true)
                .body(body)
                .build()
                .enqueue(new StringListener() {
                    @Override
                    public void onFailure(int code, String message) {
                        AppLogger.error(TAG, "createToken failed: " + message);
                        if (eventListener != null) {
                            eventListener.onRequestFailed(0, message);
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        AppLogger.debug(TAG, "createToken: token received");
                        loginWithToken(response);
                    }
                });
    }

    /**
     * Asks for the widest offered resolution and the highest offered frame rate, taking the height
     * from the entry that gave the width. With resolutions 640x360 and 1280x720 and frame rates 15
     * and 30, the video option is 1280x720 at 30 fps. Without video capabilities it stays 0x0 at 0
     * fps. H264 is listed before VP8 and OPUS before PCMU, and each option is attached only when
     * its kind is subscribed.
     */
    private SubscribeOptions buildSubscribeOptions(RemoteStream remoteStream, boolean subAudio,
                                                    boolean subVideo) {
        int videoWidth = 0;
        int videoHeight = 0;
        int videoFps = 0;
        SubscriptionCapabilities.VideoSubscriptionCapabilities capabilities = remoteStream.subscriptionCapability.videoSubscriptionCapabilities;
        if (capabilities != null) {
            for (HashMap<String, Integer> resolution : capabilities.resolutions) {
                Integer width = resolution.get("width");
                Integer height = resolution.get("height");
                // The strict comparison keeps the first entry when two resolutions share a width.
                if (width > videoWidth) {
                    videoWidth = width;
                    videoHeight = height;
                }
            }
            for (Integer frameRate : capabilities.frameRates) {
                if (frameRate > videoFps) {
                    videoFps = frameRate;
                }
            }
        }
        SubscribeOptions.VideoSubscriptionConstraints videoOpt = SubscribeOptions.VideoSubscriptionConstraints.builder()
                .setResolution(videoWidth, videoHeight)
                .setFrameRate(videoFps)
                .addCodec(new VideoCodecParameters(MediaCodecs.VideoCodec.H264))
                .addCodec(new VideoCodecParameters(MediaCodecs.VideoCodec.VP8))
                .build();
        SubscribeOptions.AudioSubscriptionConstraints audioOpt = SubscribeOptions.AudioSubscriptionConstraints.builder()
                .addCodec(new AudioCodecParameters(MediaCodecs.AudioCodec.OPUS))
                .addCodec(new AudioCodecParameters(MediaCodecs.AudioCodec.PCMU))
                .build();
        SubscribeOptions.Builder subscribeOptionBuilder = SubscribeOptions.builder(subAudio, subVideo);
        if (subAudio) {
            subscribeOptionBuilder.setAudioOption(audioOpt);
        }
        if (subVideo) {
            subscribeOptionBuilder.setVideoOption(videoOpt);
        }
        return subscribeOptionBuilder.build();
    }

    /**
     * Uses the same selection as buildSubscribeOptions, so later updates ask for what the first
     * subscribe asked for. resolutionWidth gets the width and resolutionHeight the height, matching
     * the log line.
     */
    private Subscription.VideoUpdateOptions getBestUpdateOptions(RemoteStream remoteStream) {
        int videoWidth = 0;
        int videoHeight = 0;
        int videoFps = 0;
        SubscriptionCapabilities.VideoSubscriptionCapabilities capabilities = remoteStream.subscriptionCapability.videoSubscriptionCapabilities;
        if (capabilities != null) {
            for (HashMap<String, Integer> resolution : capabilities.resolutions) {
                Integer width = resolution.get("width");
                Integer height = resolution.get("height");
                if (width > videoWidth) {
                    videoWidth = width;
                    videoHeight = height;
                }
            }
            for (Integer frameRate : capabilities.frameRates) {
                if (frameRate > videoFps) {
                    videoFps = frameRate;
                }
            }
        }
        // With the same capabilities as the buildSubscribeOptions example, the result is width
        // 1280, height 720 and fps 30.
        Subscription.VideoUpdateOptions updateOptions = new Subscription.VideoUpdateOptions();
        updateOptions.resolutionWidth = videoWidth;
        updateOptions.resolutionHeight = videoHeight;
        updateOptions.fps = videoFps;
        AppLogger.debug(TAG, "getBestUpdateOptions:" + videoWidth + "x" + videoHeight);
        return updateOptions;
    }

    /**
     * Resolves a room name to its id with GET /rooms/name:<name>, stores it in roomId and
     * continues with createToken. A response that is not valid JSON is only printed, so the call
     * stops there without a listener event.
     */
    private void joinRoomByName(String roomName) {
        HttpClient2.get().url(server.getServerUrl() + "/rooms/name:" + roomName)
                .header("Authorization", accessToken)
                .json(true)
                .build()
                .enqueue(new StringListener() {
                    @Override
                    public void onFailure(int code, String message) {
                        AppLogger.error(TAG, "joinRoomByName failed: " + message);
                        if (eventListener != null) {
                            eventListener.onRequestFailed(0, message);
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            roomId = json.optString("_id");
                            createToken(roomId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Acts only when "from" matches currentId. "to" then becomes sipCallId, and any stream already
     * present with that id is subscribed. Streams that arrive later are matched in onStreamAdded().
     */
    private void handleRelatedCall(JSONObject sipInfo) {
        if (sipInfo == null) {
            return;
        }
        ConferenceInfo info = conferenceClient.info();
        String currentId = info.self().id;
        if (TextUtils.equals(sipInfo.optString("from"), currentId)) {
            sipCallId = sipInfo.optString("to");
            AppLogger.debug(TAG, "handleRelateCall, sipCallId=" + sipCallId);
            // This covers streams published before the message arrived. onStreamAdded did not
            // subscribe them, because sipCallId was not yet set to their origin.
            for (RemoteStream stream : info.getRemoteStreams()) {
                if (stream.origin().equals(sipCallId)) {
                    subscribeStream(stream);
                }
            }
        }
    }

    /**
     * Builds the client from the ICE servers in the CallManager config, the default HTTPS hostname
     * verifier and HttpClient2's SSL context, then registers this object for conference events.
     */
    private void initConferenceClient() {
        final PeerConnection.RTCConfiguration config =
                new PeerConnection.RTCConfiguration(CallManager.getConfig().getIceServers());
        final ConferenceClientConfiguration connectionOptions = ConferenceClientConfiguration.builder()
                .setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
                .setSSLContext(HttpClient2.config().sslContext())
                .setRTCConfiguration(config)
                .build();
        this.conferenceClient = new ConferenceClient(connectionOptions);
        this.conferenceClient.addObserver(this);
    }

    /**
     * On a successful join the local stream is published at once with no callback, so publish
     * errors are only logged. A join failure is reported to the listener with code 0.
     */
    private void loginWithToken(final String token) {
        this.conferenceClient.join(token, new ActionCallback<ConferenceInfo>() {
            @Override
            public void onSuccess(ConferenceInfo result) {
                AppLogger.debug(TAG, "login: " + JsonUtils.toJson(result));
                publish(null);
            }

            @Override
            public void onFailure(OwtError error) {
                AppLogger.error(TAG, "login failed: " + error.errorMessage);
                if (eventListener != null) {
                    eventListener.onRequestFailed(0, error.errorMessage);
                }
            }
        }, null);
    }

    /**
     * The subscription below is read once, when this listener is built and before subscribe completes, so
     * later changes to the subscription fields are not seen by onUpdated().
     */
    private void subscribeStream(RemoteStream stream) {
        // The observer is attached before subscribing, so events that arrive while the subscribe
        // is pending still reach it.
        stream.addObserver(new RemoteStream.StreamObserver() {
            final boolean isScreenStream = ScreenShareUtils.isSlideStream(stream);
            final Subscription subscription = isScreenStream ? screenSubscription : mainSubscription;

            @Override
            public void onEnded() {
                AppLogger.debug(TAG, "stream ended, isScreenStream: " + isScreenStream);
                // Only the end of a slide stream is reported, with false as the second argument
                // where the local screen share passes true.
                if (isScreenStream && eventListener != null) {
                    eventListener.onMediaStateChanged(false, false);
                }
            }

            //此处订阅没有存储，直接去拿，可能会获取不到stream
            @Override
            public void onUpdated() {
                if (subscription == null) return;
                subscription.applyOptions(getBestUpdateOptions(stream), new ActionCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        AppLogger.debug(TAG, "applyOptions成功");
                    }

                    @Override
                    public void onFailure(OwtError error) {
                        AppLogger.error(TAG, "applyOptions失败: " + error.errorMessage);
                    }
                });
            }
        });
        SubscribeOptions subOption;
        // Slide streams are subscribed video only. Other streams get each kind only when the
        // matching field of stream.publicationSettings is non-null.
        if (ScreenShareUtils.isSlideStream(stream)) {
            subOption = buildSubscribeOptions(stream, false, true);
        } else {
            subOption = buildSubscribeOptions(stream,
                    stream.publicationSettings.audioPublicationSettings != null,
                    stream.publicationSettings.videoPublicationSettings != null);
        }
        AppLogger.debug(TAG, "subscribe: " + JsonUtils.toJson(subOption));
        // On success the subscription is stored in the screen or main slot chosen by
        // isSlideStream, and the listener gets the stream. A failure is only logged.
        this.conferenceClient.subscribe(stream, subOption, new ActionCallback<Subscription>() {
            @Override
            public void onSuccess(Subscription subscription) {
                if (ScreenShareUtils.isSlideStream(stream)) {
                    screenSubscription = subscription;
                    AppLogger.debug(TAG, "订阅辅流成功");
                } else {
                    mainSubscription = subscription;
                    AppLogger.debug(TAG, "订阅主流成功");
                }
                eventListener.onStreamAdded(stream);
            }

            @Override
            public void onFailure(OwtError error) {
                if (ScreenShareUtils.isSlideStream(stream)) {
                    AppLogger.error(TAG, "订阅辅流失败：" + error.errorMessage);
                } else {
                    AppLogger.error(TAG, "订阅主流失败：" + error.errorMessage);
                }
            }
        });
    }

    @Override
    public void onParticipantJoined(Participant participant) {

    }

    @Override
    public void onServerDisconnected() {
        AppLogger.debug(TAG, "onServerDisconnected");
        // Cleared first, so no stream is subscribed again until a new relatedCall message sets it.
        sipCallId = null;
        releaseResources();
        if (eventListener != null) {
            eventListener.onDisconnect();
        }
    }

    /**
     * Each step is skipped when its object was never created. screenSharing is not cleared here;
     * ScreenTrackListener clears it when the publication reports its end.
     */
    @Override
    public void stopScreenShare() {
        // 屏幕共享停止
        if (screenCapturer != null) {
            screenCapturer.stopCapture();
        }
        if (screenPublication != null) {
            screenPublication.stop();
        }
    }

    @Override
    public void sendDtmf(String tone, String callId, ResultCallback<Void> callback) {
        CallEvent callEvent = new CallEvent();
        callEvent.setEvent("call-event");
        callEvent.setData(new Dtmf(callId, tone));
        server.sendMessage(JsonUtils.toJson(callEvent),
                "system", callback);
    }

    @Override
    public void switchCamera() {
        if (cameraCapturer != null) {
            cameraCapturer.switchCamera();
        }
    }

    @Override
    public void onMessageReceived(String message, String from, String to) {
        AppLogger.debug(TAG, "onMessageReceived: " +
                "from: " + from + ", to: " + to + ", message: " + message);
        // Only messages from "system" are parsed. A body that is not JSON is dropped, and
        // relatedCall is the only event handled.
        if (!"system".equals(from)) {
            return;
        }
        JSONObject msg;
        try {
            msg = new JSONObject(message);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String msgType = msg.optString("event");
        switch (msgType) {
            case "relatedCall":
                JSONObject sipInfo = msg.optJSONObject("info");
                handleRelatedCall(sipInfo);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCameraOpening(String cameraName) {
    }

    @Override
    public void onFirstFrameAvailable() {
    }

    /**
     * Camera errors, disconnects and freezes all reach the listener as code 501, while opening,
     * first frame and close only log or do nothing.
     */
    @Override
    public void onCameraError(String errorDescription) {
        AppLogger.error(TAG, "onCameraError: " + errorDescription);
        eventListener.onRequestFailed(501, "摄像头发生错误");
    }

    @Override
    public void onCameraDisconnected() {
        AppLogger.error(TAG, "onCameraDisconnected");
        eventListener.onRequestFailed(501, "摄像头断开");
    }

    @Override
    public void onCameraFreezed(String errorDescription) {
        AppLogger.error(TAG, "onCameraFreezed: " + errorDescription);
        eventListener.onRequestFailed(501, "摄像头被冻结");
    }

    @Override
    public void onCameraClosed() {
        AppLogger.error(TAG, "onCameraClosed");
    }

    /**
     * Stops camera capture, the main publication and subscription, and the screen capture,
     * publication and subscription, each only when it is present.
     */
    public void releaseResources() {
        if (cameraCapturer != null) {
            AppLogger.debug(TAG, "释放cameraCapturer");
            cameraCapturer.dispose();
        }
        if (publication != null) {
            AppLogger.debug(TAG, "释放mPublication");
            publication.stop();
        }
        if (mainSubscription != null) {
            AppLogger.debug(TAG, "释放mSubscription");
            mainSubscription.stop();
        }
        if (screenCapturer != null) {
            AppLogger.debug(TAG, "释放screenCapturer");
            screenCapturer.stopCapture();
        }
        if (screenPublication != null) {
            AppLogger.debug(TAG, "释放mScreenPublication");
            screenPublication.stop();
        }
        if (screenSubscription != null) {
            AppLogger.debug(TAG, "释放mScreenSubscription");
            screenSubscription.stop();
        }
    }

    /**
     * Stores the call parameters that createToken and the URL builders read later.
     */
    @Override
    public void startCall(String localName, String localUri,
                     String remoteUri,
                     String roomName, String callId, String cmName, String cmUid,
                     boolean isRoomCall) {
        this.localName = localName;
        this.localUri = localUri;
        this.remoteUri = remoteUri;
        this.roomName = roomName;
        this.callId = callId;
        this.cmName = cmName;
        this.cmUid = cmUid;
        this.isRoomCall = isRoomCall;
        // room calls look the room id up by name before requesting a token
        if (isRoomCall) {
            // An empty room name falls back to localUri as the name to look up.
            if (TextUtils.isEmpty(roomName)) {
                joinRoomByName(localUri);
            } else {
                joinRoomByName(this.roomName);
            }
        } else {
            // Direct calls use the given room name as the room id itself, with no lookup.
            this.roomId = this.roomName;
            createToken(this.roomId);
        }
    }

    @Override
    public LocalStream getLocalStream() {
        return localStream;
    }

    @Override
    public void refresh() {

    }

    /**
     * Only leaves the conference; releaseResources is a separate public call.
     */
    @Override
    public void stop() {
        conferenceClient.leave();
    }

    @Override
    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    @Override
    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    /**
     * Restarts capture with the same 720, 1280 and 15 that init passes to CameraSource.create.
     */
    @Override
    public void restartCapture() {
        if (cameraCapturer != null) {
            cameraCapturer.stopCapture();
            cameraCapturer.startCapture(720, 1280, 15);
        }
    }

    /**
     * Publishes the camera stream built in init. On success it stores the publication and patches
     * the server video status to the current videoEnabled. The caller's callback completes through
     * setVideoStatus, and a null callback is allowed.
     */
    @Override
    public void publish(ResultCallback<Void> callback) {
        this.conferenceClient.publish(this.localStream, new ActionCallback<Publication>() {
            @Override
            public void onFailure(OwtError error) {
                AppLogger.error(TAG, "推流失败：" + error.errorMessage);
                if (callback != null) {
                    callback.onError(new UlinkError(error.errorCode, error.errorMessage));
                }
            }

            @Override
            public void onSuccess(Publication publication) {
                AppLogger.debug(TAG, "推流成功");
                SipP2pConnection.this.publication = publication;
                setVideoStatus(videoEnabled, callback);
            }
        });
    }

    /**
     * A second share while one is active or pending is refused without calling the callback. The
     * flag is set before publishing, so a call made during the publish is also refused, and
     * ScreenPublishCallback clears it if the publish fails. The screen is captured at 720 by 1280.
     */
    @Override
    public void startScreenShare(Intent data, ResultCallback<Void> callback) {
        if (screenSharing) {
            AppLogger.error(TAG, "重复共享");
            return;
        }
        screenSharing = true;
        screenCapturer = new OwtScreenCapturerAndroid(data, 720, 1280);
        LocalStream screenStream = new LocalStream(screenCapturer);
        conferenceClient.publish(screenStream,
                new ScreenPublishCallback(this, screenStream, callback));
    }

    /**
     * Audio completes the callback as soon as the mute/unmute succeeds. Video completes through
     * setVideoStatus, so it also waits for the patch. Any other track kind never calls the
     * callback.
     */
    @Override
    public void muteTrack(MediaConstraints.TrackKind trackKind, boolean mute,
                     ResultCallback<Void> callback) {
        // Needs a successful publish first, since it acts on publication, and a non-null callback,
        // since every branch that finishes calls it directly.
        if (mute) {
            this.publication.mute(trackKind, new ActionCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    if (trackKind == MediaConstraints.TrackKind.AUDIO) {
                        // Local audio state changes only after the server-side mute succeeds.
                        audioEnabled = false;
                        localStream.disableAudio();
                        callback.onSuccess(null);
                    } else if (trackKind == MediaConstraints.TrackKind.VIDEO) {
                        // videoEnabled is left to setVideoStatus, which changes it only once the
                        // patch succeeds.
                        localStream.disableVideo();
                        setVideoStatus(false, callback);
                    }
                }

                @Override
                public void onFailure(OwtError error) {
                    callback.onError(new UlinkError(error.errorCode, error.errorMessage));
                }
            });
        } else {
            publication.unmute(trackKind, new ActionCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    if (trackKind == MediaConstraints.TrackKind.AUDIO) {
                        audioEnabled = true;
                        localStream.enableAudio();
                        callback.onSuccess(null);
                    } else if (trackKind == MediaConstraints.TrackKind.VIDEO) {
                        localStream.enableVideo();
                        setVideoStatus(true, callback);
                    }
                }

                @Override
                public void onFailure(OwtError error) {
                    callback.onError(new UlinkError(error.errorCode, error.errorMessage));
                }
            });
        }
    }

    /**
     * Requests camera and microphone permission. When all are granted, it stores the audio and
     * video flags, creates a camera source that reports its events to this object, builds the
     * local stream with default audio constraints and disables the tracks that start off, then
     * calls the callback and onConnected. When any permission is denied, it reports code 0 and
     * leaves the conference without calling the callback.
     */
    @Override
    public void init(final boolean audioEnabled, final boolean videoEnabled,
                     FastPermissions permissions, final ResultCallback<Void> callback) {
        AppLogger.debug(TAG, "init");
        permissions.permissions(requiredPermissions).callback(new FastPermissions.PermissionCallback() {
            @Override
            public void onResult(int requestCode, boolean isAllGranted,
                                     Map<String, Boolean> permissions) {
                if (isAllGranted) {
                    AppLogger.debug(TAG, "权限允许");
                    SipP2pConnection.this.audioEnabled = audioEnabled;
                    SipP2pConnection.this.videoEnabled = videoEnabled;
                    cameraCapturer = CameraSource.create(720, 1280,
                            15, false, true, SipP2pConnection.this);
                    localStream = new LocalStream(cameraCapturer, new MediaConstraints.AudioTrackConstraints());
                    if (!audioEnabled) {
                        localStream.disableAudio();
                    }
                    if (!videoEnabled) {
                        localStream.disableVideo();
                    }
                    callback.onSuccess(null);
                    eventListener.onConnected();
                } else {
                    AppLogger.error(TAG, "权限被拒绝");
                    eventListener.onRequestFailed(0, "权限被拒绝，无法使用该功能");
                    stop();
                }
            }
        }).request(0);
    }

    /**
     * Subscribes a new stream only when its origin is the participant named by the last
     * relatedCall message. Before that message no stream matches, since sipCallId is still null.
     */
    @Override
    public void onStreamAdded(RemoteStream stream) {
        AppLogger.debug(TAG, "onStreamAdded: " + JsonUtils.toJson(stream));
        if (stream.origin().equals(sipCallId)) {
            subscribeStream(stream);
        }
    }

    /**
     * Posts a BFCP start or stop event for the screen stream to the room's sipcalls endpoint. The
     * peer URI carries the event name, incoming audio and video are both enabled, and outgoing
     * audio and video both name mediaId. The body goes through JsonSerializer, and the result is
     * only logged.
     */
    final void sendBfcpEvent(boolean startBfcp, String mediaId) {
        MediaOptions event = new MediaOptions();
        event.setPeerURI(startBfcp ? "event:StartBFCP" : "event:StopBFCP");
        event.getMediaIn().setAudio(true);
        event.getMediaIn().setVideo(true);
        event.getMediaOut().setAudio(new MediaOptions.Audio(mediaId));
        event.getMediaOut().setVideo(new MediaOptions.Video(mediaId));
        HttpClient2.post().url(server.getServerUrl() + "/rooms/" + roomId + "/sipcalls")
                .header("Authorization", accessToken)
                .body(event)
                .converter(new JsonSerializer())
                .build()
                .enqueue(new StringListener() {
                    @Override
                    public void onSuccess(String response) {
                        AppLogger.debug(TAG, "sipcalls BFCP successful");
                    }

                    @Override
                    public void onFailure(int code, String error) {
                        AppLogger.error(TAG, "sipcalls BFCP failed: " + error);
                    }
                });
    }
}

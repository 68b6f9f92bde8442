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

import video.camera.CameraSource;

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
import owt.base.d0;
import owt.base.f0;
import owt.base.q;
import owt.base.w;
import owt.base.x;
import owt.base.z;
import owt.conference.ConferenceClient;
import owt.conference.a1;
import owt.conference.d1;
import owt.conference.e1;
import owt.conference.i1;
import owt.conference.k1;
import owt.conference.l1;
import owt.conference.m1;
import owt.conference.z0;

/**
 * 桥接连接
 */
public class P2PBridgeConnection implements ConferenceClient.a, CallControl, CameraVideoCapturer.CameraEventsHandler {
    private ConferenceRegister service;
    private RoomListener callback;

    private ConferenceClient conferenceClient;

    private String userName;
    private String userUri;
    private String callId;
    private String cmId;
    private String cmUid;
    private String roomId;
    private String sipCallId;
    private String authToken;

    private w mediaManager;
    private e1 publication;
    private l1 remoteSubscription;
    private e1 screenPublication;
    private l1 screenSubscription;

    private boolean audioEnabled;
    private boolean videoEnabled;
    private CameraSource cameraCapturer;
    private OwtScreenCapturerAndroid screenCapturer;
    private boolean screenSharing;

    private final String[] requiredPermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
    };

    public P2PBridgeConnection(ConferenceRegister service, RoomListener callback) {
        // The authorization header is read once here, so a later change in the config does not
        // reach this connection.
        this.authToken = CallManager.getConfig().getAuthorization();
        this.service = service;
        this.callback = callback;
        initConference();
    }

    /**
     * The server only learns the new video state through this PATCH, and videoEnabled changes only
     * after it succeeds. publication must already be set, because its id is part of the URL.
     */
    private void updateVideoStatus(boolean enabled, ResultCallback<Void> result) {
        JSONArray jsonArray = new JSONArray();
        try {
            // The body is a JSON Patch list with one replace operation, e.g.
            // [{"op":"replace","path":"/media/video/status","value":"inactive"}].
            jsonArray.put(new JSONObject().put("op", "replace").put("path", "/media/video/status").put("value", enabled ? "active" : "inactive"));
        } catch (JSONException e) {
            if (result != null) {
                result.onError(new UlinkError(500, "内部错误"));
            }
        }

        HttpClient2.patch()
                .url(service.getServerUrl() + "/rooms/" + roomId + "/streams/" + publication.a())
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

                    }

                    @Override
                    public void onSuccess(String token) {
                        AppLogger.debug("CMServer-P2PBridgeConnection", "createToken: success");
                        // Login happens only after a token is returned, and the response body is
                        // passed through unchanged as the token.
                        login(token);
                    }
                });
    }

    /**
     * Codecs are added in order of preference: H264 before VP8 and OPUS before PCMU. Options are
     * attached only for the kinds being requested.
     */
    private k1 buildSubscribeOptions(boolean audio, boolean video) {
        k1.d_2 videoOptions = k1.d_2.f()
                .a(new f0(MediaCodecs.VideoCodec.H264))
                .a(new f0(MediaCodecs.VideoCodec.VP8))
                .b();

        k1.b_2 audioOptions = k1.b_2.a()
                .a(new owt.base.r(MediaCodecs.AudioCodec.OPUS))
                .a(new owt.base.r(MediaCodecs.AudioCodec.PCMU))
                .b();

        k1.c_2 subscribeOptionsBuilder = k1.a(audio, video);
        if (audio) {
            subscribeOptionsBuilder.b(audioOptions);
        }
        if (video) {
            subscribeOptionsBuilder.c(videoOptions);
        }
        return subscribeOptionsBuilder.a();
    }

    private l1.b_2 getBestUpdateOptions(i1 stream) {
        m1.b_2 capabilities = stream.h.b;
        int width = 0;
        int height = 0;
        int fps = 0;
        if (capabilities != null) {
            List<HashMap<String, Integer>> resolutions = capabilities.b;
            // The largest width wins and the height is taken from that same entry, so the pair
            // stays a real resolution; on equal widths the first entry is kept. Example: 640x360
            // and 1280x720 give 1280x720. If capabilities is null, the options carry 0x0 at 0 fps.
            for (HashMap<String, Integer> res : resolutions) {
                Integer w = res.get("width");
                Integer h = res.get("height");
                if (w > width) {
                    width = w;
                    height = h;
                }
            }
            List<Integer> frames = capabilities.c;
            for (Integer i : frames) {
                if (i > fps) {
                    fps = i;
                }
            }
        }
        // Width goes to options.b and height to options.a; keep this mapping if the fields are
        // ever swapped or renamed.
        l1.b_2 options = new l1.b_2();
        options.b = width;
        options.a = height;
        options.c = fps;
        AppLogger.debug("CMServer-P2PBridgeConnection", "getBestUpdateOptions:" + width + "x" + height);
        return options;
    }

    /**
     * The call id from a relatedCall event decides which conference streams belong to the SIP leg.
     * It is stored first so streams that arrive later are matched in l(). The loop then subscribes
     * to streams that were already present.
     */
    private void handleRelatedCall(JSONObject ruser) {
        if (ruser == null) {
            return;
        }
        sipCallId = ruser.optString("id");
        AppLogger.debug("CMServer-P2PBridgeConnection", "handleRelateCall, sipCallId=" + sipCallId);
        for (i1 stream : conferenceClient.B().b()) {
            if (stream.q().equals(sipCallId)) {
                handleStream(stream);
            }
        }
    }

    private void initConference() {
        PeerConnection.RTCConfiguration rtcConfiguration = new PeerConnection.RTCConfiguration(CallManager.getConfig().getIceServers());

        // The conference client uses the same SSL context as the REST calls, the default hostname
        // verifier, and the configured ICE servers.
        z0 configuration = z0.a()
                .b(HttpsURLConnection.getDefaultHostnameVerifier())
                .d(HttpClient2.getInstance().getSslContext())
                .c(rtcConfiguration)
                .a();

        conferenceClient = new ConferenceClient(configuration);
        // This object receives the client's events, such as e0, l and b.
        conferenceClient.s(this);
    }

    @Override
    public void v() {

    }

    @Override
    public void I(d1 participant) {

    }

    @Override
    public void e0(String message, String sender, String receiver) {
        AppLogger.debug("CMServer-P2PBridgeConnection", "onMessageReceived: from: " + sender + ", to: " + receiver + ", message: " + message);
        // Only messages whose sender is "system" are acted on; anything else is logged and
        // ignored.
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

                // Publishing the local stream waits for the relatedCall event, after subscribing
                // to the matching remote streams. Since publish(null) passes no callback, the only
                // outcome is the log line.
                publish(null);
                break;
        }
    }

    @Override
    public void b() {
        AppLogger.debug("CMServer-P2PBridgeConnection", "onServerDisconnected");
        // Clearing the call id stops any later stream-added callback from matching before
        // release() runs.
        sipCallId = null;
        release();
        if (callback != null) {
            callback.onDisconnect();
        }
    }


    private void login(String token) {
        conferenceClient.C(token, new q<a1>() {
            @Override
            public void onSuccess(a1 info) {
                AppLogger.debug("CMServer-P2PBridgeConnection", "login: " + JsonUtils.toJson(info));
            }

            @Override
            public void a(z error) {

            }
        }, null);
    }

    @Override
    public void join(String name, String uri, String phoneNumber, String room, String callId, String cmId, String cmUid, boolean isVideoCall) {
        this.userName = name;
        this.userUri = uri;
        this.roomId = room;
        this.callId = callId;
        this.cmId = cmId;
        this.cmUid = cmUid;
        createToken(room);
    }

    @Override
    public void init(final boolean audioEnabled, final boolean videoEnabled, FastPermissions fastPermissions, final ResultCallback<Void> result) {
        AppLogger.debug("CMServer-P2PBridgeConnection", "init");
        fastPermissions.permissions(requiredPermissions).callback(new FastPermissions.Callback() {
            @Override
            public void onResult(int code, boolean succeed, Map<String, Boolean> permissions) {
                if (succeed) {
                    AppLogger.debug("CMServer-P2PBridgeConnection", "权限允许");
                    P2PBridgeConnection.this.audioEnabled = audioEnabled;
                    P2PBridgeConnection.this.videoEnabled = videoEnabled;
                    // Capture runs at 720x1280, portrait, at 15 fps; restartCapture restarts with
                    // the same values.
                    cameraCapturer = CameraSource.create(720 /* width */, 1280 /* height */, 15 /* fps */, false, true, P2PBridgeConnection.this);
                    mediaManager = new w(cameraCapturer, new x());
                    if (!audioEnabled) {
                        mediaManager.d();
                    }
                    if (!videoEnabled) {
                        mediaManager.e();
                    }
                    // The caller's result is reported before the room listener's onConnected.
                    result.onSuccess(null);
                    callback.onConnected();
                } else {
                    AppLogger.error("CMServer-P2PBridgeConnection", "权限被拒绝");
                    callback.onRequestFailed(0, "权限被拒绝，无法使用该功能");
                    // If permission is denied, the conference client is stopped and no capturer or
                    // local stream is created.
                    stop();
                }
            }
        }).request(0);
    }

    @Override
    public void l(i1 stream) {
        AppLogger.debug("CMServer-P2PBridgeConnection", "onStreamAdded: " + JsonUtils.toJson(stream));
        if (stream.q().equals(sipCallId)) {
            handleStream(stream);
        }
    }

    private void handleStream(final i1 stream) {
        stream.p(new d0.a() {
            // The screen check is made once per stream, and the listener relies on it for both of
            // its callbacks.
            final boolean isScreen = ScreenShareUtils.isScreenStream(stream);

            @Override
            public void a() {
                AppLogger.debug("CMServer-P2PBridgeConnection", "stream ended, isScreenStream: " + isScreen);
                if (isScreen && callback != null) {
                    screenSubscription = null;
                    callback.onMediaStateChanged(false, false);
                }
            }

            // The best options are reapplied to whichever subscription matches this stream kind.
            // Nothing happens while that subscription is still null.
            @Override
            public void d() {
                l1 subscription = isScreen ? screenSubscription : remoteSubscription;
                if (subscription != null) {
                    subscription.b(getBestUpdateOptions(stream), new q<Void>() {
                        @Override
                        public void a(z error) {
                            AppLogger.error("CMServer-P2PBridgeConnection", "applyOptions失败: " + error.b);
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
        // or video depending on whether i.a and i.b are set.
        k1 options = ScreenShareUtils.isScreenStream(stream) ? buildSubscribeOptions(false, true) : buildSubscribeOptions(stream.i.a != null, stream.i.b != null);
        AppLogger.debug("CMServer-P2PBridgeConnection", "subscribe: " + JsonUtils.toJson(options));
        conferenceClient.x0(stream, options, new q<l1>() {
            @Override
            public void onSuccess(l1 subscription) {
                String msg;
                if (ScreenShareUtils.isScreenStream(stream)) {
                    screenSubscription = subscription;
                    msg = "订阅辅流成功";
                } else {
                    remoteSubscription = subscription;
                    // Only the main subscription forwards remote track changes as onMuteChanged;
                    // the screen subscription registers no such listener.
                    remoteSubscription.a(new l1.a() {
                        @Override
                        public void a() {

                        }

                        @Override
                        public void F(String trackId, MediaConstraints.TrackKind type) {
                            AppLogger.debug("CMServer-P2PBridgeConnection", "远端视频打开");
                            callback.onMuteChanged(false);
                        }

                        @Override
                        public void L(String trackId, MediaConstraints.TrackKind type) {
                            AppLogger.debug("CMServer-P2PBridgeConnection", "远端视频关闭");
                            callback.onMuteChanged(true);
                        }
                    });
                    msg = "订阅主流成功";
                }
                AppLogger.debug("CMServer-P2PBridgeConnection", msg);
                callback.onStreamAdded(stream);
            }

            @Override
            public void a(z error) {
                String msg;
                if (ScreenShareUtils.isScreenStream(stream)) {
                    msg = "订阅辅流失败：";
                } else {
                    msg = "订阅主流失败：";
                }

                AppLogger.error("CMServer-P2PBridgeConnection", msg + error.b);
            }
        });
    }

    @Override
    public w getLocalStream() {
        return mediaManager;
    }

    @Override
    public void stop() {
        conferenceClient.p0();
    }

    @Override
    public void restartCapture() {
        if (cameraCapturer != null) {
            cameraCapturer.stopCapture();
            cameraCapturer.startCapture(720, 1280, 15);
        }
    }

    @Override
    public void switchCamera() {
        if (cameraCapturer != null) {
            cameraCapturer.switchCamera();
        }
    }

    @Override
    public void publish(ResultCallback<Void> result) {
        conferenceClient.s0(mediaManager, new q<e1>() {
            @Override
            public void onSuccess(e1 localPublication) {
                AppLogger.debug("CMServer-P2PBridgeConnection", "推流成功");
                publication = localPublication;
            }

            @Override
            public void a(z error) {
                AppLogger.error("CMServer-P2PBridgeConnection", "推流失败：" + error.b);
            }
        });
    }

    @Override
    public void stopScreenShare() {
        if (screenCapturer != null) {
            screenCapturer.stopCapture();
        }
        if (screenPublication != null) {
            screenPublication.m();
        }
    }

    @Override
    public void startScreenShare(Intent intent, final ResultCallback<Void> result) {
        // The flag is set before the asynchronous publish, so a second call made while the first
        // is pending is rejected. It is cleared only on publish failure or when the publication
        // ends. stopScreenShare leaves it as it is.
        if (screenSharing) {
            AppLogger.error("CMServer-P2PBridgeConnection", "重复共享");
            return;
        }

        screenSharing = true;

        screenCapturer = new OwtScreenCapturerAndroid(intent, 720, 1280);
        w screenLocalStream = new w(screenCapturer);

        conferenceClient.s0(screenLocalStream, new q<e1>() {
            @Override
            public void onSuccess(e1 screenShareSession) {
                screenSharing = true;
                screenPublication = screenShareSession;
                // Publication Ended
                screenPublication.b(new e1.a() {
                    @Override
                    public void c(MediaConstraints.TrackKind trackKind) {

                    }

                    @Override
                    public void b(MediaConstraints.TrackKind trackKind) {
                    }

                    // The publication has ended, so sharing can start again and the listener is
                    // told that screen media stopped.
                    @Override
                    public void a() {
                        screenSharing = false;
                        callback.onMediaStateChanged(false, true);
                    }
                });
                result.onSuccess(null);
                callback.onMediaStateChanged(true, true);
            }

            @Override
            public void a(z error) {
                AppLogger.error("CMServer-P2PBridgeConnection", "publish screen失败：" + error.b);
                // On failure the capturer is disposed and the flag is reset, so the caller can try
                // again with a new intent.
                screenSharing = false;
                if (screenCapturer != null) {
                    screenCapturer.dispose();
                }
                result.onError(new UlinkError(error.a, error.b));
            }
        });
    }

    @Override
    public void sendDtmf(String tone, String duration, ResultCallback<Void> result) {
        CallEvent<Dtmf> message = new CallEvent<>();
        message.setEvent("call-event");
        message.setData(new Dtmf(duration, tone));
        // A DTMF tone is sent as a "call-event" message to "system" through the register service,
        // not on the media path.
        service.sendMessage(JsonUtils.toJson(message), "system", result);
    }

    @Override
    public void muteTrack(MediaConstraints.TrackKind trackKind, boolean mute, final ResultCallback<Void> result) {
        // Muting needs a local publication, which publish() only sets on success.
        if (publication == null) {
            result.onError(new UlinkError("未连接成功"));
            return;
        }
        if (mute) {
            publication.i(trackKind, new q<Void>() {
                @Override
                public void onSuccess(Void unused) {
                    // For audio, the local flag and result are settled here. For video, the result
                    // is reported after the status PATCH, so a server failure reaches the caller
                    // even though the track change already went through.
                    if (trackKind == MediaConstraints.TrackKind.AUDIO) {
                        audioEnabled = false;
                        mediaManager.d();
                        result.onSuccess(null);
                    } else if (trackKind == MediaConstraints.TrackKind.VIDEO) {
                        mediaManager.e();
                        updateVideoStatus(false, result);
                    }
                }

                @Override
                public void a(z error) {
                    result.onError(new UlinkError(error.a, error.b));
                }
            });
        } else {
            publication.n(trackKind, new q<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    if (trackKind == MediaConstraints.TrackKind.AUDIO) {
                        audioEnabled = true;
                        mediaManager.f();
                        result.onSuccess(null);
                    } else if (trackKind == MediaConstraints.TrackKind.VIDEO) {
                        mediaManager.g();
                        updateVideoStatus(true, result);
                    }
                }

                @Override
                public void a(z error) {
                    result.onError(new UlinkError(error.a, error.b));
                }
            });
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
    public void onFirstFrameAvailable() {

    }

    @Override
    public void onCameraOpening(String s) {

    }

    @Override
    public void onCameraError(String s) {
        AppLogger.error("CMServer-P2PBridgeConnection", "onCameraError: " + s);
        callback.onRequestFailed(501, "摄像头发生错误");
    }

    @Override
    public void onCameraDisconnected() {
        AppLogger.error("CMServer-P2PBridgeConnection", "onCameraDisconnected");
        callback.onRequestFailed(501, "摄像头断开");
    }

    @Override
    public void onCameraFreezed(String s) {
        AppLogger.error("CMServer-P2PBridgeConnection", "onCameraFreezed: " + s);
        callback.onRequestFailed(501, "摄像头被冻结");
    }

    @Override
    public void onCameraClosed() {
        AppLogger.error("CMServer-P2PBridgeConnection", "onCameraClosed");
    }

    /**
     * Local capture and publications are released before subscriptions, and camera resources
     * before screen resources. Each step runs only if that object was created.
     */
    public void release() {
        if (cameraCapturer != null) {
            AppLogger.debug("CMServer-P2PBridgeConnection", "释放cameraCapturer");
            cameraCapturer.dispose();
        }
        if (publication != null) {
            AppLogger.debug("CMServer-P2PBridgeConnection", "释放mPublication");
            publication.m();
        }
        if (remoteSubscription != null) {
            AppLogger.debug("CMServer-P2PBridgeConnection", "释放mSubscription");
            remoteSubscription.h();
        }
        if (screenCapturer != null) {
            AppLogger.debug("CMServer-P2PBridgeConnection", "释放screenCapturer");
            screenCapturer.stopCapture();
        }
        if (screenPublication != null) {
            AppLogger.debug("CMServer-P2PBridgeConnection", "释放mScreenPublication");
            screenPublication.m();
        }
        if (screenSubscription != null) {
            AppLogger.debug("CMServer-P2PBridgeConnection", "释放mScreenSubscription");
            screenSubscription.h();
        }
    }
}

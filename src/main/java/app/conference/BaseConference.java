/*
 * Manages one client's session in a multipoint video conference. join chains four HTTP calls:
 * conference info from vmsUrl, media-server details for the chosen ISP, a room lookup, and token
 * creation. It then hands the token to ConferenceClient.join. After that, the class publishes
 * camera and screen streams, subscribes to remote streams, and keeps the participants list in step
 * with client callbacks and JSON data-channel events. It also sends REST PATCH, POST and DELETE
 * calls to serverUrl, signed with the Basic authHeader built during join. serverUrl, authHeader
 * and confInfo are only set part-way through join, and room, selfParticipant and viewManager are
 * read but never assigned here, so most operations need those set first.
 */
package app.conference;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import api.model.JoinInfo;
import api.model.MediaOptions;
import api.model.ParticipantInfo;
import api.model.PublishSettings;
import api.model.Result;
import api.model.Room;
import api.view.RendererView;

import app.callback.ResultCallback;

import cm.model.UlinkError;

import com.mideto.base.codec.Base64Utils;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.RequestChain;
import com.mideto.base.http.callback.StringListener;
import com.mideto.base.http.j.JsonSerializer;
import com.mideto.base.http.j.TypedJsonParser;

import com.mideto.base.json.JsonUtils;
import com.mideto.base.log.AppLogger;
import com.google.gson.reflect.TypeToken;

import app.helper.DeviceIdentifier;
import app.helper.StreamTypes;
import conference.listener.ParticipantListener;

import ecm.model.ConfInfo;
import ecm.model.EmcuInfo;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import video.capture.CameraSource;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.OwtScreenCapturerAndroid;
import org.webrtc.PeerConnection;
import org.webrtc.RTCStatsReport;

import owt.base.MediaCodecs;
import owt.base.MediaConstraints;
import owt.base.Stream;
import owt.base.VideoCodecParameters;
import owt.base.VideoEncodingParameters;
import owt.base.ActionCallback;
import owt.base.AudioCodecParameters;
import owt.base.LocalStream;
import owt.conference.ConferenceClient;
import owt.conference.ConferenceInfo;
import owt.conference.Participant;
import owt.conference.Publication;
import owt.conference.PublicationSettings;
import owt.conference.PublishOptions;
import owt.conference.RemoteStream;
import owt.conference.SubscribeOptions;
import owt.conference.Subscription;
import owt.conference.ConferenceClientConfiguration;

public abstract class BaseConference implements ConferenceController, ConferenceClient.ConferenceClientObserver, CameraVideoCapturer.CameraEventsHandler {

    private static final String LOG_TAG = "f";
    /**
     * Only changeParticipantName uses this pool. Its work issues blocking execute() calls, so
     * three threads let up to three renames run at once without blocking the caller.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Used for the main looper in the constructor and for the device id sent in the join token
     * request.
     */
    protected final Context context;

    protected EmcuInfo emcuInfo;
    protected String serverUrl;
    protected ConferenceClient client;
    /**
     * Replaced on each "UlinkConfInfo_Change" event, after applyConfInfo has compared the old
     * value against the new one.
     */
    protected ConfInfo confInfo;
    protected ParticipantListener listener;
    protected ConferenceInfo room;
    protected ParticipantInfo selfParticipant;
    protected ParticipantInfo hostParticipant;
    protected boolean joined;
    /**
     * Copy-on-write because client callbacks add and remove entries while other threads iterate
     * it; each for-each loop walks a snapshot, so removals during a loop neither throw nor show up
     * in that loop.
     */
    protected final List<ParticipantInfo> participants;
    /**
     * Holds "Basic " plus the Base64 of userId:password from EmcuInfo; stays null until join
     * reaches the EmcuInfo step, so every REST call before that is sent without credentials.
     */
    protected String authHeader;
    protected Handler mainHandler;
    protected RendererManager viewManager;

    protected Publication localPublication;
    protected Publication screenPublication;
    /**
     * Kept, together with screenPublishOptions, so reconnect can republish the same local streams
     * with the same encoding they were first published with.
     */
    private PublishOptions cameraPublishOptions;
    private PublishOptions screenPublishOptions;

    public boolean isScreenSharing() {
        return screenSharing;
    }

    /**
     * Set true only when a screen publication succeeds, and cleared when that publication ends or
     * a republish fails; reconnect reads it to decide whether to republish the screen.
     */
    private boolean screenSharing;

    /**
     * Maps each remote stream to its subscription; releaseMedia stops every value and the
     * onUpdated observer in subscribeRemote looks entries up here, but no entry is added in this
     * class.
     */
    protected Map<Stream, Subscription> remoteStreams;
    protected String vmsUrl;
    protected LocalStream cameraStream;
    protected LocalStream screenStream;
    /**
     * Set by the camera error, disconnect and freeze callbacks, and cleared again by
     * onFirstFrameAvailable.
     */
    protected boolean cameraFailed;
    protected final VirtualBackgroundProcessor backgroundProcessor;
    protected CameraSource capturer;
    private OwtScreenCapturerAndroid screenCapturer;


    /**
     * The handler is bound to the main looper so view work can be posted from network threads. The
     * client is built last, after the list, map and processor, because createConferenceClient
     * registers this object as the observer of that client.
     */
    public BaseConference(Context context, List<PeerConnection.IceServer> iceServers) {
        this.context = context;
        mainHandler = new Handler(context.getMainLooper());
        participants = new CopyOnWriteArrayList<>();
        remoteStreams = new HashMap<>();
        backgroundProcessor = new VirtualBackgroundProcessor();
        createConferenceClient(iceServers);
    }

    /**
     * Runs on the executor, because both PATCH helpers block until their responses arrive. It
     * first requires uid to be in participants. It then patches the participant's user JSON,
     * relabels the participant's video inside the mixed stream, and broadcasts a "changeName" data
     * message. Each step runs only if the one before returned true. A false result, or an
     * IOException, ends in callback.onError, so the message goes out only after both server
     * updates succeed.
     */
    private void renameParticipant(String uid, String newName, ResultCallback<Void> callback) {
        ParticipantInfo p = null;
        for (ParticipantInfo participant : participants) {
            if (TextUtils.equals(uid, participant.getId())) {
                p = participant;
                break;
            }
        }
        if (p == null) {
            callback.onError(new UlinkError("找不到对应的与会者"));
            return;
        }
        // room must already be set here, or this throws before any request is made.
        String roomId = room.id();
        String mixedStreamId = "";
        String videoStreamId = "";
        // Takes the id of the last common mixed stream in the room, and the id of the last
        // non-share stream whose origin is uid. For example, if streams M (mixed), V (from uid)
        // and S (share from uid) are present, this yields mixedStreamId = M and videoStreamId = V.
        // If no such stream exists, the id stays empty.
        for (RemoteStream stream : room.getRemoteStreams()) {
            if (StreamTypes.isCommonMixedStream(stream)) {
                mixedStreamId = stream.id();
            } else {
                if (TextUtils.equals(stream.origin(), uid)) {
                    if (!StreamTypes.isShareStream(stream)) {
                        videoStreamId = stream.id();
                    }
                }
            }
        }
        try {
            if (updateParticipantName(serverUrl, roomId, uid, newName, p.getUserJson())) {
                if (updateStreamLabel(serverUrl, roomId, mixedStreamId, videoStreamId, newName)) {
                    sendChangeNameEvent(uid, newName, callback);
                } else {
                    callback.onError(new UlinkError("修改名称失败"));
                }
            } else {
                callback.onError(new UlinkError("修改名称失败"));
            }
        } catch (IOException e) {
            e.printStackTrace();
            callback.onError(new UlinkError(e.getMessage()));
        }
    }

    /**
     * Builds a one-operation JSON Patch that replaces /user with the participant's user JSON, with
     * its name changed and the result serialized back into a string. For example, userJson
     * {"name":"A","waiting":false} and newName "B" give the value
     * "{\"name\":\"B\",\"waiting\":false}". If userJson does not parse, the catch only logs and
     * the empty array [] is still sent.
     */
    private boolean updateParticipantName(String url, String roomId, String uid, String newName, String userJson) throws IOException {
        Response response;
        JSONArray patchOps = new JSONArray();
        try {
            patchOps.put(new JSONObject().put("op", "replace").put("path", "/user").put("value", new JSONObject(userJson).put("name", newName).toString()));
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error(LOG_TAG, "构造json请求体失败");
        }
        response = HttpClient2.patch()
                .url(url + "/rooms/" + roomId + "/participants/" + uid)
                .tag("changeName")
                .ssl(true)
                .header("Authorization", authHeader)
                .body(patchOps)
                .build()
                .execute();
        // execute() blocks the calling thread. A null body counts as failure; otherwise the result
        // is true only for a 2xx status whose body is valid JSON.
        if (response.body() == null) {
            return false;
        }
        String message = response.body().string();
        AppLogger.debug(LOG_TAG, "message: " + message);
        return response.isSuccessful() && JsonUtils.isValidJson(message);
    }

    /**
     * Each update method reads the old confInfo to detect a change, so this must run before the
     * field is replaced. For the first ConfInfo, while confInfo is null, the recording, chat and
     * share checks report nothing.
     */
    private void applyConfInfo(ConfInfo newConfInfo) {
        updateHost(newConfInfo);
        updateSpeaker(newConfInfo);
        updateConfTalk(newConfInfo);
        updateRecording(newConfInfo);
        updateShareStream(newConfInfo);
    }

    /**
     * Fires only on a real change of the recording flag, so repeating the same ConfInfo produces
     * no event.
     */
    private void updateRecording(ConfInfo newConfInfo) {
        if (confInfo != null && newConfInfo.isRecording() != confInfo.isRecording()) {
            if (listener != null) {
                listener.onRecordingChanged(newConfInfo.isRecording());
            }
        }
    }

    private void updateConfTalk(ConfInfo newConfInfo) {
        if (confInfo != null && newConfInfo.isConfTalkEnable() != confInfo.isConfTalkEnable()) {
            if (listener != null) {
                listener.onChatEnabledChanged(newConfInfo.isConfTalkEnable());
            }
        }
    }

    /**
     * Posts the token request with 30-second connect, read and write timeouts. The response body
     * string is passed on unchanged to joinWithToken as the token.
     */
    private void createToken(JSONObject requestBody, StringListener callback) {
        HttpClient2.post()
                .url(serverUrl + "/tokens")
                .ssl(true)
                .connectTimeout(30000)
                .readTimeout(30000)
                .writeTimeout(30000)
                .header("Authorization", authHeader)
                .body(requestBody)
                .build()
                .enqueue(callback);
    }

    /**
     * Unwraps the Result envelope before the caller sees it. A null result becomes failure 9001,
     * and a non-zero code is forwarded with the server's message. Only code 0 delivers getData(),
     * which can still be null.
     */
    private void fetchConferenceInfo(String confNum, com.mideto.base.http.callback.ResultCallback<ConfInfo> resultCallback) {
        final Type TYPE_RESULT_CONF_INFO = new TypeToken<Result<ConfInfo>>() {
        }.getType();
        HttpClient2.get().url(vmsUrl + "/admin/api/v2/conference/getConferenceInfo/" + confNum)
                .responseType(TYPE_RESULT_CONF_INFO)
                .parser(new TypedJsonParser<>())
                .ssl(true)
                .build()
                .enqueue(new com.mideto.base.http.callback.ResultCallback<Result<ConfInfo>>() {
                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        resultCallback.onFailure(errorCode, errorMessage);
                    }

                    @Override
                    public void onResult(Result<ConfInfo> result) {
                        if (result == null) {
                            resultCallback.onFailure(9001, "网络响应为空");
                        } else {
                            if (result.getCode() != 0) {
                                resultCallback.onFailure(result.getCode(), result.getMessage());
                            } else {
                                resultCallback.onResult(result.getData());
                            }
                        }
                    }
                });
    }

    /**
     * Unlike fetchConferenceInfo, this passes the whole Result envelope through, so join checks
     * the code and data itself. A JSONException while building the two-field body is rethrown
     * unchecked instead of reported through the callback.
     */
    private void fetchEmcuInfo(String confId, String isp, com.mideto.base.http.callback.ResultCallback<Result<EmcuInfo>> resultCallback) {
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("confId", confId);
            requestBody.put("isp", isp);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        final Type TYPE_RESULT_EMCU_INFO = new TypeToken<Result<EmcuInfo>>() {
        }.getType();
        HttpClient2.post()
                .url(vmsUrl + "/admin/api/v2/conference/getEmcuInfoByIsp")
                .body(requestBody)
                .ssl(true)
                .resultType(TYPE_RESULT_EMCU_INFO)
                .resultParser(new TypedJsonParser<>())
                .build()
                .enqueue(resultCallback);
    }

    /**
     * Looks the room up by name, using the "name:" prefix and the conference number. The response
     * maps straight onto Room with no envelope, and the room's _id is later put into the token
     * request.
     */
    private void fetchRoom(String confNum, com.mideto.base.http.callback.ResultCallback<Room> resultCallback) {
        HttpClient2.get()
                .url(serverUrl + "/rooms/name:" + confNum)
                .header("Authorization", authHeader)
                .ssl(true)
                .responseClass(Room.class)
                .parser(new TypedJsonParser<>())
                .build()
                .enqueue(resultCallback);
    }

    /**
     * Every participant's host flag is rewritten on each call: true for the one whose terminal
     * name equals the host mail, false for all others. onHostChanged fires only for a participant
     * moving from not-host to host, and it runs before setHost, so the listener still reads
     * getHost() as false. When no one matches, hostParticipant keeps its previous value.
     */
    private void updateHost(ConfInfo result) {
        for (ParticipantInfo participant : participants) {
            Boolean isHost = false;
            if (TextUtils.equals(result.getHostMail(), participant.getTerminalName())) {
                isHost = true;
                hostParticipant = participant;
                // 被主持人接管
                if (!participant.getHost() && listener != null) {
                    listener.onHostChanged(participant);
                }
            }
            participant.setHost(isHost);
        }
    }

    /**
     * The signaling connection reuses HttpClient2's SSLContext and the platform default hostname
     * verifier, so socket and REST traffic share one TLS setup. The ICE servers from the
     * constructor seed the peer-connection configuration.
     */
    private void createConferenceClient(List<PeerConnection.IceServer> iceServers) {
        PeerConnection.RTCConfiguration rtcConfiguration = new PeerConnection.RTCConfiguration(iceServers);
        ConferenceClientConfiguration config = ConferenceClientConfiguration.builder().setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
                .setSSLContext(HttpClient2.getInstance().getSslContext())
                .setRTCConfiguration(rtcConfiguration)
                .build();
        client = new ConferenceClient(config);
        client.addObserver(this);
    }

    private void joinWithToken(String token) {
        client.join(token, new JoinCallback(this), null);
    }

    /**
     * Receivers handle this in onMessageReceived under "changeName". A JSONException here is only
     * printed, and the possibly incomplete JSON is sent anyway. The null participant id passes no
     * single recipient to client.send.
     */
    private void sendChangeNameEvent(String uid, String newName, ResultCallback<Void> callback) {
        JSONObject eventJson = new JSONObject();
        try {
            eventJson.put("event", "changeName");
            eventJson.put("data", new JSONObject()
                    .put("id", uid)
                    .put("name", newName)
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendDataMessage(null, eventJson.toString(), callback);
    }

    /**
     * Compares the share-stream values as strings, so null and an empty string count as different,
     * and two nulls count as equal.
     */
    private void updateShareStream(ConfInfo newConfInfo) {
        if (confInfo != null && !TextUtils.equals(newConfInfo.getShareStream(), confInfo.getShareStream())) {
            if (listener != null) {
                listener.onShareStreamStateChanged(newConfInfo.getShareStream(), newConfInfo.getShareStreamMsg());
            }
        }
    }

    /**
     * Package-level accessor, so anonymous callbacks in this class can log under the same tag.
     */
    static String getTag() {
        return LOG_TAG;
    }

    /**
     * Same pattern as updateHost, but matched on participant id and with no field kept. Only a
     * participant who was not already the speaker triggers onSpeakerChanged, and every other
     * participant is reset to false.
     */
    private void updateSpeaker(ConfInfo result) {
        for (ParticipantInfo participant : participants) {
            Boolean isSpeaker;
            isSpeaker = false;
            if (TextUtils.equals(result.getSpeaker(), participant.getId())) {
                isSpeaker = true;
                // 被重新点名
                if (!participant.getSpeaker() && listener != null) {
                    listener.onSpeakerChanged(participant);
                }
            }
            participant.setSpeaker(isSpeaker);
        }
    }

    private void subscribeStream(RemoteStream stream, SubscribeOptions subscribeOptions, ResultCallback<Void> resultCallback) {
        client.subscribe(stream, subscribeOptions, new SubscribeCallback(this, stream, resultCallback));
    }

    /**
     * Asks the media server, through its sipcalls endpoint, to start or stop BFCP. Both audio and
     * video output are pointed at streamId, and inbound audio and video are enabled. The outcome
     * is only logged; no caller is told if it fails.
     */
    private void sendBfcpCommand(boolean start, String streamId) {
        MediaOptions options = new MediaOptions();
        options.setPeerURI(start ? "event:StartBFCP" : "event:StopBFCP");
        options.getMediaIn().setAudio(true);
        options.getMediaIn().setVideo(true);
        options.getMediaOut().setAudio(new MediaOptions.Audio(streamId));
        options.getMediaOut().setVideo(new MediaOptions.Video(streamId));
        HttpClient2.post().url(serverUrl + "/rooms/" + room.id() + "/sipcalls")
                .header("Authorization", authHeader)
                .body(options)
                .parser(new JsonSerializer())
                .build()
                .enqueue(new StringListener() {
                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        AppLogger.error(getTag(), "sipcalls BFCP failed: " + errorMessage);
                    }

                    @Override
                    public void onResponse(String response) {
                        AppLogger.debug(getTag(), "sipcalls BFCP successful");
                    }
                });
    }


    /**
     * False while no host is known, so the "all*" broadcast commands then apply to the local user.
     */
    private boolean isSelfHost() {
        return hostParticipant != null && hostParticipant.isSelf();
    }

    /**
     * PATCHes the mixed stream, not the participant's own stream, with a setStreamLabel operation
     * that names the participant's video stream and the new label. Success has the same rule as
     * updateParticipantName: a non-null body, a 2xx status and valid JSON.
     */
    private boolean updateStreamLabel(String url, String roomNumber, String mixedStreamId, String videoStreamId, String newName) throws IOException {
        Response response;
        JSONArray patchOps = new JSONArray();
        try {
            patchOps.put(new JSONObject()
                    .put("op", "setStreamLabel")
                    .put("path", "/info/labels")
                    .put("stream", videoStreamId)
                    .put("value", newName));
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error(LOG_TAG, "构造json请求体失败");
        }
        response = HttpClient2.patch()
                .url(url + "/rooms/" + roomNumber + "/streams/" + mixedStreamId)
                .tag("changeName")
                .ssl(true)
                .header("Authorization", authHeader)
                .body(patchOps)
                .build()
                .execute();
        if (response.body() == null) {
            return false;
        }
        String message = response.body().string();
        AppLogger.debug(LOG_TAG, "message: " + message);
        return response.isSuccessful() && JsonUtils.isValidJson(message);
    }

    /**
     * The new participant is added and reported before the leave observer is attached. The
     * observer removes the first entry with the same id from participants and reports that entry
     * to onParticipantLeft. If the entry is already gone, nothing is reported.
     */
    @Override
    public void onParticipantJoined(Participant participant) {
        AppLogger.debug(LOG_TAG, "onParticipantJoined: " + JsonUtils.toJson(participant));
        ParticipantInfo participantInfo = ParticipantInfo.wrapParticipant(participant);
        participants.add(participantInfo);
        if (listener != null) {
            listener.onParticipantJoined(participantInfo, false);
        }
        participant.addObserver(new Participant.ParticipantObserver() {
            @Override
            public void onLeft() {
                for (int index = 0; index < participants.size(); index++) {
                    ParticipantInfo member = participants.get(index);
                    if (TextUtils.equals(member.getId(), participant.id)) {
                        participants.remove(index);
                        if (listener != null) {
                            listener.onParticipantLeft(member);
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Scans the stream's advertised capabilities. The widest resolution is kept together with its
     * own height: 640x360 and 1280x720 give 1280x720. The frame rate never goes below 6, so [5]
     * gives 6 and [15, 30] gives 30. The largest non-null bitrate multiplier is kept, starting
     * from 0, so [null, 0.5, 1.0] gives 1.0.
     */
    protected SubscribeOptions createSubscribeOptions(RemoteStream stream, boolean subAudio, boolean subVideo) {
        int maxWidth = 0;
        int maxHeight = 0;
        List<HashMap<String, Integer>> videoResolutions = stream.subscriptionCapability.videoSubscriptionCapabilities.resolutions;
        for (HashMap<String, Integer> resolution : videoResolutions) {
            Integer width = resolution.get("width");
            Integer height = resolution.get("height");
            if (width > maxWidth) {
                maxWidth = width;
                maxHeight = height;
            }
        }

        int maxFrameRate = 6;
        for (Integer frameRate : stream.subscriptionCapability.videoSubscriptionCapabilities.frameRates) {
            if (frameRate > maxFrameRate) {
                maxFrameRate = frameRate;
            }
        }

        double maxBitrateMultiplier = 0;
        for (Double bitrateMultiplier : stream.subscriptionCapability.videoSubscriptionCapabilities.bitrateMultipliers) {
            if (bitrateMultiplier != null) {
                if (bitrateMultiplier > maxBitrateMultiplier) {
                    maxBitrateMultiplier = bitrateMultiplier;
                }
            }
        }

        AppLogger.error("getBestOptions ", maxWidth + "," + maxHeight + "," + maxFrameRate);
        // The codecs are listed in order of preference: H264 before VP8 for video, and OPUS before
        // PCMU for audio.
        SubscribeOptions.VideoSubscriptionConstraints videoOptions = SubscribeOptions.VideoSubscriptionConstraints.builder()
                .setBitrateMultiplier(maxBitrateMultiplier)
                .addCodec(new VideoCodecParameters(MediaCodecs.VideoCodec.H264))
                .addCodec(new VideoCodecParameters(MediaCodecs.VideoCodec.VP8))
                .build();
        SubscribeOptions.AudioSubscriptionConstraints audioOptions = SubscribeOptions.AudioSubscriptionConstraints.builder()
                .addCodec(new AudioCodecParameters(MediaCodecs.AudioCodec.OPUS))
                .addCodec(new AudioCodecParameters(MediaCodecs.AudioCodec.PCMU))
                .build();

        return SubscribeOptions.builder(subAudio, subVideo)
                .setAudioOption(audioOptions)
                .setVideoOption(videoOptions)
                .build();
    }

    /**
     * Reports stats only for the camera publication; without one, the callback gets error 500.
     */
    public void getStats(ResultCallback<RTCStatsReport> callback) {
        if (localPublication != null) {
            localPublication.getStats(new ActionCallback<RTCStatsReport>() {
                @Override
                public void onFailure(owt.base.OwtError error) {
                    callback.onError(new UlinkError(error.errorCode, error.errorMessage));
                }

                @Override
                public void onSuccess(RTCStatsReport rtcStatsReport) {
                    callback.onSuccess(rtcStatsReport);
                }
            });
        } else {
            callback.onError(new UlinkError(500, "流不存在"));
        }
    }

    /**
     * Copies the publisher's current width and height into update options, so a subscription
     * follows the sender's resolution after an onUpdated event.
     */
    protected Subscription.VideoUpdateOptions buildRemoteOptions(RemoteStream stream) {
        PublicationSettings.VideoPublicationSettings videoSettings = stream.publicationSettings.videoPublicationSettings;
        Subscription.VideoUpdateOptions remoteOption = new Subscription.VideoUpdateOptions();
        remoteOption.resolutionWidth = videoSettings.resolutionWidth;
        remoteOption.resolutionHeight = videoSettings.resolutionHeight;
        return remoteOption;
    }


    public boolean isLocalViewShown() {
        return viewManager.getLayout().isLocalViewShow();
    }

    /**
     * Sets up camera capture at the requested size and frame rate, with this object as the camera
     * event handler. Audio uses default constraints, video is encoded as H264 capped at the
     * settings' max bitrate, and frames pass through backgroundProcessor. The options are saved so
     * reconnect can publish the same stream again. The local view is posted to the main thread at
     * once, without waiting for the publish result.
     */
    public void publish(PublishSettings settings, ResultCallback<Void> callback) {
        VideoEncodingParameters videoParam = new VideoEncodingParameters(new VideoCodecParameters(MediaCodecs.VideoCodec.H264), settings.getMaxBitrate());
        cameraPublishOptions = PublishOptions.builder().addVideoParameter(videoParam).build();
        capturer = CameraSource.create(settings.getWidth(), settings.getHeight(), settings.getFps(), false, true, this);
        cameraStream = new LocalStream(capturer, new MediaConstraints.AudioTrackConstraints(), backgroundProcessor);
        client.publish(cameraStream, cameraPublishOptions, new ActionCallback<Publication>() {
            @Override
            public void onSuccess(Publication publication) {
                localPublication = publication;
                // After publishing, each enabled track is added to the "common" view with an add
                // operation. A disabled track is never added, and the listener is told it is off,
                // where true means disabled. For example, audio on and video off send one addaudio
                // patch and report VIDEO as true.
                if (settings.isAudio()) {
                    sendTrackUpdate(localPublication.id(), MediaConstraints.TrackKind.AUDIO, false, null);
                } else {
                    if (listener != null) {
                        listener.onTrackStateChanged(MediaConstraints.TrackKind.AUDIO, true);
                    }
                }
                if (settings.isVideo()) {
                    sendTrackUpdate(localPublication.id(), MediaConstraints.TrackKind.VIDEO, false, null);
                } else {
                    if (listener != null) {
                        listener.onTrackStateChanged(MediaConstraints.TrackKind.VIDEO, true);
                    }
                }
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(owt.base.OwtError error) {
                if (callback != null) {
                    callback.onError(new UlinkError(error.errorCode, error.errorMessage));
                }
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The mute flags are the inverse of the settings, so the view starts out showing
                // whichever tracks were left off.
                viewManager.addStreamView(cameraStream, "我", !settings.isAudio(), !settings.isVideo());
            }
        });
    }

    /**
     * Only one share is allowed in the room at a time. If room is null, this logs and returns
     * without calling the callback. If any remote share stream exists, it reports an error and
     * publishes nothing.
     */
    public void shareScreen(Intent data, PublishSettings settings, ResultCallback<Void> callback) {
        if (room == null) {
            AppLogger.error(LOG_TAG, "会议信息为空，共享失败");
            return;
        }
        boolean isSharing = false;
        for (RemoteStream remoteStream : room.getRemoteStreams()) {
            if (StreamTypes.isShareStream(remoteStream)) {
                isSharing = true;
                break;
            }
        }
        if (isSharing) {
            AppLogger.error(LOG_TAG, "其他人正在共享");
            if (callback != null) {
                callback.onError(new UlinkError(0, "其他人正在共享"));
            }
            return;
        }
        // data is the Intent granted by the platform's screen-capture permission, and the capture
        // size comes from the settings.
        screenCapturer = new OwtScreenCapturerAndroid(data, settings.getWidth(), settings.getHeight());
        screenStream = new LocalStream(screenCapturer);
        PublishOptions options = PublishOptions.builder()
                .addVideoParameter(new VideoEncodingParameters(new VideoCodecParameters(MediaCodecs.VideoCodec.H264), settings.getMaxBitrate()))
                .build();
        screenPublishOptions = options;
        client.publish(screenStream, options, new ActionCallback<Publication>() {
            @Override
            public void onFailure(owt.base.OwtError connectionError) {
                screenSharing = false;
                if (callback != null) {
                    callback.onError(new UlinkError(connectionError.errorCode, connectionError.errorMessage));
                }
            }

            @Override
            public void onSuccess(Publication publication) {
                screenSharing = true;
                screenPublication = publication;
                // This observer clears screenSharing when the publication ends, whether
                // stopScreenShare or the server ended it. BFCP start goes out only after the
                // publication has an id.
                screenPublication.addObserver(new Publication.PublicationObserver() {
                    @Override
                    public void onEnded() {
                        screenSharing = false;
                    }

                    @Override
                    public void onMute(MediaConstraints.TrackKind trackKind) {

                    }

                    @Override
                    public void onUnmute(MediaConstraints.TrackKind trackKind) {

                    }
                });
                sendBfcpCommand(true, publication.id());
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
    }

    public void leaveMedia() {
        releaseMedia();
    }

    /**
     * Stops the background processor, both publications, both capturers and every subscription in
     * remoteStreams. The fields themselves are not cleared, so later null checks still see the old
     * objects. Renderer release is posted to the main thread because the views belong to the UI;
     * the view map is fetched before posting.
     */
    public void releaseMedia() {
        backgroundProcessor.release();
        if (localPublication != null) {
            localPublication.stop();
        }
        if (screenPublication != null) {
            screenPublication.stop();
        }
        if (capturer != null) {
            capturer.stopCapture();
        }
        if (screenCapturer != null) {
            screenCapturer.stopCapture();
        }
        Set<Stream> streams = remoteStreams.keySet();
        for (Stream stream : streams) {

            Subscription subscription = remoteStreams.get(stream);
            if (subscription != null) {
                subscription.stop();
            }
        }
        if (viewManager != null) {
            final Map<Stream, RendererView> views = viewManager.getViews();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (Stream stream : views.keySet()) {
                        RendererView view = views.get(stream);
                        if (view != null) {
                            view.getRenderer().release();
                        }
                    }
                }
            });
        }
    }

    /**
     * Patches /info/inViews of a stream to add or remove its audio and/or video in the "common"
     * view. disable picks remove over add. trackKind.kind picks the operations: "av" sends two,
     * "video" or "audio" sends one, and any other value sends nothing and never calls the
     * callback. For example, AUDIO with disable=false sends
     * [{"op":"addaudio","path":"/info/inViews","value":"common"}].
     */
    protected void sendTrackUpdate(String streamId, MediaConstraints.TrackKind trackKind, boolean disable, ResultCallback<Void> callback) {
        JSONArray patchOps = new JSONArray();
        JSONObject audioJsonObject = new JSONObject();
        JSONObject videoJsonObject = new JSONObject();
        try {
            audioJsonObject.put("op", disable ? "removeaudio" : "addaudio");
            audioJsonObject.put("path", "/info/inViews");
            audioJsonObject.put("value", "common");
            videoJsonObject.put("op", disable ? "removevideo" : "addvideo");
            videoJsonObject.put("path", "/info/inViews");
            videoJsonObject.put("value", "common");
        } catch (JSONException e) {
            // A JSON build failure returns without sending the request and without calling the
            // callback.
            return;
        }
        switch (trackKind.kind) {
            case "av":
                patchOps.put(audioJsonObject);
                patchOps.put(videoJsonObject);
                break;
            case "video":
                patchOps.put(videoJsonObject);
                break;
            case "audio":
                patchOps.put(audioJsonObject);
                break;
            default:
                break;
        }

        if (patchOps.length() > 0) {
            HttpClient2.patch()
                    .url(serverUrl + "/rooms/" + room.id() + "/streams/" + streamId)
                    .header("Authorization", authHeader)
                    .ssl(true)
                    .body(patchOps)
                    .build()
                    .enqueue(new StringListener() {
                        @Override
                        public void onFailure(int errorCode, String errorMessage) {
                            if (callback != null) {
                                callback.onError(new UlinkError(errorCode, errorMessage));
                            }
                        }

                        @Override
                        public void onResponse(String response) {
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                        }
                    });
        }
    }

    /**
     * Removes a participant from the room with a DELETE. Any response body read as bytes counts as
     * success. callback must not be null, and room must already be set.
     */
    public void kickParticipant(String uid, ResultCallback<Void> callback) {
        HttpClient2.delete()
                .url(serverUrl + "/rooms/" + room.id() + "/participants/" + uid)
                .header("Authorization", authHeader)
                .ssl(true)
                .build()
                .enqueue(new RequestChain() {
                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        callback.onError(new UlinkError(errorCode, errorMessage));
                    }

                    @Override
                    public void onBytes(byte[] bytes) {
                        super.onBytes(bytes);
                        callback.onSuccess(null);
                    }
                });
    }

    /**
     * Thin wrapper around client.send that converts the library error into UlinkError; a null
     * callback is allowed.
     */
    public void sendDataMessage(String participantId, String message, ResultCallback<Void> callback) {
        client.send(participantId, message, new ActionCallback<Void>() {
            @Override
            public void onFailure(owt.base.OwtError connectionError) {
                if (callback != null) {
                    callback.onError(new UlinkError(connectionError.errorCode, connectionError.errorMessage));
                }
            }

            @Override
            public void onSuccess(Void unused) {
                if (callback != null) {
                    callback.onSuccess(unused);
                }
            }
        });
    }

    public void setEmcuInfo(EmcuInfo emcuInfo) {
        this.emcuInfo = emcuInfo;
    }

    /**
     * The view values are copied into a list before scanning. Only the first LOCAL view is
     * mirrored, and nothing happens if there is none.
     */
    public void setLocalMirror(boolean mirror) {
        List<RendererView> allView = new ArrayList<>(viewManager.getViews().values());
        for (RendererView rendererView : allView) {
            if (rendererView.getViewType() == RendererView.ViewType.LOCAL) {
                rendererView.setMirror(mirror);
                return;
            }
        }
    }


    /**
     * Marks the session as left and releases all media before telling the listener, with code 0
     * and "bye", so the UI can react once everything has stopped.
     */
    @Override
    public void onServerDisconnected() {
        joined = false;
        releaseMedia();
        if (listener != null) {
            listener.onConferenceError(0, "bye");
        }
    }

    public void showLocalView(boolean show) {
        viewManager.getLayout().showLocalView(show);
    }

    @Override
    public boolean isJoined() {
        return joined;
    }

    @Override
    public void setObserver(ParticipantListener listener) {
        this.listener = listener;
    }

    /**
     * Skips streams whose origin is the local participant. Audio is subscribed unless the stream
     * is a share stream. Video is subscribed unless it is a plain stream whose videoStatus is not
     * "active". For example, a plain stream with videoStatus "inactive" gives audio only, and a
     * share stream gives video only. When room is null, this returns after logging without calling
     * resultCallback.
     */
    public void subscribeRemote(RemoteStream stream, ResultCallback<Void> resultCallback) {
        if (room == null) {
            AppLogger.error(LOG_TAG, "会议信息为空，订阅失败");
            return;
        }
        if (TextUtils.equals(room.self().id, stream.origin())) {
            AppLogger.error(LOG_TAG, "my stream, skip");
            return;
        }

        SubscribeOptions subscribeOptions = createSubscribeOptions(stream, !StreamTypes.isShareStream(stream), !StreamTypes.isPlainStream(stream) || "active".equals(stream.videoStatus));

        // The update observer is attached before subscribing. It re-applies the publisher's
        // resolution only when remoteStreams already holds a subscription for this stream, and
        // otherwise does nothing. The outcome of applyOptions is only logged.
        stream.addObserver(new RemoteStream.StreamObserver() {
            @Override
            public void onEnded() {
            }

            @Override
            public void onUpdated() {
                AppLogger.debug(getTag(), "remoteStream updated");
                Subscription subscription = remoteStreams.get(stream);
                if (subscription != null) {
                    Subscription.VideoUpdateOptions applyOptions = buildRemoteOptions(stream);
                    AppLogger.debug(getTag(), "remoteStream updated，applyOptions: " + JsonUtils.toJson(applyOptions));
                    subscription.applyOptions(applyOptions, new ActionCallback<Void>() {
                        @Override
                        public void onFailure(owt.base.OwtError connectionError) {
                            AppLogger.error(getTag(), "applyOptions failed: " + connectionError.errorMessage);
                        }

                        @Override
                        public void onSuccess(Void unused) {
                            AppLogger.debug(getTag(), "applyOptions success");

                        }
                    });
                }
            }
        });

        // 订阅流
        subscribeStream(stream, subscribeOptions, resultCallback);

    }

    /**
     * Same lookup and patch shape as the rename flow, but it replaces the user JSON's "waiting"
     * flag and runs asynchronously. The room id comes from client.info() instead of the room
     * field. callback must not be null, because it is called on every path.
     */
    @Override
    public void changeWaiting(final String uid, boolean waiting, ResultCallback<Void> callback) {
        ParticipantInfo p = null;
        for (ParticipantInfo participant : participants) {
            if (TextUtils.equals(uid, participant.getId())) {
                p = participant;
                break;
            }
        }
        if (p == null) {
            callback.onError(new UlinkError("找不到对应的与会者"));
            return;
        }
        JSONArray patchOps = new JSONArray();
        try {
            patchOps.put(new JSONObject().put("op", "replace").put("path", "/user").put("value", new JSONObject(p.getUserJson()).put("waiting", waiting).toString()));
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error(LOG_TAG, "构造json请求体失败");
        }
        HttpClient2.patch()
                .url(serverUrl + "/rooms/" + client.info().id() + "/participants/" + uid)
                .tag("changeUserWaiting")
                .ssl(true)
                .header("Authorization", authHeader)
                .body(patchOps)
                .build()
                .enqueue(new StringListener() {
                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        callback.onError(new UlinkError(errorCode, errorMessage));
                    }

                    @Override
                    public void onResponse(String response) {
                        callback.onSuccess(null);
                    }
                });
    }

    /**
     * Messages that are not JSON objects are dropped silently, and an unknown "event" value falls
     * through every case and does nothing.
     */
    @Override
    public void onMessageReceived(String message, String from, String to) {
        JSONObject eventJson;
        try {
            eventJson = new JSONObject(message);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String event = eventJson.optString("event");
        switch (event) {
            // The four "all*" commands change nothing when the local participant is the host. For
            // everyone else, they report a track state to the listener, where true means disabled;
            // for example, "allMute" reports AUDIO as true. The local tracks are not touched here.
            case "allCameraOff":
                if (!isSelfHost()) {
                    if (listener != null) {
                        listener.onTrackStateChanged(MediaConstraints.TrackKind.VIDEO, true);
                    }
                }
                break;
            case "allCameraOn":
                if (!isSelfHost()) {
                    if (listener != null) {
                        listener.onTrackStateChanged(MediaConstraints.TrackKind.VIDEO, false);
                    }
                }
                break;
            case "allMute":
                if (!isSelfHost()) {
                    if (listener != null) {
                        listener.onTrackStateChanged(MediaConstraints.TrackKind.AUDIO, true);
                    }
                }
                break;
            case "allUnMute":
                if (!isSelfHost()) {
                    if (listener != null) {
                        listener.onTrackStateChanged(MediaConstraints.TrackKind.AUDIO, false);
                    }
                }
                break;
            case "changeName":
                // Renames the first participant with the matching id, in the model, in the view
                // and through the listener. An unknown id changes nothing.
                JSONObject data = eventJson.optJSONObject("data");
                String uid = data.optString("id");
                String newName = data.optString("name");
                for (ParticipantInfo participant : participants) {
                    if (TextUtils.equals(participant.getId(), uid)) {
                        participant.setUserName(newName);
                        if (viewManager != null) {
                            viewManager.updateParticipantName(participant.getId(), newName);
                        }
                        if (listener != null) {
                            listener.onParticipantRenamed(participant);
                        }
                        break;
                    }
                }
                break;
            case "changeWaiting":
                // This command applies only to the local participant's entry. The listener is told
                // before setWaiting, so it still reads the old waiting value.
                boolean waiting = eventJson.optJSONObject("data")
                        .optBoolean("waiting");
                for (ParticipantInfo participant : participants) {
                    if (participant.isSelf()) {
                        if (listener != null) {
                            listener.onWaitingChanged(participant, waiting);
                        }
                        participant.setWaiting(waiting);
                        break;
                    }
                }
                break;
            case "UlinkConfInfo_Change":
                // The new ConfInfo is diffed against the stored one by applyConfInfo before it
                // replaces it; if parsing yields null, both steps are skipped.
                ConfInfo result = JsonUtils.fromJson(eventJson.optString("data"), ConfInfo.class);
                if (result != null) {
                    applyConfInfo(result);
                    confInfo = result;
                }
                break;
            case "update participant":
                // Writes the new user JSON into both the library's Participant (the userId field)
                // and the matching ParticipantInfo. Waiting transitions are compared between the
                // old and new JSON. Only other participants whose flag actually changed trigger
                // onWaitingChanged; the local participant's own flag is updated silently.
                data = eventJson.optJSONObject("data");
                String participantId = data.optString("id");
                String userJson = data.optString("user");
                for (Participant participant : room.getParticipants()) {
                    if (TextUtils.equals(participantId, participant.id)) {
                        participant.userId = userJson;
                        break;
                    }
                }
                for (ParticipantInfo participant : participants) {
                    if (TextUtils.equals(participantId, participant.getId())) {
                        String originUserJson = participant.getUserJson();
                        participant.setUserJson(userJson);
                        try {
                            boolean originWaiting = new JSONObject(originUserJson).optBoolean("waiting");
                            boolean currentWaiting = new JSONObject(userJson).optBoolean("waiting");
                            participant.setWaiting(currentWaiting);
                            // 排除自己
                            if (!participant.isSelf() && originWaiting != currentWaiting) {
                                // 权限改变通知
                                if (listener != null) {
                                    listener.onWaitingChanged(participant, currentWaiting);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
                break;
        }
    }

    /**
     * Releases the background processor and asks the client to leave. Streams and views are
     * released in onServerDisconnected, not here.
     */
    @Override
    public void leave() {
        backgroundProcessor.release();
        if (client != null) {
            client.leave();
        }
    }

    /**
     * Moved off the caller's thread because renameParticipant makes blocking HTTP calls. The
     * callback is therefore invoked on an executor thread, not the main thread.
     */
    @Override
    public void changeParticipantName(String participantId, String newName, ResultCallback<Void> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                renameParticipant(participantId, newName, callback);
            }
        });
    }

    /**
     * Like switchCamera and changeCameraFormat, this does nothing until publish has created the
     * capturer.
     */
    public void stopCamera() {
        if (capturer != null) {
            capturer.stop();
        }
    }

    public void switchCamera() {
        if (capturer != null) {
            capturer.switchCamera();
        }
    }

    @Override
    public ParticipantInfo getSelfInfo() {
        return selfParticipant;
    }

    /**
     * Attaches a one-shot observer that removes itself in onEnded. It stops screen capture there
     * and reports success only once the publication has really ended. The observer added in
     * shareScreen also fires and clears screenSharing. Without a screen publication, the callback
     * gets error 500 instead.
     */
    public void stopScreenShare(ResultCallback<Void> callback) {
        if (screenPublication != null) {
            screenPublication.addObserver(new Publication.PublicationObserver() {
                @Override
                public void onEnded() {
                    screenSharing = false;
                    screenCapturer.stopCapture();
                    screenPublication.removeObserver(this);
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }

                @Override
                public void onMute(MediaConstraints.TrackKind trackKind) {

                }

                @Override
                public void onUnmute(MediaConstraints.TrackKind trackKind) {

                }
            });
            screenPublication.stop();
        } else {
            if (callback != null) {
                callback.onError(new UlinkError(500, "screenPublication is NULL"));
            }
        }
    }

    @Override
    public ConfInfo getConfInfo() {
        return confInfo;
    }

    @Override
    public ConferenceClient getClient() {
        return client;
    }

    public void changeCameraFormat(int width, int height) {
        if (capturer != null) {
            capturer.changeCaptureFormat(width, height, 0);
        }
    }

    /**
     * Runs four requests in sequence, each started from the previous one's success callback.
     * Failure at any stage goes to onServerError, and the later stages never run. vmsUrl must be
     * set before the first request. confInfo is stored from the first response, and serverUrl and
     * authHeader from the second, so that fetchRoom and createToken can use them.
     */
    @Override
    public void join(JoinInfo joinInfo) {
        vmsUrl = joinInfo.getVmsUrl();
        fetchConferenceInfo(joinInfo.getRoomNumber(), new com.mideto.base.http.callback.ResultCallback<ConfInfo>() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                if (listener != null) {
                    listener.onServerError(errorCode, errorMessage);
                }
            }

            @Override
            public void onResult(ConfInfo fetchedInfo) {
                confInfo = fetchedInfo;
                fetchEmcuInfo(fetchedInfo.getId(), joinInfo.getIsp(), new com.mideto.base.http.callback.ResultCallback<Result<EmcuInfo>>() {
                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        if (listener != null) {
                            listener.onServerError(errorCode, errorMessage);
                        }
                    }

                    @Override
                    public void onResult(Result<EmcuInfo> result) {
                        // A null result becomes 9001 and a non-zero code keeps the server's own
                        // code and message; a success with no data is reported as 500.
                        if (result == null || result.getCode() != 0) {
                            if (listener != null) {
                                listener.onServerError(result == null ? 9001 : result.getCode(), result == null ? "网络响应为空" : result.getMessage());
                            }
                            return;
                        }
                        emcuInfo = result.getData();
                        if (emcuInfo == null) {
                            if (listener != null) {
                                listener.onServerError(500, "获取服务器信息为空");
                            }
                            return;
                        }
                        serverUrl = emcuInfo.getDomain();
                        // Standard HTTP Basic credentials: user id and password are joined with a
                        // colon and Base64-encoded; for example, user "u" and password "p" become
                        // "Basic " plus the encoding of "u:p".
                        String credentials = emcuInfo.getUserId() + ":" + emcuInfo.getPassword();
                        authHeader = "Basic " + Base64Utils.encode(credentials.getBytes());

                        fetchRoom(fetchedInfo.getConfNum(), new com.mideto.base.http.callback.ResultCallback<Room>() {
                            @Override
                            public void onFailure(int errorCode, String errorMessage) {
                                AppLogger.error(getTag(), "获取room信息失败：" + errorMessage);
                                if (listener != null) {
                                    listener.onServerError(errorCode, errorMessage);
                                }
                            }

                            @Override
                            public void onResult(Room room) {
                                AppLogger.debug(getTag(), "获取room信息成功，room：" + JsonUtils.toJson(room));
                                // The token request sets role "presenter" and the room's _id,
                                // nests preference as an object, and sends user as a JSON string.
                                // Entries in extra are copied into user last, so a key such as
                                // "name" in extra replaces the value set above. A JSONException is
                                // only printed, and the partial body is still sent.
                                JSONObject requestBody = new JSONObject();
                                JSONObject user = new JSONObject();
                                JSONObject preference = new JSONObject();
                                try {
                                    requestBody.put("role", "presenter");
                                    requestBody.put("room", room.get_id());
                                    preference.put("region", "shanghai");
                                    preference.put("password", joinInfo.getPassword());
                                    preference.put("isp", joinInfo.getIsp());
                                    user.put("number", joinInfo.getRoomNumber());
                                    user.put("name", joinInfo.getUserName());
                                    user.put("uuid", joinInfo.getTerminalName());
                                    user.put("platform", "ANDROID");
                                    user.put("userId", joinInfo.getUserId());
                                    user.put("confId", fetchedInfo.getId());
                                    user.put("ip", fetchedInfo.getRemoteIp());
                                    user.put("deviceId", DeviceIdentifier.getDeviceId(context));
                                    user.put("waiting", joinInfo.isJoinWaitingRoom());
                                    Map<String, Object> extra = joinInfo.getExtra();
                                    if (extra != null) {
                                        for (String key :
                                                extra.keySet()) {
                                            AppLogger.debug(getTag(), key);
                                            user.put(key, extra.get(key));
                                        }
                                    } else {
                                        AppLogger.debug(getTag(), "extra is NULL");
                                    }
                                    requestBody.put("user", user.toString());
                                    requestBody.put("preference", preference);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                createToken(requestBody, new StringListener() {
                                    @Override
                                    public void onFailure(int errorCode, String errorMessage) {
                                        AppLogger.error(getTag(), "创建token失败：" + errorMessage);
                                        if (listener != null) {
                                            listener.onServerError(errorCode, errorMessage);
                                        }
                                    }

                                    @Override
                                    public void onResponse(String token) {
                                        AppLogger.debug(getTag(), "创建token成功");
                                        joinWithToken(token);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    public void changeScreenFormat(int width, int height) {
        if (screenCapturer != null) {
            screenCapturer.changeCaptureFormat(width, height, 0);
        }
    }

    /**
     * The listener always hears about the stream first. For a share stream, the participant who
     * sent it is marked as sharing. For any other stream, that participant's audio and video flags
     * are set from whether each status equals "active".
     */
    @Override
    public void onStreamAdded(RemoteStream stream) {
        AppLogger.debug(LOG_TAG, "onStreamAdded: " + JsonUtils.toJson(stream));
        if (listener != null) {
            listener.onStreamAdded(stream);
        }
        if (StreamTypes.isShareStream(stream)) {
            for (ParticipantInfo participant : participants) {
                if (TextUtils.equals(participant.getId(), stream.origin())) {
                    participant.setSharing(true);
                    if (listener != null) {
                        listener.onShareStarted(participant);
                    }
                }
            }
        } else {
            for (ParticipantInfo participant : participants) {
                if (TextUtils.equals(participant.getId(), stream.origin())) {
                    participant.setAudio("active".equals(stream.audioStatus));
                    participant.setVideo("active".equals(stream.videoStatus));
                    AppLogger.debug(LOG_TAG, "participant: " + participant.getUserName() + ", audio: " + participant.getAudio() + ", video: " + participant.getVideo());
                }
            }
        }
        stream.addObserver(new StreamEndListener(this, stream));

    }

    @Override
    public EmcuInfo getEmcuInfo() {
        return emcuInfo;
    }

    @Override
    public List<ParticipantInfo> getParticipants() {
        return participants;
    }


    /**
     * This callback and the disconnect and freeze callbacks below all mark the camera failed and
     * report video as disabled; the flag is cleared again only when a first frame arrives.
     */
    @Override
    public void onCameraError(String errorDescription) {
        cameraFailed = true;
        if (listener != null) {
            listener.onTrackStateChanged(MediaConstraints.TrackKind.VIDEO, true);
        }
    }

    @Override
    public void onCameraDisconnected() {
        cameraFailed = true;
        if (listener != null) {
            listener.onTrackStateChanged(MediaConstraints.TrackKind.VIDEO, true);
        }
    }

    @Override
    public void onCameraFreezed(String errorDescription) {
        cameraFailed = true;
        if (listener != null) {
            listener.onTrackStateChanged(MediaConstraints.TrackKind.VIDEO, true);
        }
    }

    @Override
    public void onCameraOpening(String cameraName) {

    }

    @Override
    public void onFirstFrameAvailable() {
        cameraFailed = false;
    }

    @Override
    public void onCameraClosed() {

    }

    @Override
    public void onServerReconnected() {
        reconnect();
    }

    /**
     * Does nothing while the local participant is in the waiting room. Otherwise it stops the old
     * camera publication and publishes the same cameraStream again with the saved options. Track
     * inclusion is restored from selfParticipant's audio and video flags, not the original
     * settings, and both tracks count as off when selfParticipant is null. The screen is
     * republished only if screenSharing is still true and a screen stream exists.
     */
    public void reconnect() {
        AppLogger.debug(LOG_TAG, "重连SocketIO");
        if (selfParticipant != null && selfParticipant.isWaiting()) {
            return;
        }
        if (localPublication != null) {
            AppLogger.debug(LOG_TAG, "停止摄像头推流");
            localPublication.stop();
        }
        if (cameraStream != null) {
            AppLogger.debug(LOG_TAG, "重新摄像头推流");
            client.publish(cameraStream, cameraPublishOptions, new ActionCallback<Publication>() {
                @Override
                public void onFailure(owt.base.OwtError error) {
                    AppLogger.debug(getTag(), "重新摄像头推流失败：" + error.errorMessage);
                }

                @Override
                public void onSuccess(Publication session) {
                    AppLogger.debug(getTag(), "重新摄像头推流成功");
                    localPublication = session;
                    if (selfParticipant != null && selfParticipant.getAudio()) {
                        sendTrackUpdate(localPublication.id(), MediaConstraints.TrackKind.AUDIO, false, null);
                    } else if (listener != null) {
                        listener.onTrackStateChanged(MediaConstraints.TrackKind.AUDIO, true);
                    }
                    if (selfParticipant != null && selfParticipant.getVideo()) {
                        sendTrackUpdate(localPublication.id(), MediaConstraints.TrackKind.VIDEO, false, null);
                    } else if (listener != null) {
                        listener.onTrackStateChanged(MediaConstraints.TrackKind.VIDEO, true);
                    }
                }
            });
        }
        if (screenPublication != null) {
            AppLogger.debug(LOG_TAG, "停止桌面推流");
            screenPublication.stop();
        }
        // A failed screen republish clears screenSharing. A successful one attaches a fresh end
        // observer and sends BFCP start for the new publication id, the same as shareScreen does.
        if (screenSharing && screenStream != null) {
            AppLogger.debug(LOG_TAG, "重新桌面推流");
            client.publish(screenStream, screenPublishOptions, new ActionCallback<Publication>() {
                @Override
                public void onFailure(owt.base.OwtError error) {
                    AppLogger.debug(getTag(), "重新桌面推流失败：" + error.errorMessage);
                    screenSharing = false;
                }

                @Override
                public void onSuccess(Publication session) {
                    AppLogger.debug(getTag(), "重新桌面推流成功");
                    screenSharing = true;
                    screenPublication = session;
                    screenPublication.addObserver(new Publication.PublicationObserver() {
                        @Override
                        public void onEnded() {
                            screenSharing = false;
                        }

                        @Override
                        public void onMute(MediaConstraints.TrackKind trackKind) {

                        }

                        @Override
                        public void onUnmute(MediaConstraints.TrackKind trackKind) {

                        }
                    });
                    sendBfcpCommand(true, session.id());
                }
            });
        }
    }
}

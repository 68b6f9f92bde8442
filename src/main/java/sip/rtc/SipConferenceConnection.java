/*
 * A shared singleton that drives a SIP call through a conference room. connectSip either resolves
 * a room by name or uses the display name, then posts a token request; TokenRequestCallback joins
 * with the ConferenceClient, and ConferenceJoinCallback stores the room and the participant list.
 * After the join the connection publishes the camera and, if asked, a second screen-share stream,
 * subscribes to remote streams and moves streams between the main and secondary renderers.
 * Conference, subscription and camera callbacks update the shared participant list and track
 * flags, then reach the listener through invokeListener, which calls methods by name on the
 * activity's UI thread. The setters and createConferenceClient must run before connectSip, because
 * the HTTP calls read baseUrl and basicCredential and the join uses conferenceClient.
 */
package sip.rtc;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.mideto.ulink.poc.R;

import api.model.MediaOptions;
import api.model.ParticipantInfo;

import call.manager.CallManager;
import app.callback.ResultCallback;
import app.stream.util.ScreenShareUtils;

import cm.model.call.CallEvent;
import cm.model.call.Dtmf;

import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.StringListener;
import com.mideto.base.http.j.JsonSerializer;

import com.mideto.base.json.JsonUtils;
import com.mideto.base.log.AppLogger;

import conference.listener.ErrorListener;
import conference.listener.SipEventListener;

import video.capture.CameraSource;
import video.capture.HdCameraSource;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EmptyVideoCapturer;
import org.webrtc.OwtScreenCapturerAndroid;
import org.webrtc.PeerConnection;
import org.webrtc.SurfaceViewRenderer;

import owt.base.AudioCodecParameters;
import owt.base.LocalStream;
import owt.base.MediaCodecs;
import owt.base.MediaConstraints;
import owt.base.Stream;
import owt.base.VideoCodecParameters;
import owt.base.VideoEncodingParameters;
import owt.base.VideoCapturer;
import owt.base.ActionCallback;
import owt.base.OwtError;
import owt.conference.ConferenceClient;
import owt.conference.ConferenceInfo;
import owt.conference.PublishOptions;
import owt.conference.RemoteStream;
import owt.conference.SubscribeOptions;
import owt.conference.Subscription;
import owt.conference.Participant;
import owt.conference.Publication;
import owt.conference.ConferenceClientConfiguration;

public class SipConferenceConnection implements
        ConferenceClient.ConferenceClientObserver,
        Subscription.SubscriptionObserver,
        CameraVideoCapturer.CameraEventsHandler {
    /**
     * Package-visible so TokenRequestCallback logs under the same tag.
     */
    static final String TAG = "SipConferenceConnection";

    /**
     * Screen publish and stopSharing run on this pool of 5 threads, off the caller's thread; their
     * results come back through invokeListener or runOnUiThread.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(5);
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static SipConferenceConnection instance;

    private String appKey;
    String baseUrl;
    private String basicCredential;
    ConferenceClient conferenceClient;
    private List<PeerConnection.IceServer> iceServers;
    /**
     * Held weakly. Once the activity is gone, invokeListener and stopSharing's callback drop their
     * calls without any notice.
     */
    WeakReference<Activity> activityRef;
    private SipEventListener listener;
    private VideoCapturer cameraCapturer;
    private VideoCapturer screenCapturer;

    private String localName;
    private String localUri;
    private String remoteUri;
    private String displayName;
    private String dtmfCode;
    private String callId;
    private String cmName;
    private String cmUid;
    private String sipCallId;
    private boolean isRoomCall;
    /**
     * Flipped by each switchVideoViews call. While false, the remote content is on the main
     * renderer.
     */
    private boolean switchedSmallAndFull;

    private String unusedSize = "0x0";

    /**
     * createCapturer chooses the capturer type by these exact path strings. publishCamera uses the
     * front path and the screen publish uses the back one; only the back path has a setter.
     */
    private String frontCameraPath = "/dev/video0";
    private String backCameraPath = "/dev/video1";

    /**
     * createCapturer reads these strings; any value other than "1920x1080" or "640x360" becomes
     * 1280x720.
     */
    private String cameraResolution = "1280x720";
    private String screenResolution = "1280x720";

    private LocalStream localStream;
    private LocalStream localScreenStream;
    private RemoteStream remoteStream;
    private RemoteStream remoteScreenStream;
    /**
     * Set only by ConferenceJoinCallback, so it stays null until a join succeeds. onMute and
     * onUnmute return early while it is null; publishScreen and updateBfcpDualStream read room's
     * members without checking it.
     */
    ConferenceInfo room;
    private SurfaceViewRenderer mainRenderer;
    private SurfaceViewRenderer secondaryRenderer;

    private Publication publication;
    private Subscription mixSubscription;
    private Publication screenPublication;
    private Subscription screenSubscription;
    private Intent screenIntent;
    /**
     * Written by publishCamera and setVideoMuted. The screen publish reads it to pick black frames
     * and to decide between an inViews video add and a BFCP start.
     */
    private boolean cameraMuted = false;
    private Timer disconnectTimer;
    /**
     * Replaced by the join's wrapped list. After that, onParticipantJoined adds participants whose
     * role is not "monitor", and leave watchers remove them by id.
     */
    List<ParticipantInfo> participants = new ArrayList<>();

    /**
     * Swaps which stream is full size. Without a screen share and with the flag false,
     * remoteStream goes to main and localStream to secondary, and the flag becomes true; the next
     * call reverses this. During a screen share the screen and remote streams are swapped instead.
     * A null stream is only logged: attachStream then clears the renderer and binds nothing.
     */
    public void switchVideoViews() {
        boolean screenSharing = screenSubscription != null;
        AppLogger.debug(TAG, "screenSharing:" + screenSharing + ", switchSmallAndFull=" + switchedSmallAndFull);

        if (localStream == null) {
            AppLogger.error(TAG, "localStream is null");
        }
        if (remoteStream == null) {
            AppLogger.error(TAG, "remoteStream is null");
        }
        if (remoteScreenStream == null) {
            AppLogger.error(TAG, "remoteScreenStream is null");
        }

        if (switchedSmallAndFull) {
            attachStream(screenSharing ? remoteStream : localStream, mainRenderer);
            attachStream(screenSharing ? remoteScreenStream : remoteStream, secondaryRenderer);
        } else {
            attachStream(screenSharing ? remoteScreenStream : remoteStream, mainRenderer);
            attachStream(screenSharing ? remoteStream : localStream, secondaryRenderer);
        }
        switchedSmallAndFull = !switchedSmallAndFull;
    }

    /**
     * Only a CameraSource can switch; any other capturer type is ignored.
     */
    public void switchCamera() {
        if (cameraCapturer instanceof CameraSource) {
            ((CameraSource) cameraCapturer).switchCamera();
        }
    }

    /**
     * Disposes the camera capturer, stops screen capture, and stops every publication and
     * subscription that exists. The fields keep their references afterwards.
     */
    public void releaseResources() {
        if (cameraCapturer != null) {
            AppLogger.debug(TAG, "释放capturer");
            cameraCapturer.dispose();
        }
        if (screenCapturer != null) {
            AppLogger.debug(TAG, "释放screenCapturer");
            // An interrupted stopCapture is printed and the release goes on with the publications.
            try {
                screenCapturer.stopCapture();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (publication != null) {
            AppLogger.debug(TAG, "释放publication");
            publication.stop();
        }
        if (screenPublication != null) {
            AppLogger.debug(TAG, "释放screenPulication");
            screenPublication.stop();
        }
        if (mixSubscription != null) {
            AppLogger.debug(TAG, "释放mixSubscription");
            mixSubscription.stop();
        }
        if (screenSubscription != null) {
            AppLogger.debug(TAG, "释放screenSubscription");
            screenSubscription.stop();
        }
    }

    /**
     * The callback may be null; when it is set, stopSharing calls its onSuccess on the UI thread,
     * and only while the activity is still alive.
     */
    public void stopPublishing(final ActionCallback<Void> callback) {
        executor.execute(() -> stopSharing(callback));
    }

    /**
     * Sends the DTMF as a JSON "call-event" through CallManager's client to "system", not through
     * the conference client.
     */
    public void sendDtmf(String code, String id, ResultCallback<Void> callback) {
        CallEvent<Dtmf> event = new CallEvent<>();
        event.setEvent("call-event");
        event.setData(new Dtmf(id, code));
        CallManager.getInstance().getClient().sendMessage(JsonUtils.toJson(event), "system", callback);
    }

    /**
     * The stream is stored in the renderer's tag so that clearRenderer can detach it later.
     * Streams without video, and null arguments, are skipped and leave the old tag in place.
     */
    public void bindRenderer(Stream stream, SurfaceViewRenderer renderer) {
        if (stream != null && stream.hasVideo() && renderer != null) {
            renderer.setTag(R.id.render_stream, stream);
            stream.attach(renderer);
        }
    }

    /**
     * Clearing first keeps one renderer showing one stream. Recording the stream by type (local,
     * remote screen share, or other remote) gives switchVideoViews and restoreStreams what to
     * re-attach.
     */
    public void attachStream(Stream stream, SurfaceViewRenderer renderer) {
        if (renderer != null) {
            clearRenderer(renderer);
            if (stream instanceof LocalStream) {
                localStream = (LocalStream) stream;
            } else if (stream instanceof RemoteStream) {
                if (ScreenShareUtils.isScreenShare(stream)) {
                    remoteScreenStream = (RemoteStream) stream;
                } else {
                    Log.d(TAG, "attachVideo: remoteStream");
                    remoteStream = (RemoteStream) stream;
                }
            }
            bindRenderer(stream, renderer);
        }
    }

    /**
     * cameraMuted is set before anything is published, so a screen publish started afterwards sees
     * the chosen state. The stream is attached to the main renderer before publish returns, so the
     * local preview shows at once.
     */
    public void publishCamera(boolean audioEnabled, boolean videoEnabled,
                              ActionCallback<Publication> callback) {
        cameraMuted = !videoEnabled;
        if (mainRenderer != null && videoEnabled) {
            mainRenderer.setVisibility(View.VISIBLE);
        }

        // H264 video with 512 as the library's maximum-bitrate argument.
        VideoEncodingParameters encodingParameters = new VideoEncodingParameters(new VideoCodecParameters(
                MediaCodecs.VideoCodec.H264), 512);
        PublishOptions publishOptions = PublishOptions.builder()
                .addVideoParameter(encodingParameters).build();
        ActionCallback<Publication> listenerWrapper = new ActionCallback<Publication>() {
            @Override
            public void onSuccess(Publication cameraPublication) {
                publication = cameraPublication;
                // The publication carries both tracks; the tracks that were turned off are muted
                // on the publication once it exists, with no callback for the mute itself.
                if (!audioEnabled) {
                    cameraPublication.mute(MediaConstraints.TrackKind.AUDIO, null);
                }
                if (!videoEnabled) {
                    cameraPublication.mute(MediaConstraints.TrackKind.VIDEO, null);
                }
                invokeListener(callback, "onSuccess", cameraPublication);
            }

            @Override
            public void onFailure(OwtError connectionError) {
                AppLogger.debug(TAG, "publish error: " + connectionError.errorMessage);
                invokeListener(callback, "onFailure", connectionError);
            }
        };

        // blackFrames is false here; it only matters when the path maps to EmptyVideoCapturer.
        cameraCapturer = createCapturer(frontCameraPath, cameraResolution, false);
        localStream = new LocalStream(cameraCapturer, new MediaConstraints.AudioTrackConstraints());
        attachStream(localStream, mainRenderer);
        conferenceClient.publish(localStream, publishOptions, listenerWrapper);
    }

    /**
     * Fails at once on a null intent, or when the room already has a screen-share stream, since
     * only one share is allowed. It needs a joined room because it reads room's remote streams.
     */
    public void publishScreen(Intent intent, ActionCallback<Publication> callback) {
        if (intent == null) {
            invokeListener(callback, "onFailure", new OwtError("Intent is NULL"));
            return;
        }
        // Kept for createCapturer's "Android-Projection" branch, which builds the screen capturer
        // from this intent.
        screenIntent = intent;

        if (hasScreenStream(room.getRemoteStreams())) {
            invokeListener(callback, "onFailure", new OwtError("其他用户正在共享"));
            return;
        }

        // Same codec as the camera, but 1500 as the maximum-bitrate argument.
        VideoEncodingParameters encodingParameters = new VideoEncodingParameters(
                new VideoCodecParameters(MediaCodecs.VideoCodec.H264), 1500);
        PublishOptions publishOptions = PublishOptions.builder().addVideoParameter(encodingParameters).build();
        ActionCallback<Publication> stopPublishWrapper = new ActionCallback<Publication>() {

            @Override
            public void onFailure(OwtError connectionError) {
                // A failed publish still tears down whatever the background task built (capturer,
                // stream) through stopSharing; a null callback means no success is reported for
                // that cleanup.
                stopPublishing(null);
                invokeListener(callback, "onFailure", connectionError);
            }

            @Override
            public void onSuccess(Publication sharePublication) {
                screenPublication = sharePublication;

                // With the camera muted the share is added as video to inViews (remove=false, so
                // op "addvideo"). Otherwise the server is asked to start BFCP dual-stream with the
                // share's id.
                if (cameraMuted) {
                    updateStreamTracks(
                            MediaConstraints.TrackKind.VIDEO,
                            false,
                            sharePublication.id(),
                            null
                    );
                } else {
                    updateBfcpDualStream(true, sharePublication.id());
                }

                invokeListener(callback, "onSuccess", sharePublication);
            }
        };

        executor.execute(() -> startScreenPublish(publishOptions, stopPublishWrapper));
    }

    /**
     * blackFrames is !cameraMuted, so the flag reaches EmptyVideoCapturer as true when the camera
     * is live. The stream is made from the capturer alone, with no audio constraints.
     */
    private void startScreenPublish(PublishOptions publishOptions, ActionCallback callback) {
        screenCapturer = createCapturer(backCameraPath, screenResolution, !cameraMuted);
        localScreenStream = new LocalStream(screenCapturer);
        conferenceClient.publish(localScreenStream, publishOptions, callback);
    }

    /**
     * BFCP stop is sent before the publication is stopped and nulled, because it needs the
     * publication id. Stream and capturer are disposed afterwards.
     */
    private void stopSharing(ActionCallback<Void> callback) {
        if (screenPublication != null) {
            updateBfcpDualStream(false, screenPublication.id());
            screenPublication.stop();
            screenPublication = null;
        }

        if (localScreenStream != null) {
            localScreenStream.dispose();
            localScreenStream = null;
        }

        if (screenCapturer != null) {
            try {
                screenCapturer.stopCapture();
                // Nulled only when stopCapture returns normally; after an interrupt the field
                // still holds the capturer.
                screenCapturer = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (callback != null && activityRef != null && activityRef.get() != null) {
            activityRef.get().runOnUiThread(() -> callback.onSuccess(null));
        }
    }

    /**
     * Participants whose role is "monitor" are not tracked, announced or watched for leaving.
     */
    @Override
    public void onParticipantJoined(final Participant participant) {
        AppLogger.debug(TAG, "onParticipantJoined: " + participant.id);

        // Wrapped before the role check, but monitors get no watcher, no list entry and no event.
        ParticipantInfo info = ParticipantInfo.wrapParticipant(participant);

        if (!"monitor".equals(participant.role)) {
            watchParticipantLeave(participant);
            participants.add(info);
            invokeListener(listener, "onParticipantJoined", info);
        }
    }

    /**
     * 添加监听：人员离开
     */
    final void watchParticipantLeave(final Participant participant) {
        // Null participants are ignored. The observer removes itself on the first onLeft, so each
        // watch reports one leave: the entry is removed from participants by id and the listener
        // gets "onParticipantLeaved".
        if (participant != null) {
            participant.addObserver(new Participant.ParticipantObserver() {
                @Override
                public void onLeft() {
                    participant.removeObserver(this);

                    ParticipantInfo info = ParticipantInfo.wrapParticipant(participant);
                    removeParticipant(info);

                    invokeListener(listener, "onParticipantLeaved", info);
                }
            });
        }
    }

    /**
     * Restarting always uses 640x360 at 30 fps, whatever cameraResolution says. Stop failures are
     * printed and ignored.
     */
    private void toggleCamera(boolean off) {
        if (cameraCapturer == null) return;

        if (off) {
            try {
                cameraCapturer.stopCapture();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            cameraCapturer.startCapture(640, 360, 30);
        }
    }

    /**
     * POSTs a SIP-call update to rooms/{room id}/sipcalls. The peerURI "event:StartBFCP" or
     * "event:StopBFCP" selects the action, audio and video are taken in, and both outgoing tracks
     * come from streamId. Only failures are logged; success is ignored.
     */
    private void updateBfcpDualStream(boolean dualStream, String streamId) {
        MediaOptions options = new MediaOptions();
        options.setPeerURI(dualStream ? "event:StartBFCP" : "event:StopBFCP");
        options.getMediaIn().setAudio(true);
        options.getMediaIn().setVideo(true);
        options.getMediaOut().setAudio(new MediaOptions.Audio(streamId));
        options.getMediaOut().setVideo(new MediaOptions.Video(streamId));

        String url = baseUrl + "/rooms/" + room.id() + "/sipcalls";

        HttpClient2.post().url(url).header("Authorization", "Basic " + basicCredential).body(options).serializer(new JsonSerializer())
                .build()
                .enqueue(new StringListener() {
                    @Override
                    public void onFailure(int code, String message) {
                        AppLogger.error(TAG, "updateBfcpDualStream failed: " + message);
                    }

                    @Override
                    public void onSuccess(String response) {
                    }
                });
    }

    public Publication getPublication() {
        return publication;
    }

    public Subscription getMixSubscription() {
        return mixSubscription;
    }

    public Subscription getScreenSubscription() {
        return screenSubscription;
    }

    /**
     * 添加监听：人员音视频静音操作
     */
    @Override
    public void onMute(String streamId, MediaConstraints.TrackKind kind) {
        AppLogger.debug(TAG, "onMute: id=" + streamId + ", kind=" + kind.kind);

        if (room == null) return;

        // Matches the stream by id. The flags and the event are keyed by the stream's origin, the
        // publishing participant; only the first match is used.
        for (RemoteStream stream : room.getRemoteStreams()) {
            if (stream.id().equals(streamId)) {
                updateTrackState(stream.origin(), kind, true);
                invokeListener(listener, "onParticipantMute", stream.origin(), kind);
                break;
            }
        }
    }

    /**
     * 处理自己发布的流
     */
    private void handleMyStream(RemoteStream stream) {
        // Only streams whose origin() equals room.self().id are reported. Callback onEnded reports "ended" and onUpdated
        // reports "updated".
        if (room.self() != null &&
                stream.origin().equals(room.self().id)) {
            // A new observer is added to each matching stream, so one stream reported twice gets
            // two observers.
            invokeListener(listener, "onMyStreamAdded", stream);

            stream.addObserver(new RemoteStream.StreamObserver() {
                @Override
                public void onEnded() {
                    invokeListener(listener, "onMyStreamStatus", "ended");
                }

                @Override
                public void onUpdated() {
                    invokeListener(listener, "onMyStreamStatus", "updated");
                }
            });
        }
    }

    /**
     * Sets the flags to !muted on every entry with this id; the loop does not stop at the first
     * match. For example, kind VIDEO with muted=true sets video=false and leaves audio alone. Any
     * other kind changes nothing.
     */
    private void updateTrackState(String participantId, MediaConstraints.TrackKind kind, boolean muted) {
        for (ParticipantInfo info : participants) {
            if (info.getId().equals(participantId)) {
                switch (kind) {
                    case AUDIO:
                        info.setAudio(!muted);
                        break;
                    case VIDEO:
                        info.setVideo(!muted);
                        break;
                    case AUDIO_AND_VIDEO:
                        info.setAudio(!muted);
                        info.setVideo(!muted);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The fallback notice is set before leaving, so a server notice that comes during leave()
     * cancels it as well.
     */
    public void leaveRoom() {
        scheduleDisconnect();

        if (conferenceClient != null) {
            conferenceClient.leave();
        }
    }

    /**
     * Only one disconnect notice can be pending: an earlier timer is cancelled first.
     * onRoomDisconnected fires after 3 * 1000 = 3000 ms even if the server never reports. An onServerDisconnected()
     * that arrives first cancels the timer.
     */
    private void scheduleDisconnect() {
        if (disconnectTimer != null) {
            disconnectTimer.cancel();
        }

        // A new Timer is made each time because a cancelled Timer cannot schedule again.
        disconnectTimer = new Timer();
        disconnectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                invokeListener(listener, "onRoomDisconnected");

                // Runs on the timer thread. Clearing the field leaves no stale timer for the next
                // schedule or for onServerDisconnected().
                disconnectTimer.cancel();
                disconnectTimer = null;
            }
        }, 3 * 1000L);
    }

    /**
     * The observer is registered before "sharing true" is announced. When the share ends,
     * screenSubscription is cleared, so switchVideoViews goes back to the camera layout; local
     * goes to main, remote goes to secondary, and "sharing false" follows.
     */
    private void handleScreenStream(RemoteStream stream) {
        stream.addObserver(new RemoteStream.StreamObserver() {
            @Override
            public void onEnded() {
                screenSubscription = null;
                restoreStreams(localStream, remoteStream);
                invokeListener(listener, "onScreenSharing", stream.origin(), false);
            }

            @Override
            public void onUpdated() {
            }
        });
        invokeListener(listener, "onScreenSharing", stream.origin(), true);
    }

    /**
     * The resolution string picks the size: "1920x1080" gives 1920x1080, and "800x600" falls to
     * the default 1280x720. The path picks the source. The front path gives a CameraSource at 15
     * with this connection passed in. video1/video2 give HdCameraSource on one Build.MODEL and
     * EmptyVideoCapturer on all others. "Android-Projection" gives a screen capturer built from
     * screenIntent. Any other path gives a CameraSource with null in that slot.
     */
    private VideoCapturer createCapturer(String cameraPath, String resolution, boolean blackFrames) {
        int width, height;
        switch (resolution) {
            case "1920x1080":
                width = 1920;
                height = 1080;
                break;
            case "640x360":
                width = 640;
                height = 360;
                break;
            case "1280x720":
            default:
                width = 1280;
                height = 720;
        }

        switch (cameraPath) {
            case "/dev/video0":
                return CameraSource.create(width, height, 15, false, true, this);
            case "/dev/video1":
            case "/dev/video2":
                if ("HD Z3".equals(Build.MODEL)) {
                    return HdCameraSource.create(width, height, 5, true, false);
                } else {
                    return new EmptyVideoCapturer(blackFrames, 10);
                }
            case "Android-Projection":
                return new OwtScreenCapturerAndroid(screenIntent, width, height);
            default:
                return CameraSource.create(width, height, 15, true, true, null);
        }
    }

    /**
     * Does nothing, and never calls back, before the camera publication exists. It also PATCHes
     * the inViews track with remove.
     */
    public void setAudioMuted(boolean mute, boolean remove, ActionCallback<Void> callback) {
        if (publication != null) {
            if (mute) {
                publication.mute(MediaConstraints.TrackKind.AUDIO, callback);
            } else {
                publication.unmute(MediaConstraints.TrackKind.AUDIO, callback);
            }
            // The inViews update is sent even while the mute call is still pending, and no
            // callback is given to it.
            updateStreamTracks(MediaConstraints.TrackKind.AUDIO, remove, publication.id(), null);
        }
    }

    /**
     * Nothing happens, and the callback is never called, until the camera publication exists.
     * Capture and cameraMuted change right away, without waiting for the server's answer.
     */
    public void setVideoMuted(boolean mute, boolean remove, ActionCallback<Void> callback) {
        ActionCallback<Void> listenerWrapper = new ActionCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Goes through invokeListener so that setVisibility runs on the UI thread; the
                // main renderer is hidden while muted and shown on unmute.
                invokeListener(mainRenderer, "setVisibility", mute ? View.GONE : View.VISIBLE);
                if (callback != null) {
                    callback.onSuccess(aVoid);
                }
            }

            @Override
            public void onFailure(OwtError connectionError) {
                if (callback != null) {
                    callback.onFailure(connectionError);
                }
            }
        };
        if (publication != null) {
            if (mute) {
                publication.mute(MediaConstraints.TrackKind.VIDEO, listenerWrapper);
            } else {
                publication.unmute(MediaConstraints.TrackKind.VIDEO, listenerWrapper);
            }
            toggleCamera(mute);
            cameraMuted = mute;
        }
    }

    /**
     * Puts the first stream on the main renderer and the second on the secondary one. The
     * screen-end handler passes local and remote; subscribe passes the remote and screen streams.
     */
    public void restoreStreams(Stream local, Stream remote) {
        Log.d(TAG, "onScreenSharingStop: ");
        attachStream(local, mainRenderer);
        attachStream(remote, secondaryRenderer);
    }

    /**
     * 处理主动呼叫逻辑，先获取token，再用token创建与服务器建立连接的方法
     */
    public void connectSip(String localName, String localUri, String remoteUri,
                           String displayName, String dtmfCode, String callId,
                           String cmName, String cmUid, boolean isRoomCall,
                           final ActionCallback<ConferenceInfo> callback) {

        // These are stored because createToken reads them after the room lookup, which may happen
        // asynchronously.
        this.localName = localName;
        this.localUri = localUri;
        this.remoteUri = remoteUri;
        this.displayName = displayName;
        this.dtmfCode = dtmfCode;
        this.callId = callId;
        this.cmName = cmName;
        this.cmUid = cmUid;
        this.isRoomCall = isRoomCall;

        // A room call first resolves the room id by name, using displayName or localUri when
        // displayName is empty. A direct call uses displayName itself as the room.
        if (isRoomCall) {
            fetchRoomByName(
                    TextUtils.isEmpty(displayName) ? localUri : displayName,
                    callback
            );
        } else {
            createToken(displayName, callback);
        }
    }

    /**
     * Builds the token request. For a non-room call the peerURI gets a prefix: "1001@host" becomes
     * "sipcall:1001@host". A dtmfCode of "123" is sent as "123#". An empty one is put as null,
     * which org.json takes as removing the key. The user object goes in as a JSON string, not as a
     * nested object.
     */
    private void createToken(String room, ActionCallback<ConferenceInfo> callback) {
        JSONObject body = new JSONObject();
        JSONObject user = new JSONObject();
        JSONObject sipCall = new JSONObject();

        try {
            sipCall.put("peerURI", isRoomCall ? remoteUri : "sipcall:".concat(remoteUri));

            JSONObject info = new JSONObject()
                    .put("localname", localName + ";ulinkType=ANDROID")
                    .put("localuri", localUri)
                    .put("remotename", "remoteSIP")
                    .put("dtmf", TextUtils.isEmpty(dtmfCode) ? null : dtmfCode + '#')
                    .put("audiocodec", 0);

            sipCall.put("info", info);

            user.put("sipcall", sipCall)
                    .put("callid", callId)
                    .put("cm", cmName)
                    .put("cmuid", cmUid);

            body.put("role", "presenter")
                    .put("room", room)
                    .put("user", user.toString())
                    .put("preference", new JSONObject()
                            .put("isp", "isp_out")
                            .put("region", "shanghai"));
        } catch (JSONException e) {
            // A JSON error is only printed; the request is still sent with the fields built so
            // far.
            e.printStackTrace();
        }

        AppLogger.debug(TAG, "createToken: " + body);

        // TokenRequestCallback takes the response and joins the room with it.
        HttpClient2.post().url(baseUrl + "/tokens")
                .header("Authorization", "Basic " + basicCredential)
                .json(true)
                .body(body)
                .build()
                .enqueue(new TokenRequestCallback(this, callback));
    }

    /**
     * A missing ICE list becomes an empty one. TLS reuses the shared HTTP client's SSL context and
     * the default hostname verifier. Each call replaces conferenceClient and registers this
     * connection as its observer.
     */
    public ConferenceClient createConferenceClient() {
        if (iceServers == null) {
            iceServers = new ArrayList<>();
        }

        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
        ConferenceClientConfiguration config = ConferenceClientConfiguration.builder().setHostnameVerifier(
                HttpsURLConnection.getDefaultHostnameVerifier()
        ).setSSLContext(HttpClient2.shared().sslContext())
                .setRTCConfiguration(rtcConfig)
                .build();
        HttpClient2.prepare();
        conferenceClient = new ConferenceClient(config);
        conferenceClient.addObserver(this);
        return conferenceClient;
    }

    public SipConferenceConnection createConferenceClient(Activity activity) {
        setActivity(activity).createConferenceClient();
        return this;
    }

    /**
     * Gives the connection its listener: the SIP conference screen's events.
     */
    public SipConferenceConnection init() {
        return setListener(new SipConferenceEvents(this));
    }

    /**
     * Subscribes a remote stream and shows it full size: a screen share (with the remote party
     * moved to the small view) as the content subscription, any other stream as the main one.
     */
    void subscribe(RemoteStream stream) {
        boolean screen = ScreenShareUtils.isScreenShare(stream);
        // The builder's two flags are audio and video, so a screen share is subscribed as video
        // only. Other streams get H264 video and OPUS audio.
        SubscribeOptions.Builder options = SubscribeOptions.builder(!screen, true)
                .setVideoOption(SubscribeOptions.VideoSubscriptionConstraints.builder()
                        .addCodec(new VideoCodecParameters(MediaCodecs.VideoCodec.H264)).build());
        if (!screen) {
            options.setAudioOption(SubscribeOptions.AudioSubscriptionConstraints.builder()
                    .addCodec(new AudioCodecParameters(MediaCodecs.AudioCodec.OPUS)).build());
        }
        conferenceClient.subscribe(stream, options.build(), new ActionCallback<Subscription>() {
            @Override
            public void onSuccess(Subscription subscription) {
                // This connection observes each subscription, so onMute, onUnmute and onEnded
                // arrive here.
                subscription.addObserver(SipConferenceConnection.this);
                if (screen) {
                    screenSubscription = subscription;
                    // Called by name through invokeListener so that the renderer work runs on the
                    // UI thread. The remote stream goes to main and the screen stream to
                    // secondary.
                    invokeListener(SipConferenceConnection.this, "restoreStreams", remoteStream, stream);
                } else {
                    mixSubscription = subscription;
                    // A non-screen remote stream goes to the secondary renderer; the local preview
                    // keeps the main one.
                    invokeListener(SipConferenceConnection.this, "attachStream", stream, secondaryRenderer);
                }
            }

            @Override
            public void onFailure(OwtError error) {
                AppLogger.error(TAG, "subscribe failed: " + error.errorMessage);
            }
        });
    }

    public static SipConferenceConnection getInstance() {
        synchronized (SipConferenceConnection.class) {
            if (null == instance) {
                instance = new SipConferenceConnection();
            }
            return instance;
        }
    }

    /**
     * 判断是否存在窗口共享流，然后执行相应的操作
     */
    final void attachScreenStreamIfAny(List<RemoteStream> streams) {
        // Only the first screen-share stream is handled, matching the one-share rule in
        // publishScreen.
        for (RemoteStream stream : streams) {
            if (ScreenShareUtils.isScreenShare(stream)) {
                handleScreenStream(stream);
                break;
            }
        }
    }

    /**
     * 是否有窗口共享流
     */
    private boolean hasScreenStream(List<RemoteStream> remoteStreams) {
        for (RemoteStream stream : remoteStreams) {
            if (ScreenShareUtils.isScreenShare(stream)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 通过房间名请求房间号，请求之后返回房间号，再创建连接
     */
    private void fetchRoomByName(String roomName, final ActionCallback<ConferenceInfo> callback) {
        // The room name is put into the path as given, after "name:". The "_id" from the JSON
        // reply is passed on as the room for createToken.
        HttpClient2.get().url(baseUrl + "/rooms/name:" + roomName).header("Authorization", "Basic " + basicCredential).json(true)
                .build()
                .enqueue(new StringListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            createToken(obj.optString("_id"), callback);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            invokeListener(callback, "onFailure", new OwtError(e.getMessage()));
                        }
                    }

                    @Override
                    public void onFailure(int status, String msg) {
                        invokeListener(callback, "onFailure", new OwtError(status, msg));
                    }
                });
    }

    /**
     * 根据流的状态同步参会人员的音视频状态
     */
    final void syncParticipantStates(List<RemoteStream> remoteStreams, List<ParticipantInfo> participants) {
        // For each stream, the first participant whose id equals the stream's origin gets audio
        // and video set from whether the status is "active". Example: audioStatus "active" with
        // videoStatus "inactive" gives audio=true, video=false. If one participant has several
        // streams, the last stream in the list decides.
        for (int i = 0; i < remoteStreams.size(); i++) {
            RemoteStream stream = remoteStreams.get(i);
            for (int j = 0; j < participants.size(); j++) {
                ParticipantInfo info = participants.get(j);
                if (stream.origin().equals(info.getId())) {
                    info.setAudio("active".equals(stream.audioStatus));
                    info.setVideo("active".equals(stream.videoStatus));
                    break;
                }
            }
        }
    }

    private void removeParticipant(ParticipantInfo participant) {
        // Removes only the first entry with the same id; a missing id changes nothing.
        for (int i = 0; i < participants.size(); i++) {
            if (participants.get(i).getId().equals(participant.getId())) {
                participants.remove(i);
                break;
            }
        }
    }

    @Override
    public void onMessageReceived(String message, String from, String to) {
        // The raw message is always forwarded first. A message that is not valid JSON stops after
        // that, and only the "relatedCall" event is acted on.
        invokeListener(listener, "onMessageReceived", message, from, to);

        JSONObject json = null;
        try {
            json = new JSONObject(message);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        String event = json.optString("event");
        switch (event) {
            case "relatedCall":
                handleRelatedCall(json.optJSONObject("info"));
                break;
        }
    }

    @Override
    public void onStreamAdded(RemoteStream remoteStream) {
        // sipCallId stays null until handleRelatedCall sets it, so before that no stream matches
        // here.
        if (remoteStream.origin().equals(sipCallId)) {
            invokeListener(listener, "onStreamAdded", remoteStream);
        }

        // Every added stream is handled as either a screen share or a possible self-published
        // stream; the sipCallId check above does not affect this.
        if (ScreenShareUtils.isScreenShare(remoteStream)) {
            handleScreenStream(remoteStream);
        } else {
            handleMyStream(remoteStream);
        }
    }

    @Override
    public void onEnded() {

    }

    /**
     * A true remove sends remove ops and a false one sends add ops on /info/inViews with value
     * "common". Kind "av" sends both ops, and any other kind sends an empty array. The PATCH
     * result is ignored. The listener hears only when room or the camera publication is missing.
     */
    public void updateStreamTracks(MediaConstraints.TrackKind kind, boolean remove, String id, ErrorListener listener) {
        JSONArray array = new JSONArray();
        JSONObject audio = new JSONObject();
        JSONObject video = new JSONObject();

        try {
            audio.put("op", remove ? "removeaudio" : "addaudio").put("path", "/info/inViews").put("value", "common");
            video.put("op", remove ? "removevideo" : "addvideo").put("path", "/info/inViews").put("value", "common");
        } catch (JSONException e) {
            return;
        }

        // Matches the track kind's string; any other value leaves the array empty.
        switch (kind.kind) {
            case "audio":
                array.put(audio);
                break;
            case "video":
                array.put(video);
                break;
            case "av":
                array.put(audio);
                array.put(video);
                break;
        }

        // The check is on the camera publication even when id names another stream, such as the
        // screen share.
        if (room != null && publication != null) {
            String streamUrl = baseUrl + "/rooms/" + room.id() + "/streams/" + id;

            HttpClient2.patch().url(streamUrl).header("Authorization", "Basic " + basicCredential).json(true).body(array).build().enqueue(new StringListener() {
                @Override
                public void onFailure(int code, String message) {
                }

                @Override
                public void onSuccess(String response) {
                }
            });
        } else if (listener != null) {
            listener.onError(-1, "conferenceInfo or publication is null.");
        }
    }

    @Override
    public void onServerDisconnected() {
        AppLogger.error(TAG, "onServerDisconnected");
        // Cancelling the fallback timer stops a second "onRoomDisconnected" after leaveRoom; the
        // server's notice is always forwarded.
        if (disconnectTimer != null) disconnectTimer.cancel();
        invokeListener(listener, "onRoomDisconnected");
    }

    @Override
    public void onServerReconnected() {
        AppLogger.debug(TAG, "onServerReconnected");
        invokeListener(listener, "onRoomReconnected");
    }

    /**
     * Acts only when "from" equals this client's own self().id. "to" becomes sipCallId, and streams
     * already in the room with that origin() are announced. Streams arriving later are caught in onStreamAdded().
     */
    private void handleRelatedCall(JSONObject object) {
        if (object == null) return;

        ConferenceInfo conferenceInfo = conferenceClient.info();

        String from = object.optString("from");
        if (TextUtils.equals(from, conferenceInfo.self().id)) {
            sipCallId = object.optString("to");
            AppLogger.debug(TAG, "handleRelateCall, sipCallId=" + sipCallId);

            for (RemoteStream stream : conferenceInfo.getRemoteStreams()) {
                if (stream.origin().equals(sipCallId)) {
                    invokeListener(listener, "onStreamAdded", stream);
                }
            }
        }
    }

    /**
     * Detaches the stream that bindRenderer stored in the tag, if it has video; the tag itself is
     * left as it is.
     */
    public void clearRenderer(SurfaceViewRenderer renderer) {
        if (renderer == null) return;

        if (renderer.getTag(R.id.render_stream) instanceof Stream) {
            Stream stream = (Stream) renderer.getTag(R.id.render_stream);
            if (stream.hasVideo()) {
                stream.detach(renderer);
            }
        }
    }

    /**
     * Dropped without notice when the target is null or the activity is gone. On the UI thread the
     * first public method with a matching name is called; arguments must fit its parameters, and
     * boxed primitives are unboxed. If no method matches, nothing happens. Only access and
     * invocation errors are caught and printed.
     */
    final void invokeListener(final Object target, final String methodName, final Object... args) {
        if (target == null || activityRef == null || activityRef.get() == null) return;

        activityRef.get().runOnUiThread(() -> {
            Method[] methods = target.getClass().getMethods();
            for (Method method : methods) {
                if (method.getName().equals(methodName)) {
                    try {
                        // The screens hand in anonymous classes, whose public methods are not
                        // accessible through reflection from this package.
                        method.setAccessible(true);
                        method.invoke(target, args);
                        return;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onFirstFrameAvailable() {

    }

    /**
     * Each setter returns this so configuration can be chained before createConferenceClient and
     * connectSip; baseUrl and basicCredential go into every HTTP request.
     */
    public SipConferenceConnection setIceServers(List<PeerConnection.IceServer> iceServers) {
        this.iceServers = iceServers;
        return this;
    }

    public SipConferenceConnection setBaseUrl(String url) {
        this.baseUrl = url;
        AppLogger.debug(TAG, "setUrl: " + url);
        return this;
    }

    public SipConferenceConnection setBasicCredential(String credential) {
        this.basicCredential = credential;
        return this;
    }

    public SipConferenceConnection setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public SipConferenceConnection setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
        return this;
    }

    public SipConferenceConnection setListener(SipEventListener listener) {
        this.listener = listener;
        return this;
    }

    public SipConferenceConnection setMainRenderer(SurfaceViewRenderer renderer) {
        this.mainRenderer = renderer;
        return this;
    }

    public SipConferenceConnection setSecondaryRenderer(SurfaceViewRenderer renderer) {
        this.secondaryRenderer = renderer;
        return this;
    }

    public SipConferenceConnection setCameraResolution(String cameraResolution) {
        this.cameraResolution = cameraResolution;
        return this;
    }

    public SipConferenceConnection setScreenResolution(String screenResolution) {
        this.screenResolution = screenResolution;
        return this;
    }

    public SipConferenceConnection setBackCameraPath(String backCameraPath) {
        this.backCameraPath = backCameraPath;
        return this;
    }

    public SurfaceViewRenderer getMainRenderer() {
        return mainRenderer;
    }

    /**
     * Camera error, disconnect and freeze all map to the same "onCameraDead" event.
     */
    @Override
    public void onCameraError(String errorDescription) {
        AppLogger.error(TAG, "onCameraError: " + errorDescription);
        invokeListener(listener, "onCameraDead");
    }

    @Override
    public void onCameraDisconnected() {
        AppLogger.error(TAG, "onCameraDisconnected");
        invokeListener(listener, "onCameraDead");
    }

    @Override
    public void onCameraFreezed(String errorDescription) {
        AppLogger.error(TAG, "onCameraFreezed: " + errorDescription);
        invokeListener(listener, "onCameraDead");
    }

    @Override
    public void onCameraOpening(String cameraName) {

    }

    @Override
    public void onCameraClosed() {
        AppLogger.error(TAG, "onCameraClosed");
    }

    @Override
    public void onUnmute(String streamId, MediaConstraints.TrackKind kind) {
        AppLogger.debug(TAG, "onUnmute: id=" + streamId + ", kind=" + kind.kind);

        // Same path as onMute, with muted=false, so the flags become true and
        // "onParticipantUnMute" is sent.
        if (room == null) return;

        for (RemoteStream stream : room.getRemoteStreams()) {
            AppLogger.debug(TAG, "onUnmute: stream id=" + stream.id());

            if (stream.id().equals(streamId)) {
                updateTrackState(stream.origin(), kind, false);
                invokeListener(listener, "onParticipantUnMute", stream.origin(), kind);
                break;
            }
        }
    }
}

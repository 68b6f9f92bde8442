/*
 * Builds subscription options for remote streams, exposes the camera stream and video processor,
 * switches the local publication's audio and video tracks on and off, and redoes remote
 * subscriptions after a reconnect. Each mute or unmute call checks localPublication, asks the
 * publication to change the track, and on success signals the change through sendTrackUpdate,
 * answers the caller, updates the renderer through viewManager, then flips the local participant's
 * flag and notifies listener. Those success paths and reconnect use viewManager with no null
 * check, so initVideoLayout has to have set it first. reconnect stops current subscriptions,
 * releases remote renderers on the main thread, and subscribes again to each non-mixed stream
 * whose origin is a known participant.
 */
package app.conference;

import android.content.Context;
import android.text.TextUtils;

import api.model.ParticipantInfo;
import api.view.RendererView;
import api.view.VideoLayout;

import app.callback.ResultCallback;

import cm.model.UlinkError;

import com.mideto.base.json.JsonUtils;
import com.mideto.base.log.AppLogger;

import java.util.List;
import java.util.Map;

import org.webrtc.PeerConnection;
import org.webrtc.VideoProcessor;

import owt.base.MediaCodecs;
import owt.base.MediaConstraints;
import owt.base.Stream;
import owt.base.VideoCodecParameters;
import owt.base.ActionCallback;
import owt.base.AudioCodecParameters;
import owt.base.LocalStream;
import owt.base.OwtError;
import owt.conference.PublicationSettings;
import owt.conference.RemoteMixedStream;
import owt.conference.RemoteStream;
import owt.conference.SubscribeOptions;
import owt.conference.Subscription;

public class ConferenceView extends BaseConference {

    private static final String TAG = "h";

    public ConferenceView(Context context, List<PeerConnection.IceServer> iceServers) {
        super(context, iceServers);
    }

    @Override
    protected SubscribeOptions createSubscribeOptions(RemoteStream stream, boolean subAudio, boolean subVideo) {
        // The requested video constraints copy the publisher's own settings; when
        // videoPublicationSettings is null, width, height and frame rate all stay 0. Example: a
        // stream published at 1280x720 and 30 fps is requested at 1280x720 and 30 fps.
        PublicationSettings.VideoPublicationSettings resolution = stream.publicationSettings.videoPublicationSettings;
        int width = 0, height = 0, frameRate = 0;
        if (resolution != null) {
            width = resolution.resolutionWidth;
            height = resolution.resolutionHeight;
            frameRate = resolution.frameRate;
        }
        AppLogger.error("getBestOptions ", width + "," + height + "," + frameRate);
        // Both H264 and VP8 are offered, added in that order, so the subscription can match a
        // publisher using either codec.
        SubscribeOptions.VideoSubscriptionConstraints videoOptions = SubscribeOptions.VideoSubscriptionConstraints.builder()
                .setResolution(width, height)
                .setFrameRate(frameRate)
                .addCodec(new VideoCodecParameters(MediaCodecs.VideoCodec.H264))
                .addCodec(new VideoCodecParameters(MediaCodecs.VideoCodec.VP8))
                .build();
        // Audio offers OPUS then PCMU, built the same way as the video constraints.
        SubscribeOptions.AudioSubscriptionConstraints audioOptions = SubscribeOptions.AudioSubscriptionConstraints.builder()
                .addCodec(new AudioCodecParameters(MediaCodecs.AudioCodec.OPUS))
                .addCodec(new AudioCodecParameters(MediaCodecs.AudioCodec.PCMU))
                .build();
        // subAudio and subVideo decide which kinds are requested; both constraint sets are
        // attached either way.
        return SubscribeOptions.builder(subAudio, subVideo)
                .setAudioOption(audioOptions)
                .setVideoOption(videoOptions)
                .build();
    }

    @Override
    public void leaveMedia() {
        super.leaveMedia();
    }

    public LocalStream getLocalStream() {
        return cameraStream;
    }

    public VideoProcessor getVideoProcessor() {
        return backgroundProcessor;
    }

    /**
     * 视频画面展示控件初始化
     */
    public void initVideoLayout(VideoLayout videoLayout) {
        // A new manager starts with an empty stream-to-view map, so views held by any earlier
        // manager are not carried over.
        viewManager = new RendererManager(videoLayout, SharedEgl.getEglBase());
    }

    /**
     * 静麦
     */
    public void muteAudio(ResultCallback<Void> callback) {
        // With no local publication there is nothing to mute; the caller gets error code 500 and
        // nothing else runs.
        if (this.localPublication == null) {
            if (callback != null) {
                callback.onError(new UlinkError(500, "流不存在"));
            }
            return;
        }
        // The mute is asynchronous; every later step happens only in onSuccess, and a failure just
        // passes the error code and message to the caller.
        this.localPublication.mute(MediaConstraints.TrackKind.AUDIO, new ActionCallback<Void>() {
            @Override
            public void onFailure(OwtError error) {
                if (callback != null) {
                    callback.onError(new UlinkError(error.errorCode, error.errorMessage));
                }
            }

            // The success steps run in a fixed order: signal the server with muted=true, answer
            // the caller, mark the local renderer muted, then update the participant list.
            @Override
            public void onSuccess(Void result) {
                // signal server
                sendTrackUpdate(localPublication.id(), MediaConstraints.TrackKind.AUDIO, true, null);
                // callback
                if (callback != null) {
                    callback.onSuccess(result);
                }
                // update view
                viewManager.setAudioStatus(cameraStream, true);
                // cb listener
                for (ParticipantInfo p : participants) {
                    // The local participant is the one whose id equals room.self().id. Only the first
                    // match is updated and reported.
                    if (TextUtils.equals(p.getId(), room.self().id)) {
                        // The participant flag has the opposite sense to the view flag: the view
                        // gets true for muted, while the participant's audio flag gets false.
                        p.setAudio(false);
                        // The boolean given to the listener is the same muted value sent to the
                        // server, so true here means the track was turned off.
                        listener.onTrackEnabled(p, MediaConstraints.TrackKind.AUDIO, true);
                        break;
                    }
                }
            }
        });
    }

    /**
     * 闭像
     */
    public void muteVideo(ResultCallback<Void> callback) {
        // Same guard as muteAudio: no publication means an error code 500 and an early return.
        if (this.localPublication == null) {
            if (callback != null) {
                callback.onError(new UlinkError(500, "流不存在"));
            }
            return;
        }
        // Mirrors muteAudio for the video track: the server and the view get muted=true, and the
        // participant's video flag becomes false.
        this.localPublication.mute(MediaConstraints.TrackKind.VIDEO, new ActionCallback<Void>() {
            @Override
            public void onFailure(OwtError error) {
                if (callback != null) {
                    callback.onError(new UlinkError(error.errorCode, error.errorMessage));
                }
            }

            @Override
            public void onSuccess(Void result) {
                // signal server
                sendTrackUpdate(localPublication.id(), MediaConstraints.TrackKind.VIDEO, true, null);
                // callback
                if (callback != null) {
                    callback.onSuccess(result);
                }
                // update view
                viewManager.setVideoStatus(cameraStream, true);
                // cb listener
                for (ParticipantInfo p : participants) {
                    if (TextUtils.equals(p.getId(), room.self().id)) {
                        p.setVideo(false);
                        listener.onTrackEnabled(p, MediaConstraints.TrackKind.VIDEO, true);
                        break;
                    }
                }
            }
        });
    }

    /**
     * 开麦
     */
    public void unmuteAudio(ResultCallback<Void> callback) {
        if (this.localPublication == null) {
            if (callback != null) {
                callback.onError(new UlinkError(500, "流不存在"));
            }
            return;
        }
        // Reverse of muteAudio: on success the server and view get muted=false and the local
        // participant's audio flag becomes true.
        this.localPublication.unmute(MediaConstraints.TrackKind.AUDIO, new ActionCallback<Void>() {
            @Override
            public void onFailure(OwtError error) {
                if (callback != null) {
                    callback.onError(new UlinkError(error.errorCode, error.errorMessage));
                }
            }

            @Override
            public void onSuccess(Void result) {
                // signal server
                sendTrackUpdate(localPublication.id(), MediaConstraints.TrackKind.AUDIO, false, null);
                // callback
                if (callback != null) {
                    callback.onSuccess(result);
                }
                // update view
                viewManager.setAudioStatus(cameraStream, false);
                // cb listener
                for (ParticipantInfo p : participants) {
                    if (TextUtils.equals(p.getId(), room.self().id)) {
                        p.setAudio(true);
                        listener.onTrackEnabled(p, MediaConstraints.TrackKind.AUDIO, false);
                        break;
                    }
                }
            }
        });
    }

    /**
     * 开像（摄像头启动失败过时会尝试重新启动Camera设备）
     */
    public void unmuteVideo(ResultCallback<Void> callback) {
        if (this.localPublication == null) {
            if (callback != null) {
                callback.onError(new UlinkError(500, "流不存在"));
            }
            return;
        }
        // 尝试重启摄像头设备
        if (this.cameraFailed) {
            // If the camera failed earlier, capture is restarted at a fixed 640x360 and 15 fps
            // before the unmute is requested; this happens even if the unmute later fails.
            this.capturer.startCapture(640, 360, 15);
        }
        this.localPublication.unmute(MediaConstraints.TrackKind.VIDEO, new ActionCallback<Void>() {
            @Override
            public void onFailure(OwtError error) {
                if (callback != null) {
                    callback.onError(new UlinkError(error.errorCode, error.errorMessage));
                }
            }

            // Same order as the mute paths, with muted=false sent to the server, the view and the
            // listener, and the participant's video flag set to true.
            @Override
            public void onSuccess(Void result) {
                // signal server
                sendTrackUpdate(localPublication.id(), MediaConstraints.TrackKind.VIDEO, false, null);
                // callback
                if (callback != null) {
                    callback.onSuccess(result);
                }
                // update view
                viewManager.setVideoStatus(cameraStream, false);
                // cb listener
                for (ParticipantInfo p : participants) {
                    if (TextUtils.equals(p.getId(), room.self().id)) {
                        p.setVideo(true);
                        listener.onTrackEnabled(p, MediaConstraints.TrackKind.VIDEO, false);
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void reconnect() {
        // 处于等待状态时不重连
        if (selfParticipant != null && selfParticipant.isWaiting()) {
            // A waiting participant returns here, before the base reconnect runs, so no
            // subscription or renderer is touched.
            return;
        }
        // The base reconnect runs first; the stop, release and resubscribe steps below follow it.
        super.reconnect();

        // Every existing subscription is stopped, but the remoteStreams entries themselves are
        // left in the map.
        for (Stream stream : this.remoteStreams.keySet()) {
            Subscription subscription = this.remoteStreams.get(stream);
            if (subscription != null) {
                AppLogger.debug(TAG, "停止订阅：" + subscription.id);
                subscription.stop();
            }
        }

        // getViews returns the manager's live map, so the posted task sees the views as they are
        // when it runs, not as they were at this point.
        final Map<Stream, RendererView> views = this.viewManager.getViews();
        // Renderer release and view removal are posted to mainHandler, so they run later on that
        // handler's thread rather than inside reconnect.
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Stream stream : views.keySet()) {
                    RendererView rendererView = views.get(stream);
                    if (rendererView != null
                            && rendererView.getViewType() != RendererView.ViewType.LOCAL) {
                        AppLogger.debug(TAG, "释放renderer：" + rendererView.getParticipantName());
                        rendererView.getRenderer().release();
                        viewManager.removeView(stream);
                    }
                }
            }
        });

        // 重新订阅
        for (final RemoteStream stream : this.room.getRemoteStreams()) {
            // RemoteMixedStream streams are never resubscribed here.
            if (stream instanceof RemoteMixedStream) continue;
            for (ParticipantInfo p : participants) {
                // Only streams whose origin() matches a known participant id are subscribed. The break
                // keeps it to one subscription per stream, even if ids repeat.
                if (TextUtils.equals(p.getId(), stream.origin())) {
                    // Subscription results are only logged here; a failure does not trigger
                    // another attempt.
                    subscribeRemote(stream, new ResultCallback<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            AppLogger.debug(TAG, "订阅成功: " + JsonUtils.toJson(stream));
                        }

                        @Override
                        public void onError(UlinkError error) {
                            AppLogger.error(TAG, "订阅: " + JsonUtils.toJson(stream) + "失败: " + error.errorMessage);
                        }
                    });
                    break;
                }
            }
        }
    }

}

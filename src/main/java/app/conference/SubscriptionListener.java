/*
 * Reacts to mute and unmute events on a subscription. The track id is matched against the ids of
 * the remote streams in `room` to find the stream and its origin participant. An id with no match
 * does nothing. That participant's audio or video flag is updated, the matching view indicator is
 * updated with the opposite value, and the listener hears about the change. For example,
 * `onMute(id, VIDEO)` sets video to false on the participant and shows the view's video as muted.
 * For AUDIO_AND_VIDEO, both flags and both indicators change together.
 */
package app.conference;

import android.text.TextUtils;

import api.model.ParticipantInfo;

import owt.base.MediaConstraints;
import owt.conference.RemoteStream;
import owt.conference.Subscription;

class SubscriptionListener implements Subscription.SubscriptionObserver {
    final SubscribeCallback subscribeCallback;

    SubscriptionListener(SubscribeCallback subscribeCallback) {
        this.subscribeCallback = subscribeCallback;
    }

    @Override
    public void onUnmute(String trackId, MediaConstraints.TrackKind kind) {
        String uid = null;
        owt.base.RemoteStream stream = null;
        for (RemoteStream r : subscribeCallback.conference.room.getRemoteStreams()) {
            if (trackId.equals(r.id())) {
                uid = r.origin();
                stream = r;
                break;
            }
        }
        if (uid != null) {
            for (ParticipantInfo participant : subscribeCallback.conference.participants) {
                if (TextUtils.equals(participant.getId(), uid)) {
                    // Unmuting sets the participant's flag to true and the view's muted indicator
                    // to false.
                    switch (kind) {
                        case AUDIO:
                            participant.setAudio(true);
                            subscribeCallback.conference.viewManager.setAudioStatus(stream, false);
                            break;
                        case VIDEO:
                            participant.setVideo(true);
                            subscribeCallback.conference.viewManager.setVideoStatus(stream, false);
                            break;
                        case AUDIO_AND_VIDEO:
                            participant.setAudio(true);
                            participant.setVideo(true);
                            subscribeCallback.conference.viewManager.setAudioStatus(stream, false);
                            subscribeCallback.conference.viewManager.setVideoStatus(stream, false);
                            break;
                    }
                    if (subscribeCallback.conference.listener != null) {
                        subscribeCallback.conference.listener.onTrackEnabled(participant, kind, true);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onMute(String trackId, MediaConstraints.TrackKind kind) {
        String uid = null;
        owt.base.RemoteStream stream = null;
        for (RemoteStream r : subscribeCallback.conference.room.getRemoteStreams()) {
            if (trackId.equals(r.id())) {
                uid = r.origin();
                stream = r;
                break;
            }
        }
        if (uid != null) {
            for (ParticipantInfo participant : subscribeCallback.conference.participants) {
                if (TextUtils.equals(participant.getId(), uid)) {
                    // Muting sets the participant's flag to false and the view's muted indicator
                    // to true.
                    switch (kind) {
                        case AUDIO:
                            participant.setAudio(false);
                            subscribeCallback.conference.viewManager.setAudioStatus(stream, true);
                            break;
                        case VIDEO:
                            participant.setVideo(false);
                            subscribeCallback.conference.viewManager.setVideoStatus(stream, true);
                            break;
                        case AUDIO_AND_VIDEO:
                            participant.setAudio(false);
                            participant.setVideo(false);
                            subscribeCallback.conference.viewManager.setAudioStatus(stream, true);
                            subscribeCallback.conference.viewManager.setVideoStatus(stream, true);
                            break;
                    }

                    if (subscribeCallback.conference.listener != null) {
                        subscribeCallback.conference.listener.onTrackEnabled(participant, kind, true);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onEnded() {

    }
}

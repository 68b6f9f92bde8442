package app.conference;

import android.text.TextUtils;

import api.model.ParticipantInfo;

import owt.conference.RemoteStream;

import app.helper.StreamTypes;

/**
 * Watches streams reported through `onStreamAdded`. When one ends, it posts removal of the
 * stream's view to the main thread and tells the listener. If it was a share stream, it clears the
 * origin participant's sharing flag and reports that sharing stopped.
 */
class StreamEndListener implements RemoteStream.StreamObserver {
    final BaseConference conference;
    final RemoteStream stream;

    StreamEndListener(BaseConference conference, RemoteStream stream) {
        this.conference = conference;
        this.stream = stream;
    }

    @Override
    public void onUpdated() {

    }

    @Override
    public void onEnded() {
        conference.mainHandler.post(new StreamRemovedTask(this));
        if (conference.listener != null) {
            conference.listener.onStreamRemoved(stream);
        }
        if (StreamTypes.isShareStream(stream)) {
            for (ParticipantInfo participant : conference.participants) {
                if (TextUtils.equals(participant.getId(), stream.origin())) {
                    participant.setSharing(false);
                    if (conference.listener != null) {
                        conference.listener.onShareStopped(participant);
                    }
                }
            }
        }
    }
}

/*
 * Watches remote streams that already existed at join. When one ends, it posts removal of that
 * stream's view to the main thread and tells the listener. For a share stream, it also clears the
 * sharing flag on the origin participant and reports that sharing stopped.
 */
package app.conference;

import android.text.TextUtils;

import api.model.ParticipantInfo;

import owt.conference.RemoteStream;

import app.helper.StreamTypes;

class JoinStreamListener implements RemoteStream.StreamObserver {
    final JoinCallback joinCallback;
    final RemoteStream stream;
    JoinStreamListener(JoinCallback joinCallback, RemoteStream stream) {
        this.joinCallback = joinCallback;
        this.stream = stream;
    }

    @Override
    public void onUpdated() {

    }

    @Override
    public void onEnded() {
        joinCallback.conference.mainHandler.post(new JoinStreamRemovedTask(this));
        if (joinCallback.conference.listener != null) {
            joinCallback.conference.listener.onStreamRemoved(stream);
        }
        if (StreamTypes.isShareStream(stream)) {
            for (ParticipantInfo participant : joinCallback.conference.participants) {
                if (TextUtils.equals(participant.getId(), stream.origin())) {
                    participant.setSharing(false);
                    if (joinCallback.conference.listener != null) {
                        joinCallback.conference.listener.onShareStopped(participant);
                    }
                }
            }
        }
    }
}

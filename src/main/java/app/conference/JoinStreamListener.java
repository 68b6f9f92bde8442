package app.conference;

import android.text.TextUtils;

import api.model.ParticipantInfo;

import owt.base.d0;
import owt.conference.i1;

import app.helper.StreamTypes;

class JoinStreamListener implements d0.a {
    final JoinCallback joinCallback;
    final i1 stream;
    JoinStreamListener(JoinCallback joinCallback, i1 stream) {
        this.joinCallback = joinCallback;
        this.stream = stream;
    }

    @Override
    public void d() {

    }

    @Override
    public void a() {
        joinCallback.conference.mainHandler.post(new JoinStreamRemovedTask(this));
        if (joinCallback.conference.listener != null) {
            joinCallback.conference.listener.onStreamRemoved(stream);
        }
        if (StreamTypes.isScreenShare(stream)) {
            for (ParticipantInfo participant : joinCallback.conference.participants) {
                if (TextUtils.equals(participant.getId(), stream.q())) {
                    participant.setSharing(false);
                    if (joinCallback.conference.listener != null) {
                        joinCallback.conference.listener.onParticipantUpdated(participant);
                    }
                }
            }
        }
    }
}

package app.conference;

import android.text.TextUtils;

import api.model.ParticipantInfo;

import owt.base.d0;
import owt.conference.i1;

import app.helper.StreamTypes;

class StreamEndListener implements d0.a {
    final BaseConference conference;
    final i1 stream;

    StreamEndListener(BaseConference conference, i1 stream) {
        this.conference = conference;
        this.stream = stream;
    }

    @Override
    public void d() {

    }

    @Override
    public void a() {
        conference.mainHandler.post(new StreamRemovedTask(this));
        if (conference.listener != null) {
            conference.listener.onStreamRemoved(stream);
        }
        if (StreamTypes.isScreenShare(stream)) {
            for (ParticipantInfo participant : conference.participants) {
                if (TextUtils.equals(participant.getId(), stream.q())) {
                    participant.setSharing(false);
                    if (conference.listener != null) {
                        conference.listener.onParticipantUpdated(participant);
                    }
                }
            }
        }
    }
}

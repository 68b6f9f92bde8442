package app.conference;

import android.text.TextUtils;

import api.model.ParticipantInfo;

import com.mideto.base.json.JsonUtils;
import com.mideto.base.log.AppLogger;

import app.helper.StreamTypes;

import owt.base.q;
import owt.base.z;
import owt.conference.a1;
import owt.conference.d1;
import owt.conference.i1;

class JoinCallback implements q<a1> {
    final BaseConference conference;

    JoinCallback(BaseConference conference) {
        this.conference = conference;
    }

    @Override
    public void a(z connectionError) {
        if (conference.listener != null) {
            conference.listener.onServerError(connectionError.a, connectionError.b);
        }
    }

    @Override
    public void onSuccess(a1 conferenceInfo) {
        AppLogger.debug(BaseConference.getTag(), "加入会议成功，confInfo：" + JsonUtils.toJson(conferenceInfo));
        conference.joined = true;
        conference.room = conferenceInfo;
        if (conference.listener != null) {
            conference.listener.onDisconnected();
        }

        // 所有人
        conference.participants.clear();
        for (d1 participant : conferenceInfo.a()) {
            ParticipantInfo participantInfo = ParticipantInfo.wrapParticipant(participant);
            boolean self = TextUtils.equals(participantInfo.getId(), conferenceInfo.d().a);
            if (self) {
                conference.selfParticipant = participantInfo;
            }
            participantInfo.setSelf(self);
            for (i1 stream : conferenceInfo.b()) {
                if (TextUtils.equals(stream.q(), participantInfo.getId())) {
                    if (StreamTypes.isScreenShare(stream)) {
                        participantInfo.setSharing(true);
                    } else {
                        participantInfo.setAudio("active".equals(stream.j));
                        participantInfo.setVideo("active".equals(stream.k));
                        AppLogger.debug(BaseConference.getTag(), "participant: " + participantInfo.getUserName() + ", audio: " + participantInfo.getAudio() + ", video: " + participantInfo.getVideo());
                    }
                }
            }
            conference.participants.add(participantInfo);
            if (conference.listener != null) {
                conference.listener.onPublishStateChanged(participantInfo, true);
            }
        }

        for (d1 participant : conferenceInfo.a()) {
            participant.a(() -> removeParticipant(participant));
        }
        if (conference.listener != null) {
            for (i1 stream : conferenceInfo.b()) {
                conference.listener.onStreamAdded(stream);
            }
        }
        for (i1 stream : conferenceInfo.b()) {
            stream.p(new JoinStreamListener(this, stream));
        }
    }

    private void removeParticipant(d1 participant) {
        for (int index = 0; index < conference.participants.size(); index++) {
            ParticipantInfo info = conference.participants.get(index);
            if (TextUtils.equals(info.getId(), participant.a)) {
                conference.participants.remove(index);
                if (conference.listener != null) {
                    conference.listener.onParticipantLeft(info);
                }
                break;
            }
        }
    }
}

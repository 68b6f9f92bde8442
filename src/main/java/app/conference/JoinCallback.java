/*
 * Completes the signalling join that `BaseConference.join` starts. A failure goes to the listener
 * as a server error. On success it marks the conference joined and stores the conference info as
 * `room`. It then rebuilds the participant list from scratch, marking our own entry and deriving
 * sharing, audio and video from each participant's streams. Finally it attaches leave observers
 * and `JoinStreamListener` to everything present at join time, and announces the existing streams.
 */
package app.conference;

import android.text.TextUtils;

import api.model.ParticipantInfo;

import com.mideto.base.json.JsonUtils;
import com.mideto.base.log.AppLogger;

import app.helper.StreamTypes;

import owt.base.ActionCallback;
import owt.base.OwtError;
import owt.conference.ConferenceInfo;
import owt.conference.Participant;
import owt.conference.RemoteStream;

class JoinCallback implements ActionCallback<ConferenceInfo> {
    final BaseConference conference;

    JoinCallback(BaseConference conference) {
        this.conference = conference;
    }

    @Override
    public void onFailure(OwtError connectionError) {
        if (conference.listener != null) {
            conference.listener.onServerError(connectionError.errorCode, connectionError.errorMessage);
        }
    }

    @Override
    public void onSuccess(ConferenceInfo conferenceInfo) {
        AppLogger.debug(BaseConference.getTag(), "加入会议成功，confInfo：" + JsonUtils.toJson(conferenceInfo));
        conference.joined = true;
        conference.room = conferenceInfo;
        if (conference.listener != null) {
            conference.listener.onJoined();
        }

        // 所有人
        conference.participants.clear();
        for (Participant participant : conferenceInfo.getParticipants()) {
            ParticipantInfo participantInfo = ParticipantInfo.wrapParticipant(participant);
            boolean self = TextUtils.equals(participantInfo.getId(), conferenceInfo.self().id);
            if (self) {
                conference.selfParticipant = participantInfo;
            }
            participantInfo.setSelf(self);
            // A participant's streams are found by origin. A share stream only sets sharing, while
            // any other stream sets audio and video from whether its status is "active".
            for (RemoteStream stream : conferenceInfo.getRemoteStreams()) {
                if (TextUtils.equals(stream.origin(), participantInfo.getId())) {
                    if (StreamTypes.isShareStream(stream)) {
                        participantInfo.setSharing(true);
                    } else {
                        participantInfo.setAudio("active".equals(stream.audioStatus));
                        participantInfo.setVideo("active".equals(stream.videoStatus));
                        AppLogger.debug(BaseConference.getTag(), "participant: " + participantInfo.getUserName() + ", audio: " + participantInfo.getAudio() + ", video: " + participantInfo.getVideo());
                    }
                }
            }
            conference.participants.add(participantInfo);
            if (conference.listener != null) {
                // The listener gets true here, which separates participants present at join from
                // later arrivals.
                conference.listener.onParticipantJoined(participantInfo, true);
            }
        }

        for (Participant participant : conferenceInfo.getParticipants()) {
            // Each participant present at join is removed from the list when it leaves.
            participant.addObserver(() -> removeParticipant(participant));
        }
        if (conference.listener != null) {
            for (RemoteStream stream : conferenceInfo.getRemoteStreams()) {
                conference.listener.onStreamAdded(stream);
            }
        }
        for (RemoteStream stream : conferenceInfo.getRemoteStreams()) {
            stream.addObserver(new JoinStreamListener(this, stream));
        }
    }

    /**
     * Only the first entry with a matching id is removed, and the listener is told which entry
     * left.
     */
    private void removeParticipant(Participant participant) {
        for (int index = 0; index < conference.participants.size(); index++) {
            ParticipantInfo info = conference.participants.get(index);
            if (TextUtils.equals(info.getId(), participant.id)) {
                conference.participants.remove(index);
                if (conference.listener != null) {
                    conference.listener.onParticipantLeft(info);
                }
                break;
            }
        }
    }
}

package sip.rtc;

import api.model.ParticipantInfo;

import java.util.List;

import owt.base.q;
import owt.base.z;
import owt.conference.ConferenceInfo;
import owt.conference.d1;

class ConferenceJoinCallback implements q<ConferenceInfo> {
    final TokenRequestCallback tokenRequest;

    ConferenceJoinCallback(TokenRequestCallback request) {
        this.tokenRequest = request;
    }

    /**
     * room is set before success is reported, so later calls can use it. The synced participant
     * list replaces the old one. Existing screen shares are then handled, and every listed
     * participant is watched for leaving.
     */
    @Override
    public void onSuccess(ConferenceInfo conferenceInfo) {
        tokenRequest.connection.room = conferenceInfo;
        List<ParticipantInfo> participantInfoList = ParticipantInfo.wrapParticipantList(conferenceInfo.a());
        tokenRequest.connection.syncParticipantStates(conferenceInfo.b(), participantInfoList);
        tokenRequest.connection.participants = participantInfoList;

        tokenRequest.connection.invokeListener(tokenRequest.callback, "onSuccess", conferenceInfo);
        tokenRequest.connection.attachScreenStreamIfAny(conferenceInfo.b());

        // 监听参会人员离开
        for (d1 participant: conferenceInfo.a()) {
            tokenRequest.connection.watchParticipantLeave(participant);
        }
    }

    @Override
    public void a(z connectionError) {
        tokenRequest.connection.invokeListener(tokenRequest.callback, "onFailure", connectionError);
    }
}

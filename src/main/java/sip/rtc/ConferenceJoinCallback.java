/*
 * Finishes a conference join started by TokenRequestCallback. On success it stores the room on the
 * shared connection and wraps the room's participants. It syncs their audio and video flags from
 * the current remote streams, notifies the caller, picks up any screen share already running and
 * adds leave watchers. On failure it passes the error to the caller.
 */
package sip.rtc;

import api.model.ParticipantInfo;

import java.util.List;

import owt.base.ActionCallback;
import owt.base.OwtError;
import owt.conference.ConferenceInfo;
import owt.conference.Participant;

class ConferenceJoinCallback implements ActionCallback<ConferenceInfo> {
    final TokenRequestCallback tokenRequest;

    ConferenceJoinCallback(TokenRequestCallback request) {
        this.tokenRequest = request;
    }

    @Override
    public void onSuccess(ConferenceInfo conferenceInfo) {
        tokenRequest.connection.room = conferenceInfo;
        List<ParticipantInfo> participantInfoList = ParticipantInfo.wrapParticipantList(conferenceInfo.getParticipants());
        // The sync changes the wrapped list before it replaces the connection's participants, so
        // the caller's queued onSuccess already sees the synced flags.
        tokenRequest.connection.syncParticipantStates(conferenceInfo.getRemoteStreams(), participantInfoList);
        tokenRequest.connection.participants = participantInfoList;

        tokenRequest.connection.invokeListener(tokenRequest.callback, "onSuccess", conferenceInfo);
        tokenRequest.connection.attachScreenStreamIfAny(conferenceInfo.getRemoteStreams());

        // 监听参会人员离开
        for (Participant participant: conferenceInfo.getParticipants()) {
            tokenRequest.connection.watchParticipantLeave(participant);
        }
    }

    @Override
    public void onFailure(OwtError connectionError) {
        tokenRequest.connection.invokeListener(tokenRequest.callback, "onFailure", connectionError);
    }
}

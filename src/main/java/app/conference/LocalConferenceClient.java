package app.conference;

import android.content.Context;

import api.model.ParticipantInfo;

import java.util.List;

import org.webrtc.PeerConnection;

import owt.conference.ConferenceInfo;

/**
 * State is filled in through the setters below. Each overwrites one BaseConference field with no
 * checks. reconnect deliberately does nothing.
 */
public class LocalConferenceClient extends BaseConference {

    public LocalConferenceClient(Context context, List<PeerConnection.IceServer> iceServers) {
        super(context, iceServers);
    }

    @Override
    public void reconnect() {

    }

    public void addParticipant(ParticipantInfo user) {
        participants.add(user);
    }

    /**
     * The flag passed here is stored in joined.
     */
    public void setRecording(boolean b) {
        joined = b;
    }

    public void setRoomId(String s) {
        serverUrl = s;
    }

    public void setConferenceClient(ConferenceInfo confInfo) {
        this.room = confInfo;
    }

    public void setSelfInfo(ParticipantInfo remote) {
        selfParticipant = remote;
    }

    public void setConfId(String token) {
        authHeader = token;
    }

    public void setUserName(String s) {
        vmsUrl = s;
    }
}

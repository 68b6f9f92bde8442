/*
 * A BaseConference whose joined flag, server and VMS URLs, room, self info and auth header callers
 * write straight into inherited fields, and whose participant list they can append to directly.
 */
package app.conference;

import android.content.Context;

import api.model.ParticipantInfo;

import java.util.List;

import org.webrtc.PeerConnection;

import owt.conference.ConferenceInfo;

public class LocalConferenceClient extends BaseConference {

    public LocalConferenceClient(Context context, List<PeerConnection.IceServer> iceServers) {
        super(context, iceServers);
    }

    /**
     * Left empty, so a reconnect request does nothing for this client.
     */
    @Override
    public void reconnect() {

    }

    /**
     * There is no duplicate check: adding the same participant twice lists it twice.
     */
    public void addParticipant(ParticipantInfo user) {
        participants.add(user);
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setRoom(ConferenceInfo room) {
        this.room = room;
    }

    public void setSelfInfo(ParticipantInfo self) {
        selfParticipant = self;
    }

    public void setAuthHeader(String authHeader) {
        this.authHeader = authHeader;
    }

    public void setVmsUrl(String vmsUrl) {
        this.vmsUrl = vmsUrl;
    }
}

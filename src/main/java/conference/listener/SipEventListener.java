/*
 * Callbacks of a SIP conference room: participants joining, leaving, muting or unmuting a track
 * kind and sharing a screen; the local party's own stream and its status; the remote SIP party's
 * stream; text messages with sender and receiver; and the room dropping, coming back, and the
 * camera failing.
 */
package conference.listener;

import api.model.ParticipantInfo;

import owt.base.MediaConstraints;
import owt.conference.RemoteStream;

/**
 * Events of the SIP conference room, delivered by SipConferenceConnection on the UI thread.
 */
public interface SipEventListener {
    void onParticipantJoined(ParticipantInfo participant);

    void onParticipantLeaved(ParticipantInfo participant);

    void onParticipantMute(String participantId, MediaConstraints.TrackKind kind);

    void onParticipantUnMute(String participantId, MediaConstraints.TrackKind kind);

    void onMyStreamAdded(RemoteStream stream);

    /**
     * status: "ended" or "updated".
     */
    void onMyStreamStatus(String status);

    /**
     * The remote SIP party's stream.
     */
    void onStreamAdded(RemoteStream stream);

    void onScreenSharing(String participantId, boolean sharing);

    void onMessageReceived(String message, String from, String to);

    void onRoomDisconnected();

    void onRoomReconnected();

    void onCameraDead();
}

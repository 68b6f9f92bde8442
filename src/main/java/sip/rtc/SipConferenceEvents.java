/*
 * Reacts to SIP conference events by acting on the shared SipConferenceConnection. Added remote
 * streams are subscribed straight away. When another participant starts a screen share, that share
 * is looked up among the room's remote streams and subscribed. A room disconnect is passed on to
 * the activity if it implements ConferenceListener. The connection's room and activity reference
 * are read on each event, so either may be null or empty by then; every other event is ignored.
 */
package sip.rtc;

import android.app.Activity;

import api.model.ParticipantInfo;

import app.callback.ConferenceListener;
import app.stream.util.ScreenShareUtils;

import conference.listener.SipEventListener;

import owt.base.MediaConstraints;
import owt.conference.RemoteStream;

/**
 * The SIP conference screen's events: the remote party's stream and another participant's
 * screen share are subscribed and shown, and the screen closes once the room is left or lost.
 */
class SipConferenceEvents implements SipEventListener {
    private final SipConferenceConnection connection;

    SipConferenceEvents(SipConferenceConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onStreamAdded(RemoteStream stream) {
        connection.subscribe(stream);
    }

    @Override
    public void onScreenSharing(String participantId, boolean sharing) {
        // Returns for a share that ends, for no room yet, or for the own participant's share, so
        // only another participant's start subscribes anything.
        if (!sharing || connection.room == null || participantId.equals(connection.room.self().id)) {
            return;
        }
        for (RemoteStream stream : connection.room.getRemoteStreams()) {
            // Matching by origin and by the screen-share test means that participant's camera
            // stream is not subscribed again here.
            if (participantId.equals(stream.origin()) && ScreenShareUtils.isScreenShare(stream)) {
                connection.subscribe(stream);
            }
        }
    }

    /** Handed to the screen's own room listener, which closes its leaving dialog with the screen. */
    @Override
    public void onRoomDisconnected() {
        // The reference may be empty once the screen is gone; the instanceof test then fails and
        // nothing happens.
        Activity activity = connection.activityRef.get();
        if (activity instanceof ConferenceListener) {
            ((ConferenceListener) activity).onRoomDisconnected();
        }
    }

    @Override
    public void onParticipantJoined(ParticipantInfo participant) {
    }

    @Override
    public void onParticipantLeaved(ParticipantInfo participant) {
    }

    @Override
    public void onParticipantMute(String participantId, MediaConstraints.TrackKind kind) {
    }

    @Override
    public void onParticipantUnMute(String participantId, MediaConstraints.TrackKind kind) {
    }

    @Override
    public void onMyStreamAdded(RemoteStream stream) {
    }

    @Override
    public void onMyStreamStatus(String status) {
    }

    @Override
    public void onMessageReceived(String message, String from, String to) {
    }

    @Override
    public void onRoomReconnected() {
    }

    @Override
    public void onCameraDead() {
    }
}

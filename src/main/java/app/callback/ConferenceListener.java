package app.callback;

import owt.conference.Participant;

/**
 * Conference room events; participants are passed as Participant values.
 */
public interface ConferenceListener {
    void onRoomConnected();

    void onRoomError(int code, String message);

    void onParticipantLeft(Participant participant);

    void onParticipantJoined(Participant participant);

    void onRoomDisconnected();
}

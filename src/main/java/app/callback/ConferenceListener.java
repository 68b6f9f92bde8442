package app.callback;

import owt.conference.d1;

/**
 * Conference room events; participants are passed as d1 values.
 */
public interface ConferenceListener {
    void onRoomConnected();

    void onRoomError(int code, String message);

    void onParticipantJoined(d1 participant);

    void onParticipantLeft(d1 participant);

    void onRoomDisconnected();
}

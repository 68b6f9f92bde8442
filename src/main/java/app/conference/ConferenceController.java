/*
 * Declares what a conference client exposes to the app: joining, leaving and a joined flag, a
 * participant observer, self, conference, EMCU and participant data, and the underlying OWT
 * client. Renaming a participant and changing their waiting state report back through a result
 * callback.
 */
package app.conference;

import api.model.JoinInfo;
import api.model.ParticipantInfo;

import app.callback.ResultCallback;

import conference.listener.ParticipantListener;

import ecm.model.ConfInfo;
import ecm.model.EmcuInfo;

import java.util.List;

import owt.conference.ConferenceClient;

public interface ConferenceController {

    boolean isJoined();

    void setObserver(ParticipantListener observer);

    void changeWaiting(String uid, boolean waiting, ResultCallback<Void> callback);

    void leave();

    void changeParticipantName(String participantId, String newName, ResultCallback<Void> callback);

    ParticipantInfo getSelfInfo();

    ConfInfo getConfInfo();

    ConferenceClient getClient();

    void join(JoinInfo joinInfo);

    EmcuInfo getEmcuInfo();

    List<ParticipantInfo> getParticipants();

}

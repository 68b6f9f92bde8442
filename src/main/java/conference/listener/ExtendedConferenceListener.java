package conference.listener;

import api.model.UpdateInfo;

import ecm.model.ChatMessage;
import ecm.model.ConfMessage;
import ecm.model.LiveOperator;
import ecm.model.LoginResponse;
import ecm.model.SignInEvent;
import ecm.model.SubscribeMessage;
import ecm.model.ViewCheckInfo;
import ecm.model.VoteMessage;

/**
 * Repeats ConferenceListener's events and adds onConnectionLost and onLogin, but has no
 * onReconnecting (EcmClient reports reconnecting as onConnectionLost).
 * The two interfaces are unrelated types, so implementing one does not satisfy the other.
 */
public interface ExtendedConferenceListener {
    void onConnectionLost();

    void onLogin(LoginResponse loginResponse);

    void onImConnected();

    void onKicked();

    void onSignIn(SignInEvent signInEvent);

    void onUpdate(UpdateInfo updateInfo);

    void onConfMessage(ConfMessage confMessage);

    void onImDisconnected();

    void onVote(VoteMessage voteMessage);

    void onSubscribe(SubscribeMessage subscribeMessage);

    void onUploadLogRequested(int logDays);

    void onChat(ChatMessage chatMessage);

    void onViewCheck(ViewCheckInfo viewCheckInfo);

    void onLiveOperator(LiveOperator liveOperator);
}

package conference.listener;

import api.model.UpdateInfo;

import ecm.model.ChatMessage;
import ecm.model.ConfMessage;
import ecm.model.LiveOperator;
import ecm.model.SignInEvent;
import ecm.model.SubscribeMessage;
import ecm.model.ViewCheckInfo;
import ecm.model.VoteMessage;

/**
 * Callbacks for the IM link: its connection state (connected, disconnected, kicked, reconnecting),
 * upload-log requests, and the conference pushes it carries (sign-in, votes, chat and others).
 * Every method is abstract, so implementers must supply all of them.
 */
public interface ConferenceListener {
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

    void onReconnecting();

    void onLiveOperator(LiveOperator liveOperator);
}

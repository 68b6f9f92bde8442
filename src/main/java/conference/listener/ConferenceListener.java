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
 * Callbacks for conference-level events: joining, leaving, start, end, sign-in, votes, chat and
 * status changes. Every method is abstract, so implementers must supply all of them.
 */
public interface ConferenceListener {
    void onJoined();

    void onLeft();

    void onSignIn(SignInEvent signInEvent);

    void onUpdate(UpdateInfo updateInfo);

    void onConfMessage(ConfMessage confMessage);

    void onStarted();

    void onVote(VoteMessage voteMessage);

    void onSubscribe(SubscribeMessage subscribeMessage);

    void onStatusChanged(int status);

    void onChat(ChatMessage chatMessage);

    void onViewCheck(ViewCheckInfo viewCheckInfo);

    void onEnded();

    void onLiveOperator(LiveOperator liveOperator);
}

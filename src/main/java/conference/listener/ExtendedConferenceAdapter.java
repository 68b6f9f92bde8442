/*
 * No-op base for ExtendedConferenceListener. Every callback has an empty body, so a subclass
 * overrides only the events it handles and the others are silently ignored. The class is abstract
 * yet declares no abstract methods, so it cannot be created directly but an empty subclass
 * compiles. A method added to ExtendedConferenceListener needs an empty override here as well, or
 * every subclass must implement it.
 */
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

public abstract class ExtendedConferenceAdapter implements ExtendedConferenceListener {
    @Override
    public void onConnectionLost() {

    }

    @Override
    public void onLogin(LoginResponse loginResponse) {

    }

    @Override
    public void onImConnected() {

    }

    @Override
    public void onKicked() {

    }

    @Override
    public void onSignIn(SignInEvent signInEvent) {

    }

    @Override
    public void onUpdate(UpdateInfo updateInfo) {

    }

    @Override
    public void onConfMessage(ConfMessage confMessage) {

    }

    @Override
    public void onImDisconnected() {

    }

    @Override
    public void onVote(VoteMessage voteMessage) {

    }

    @Override
    public void onSubscribe(SubscribeMessage subscribeMessage) {

    }

    @Override
    public void onUploadLogRequested(int logDays) {

    }

    @Override
    public void onChat(ChatMessage chatMessage) {

    }

    @Override
    public void onViewCheck(ViewCheckInfo viewCheckInfo) {

    }

    @Override
    public void onLiveOperator(LiveOperator liveOperator) {

    }
}

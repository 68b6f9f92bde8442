/*
 * Receives the result of subscribing to a remote stream. On success it records the subscription in
 * `remoteStreams`, keyed by stream, which the update observer and `releaseMedia` rely on. It posts
 * view creation to the main thread and attaches `SubscriptionListener` for mute events. The
 * caller's callback, which may be null, is told last. Failures are forwarded with the client's
 * error code and message.
 */
package app.conference;

import cm.model.UlinkError;

import app.callback.ResultCallback;

import owt.base.ActionCallback;
import owt.base.OwtError;
import owt.conference.RemoteStream;
import owt.conference.Subscription;

class SubscribeCallback implements ActionCallback<Subscription> {
    final BaseConference conference;
    final RemoteStream stream;
    final ResultCallback resultCallback;

    SubscribeCallback(BaseConference conference, RemoteStream stream, ResultCallback resultCallback) {
        this.conference = conference;
        this.stream = stream;
        this.resultCallback = resultCallback;
    }

    @Override
    public void onFailure(OwtError connectionError) {
        if (resultCallback != null) {
            resultCallback.onError(new UlinkError(connectionError.errorCode, connectionError.errorMessage));
        }
    }

    @Override
    public void onSuccess(Subscription subscription) {
        conference.remoteStreams.put(stream, subscription);
        conference.mainHandler.post(new SubscribeUpdateTask(this));
        subscription.addObserver(new SubscriptionListener(this));
        if (resultCallback != null) {
            resultCallback.onSuccess(null);
        }
    }
}

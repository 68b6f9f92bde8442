package app.conference;

import cm.model.UlinkError;

import app.callback.ResultCallback;

import owt.base.q;
import owt.base.z;
import owt.conference.i1;
import owt.conference.l1;

class SubscribeCallback implements q<l1> {
    final BaseConference conference;
    final i1 stream;
    final ResultCallback resultCallback;

    SubscribeCallback(BaseConference conference, i1 stream, ResultCallback resultCallback) {
        this.conference = conference;
        this.stream = stream;
        this.resultCallback = resultCallback;
    }

    @Override
    public void a(z connectionError) {
        if (resultCallback != null) {
            resultCallback.onError(new UlinkError(connectionError.a, connectionError.b));
        }
    }

    @Override
    public void onSuccess(l1 subscription) {
        conference.remoteStreams.put(stream, subscription);
        conference.mainHandler.post(new SubscribeUpdateTask(this));
        subscription.a(new SubscriptionListener(this));
        if (resultCallback != null) {
            resultCallback.onSuccess(null);
        }
    }
}

package app.conference;

import android.text.TextUtils;

import api.model.ParticipantInfo;

/**
 * Runs on the main thread to add the subscribed stream's view. The label is the user name of the
 * participant whose id matches the stream's origin, where the last match wins and the label is
 * null if nobody matches. A status of "inactive" starts the matching indicator muted. For example,
 * audio "inactive" and video "active" give true and false.
 */
class SubscribeUpdateTask implements Runnable {
    final SubscribeCallback subscribeCallback;

    SubscribeUpdateTask(SubscribeCallback subscribeCallback) {
        this.subscribeCallback = subscribeCallback;
    }

    @Override
    public void run() {
        String participantName = null;
        for (ParticipantInfo participant : subscribeCallback.conference.participants) {
            if (TextUtils.equals(subscribeCallback.stream.origin(), participant.getId())) {
                participantName = participant.getUserName();
            }
        }
        // `viewManager` is used without a null check here.
        subscribeCallback.conference.viewManager.addStreamView(subscribeCallback.stream, participantName, "inactive".equals(subscribeCallback.stream.audioStatus), "inactive".equals(subscribeCallback.stream.videoStatus));
    }
}

package sip.rtc;

import owt.base.MediaConstraints;
import owt.conference.e1;

/**
 * When a() fires, sharing is marked off and StopBFCP is sent with the id StartBFCP used.
 */
class ScreenTrackListener implements e1.a {

    final ScreenPublishCallback publishCallback;

    ScreenTrackListener(ScreenPublishCallback publishCallback) {
        this.publishCallback = publishCallback;
    }

    @Override
    public void a() {
        publishCallback.connection.screenSharing = false;
        publishCallback.connection.eventListener.onMediaStateChanged(false, true);
        publishCallback.connection.sendBfcpEvent(false, publishCallback.screenStream.l());
    }

    @Override
    public void c(MediaConstraints.TrackKind trackKind) {
    }

    @Override
    public void b(MediaConstraints.TrackKind trackKind) {
    }
}

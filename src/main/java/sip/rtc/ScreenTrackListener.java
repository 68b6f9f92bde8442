package sip.rtc;

import owt.base.MediaConstraints;
import owt.conference.Publication;

/**
 * When onEnded() fires, sharing is marked off and StopBFCP is sent with the id StartBFCP used.
 */
class ScreenTrackListener implements Publication.PublicationObserver {

    final ScreenPublishCallback publishCallback;

    ScreenTrackListener(ScreenPublishCallback publishCallback) {
        this.publishCallback = publishCallback;
    }

    @Override
    public void onEnded() {
        publishCallback.connection.screenSharing = false;
        publishCallback.connection.eventListener.onMediaStateChanged(false, true);
        publishCallback.connection.sendBfcpEvent(false, publishCallback.screenStream.id());
    }

    @Override
    public void onUnmute(MediaConstraints.TrackKind trackKind) {
    }

    @Override
    public void onMute(MediaConstraints.TrackKind trackKind) {
    }
}

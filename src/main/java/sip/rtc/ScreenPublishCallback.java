/*
 * Completes a screen-share publish started by SipP2pConnection.startScreenShare. On success it
 * stores the publication on the connection, attaches a ScreenTrackListener, reports success and
 * tells the room listener, then posts a StartBFCP event with the screen stream id. On failure it
 * disposes the screen capturer and passes the error code and message on.
 */
package sip.rtc;

import cm.model.UlinkError;

import com.mideto.base.log.AppLogger;

import app.callback.ResultCallback;

import owt.base.ActionCallback;
import owt.base.LocalStream;
import owt.base.OwtError;
import owt.conference.Publication;

class ScreenPublishCallback implements ActionCallback<Publication> {

    final SipP2pConnection connection;
    final LocalStream screenStream;
    final ResultCallback callback;

    ScreenPublishCallback(SipP2pConnection connection, LocalStream screenStream, ResultCallback callback) {
        this.connection = connection;
        this.screenStream = screenStream;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Publication publication) {
        connection.screenSharing = true;
        connection.screenPublication = publication;
        connection.screenPublication.addObserver(new ScreenTrackListener(this));
        callback.onSuccess(null);
        connection.eventListener.onMediaStateChanged(true, true);
        connection.sendBfcpEvent(true, screenStream.id());
    }

    @Override
    public void onFailure(OwtError error) {
        AppLogger.error(SipP2pConnection.TAG, "publish screen失败：" + error.errorMessage);
        // Cleared so that a later startScreenShare, which sets the flag before publishing, is
        // accepted again.
        connection.screenSharing = false;
        if (connection.screenCapturer != null) {
            connection.screenCapturer.dispose();
        }
        callback.onError(new UlinkError(error.errorCode, error.errorMessage));
    }
}

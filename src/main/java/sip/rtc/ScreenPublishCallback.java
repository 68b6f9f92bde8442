package sip.rtc;

import cm.model.UlinkError;

import com.mideto.base.log.AppLogger;

import app.callback.ResultCallback;

import owt.base.q;
import owt.base.w;
import owt.base.z;
import owt.conference.e1;

/**
 * Completes startScreenShare. On success it stores the publication, attaches ScreenTrackListener
 * and sends StartBFCP with the screen stream's id.
 */
class ScreenPublishCallback implements q<e1> {

    final SipP2pConnection connection;
    final w screenStream;
    final ResultCallback callback;

    ScreenPublishCallback(SipP2pConnection connection, w screenStream, ResultCallback callback) {
        this.connection = connection;
        this.screenStream = screenStream;
        this.callback = callback;
    }

    @Override
    public void onSuccess(e1 publication) {
        connection.screenSharing = true;
        connection.screenPublication = publication;
        connection.screenPublication.b(new ScreenTrackListener(this));
        callback.onSuccess(null);
        connection.eventListener.onMediaStateChanged(true, true);
        connection.sendBfcpEvent(true, screenStream.l());
    }

    /**
     * Resets screenSharing so sharing can be retried, and disposes the capturer that
     * startScreenShare created.
     */
    @Override
    public void a(z error) {
        AppLogger.error(SipP2pConnection.TAG, "publish screen失败：" + error.b);
        connection.screenSharing = false;
        if (connection.screenCapturer != null) {
            connection.screenCapturer.dispose();
        }
        callback.onError(new UlinkError(error.a, error.b));
    }
}

/*
 * Handles the token response. On success the body is used as the token to join through the
 * connection's client, and this object is handed to ConferenceJoinCallback so it can reach the
 * connection and the caller's callback. On failure the HTTP status and message reach the caller as
 * an OwtError.
 */
package sip.rtc;

import com.mideto.base.http.callback.StringListener;
import com.mideto.base.log.AppLogger;

import owt.base.ActionCallback;
import owt.base.OwtError;

class TokenRequestCallback extends StringListener {
    final ActionCallback callback;
    final SipConferenceConnection connection;

    TokenRequestCallback(SipConferenceConnection connection, ActionCallback callback) {
        this.connection = connection;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String token) {
        AppLogger.debug(SipConferenceConnection.TAG, "createToken: token received");
        connection.conferenceClient.join(token, new ConferenceJoinCallback(this),
                connection.baseUrl);
    }

    @Override
    public void onFailure(int code, String msg) {
        AppLogger.debug(SipConferenceConnection.TAG, "createToken: failed " + code + " " + msg);
        connection.invokeListener(callback, "onFailure", new OwtError(code, msg));
    }
}

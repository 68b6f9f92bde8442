package sip.rtc;

import com.mideto.base.http.callback.StringListener;
import com.mideto.base.log.AppLogger;

import owt.base.q;

class TokenRequestCallback extends StringListener {
    final q callback;
    final SipConferenceConnection connection;

    TokenRequestCallback(SipConferenceConnection connection, q callback) {
        this.connection = connection;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String token) {
        AppLogger.debug(SipConferenceConnection.TAG, "createToken: token received");
        // Joins with the received token. createConferenceClient must have run so that
        // conferenceClient exists.
        connection.conferenceClient.C(token, new ConferenceJoinCallback(this),
                connection.baseUrl);
    }

    @Override
    public void onFailure(int code, String msg) {

    }
}

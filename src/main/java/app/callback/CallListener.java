/*
 * Callback contract for call lifecycle events, each carrying the OneCall it concerns; failures
 * also pass a numeric code and a message.
 */
package app.callback;

import cm.model.call.OneCall;

public interface CallListener { 
    void onCallEnded(OneCall call);
    void onCallRefused(OneCall call);
    void onCallAnswered(OneCall call);
    void onCallFailed(int code, String message, OneCall call);
    void onCallPlaced(OneCall call);
    void onIncomingCall(OneCall call);
    void onCallRinging(OneCall call);
}

package app.callback;

import cm.model.call.OneCall;

/**
 * Call lifecycle events, each carrying the OneCall it concerns.
 */
public interface CallListener { 
    void onCallRinging(OneCall call);
    void onCallAccepted(OneCall call);
    void onCallRejected(OneCall call);
    void onCallFailed(int code, String message, OneCall call);
    void onCallEnded(OneCall call);
    void onCallHold(OneCall call);
    void onCallUpdated(OneCall call);
}

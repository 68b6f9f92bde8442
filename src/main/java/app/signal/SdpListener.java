/*
 * Receives a PeerSdp together with a CMNode in a single callback.
 */
package app.signal;

import cm.model.call.CMNode;
import cm.model.call.PeerSdp;

public interface SdpListener {
    void onSdpReceived(PeerSdp sdpData, CMNode cmNode);
}

// Stand-in for the WebRTC media engine (org.webrtc.NetworkMonitor): only the observer type the app implements.
package org.webrtc;

public class NetworkMonitor {
    public interface NetworkObserver {
        void onConnectionTypeChanged(NetworkChangeDetector.ConnectionType newConnectionType);
    }
}

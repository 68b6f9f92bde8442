// Stand-in for the WebRTC media engine (org.webrtc.NetworkChangeDetector): connection types.
package org.webrtc;

public interface NetworkChangeDetector {
    enum ConnectionType {
        CONNECTION_UNKNOWN, CONNECTION_ETHERNET, CONNECTION_WIFI, CONNECTION_5G, CONNECTION_4G, CONNECTION_3G,
        CONNECTION_2G, CONNECTION_UNKNOWN_CELLULAR, CONNECTION_BLUETOOTH, CONNECTION_VPN, CONNECTION_NONE
    }
}

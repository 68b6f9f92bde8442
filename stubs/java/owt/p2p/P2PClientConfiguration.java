// Stand-in for the OWT client SDK (owt.p2p.P2PClientConfiguration): ICE settings of a P2P client.
package owt.p2p;

import org.webrtc.PeerConnection;

public final class P2PClientConfiguration {
    public PeerConnection.RTCConfiguration rtcConfiguration;

    private P2PClientConfiguration() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final P2PClientConfiguration configuration = new P2PClientConfiguration();

        public Builder setRTCConfiguration(PeerConnection.RTCConfiguration rtcConfiguration) {
            configuration.rtcConfiguration = rtcConfiguration;
            return this;
        }

        public P2PClientConfiguration build() {
            return configuration;
        }
    }
}

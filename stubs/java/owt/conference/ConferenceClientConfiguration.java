// Stand-in for the OWT client SDK (owt.conference.ConferenceClientConfiguration): TLS and ICE settings.
package owt.conference;

import org.webrtc.PeerConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

public final class ConferenceClientConfiguration {
    public HostnameVerifier hostnameVerifier;
    public SSLContext sslContext;
    public PeerConnection.RTCConfiguration rtcConfiguration;

    private ConferenceClientConfiguration() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final ConferenceClientConfiguration configuration = new ConferenceClientConfiguration();

        public Builder setHostnameVerifier(HostnameVerifier verifier) {
            configuration.hostnameVerifier = verifier;
            return this;
        }

        public Builder setSSLContext(SSLContext sslContext) {
            configuration.sslContext = sslContext;
            return this;
        }

        public Builder setRTCConfiguration(PeerConnection.RTCConfiguration rtcConfiguration) {
            configuration.rtcConfiguration = rtcConfiguration;
            return this;
        }

        public ConferenceClientConfiguration build() {
            return configuration;
        }
    }
}

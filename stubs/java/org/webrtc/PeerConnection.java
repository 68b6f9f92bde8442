// Stand-in for the WebRTC media engine (org.webrtc.PeerConnection): only the ICE server and configuration types the app builds.
package org.webrtc;

import java.util.Collections;
import java.util.List;

public class PeerConnection {
    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        /**
         * Unlike WebRTC's IceServer, which throws IllegalArgumentException for an empty url list
         * or a null url, username or password, this stub checks none of them and stores nulls as
         * given.
         */
        private IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String url) {
            return new Builder(Collections.singletonList(url));
        }

        public static class Builder {
            private final List<String> urls;
            private String username = "";
            private String password = "";

            private Builder(List<String> urls) {
                this.urls = urls;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(urls, username, password);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }
}

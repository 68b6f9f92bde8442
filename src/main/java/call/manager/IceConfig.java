/*
 * Immutable holder of the server URL, authorization value and WebRTC ICE server list;
 * CallManager.init stores it and connect reads it to build its client.
 */
package call.manager;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.webrtc.PeerConnection;

public class IceConfig {
    private final String serverUrl;
    // CallManager.init logs the config as JSON under the field's former name.
    @SerializedName("userId")
    private final String authorization;
    /**
     * Kept as passed in, not copied, so later changes to the caller's list show through
     * getIceServers.
     */
    private final List<PeerConnection.IceServer> iceServers;


    public IceConfig(String serverUrl, String authorization, List<PeerConnection.IceServer> iceServers){
        this.serverUrl = serverUrl;
        this.authorization = authorization;
        this.iceServers = iceServers;
    }

    public String getAuthorization() {
        return authorization;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public List<PeerConnection.IceServer> getIceServers() {
        return iceServers;
    }
}

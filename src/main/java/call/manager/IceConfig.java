package call.manager;

import java.util.List;

import org.webrtc.PeerConnection;

/**
 * Holds what CallManager.init stores and connect reads; the ICE server list is kept as passed, not
 * copied.
 */
public class IceConfig {
    private final String serverUrl;
    private final String userId;
    private final List<PeerConnection.IceServer> iceServers;


    public IceConfig(String serverUrl, String userId, List<PeerConnection.IceServer> iceServers){
        this.serverUrl = serverUrl;
        this.userId = userId;
        this.iceServers = iceServers;
    }

    public String getUserId() {
        return userId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public List<PeerConnection.IceServer> getIceServers() {
        return iceServers;
    }
}

/*
 * Holds one static conference controller that callers share. create replaces it with a view-backed
 * or a local client, setClient swaps in an existing view, and release has it leave before clearing
 * it.
 */
package app.conference;

import android.content.Context;

import java.util.List;

import org.webrtc.PeerConnection;

import com.mideto.base.log.AppLogger;

public class ConferenceClientHolder {

    private static ConferenceController client;

    public static ConferenceController create(Context context, boolean isConfView, List<PeerConnection.IceServer> iceServers) {
        client = isConfView ? new ConferenceView(context, iceServers) : new LocalConferenceClient(context, iceServers);
        return client;
    }

    public static ConferenceController getClient() {
        return client;
    }

    public static void release() {
        // The null check makes release a no-op when nothing was created or when release already
        // ran.
        if (client != null) {
            client.leave();
            client = null;
            AppLogger.debug("sisyphus", "释放client");
        }
    }

    public static void setClient(ConferenceView conferenceView) {
        client = conferenceView;
    }
}

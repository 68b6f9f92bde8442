// Stand-in for the OWT client SDK (owt.p2p.SignalingChannelInterface): the signalling a P2P client
// speaks through (the app implements it over its call-routing messages).
package owt.p2p;

import owt.base.ActionCallback;

public interface SignalingChannelInterface {
    void addObserver(SignalingChannelObserver observer);

    /**
     * Empty here; in the OWT SDK each implementation supplies it.
     */
    default void removeObserver(SignalingChannelObserver observer) {
    }

    void connect(String userInfo, ActionCallback<String> callback);

    void disconnect();

    void sendMessage(String peerId, String message, ActionCallback<Void> callback);

    interface SignalingChannelObserver {
        void onMessage(String peerId, String message);

        void onServerDisconnected();
    }
}

package app.callback;

import owt.base.RemoteStream;

/**
 * Room events; onStreamAdded passes the new stream as a RemoteStream.
 */
public interface RoomListener {
    void onConnected();
    void onStreamAdded(RemoteStream stream);
    void onMediaStateChanged(boolean sharing, boolean ownShare);
    void onRequestFailed(int code, String message);
    void onDisconnect();

    void onMuteChanged(boolean isMuted);
}

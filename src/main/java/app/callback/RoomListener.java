package app.callback;

import owt.base.d0;

/**
 * Room events; onStreamAdded passes the new stream as a d0.
 */
public interface RoomListener {
    void onConnected();
    void onStreamAdded(d0 stream);
    void onMediaStateChanged(boolean audioMuted, boolean videoMuted);
    void onRequestFailed(int code, String message);
    void onDisconnect();

    void onMuteChanged(boolean isMuted);
}

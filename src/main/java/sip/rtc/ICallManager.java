package sip.rtc;

import android.content.Intent;

import app.callback.ResultCallback;

import owt.base.LocalStream;
import owt.base.MediaConstraints;

/**
 * The call media handlers' side of CallControl: each CallControl member the screens and
 * CallManager call is the handler member of the same job.
 */
public interface ICallManager extends CallControl {
    void init(boolean audioEnabled, boolean videoEnabled, FastPermissions permissions, ResultCallback<Void> callback);

    void startCall(String localName, String localUri, String remoteUri, String roomName, String callId,
                   String cmName, String cmUid, boolean isRoomCall);

    void publish(ResultCallback<Void> callback);

    void muteTrack(MediaConstraints.TrackKind trackKind, boolean mute, ResultCallback<Void> callback);

    void stopScreenShare();

    void sendDtmf(String tone, String callId, ResultCallback<Void> callback);

    LocalStream getLocalStream();

    default void refresh() {
    }

    void restartCapture();

    boolean isAudioEnabled();

    boolean isVideoEnabled();

    @Override
    default void setupMedia(ResultCallback<Void> callback) {
        publish(callback);
    }

    @Override
    default void joinRoom(String localName, String localUri, String remoteUri, String roomName, String callId,
                          String cmName, String cmUid, boolean isRoomCall) {
        startCall(localName, localUri, remoteUri, roomName, callId, cmName, cmUid, isRoomCall);
    }

    /**
     * The screens stop a screen share through leaveRoom.
     */
    @Override
    default void leaveRoom() {
        stopScreenShare();
    }

    @Override
    default void requestPermissions(boolean audioEnabled, boolean videoEnabled,
                                    FastPermissions permissions, ResultCallback<Void> callback) {
        init(audioEnabled, videoEnabled, permissions, callback);
    }

    /**
     * Callers pass a mute flag.
     */
    @Override
    default void setTrackEnabled(MediaConstraints.TrackKind kind, boolean mute, ResultCallback<Void> callback) {
        muteTrack(kind, mute, callback);
    }

    @Override
    default void startLocalStream() {
        restartCapture();
    }

    @Override
    default LocalStream getStream() {
        return getLocalStream();
    }

    /**
     * Read by the screens as "video on".
     */
    @Override
    default boolean isConnected() {
        return isVideoEnabled();
    }

    /**
     * Read by the screens as "audio on".
     */
    @Override
    default boolean isMuted() {
        return isAudioEnabled();
    }

    @Override
    default void sendInfo(String tone, String callId, ResultCallback<Void> callback) {
        sendDtmf(tone, callId, callback);
    }
}

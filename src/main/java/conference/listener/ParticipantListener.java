package conference.listener;

import api.model.ParticipantInfo;

import owt.base.MediaConstraints;
import owt.conference.RemoteStream;

/**
 * Callbacks for participant, stream, mute, permission, recording and track changes. All eighteen
 * methods are abstract, so an implementer must provide every one.
 */
public interface ParticipantListener {
    void onDisconnected();

    void onStreamAdded(RemoteStream addedStream);

    void onParticipantJoined(ParticipantInfo participantInfo);

    void onParticipantLeft(ParticipantInfo participantInfo);

    void onMuteChanged(boolean isLocalMuted);

    void onPermissionChanged(ParticipantInfo participantInfo, boolean isLocalPermission);

    void onTextReceived(String from, String message);


    void onConferenceError(int errCode, String errMsg);

    void onPublishStateChanged(ParticipantInfo participantInfo, boolean isPublished);

    void onStreamRemoved(RemoteStream removedStream);

    void onServerError(int code, String msg);

    void onRecordingChanged(boolean isRecording);

    void onParticipantUpdated(ParticipantInfo participantInfo);

    void onParticipantKicked(ParticipantInfo participantInfo);

    void onParticipantMuted(ParticipantInfo participantInfo);

    void onParticipantUnmuted(ParticipantInfo participantInfo);

    /**
     * Carries no participant, unlike onTrackEnabled below, which also names the participant whose
     * track changed.
     */
    void onTrackStateChanged(MediaConstraints.TrackKind trackKind, boolean isEnabled);

    void onTrackEnabled(ParticipantInfo participantInfo, MediaConstraints.TrackKind trackKind, boolean isEnabled);
}

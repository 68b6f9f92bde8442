/*
 * Interface for conference room events. Participants arrive as api.model.ParticipantInfo, which is
 * a different type from cm.model.ParticipantInfo, and streams arrive as
 * owt.conference.RemoteStream.
 */
package conference.listener;

import api.model.ParticipantInfo;

import owt.base.MediaConstraints;
import owt.conference.RemoteStream;

/**
 * Callbacks for joining, participants, streams, sharing, host, speaker, names, waiting, recording,
 * chat and track changes. All eighteen methods are abstract, so an implementer must provide every
 * one.
 */
public interface ParticipantListener {
    void onJoined();

    void onStreamAdded(RemoteStream addedStream);

    void onShareStarted(ParticipantInfo participantInfo);

    void onParticipantLeft(ParticipantInfo participantInfo);

    void onRecordingChanged(boolean recording);

    /**
     * Gives the participant together with the new waiting state, not just the change.
     */
    void onWaitingChanged(ParticipantInfo participantInfo, boolean waiting);

    void onShareStreamStateChanged(String state, String message);


    /**
     * One of two error paths, the other being onServerError. Both use the int code and message
     * shape of ErrorListener.
     */
    void onConferenceError(int errCode, String errMsg);

    void onParticipantJoined(ParticipantInfo participantInfo, boolean presentAtJoin);

    void onStreamRemoved(RemoteStream removedStream);

    void onServerError(int code, String msg);

    void onChatEnabledChanged(boolean enabled);

    void onShareStopped(ParticipantInfo participantInfo);

    void onHostChanged(ParticipantInfo participantInfo);

    void onSpeakerChanged(ParticipantInfo participantInfo);

    void onParticipantRenamed(ParticipantInfo participantInfo);

    /**
     * Carries only the track kind and the mute flag, with no participant, unlike onTrackEnabled,
     * which names the participant.
     */
    void onTrackStateChanged(MediaConstraints.TrackKind trackKind, boolean mute);

    void onTrackEnabled(ParticipantInfo participantInfo, MediaConstraints.TrackKind trackKind, boolean isEnabled);
}

/*
 * Holds a labelled background option with a time value, two flags for meeting and sharing use, and
 * a VideoChatType; the one constructor sets all five values and setters can replace each later.
 */
package com.alvoria.phone.model;

public class MeetingBackgroundModel {
    private String label;
    /**
     * A long with no unit enforced here; the value is stored and returned unchanged.
     */
    private long time;
    /**
     * The two flags are independent: both, either or neither may be true, and nothing here keeps
     * them in step.
     */
    private boolean meetingBackground;
    private boolean sharingBackground;
    private VideoChatType videoChatType;

    public MeetingBackgroundModel(String label, long time, boolean meetingBackground, boolean sharingBackground, VideoChatType videoChatType) {
        this.label = label;
        this.time = time;
        this.meetingBackground = meetingBackground;
        this.sharingBackground = sharingBackground;
        this.videoChatType = videoChatType;

    }

    public String getLabel() {
        return label;
    }

    public long getTime() {
        return time;
    }

    public VideoChatType getVideoChatType() {
        return videoChatType;
    }

    public boolean isMeetingBackground() {
        return meetingBackground;
    }

    public boolean isSharingBackground() {
        return sharingBackground;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMeetingBackground(boolean meetingBackground) {
        this.meetingBackground = meetingBackground;
    }

    public void setSharingBackground(boolean sharingBackground) {
        this.sharingBackground = sharingBackground;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setVideoChatType(VideoChatType videoChatType) {
        this.videoChatType = videoChatType;
    }
}

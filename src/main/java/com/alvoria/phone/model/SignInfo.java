/*
 * Holds one sign-in record for a conference: its ids, start and end times as Strings, a status
 * String, a sign-in flag and a long remainder.
 */
package com.alvoria.phone.model;

public class SignInfo {

    private String conferenceId;

    private String endTime;

    private String id;

    /**
     * remainder is a long with no unit fixed here, and it reads 0 when never set.
     */
    private long remainder;

    /**
     * signInStatus is a boolean kept apart from the String status field; nothing here keeps the
     * two consistent.
     */
    private boolean signInStatus;

    private String startTime;

    private String status;

    public String getConferenceId() {
        return conferenceId;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getId() {
        return id;
    }

    public long getRemainder() {
        return remainder;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStatus() {
        return status;
    }

    public boolean isSignInStatus() {
        return signInStatus;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRemainder(long remainder) {
        this.remainder = remainder;
    }

    public void setSignInStatus(boolean signInStatus) {
        this.signInStatus = signInStatus;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

/*
 * Plain mutable record of one terminal's state: a call-state string, an integer status, the
 * terminal name and a user id. Setters store values unchecked, so an unset status reads as zero
 * and unset strings as null.
 */
package com.alvoria.phone.model;

public class TerminalStatus {
    private String callState;
    private int status;
    private String terminalName;
    private String userId;

    public String getCallState() {
        return callState;
    }

    public int getStatus() {
        return status;
    }

    public String getTerminalName() {
        return terminalName;
    }

    public String getUserId() {
        return userId;
    }

    public void setCallState(String callState) {
        this.callState = callState;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTerminalName(String terminalName) {
        this.terminalName = terminalName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

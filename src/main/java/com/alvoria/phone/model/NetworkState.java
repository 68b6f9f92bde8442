/*
 * Tracks a previous and a current network state with their ISP names, starting with both states at
 * 1 and both names empty.
 */
package com.alvoria.phone.model;

public class NetworkState {
    private int oldNetState = 1;
    private int newNetState = 1;
    private String oldISP = "";
    private String newISP = "";

    public String getNewISP() {
        // Null maps to an empty string, so after setNewISP(null) this returns "" and callers need
        // no null check; getOldISP does the same.
        return newISP == null ? "" : newISP;
    }

    public int getNewNetState() {
        return newNetState;
    }

    public String getOldISP() {
        return oldISP == null ? "" : oldISP;
    }

    public int getOldNetState() {
        return oldNetState;
    }

    public void setNewISP(String newISP) {
        this.newISP = newISP;
    }

    public void setNewNetState(int newNetState) {
        this.newNetState = newNetState;
    }

    public void setOldISP(String oldISP) {
        this.oldISP = oldISP;
    }

    public void setOldNetState(int oldNetState) {
        this.oldNetState = oldNetState;
    }
}

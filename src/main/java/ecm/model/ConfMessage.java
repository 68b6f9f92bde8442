/*
 * Carries a text message aimed at terminals in one conference: the conference id, a list of
 * terminal ids, a message key and the text, plus a duration in seconds and a position that are set
 * afterwards. Unlike the other models here, it is not Parcelable.
 */
package ecm.model;

import java.util.List;

public class ConfMessage {
    private String confId;
    private List<String> terminalList;
    private String msgKey;
    private String message;
    private int durationInSeconds;
    private String position;

    /**
     * Stores the list reference as given, so later changes to the caller's list show through
     * getTerminalList; durationInSeconds stays 0 and position stays null until their setters run.
     */
    public ConfMessage(String confId, List<String> terminalList, String msgKey, String message) {
        this.confId = confId;
        this.terminalList = terminalList;
        this.msgKey = msgKey;
        this.message = message;
    }

    public String getConfId() {
        return confId;
    }

    public int getDurationInSeconds() {
        return durationInSeconds;
    }

    public String getMessage() {
        return message;
    }

    public String getMsgKey() {
        return msgKey;
    }

    public String getPosition() {
        return position;
    }

    public List<String> getTerminalList() {
        return terminalList;
    }

    public void setConfId(String confId) {
        this.confId = confId;
    }

    public void setDurationInSeconds(int durationInSeconds) {
        this.durationInSeconds = durationInSeconds;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMsgKey(String msgKey) {
        this.msgKey = msgKey;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setTerminalList(List<String> terminalList) {
        this.terminalList = terminalList;
    }
}

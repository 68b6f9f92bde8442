/*
 * Message carrying DTMF data for one call, identified by its call id.
 */
package cm.model.call;

public class Dtmf {
    private String action;
    private String callid;
    private String data;

    public Dtmf(){}

    /**
     * Fixes action to "dtmf"; the no-argument constructor leaves action null, so it must then be
     * set.
     */
    public Dtmf(String callid, String data) {
        this.action = "dtmf";
        this.callid = callid;
        this.data = data;
    }

    public String getAction() {
        return action;
    }

    public String getCallid() {
        return callid;
    }

    public String getData() {
        return data;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCallid(String callid) {
        this.callid = callid;
    }

    public void setData(String data) {
        this.data = data;
    }
}

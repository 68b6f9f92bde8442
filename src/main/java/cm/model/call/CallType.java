/*
 * Pairs a call category string with a notify flag; the flag is a primitive and reads false until
 * it is set.
 */
package cm.model.call;

/**
 * 呼叫类别
 */
public class CallType {
    private String ctype;//呼叫类别
    private boolean notifyto;
    
    public String getCtype() {
        return ctype;
    }
    public boolean isNotifyto() {
        return notifyto;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }
    public void setNotifyto(boolean notifyto) {
        this.notifyto = notifyto;
    }

}

/*
 * Lists the call states, each paired with the lowercase string it is tied to.
 */
package cm.model.call;

public enum CallStatus {
    CALLING("calling"),//呼叫
    CALLIN("callin"),//呼入
    CANCEL("cancel"),//取消
    HANGUP("hangup"),//挂断
    REJECT("reject"),//拒绝
    IGNORE("ignore");

    private final String status;

    private CallStatus(String status) {
        this.status = status;
    }
}

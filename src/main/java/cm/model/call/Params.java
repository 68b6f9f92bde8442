/*
 * Holds a single free-form text value; OneCall keeps one in a transient field.
 */
package cm.model.call;

public class Params {
    private String otherInfo;

    public String getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }
}

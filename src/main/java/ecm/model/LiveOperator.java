/*
 * Describes one live-room operation: an OperatorType saying what kind it is, the live id it
 * targets and an untyped data payload. Each enum constant carries a lowercase string in its type
 * field.
 */
package ecm.model;

public class LiveOperator {

    public enum OperatorType {
        /**
         * Code that compares against the strings must read type, not name(). For
         * SATISFACTION_IFNO, name() gives "SATISFACTION_IFNO" while type is "satisfaction_info".
         */
        LIVE_INFO("live_info"),
        SATISFACTION_IFNO("satisfaction_info"),
        LIVE_STATE("live_state"),
        CONF_TALK_ENABLE("conf_talk_enable"),
        CANCEL_IMAGE("cancel_image"),
        LOTTERY_INFO("lottery_info");

        public String type;

        OperatorType(String type) {
            this.type = type;
        }
    }

    private OperatorType operate ;

    private String live_id ;

    /**
     * Declared as Object, so readers must cast. Nothing here ties the payload's class to operate.
     */
    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getLive_id() {
        return live_id;
    }

    public void setLive_id(String live_id) {
        this.live_id = live_id;
    }

    public OperatorType getOperate() {
        return operate;
    }

    public void setOperate(OperatorType operate) {
        this.operate = operate;
    }
}

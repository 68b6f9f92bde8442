/*
 * Builds a subscription message about a conference for a login name. Its platform field starts as
 * "ANDROID", and toString returns the whole object as JSON through JsonUtils. type, taskId and
 * info are free-form, and this class does nothing beyond storing them.
 */
package ecm.model;

import com.mideto.base.json.JsonUtils;

public class SubscribeMessage {

    private String type;
    private String loginName;
    private String confId;
    private String taskId;
    private Object info;
    /**
     * The initializer runs before either constructor body, so both constructors start with
     * "ANDROID" here until setPlatform changes it.
     */
    private String platform = "ANDROID";

    public SubscribeMessage(){

    }

    /**
     * Parameter order is confId, type, loginName, which differs from the field order. Swapping
     * arguments compiles silently. taskId and info stay null.
     */
    public SubscribeMessage(String confId,String type,String loginName){
        this.confId = confId;
        this.type = type;
        this.loginName = loginName;
    }

    public String getConfId() {
        return confId;
    }

    public Object getInfo() {
        return info;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getPlatform() {
        return platform;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getType() {
        return type;
    }

    public void setConfId(String confId) {
        this.confId = confId;
    }

    public void setInfo(Object info) {
        this.info = info;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // String concatenation and logging therefore yield the JSON form, platform included.
        return JsonUtils.toJson(this);
    }
}

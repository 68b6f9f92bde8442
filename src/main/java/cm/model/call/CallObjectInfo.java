/*
 * One account entry of a call party. OneCall reads the first entry's gw, gwid, callName and
 * callURI for sip parties, its userInfo for ulink parties, and collects every entry's id.
 */
package cm.model.call;

public class CallObjectInfo {
    private String callName;//显示的名字
    private String callURI;//呼叫对方对应的账号
    private String gw;//网关名字
    private String gwid;//网关的id
    private Boolean sipout;//是否外呼
    private String id;
    private String role;
    private UserInfo userInfo;//用户信息(kind==ulink的情况下提供)

    /**
     * Sets only id, role and userInfo; the gateway, name, URI and sipout fields remain null unless
     * set later or filled by Gson.
     */
    public CallObjectInfo(String id, String role, UserInfo userInfo) {
        this.id = id;
        this.role = role;
        this.userInfo = userInfo;
    }

    public String getCallName() {
        return callName;
    }
    public String getCallURI() {
        return callURI;
    }
    public String getGw() {
        return gw;
    }
    public String getGwid() {
        return gwid;
    }
    public String getId() {
        return id;
    }
    public String getRole() {
        return role;
    }
    public UserInfo getUserInfo() {
        return userInfo;
    }
    /**
     * Boxed, so it returns null when the field was never set; unboxing it in a condition would
     * then throw.
     */
    public Boolean isSipout() {
        return sipout;
    }

    public void setCallName(String callName) {
        this.callName = callName;
    }
    public void setCallURI(String callURI) {
        this.callURI = callURI;
    }
    public void setGw(String gw) {
        this.gw = gw;
    }
    public void setGwid(String gwid) {
        this.gwid = gwid;
    }
    public void setId(String id) {
        this.id = id;
    }
    public void setRole(String role) {
        this.role = role;
    }
    public void setSipout(Boolean sipout) {
        this.sipout = sipout;
    }
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

}

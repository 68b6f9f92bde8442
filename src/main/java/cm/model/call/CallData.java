/*
 * Holds one call's description as call messages carry it: both parties, identifiers, timing, type,
 * status, gateway id, media and an untyped params value. It is a mutable bean with one constructor
 * and a getter and setter for each field. OneCall holds two of these and reads the caller and
 * called parties through the instance in its call field.
 */
package cm.model.call;

public class CallData {
    private String bridgegwid;//网关的id
    private CallObject called;
    private CallObject caller;
    private String callid;
    private Long calltime;
    private CallType calltype;
    private CMNode cmnode;
    private Integer connecttime;
    private Integer endtime;
    private String from;//来电号码或去电号码
    private String message;
    private Integer status;//呼叫状态
    private String tag;
    private String uri;

    /**
     * Boxed, so it can stay null when absent from parsed data; the constructor always sets it from
     * a primitive, so objects built there never hold null.
     */
    private Boolean bridge;

    /**
     * 媒体属性
     */
    private CallMedia media;

    /**
     * Any type may be stored here; OneCall.getCallerName checks for a String and, when it is
     * non-empty, shows it in place of the caller's own name.
     */
    private Object params;

    /**
     * Fills only uri, bridge, media and params; every other field, including callid and both
     * parties, stays null until a setter runs.
     */
    public CallData(String uri, boolean bridge, CallMedia media, Object params) {
        this.uri = uri;
        this.bridge = bridge;
        this.media = media;
        this.params = params;
    }

    public Boolean getBridge() {
        return bridge;
    }

    public String getBridgegwid() {
        return bridgegwid;
    }

    public CallObject getCalled() {
        return called;
    }

    public CallObject getCaller() {
        return caller;
    }

    public String getCallid() {
        return callid;
    }

    public Long getCalltime() {
        return calltime;
    }

    public CallType getCalltype() {
        return calltype;
    }

    public CMNode getCmnode() {
        return cmnode;
    }

    public Integer getConnecttime() {
        return connecttime;
    }

    public Integer getEndtime() {
        return endtime;
    }

    public String getFrom() {
        return from;
    }

    public CallMedia getMedia() {
        return media;
    }

    public String getMessage() {
        return message;
    }

    public Object getParams() {
        return params;
    }

    public Integer getStatus() {
        return status;
    }

    public String getTag() {
        return tag;
    }

    public String getUri() {
        return uri;
    }

    public void setBridge(Boolean bridge) {
        this.bridge = bridge;
    }

    public void setBridgegwid(String bridgegwid) {
        this.bridgegwid = bridgegwid;
    }

    public void setCalled(CallObject called) {
        this.called = called;
    }

    public void setCaller(CallObject caller) {
        this.caller = caller;
    }

    public void setCallid(String callid) {
        this.callid = callid;
    }

    public void setCalltime(Long calltime) {
        this.calltime = calltime;
    }

    public void setCalltype(CallType calltype) {
        this.calltype = calltype;
    }

    public void setCmnode(CMNode cmnode) {
        this.cmnode = cmnode;
    }

    public void setConnecttime(Integer connecttime) {
        this.connecttime = connecttime;
    }

    public void setEndtime(Integer endtime) {
        this.endtime = endtime;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setMedia(CallMedia media) {
        this.media = media;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setParams(Object params) {
        this.params = params;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

}

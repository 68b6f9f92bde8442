/*
 * Shared login request fields that subclasses can read or set directly, since they are protected.
 * A new request asks for a session by default, while loginType starts at 0 and originType at null
 * until set.
 */
package com.alvoria.phone.model;

public class BaseLoginReq {

    /**
     * 是否创建session
     */
    protected boolean needSession = true;

    /**
     * 登录方式
     */
    protected int loginType;

    protected String originType;

    public int getLoginType() {
        return loginType;
    }

    public String getOriginType() {
        return originType;
    }

    public boolean isNeedSession() {
        return needSession;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setNeedSession(boolean needSession) {
        this.needSession = needSession;
    }

    public void setOriginType(String originType) {
        this.originType = originType;
    }
}

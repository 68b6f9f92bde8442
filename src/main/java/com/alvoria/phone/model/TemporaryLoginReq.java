/*
 * Builds a login request from a uuid, an SSO token and a conference id on top of BaseLoginReq. The
 * constructor fixes the inherited loginType to 7 and originType to "20", and no setter in this
 * class changes them.
 */
package com.alvoria.phone.model;

public class TemporaryLoginReq extends BaseLoginReq {

    private String confId;
    private String ssoToken;
    private String uuid;

    public TemporaryLoginReq(String uuid, String ssoToken, String confId) {
        this.uuid = uuid;
        this.ssoToken = ssoToken;
        this.confId = confId;
        loginType = 7;
        originType = "20";
    }

    public String getConfId() {
        return confId;
    }

    public String getSsoToken() {
        return ssoToken;
    }

    public String getUuid() {
        return uuid;
    }

    public void setConfId(String confId) {
        this.confId = confId;
    }

    public void setSsoToken(String ssoToken) {
        this.ssoToken = ssoToken;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}

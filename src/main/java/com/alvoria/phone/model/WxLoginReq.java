/*
 * Builds a login request from wxAppid and wxSSOCode on top of BaseLoginReq, fixing the inherited
 * loginType to 4 and originType to "20"; the setters change only this class's own two fields.
 */
package com.alvoria.phone.model;

public class WxLoginReq extends BaseLoginReq {
    private String wxAppid;
    private String wxSSOCode;

    public WxLoginReq(String wxAppid, String wxSSOCode) {
        loginType = 4;
        originType = "20";
        this.wxAppid = wxAppid;
        this.wxSSOCode = wxSSOCode;
    }

    public String getWxAppid() {
        return wxAppid;
    }

    public String getWxSSOCode() {
        return wxSSOCode;
    }

    public void setWxAppid(String wxAppid) {
        this.wxAppid = wxAppid;
    }

    public void setWxSSOCode(String wxSSOCode) {
        this.wxSSOCode = wxSSOCode;
    }
}

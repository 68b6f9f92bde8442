/*
 * Builds a login request from a single SSO code string, setting the inherited loginType to 6 and
 * originType to "20".
 */
package com.alvoria.phone.model;

public class QyWxLoginReq extends BaseLoginReq {

    private String qywxSSOCode;

    public QyWxLoginReq(String qywxSSOCode) {
        loginType = 6;
        originType = "20";
        this.qywxSSOCode = qywxSSOCode;
    }

    public String getQywxSSOCode() {
        return qywxSSOCode;
    }

    public void setQywxSSOCode(String qywxSSOCode) {
        this.qywxSSOCode = qywxSSOCode;
    }
}

/*
 * Login request carrying a midetoSSOCode and a midetoRedirectUri. Its constructor fixes the
 * inherited loginType to the int 2 and originType to the text "20" before storing the two values.
 */
package com.alvoria.phone.model;

public class MidetoSsoLoginReq extends BaseLoginReq {
    private String midetoSSOCode;
    private String midetoRedirectUri;

    public MidetoSsoLoginReq(String midetoSSOCode, String midetoRedirectUri) {
        loginType = 2;
        originType = "20";

        this.midetoSSOCode = midetoSSOCode;
        this.midetoRedirectUri = midetoRedirectUri;
    }

    public String getMidetoRedirectUri() {
        return midetoRedirectUri;
    }

    public String getMidetoSSOCode() {
        return midetoSSOCode;
    }

    public void setMidetoRedirectUri(String midetoRedirectUri) {
        this.midetoRedirectUri = midetoRedirectUri;
    }

    public void setMidetoSSOCode(String midetoSSOCode) {
        this.midetoSSOCode = midetoSSOCode;
    }
}

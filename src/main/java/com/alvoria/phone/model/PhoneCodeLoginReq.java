/*
 * Builds a login request from a phone number and a check code, setting the inherited loginType to
 * 1 and originType to "20"; the setters change only phone and checkCode.
 */
package com.alvoria.phone.model;

public class PhoneCodeLoginReq extends BaseLoginReq {

    private String phone;

    private String checkCode;

    public PhoneCodeLoginReq(String phone,String checkCode) {
        loginType = 1;
        originType = "20";
        this.phone = phone;
        this.checkCode = checkCode;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}

/*
 * Builds a login request from a user name, password and app secret, fixing the inherited loginType
 * to 5 and originType to "20" in the constructor.
 */
package com.alvoria.phone.model;

public class PasswordLoginReq extends BaseLoginReq {

    private String userName;

    private String password;

    private String appSecret;

    /**
     * The setters change only the three fields declared here; the inherited loginType and
     * originType keep the constructor's values unless changed elsewhere.
     */
    public PasswordLoginReq(String userName,String password,String mAppSecret) {
        loginType = 5;
        originType = "20";
        this.userName = userName;
        this.password = password;
        this.appSecret = mAppSecret;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getPassword() {
        return password;
    }

    public String getUserName() {
        return userName;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}

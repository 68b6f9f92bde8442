package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng share's platform list: the platforms the app names, each with the package of
 * the app that serves it.
 */
public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm"),
    WXWORK("com.tencent.wework");

    private final String appPackage;

    SHARE_MEDIA(String appPackage) {
        this.appPackage = appPackage;
    }

    public String getAppPackage() {
        return appPackage;
    }
}

package com.umeng.socialize;

/**
 * Stand-in for Umeng share's options: whether a profile request authorizes first.
 */
public class UMShareConfig {
    boolean needAuth;

    public void isNeedAuthOnGetUserInfo(boolean needAuth) {
        this.needAuth = needAuth;
    }
}

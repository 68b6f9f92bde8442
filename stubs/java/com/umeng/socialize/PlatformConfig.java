package com.umeng.socialize;

/**
 * Stand-in for Umeng share's platform keys: they are kept, and no platform SDK is set up.
 */
public class PlatformConfig {
    public static String weixinAppId;
    public static String wxWorkAppId;
    public static String fileProvider;

    /**
     * appSecret is dropped; only the app id is kept.
     */
    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
    }

    public static void setWXWork(String appId, String appSecret, String agentId, String schema) {
        wxWorkAppId = appId;
    }

    public static void setWXFileProvider(String authority) {
        fileProvider = authority;
    }

    public static void setWXWorkFileProvider(String authority) {
        fileProvider = authority;
    }
}

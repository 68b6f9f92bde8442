package com.tencent.rtmp;

/**
 * Stand-in for the Tencent live player's cache and retry settings.
 */
public class TXLivePlayConfig {
    /**
     * The stub player never reads these settings, so unlike Tencent's player they change nothing.
     */
    boolean autoAdjustCacheTime = true;
    float minAutoAdjustCacheTime = 1;
    float maxAutoAdjustCacheTime = 5;
    int connectRetryCount = 3;
    int connectRetryInterval = 3;

    public void setAutoAdjustCacheTime(boolean value) {
        autoAdjustCacheTime = value;
    }

    public void setMinAutoAdjustCacheTime(float seconds) {
        minAutoAdjustCacheTime = seconds;
    }

    public void setMaxAutoAdjustCacheTime(float seconds) {
        maxAutoAdjustCacheTime = seconds;
    }

    public void setConnectRetryCount(int count) {
        connectRetryCount = count;
    }

    public void setConnectRetryInterval(int seconds) {
        connectRetryInterval = seconds;
    }
}

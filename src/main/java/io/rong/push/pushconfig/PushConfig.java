/*
 * Read-only holder of the app ids and keys of two vendor push services, exposed only through
 * getters; no setter is declared here.
 */
package io.rong.push.pushconfig;

/**
 * App ids and keys of the vendor push services.
 */
public class PushConfig {
    private String miAppId;
    private String miAppKey;
    private String mzAppId;
    private String mzAppKey;

    public String getMiAppId() {
        return miAppId;
    }

    public String getMiAppKey() {
        return miAppKey;
    }

    public String getMzAppId() {
        return mzAppId;
    }

    public String getMzAppKey() {
        return mzAppKey;
    }
}

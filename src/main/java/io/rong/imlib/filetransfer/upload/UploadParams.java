/*
 * Carries the values for one upload as strings. These include signing values (access key, secret,
 * policy, signature, token, sign), storage location (bucket, region, host, path, object name,
 * storage type) and file details (file name, extension, suffix, mime type, hash, callback url).
 * Only url, key and tag have setters, so in the code here every other field keeps its starting
 * value, and callers must check each getter's result before use.
 */
package io.rong.imlib.filetransfer.upload;

/**
 * Upload parameters; url, key and tag are set from the engine's answer, every other field
 * starts as null, so any getter may return null.
 */
public class UploadParams {
    private String accessKey;
    private String secret;
    private String policy;
    private String signature;
    private String token;
    private String id;
    private String key;
    private String url;
    /**
     * The tag is a plain string with no format checked here.
     */
    private String tag;
    private String host;
    private String extension;
    private String mimeType;
    private String callbackUrl;
    private String storageType;
    private String bucket;
    private String suffix;
    private String fileName;
    private String path;
    private String sign;
    private String region;
    private String hash;
    private String objectName;

    public String getFileName() {
        return fileName;
    }

    public String getTag() {
        return tag;
    }

    public String getId() {
        return id;
    }

    public String getSecret() {
        return secret;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getPolicy() {
        return policy;
    }

    public String getSignature() {
        return signature;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public String getKey() {
        return key;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getBucket() {
        return bucket;
    }

    public String getExtension() {
        return extension;
    }

    public String getRegion() {
        return region;
    }

    public String getHost() {
        return host;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getHash() {
        return hash;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getStorageType() {
        return storageType;
    }

    public String getSign() {
        return sign;
    }

    public String getToken() {
        return token;
    }

    /**
     * None of the three setters validates its input, so null or empty values are stored as given
     * and returned unchanged by the matching getter.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}

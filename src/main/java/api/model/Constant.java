/*
 * Shared string keys: the Authorization header name, a device id key, and SP_ keys for country and
 * language.
 */
package api.model;

public class Constant {
    public static final String AUTH_HEADER = "Authorization";
    public static final String DEVICE_ID = "device_id";
    public static final String SP_COUNTRY = "country";
    public static final String SP_LANGUAGE = "language";
}

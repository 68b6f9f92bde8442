package com.google.android.gms.gcm;

/**
 * Stand-in for Google Cloud Messaging (retired; cannot be reached here).
 */
public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}

package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

/**
 * Stand-in for Play services' InstanceID (its service cannot be reached here): a token request
 * fails with an IOException.
 */
public class InstanceID {
    public static InstanceID getInstance(Context context) {
        return new InstanceID();
    }

    public String getToken(String senderId, String scope, Bundle extras) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}

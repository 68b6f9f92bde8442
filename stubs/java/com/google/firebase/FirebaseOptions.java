package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's options (Firebase cannot run here): read from the app's
 * google_app_id string resource; null when the app has none.
 */
public class FirebaseOptions {
    private final String applicationId;

    private FirebaseOptions(String applicationId) {
        this.applicationId = applicationId;
    }

    public static FirebaseOptions fromResource(Context context) {
        int id = context.getResources().getIdentifier("google_app_id", "string", context.getPackageName());
        // Reads only google_app_id; Firebase's version also reads the other google-services
        // resources.
        return id == 0 ? null : new FirebaseOptions(context.getString(id));
    }
}

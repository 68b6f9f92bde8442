package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for the Firebase app (Firebase cannot run here): initialising needs the app's options.
 */
public class FirebaseApp {
    public static FirebaseApp initializeApp(Context context) {
        if (FirebaseOptions.fromResource(context) == null) {
            // Throws here; Firebase's initializeApp(Context) returns null instead.
            throw new IllegalStateException("no google_app_id");
        }
        return new FirebaseApp();
    }
}

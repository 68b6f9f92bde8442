/*
 * Data lives under the app's private files folder, given as an absolute path string.
 */
package io.rong.imlib.common;

import android.content.Context;

/**
 * Resolves where the engine keeps its data for an app.
 */
public class AppContextHelper {
    /** The app's files folder. */
    public static String resolve(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }
}

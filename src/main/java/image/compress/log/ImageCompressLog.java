/*
 * Writes debug messages at info level under one fixed tag, and only when DebugFlags reports that
 * logging is enabled.
 */
package image.compress.log;

import android.util.Log;

import app.image.compress.core.DebugFlags;

public final class ImageCompressLog {
    public static final void log(Object message) {
        if (DebugFlags.isLogEnabled()) {
            // A null message, or a toString that returns null, is logged as the text null, so
            // Log.i never gets a null string.
            String text = "null";
            if (message != null) {
                String messageText = message.toString();
                if (messageText != null) {
                    text = messageText;
                }
            }

            Log.i("flutter_image_compress", text);
        }
    }
}

/*
 * Builds paths of media folders under the app's private files directory.
 */
package io.rong.common;

import android.content.Context;

import java.io.File;

/**
 * Where the library keeps its media files.
 */
public class StorageUtils {
    /** The media folder of the given kind ("video", ...) in the app's files, made if missing. */
    public static String getMediaDirectory(Context context, String type) {
        File dir = new File(context.getFilesDir(), "rong_media" + File.separator + type);
        // mkdirs creates missing parents and leaves an existing folder as it is; type "video"
        // gives filesDir/rong_media/video.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}

/*
 * Reads a local file's name and size from a file or content Uri and packs them, with the
 * extension, into an ExpansionValue; getFileSize reuses the same lookup for the size alone.
 */
package io.rong.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;

/**
 * Facts about a local media file given by a file:// or content:// Uri.
 */
public class FileUtils {

    public static boolean isFileUri(Uri uri) {
        // A null Uri or a null scheme yields false, so callers need no null check first.
        return uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme());
    }

    public static boolean isContentUri(Uri uri) {
        return uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme());
    }

    /** The file's name (title), size in bytes (timestamp) and extension (label). */
    public static ExpansionValue getFileInfo(Context context, Uri uri) {
        ExpansionValue info = new ExpansionValue();
        String name = null;
        long size = 0;
        if (isContentUri(uri)) {
            // Content Uris are asked of their provider; try-with-resources closes the cursor, and
            // a null cursor or empty result leaves name null and size 0.
            try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
                if (c != null && c.moveToFirst()) {
                    int n = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int s = c.getColumnIndex(OpenableColumns.SIZE);
                    // getColumnIndex returns -1 when the provider lacks a column, so each column
                    // is read only when present.
                    name = n < 0 ? null : c.getString(n);
                    size = s < 0 ? 0 : c.getLong(s);
                }
            }
        } else if (uri != null && uri.getPath() != null) {
            // Any other Uri with a path is taken as a file path; File.length gives 0 for a file
            // that does not exist.
            File file = new File(uri.getPath());
            name = file.getName();
            size = file.length();
        }
        info.setTitle(name);
        info.setTimestamp(size);
        // The extension is what follows the last dot: "clip.mp4" gives "mp4", while "notes" or a
        // null name gives "".
        int dot = name == null ? -1 : name.lastIndexOf('.');
        info.setLabel(dot < 0 ? "" : name.substring(dot + 1));
        return info;
    }

    public static long getFileSize(Context context, Uri uri) {
        return getFileInfo(context, uri).getTimestamp();
    }
}

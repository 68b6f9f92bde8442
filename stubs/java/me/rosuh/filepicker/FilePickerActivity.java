package me.rosuh.filepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import me.rosuh.filepicker.config.FilePickerManager;

/**
 * Stand-in for the file picker's browsing screen, shared by the image selector stand-in: it asks the
 * system picker (the intent in EXTRA_INTENT) and answers with the picked files as paths, kept for
 * FilePickerManager.f() and given in the extra "result" (the image selector's form). A file Uri gives
 * its path; other Uris (content) are copied into the cache under their display name.
 */
public class FilePickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(getIntent().getParcelableExtra(Intent.EXTRA_INTENT), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, a null result or an unreadable Uri leads to no setResult call, so the caller
        // sees RESULT_CANCELED. FilePickerManager then keeps the empty list that b(int) set.
        if (resultCode == RESULT_OK && data != null) {
            ArrayList<String> paths = new ArrayList<>();
            try {
                ClipData clip = data.getClipData();
                for (int i = 0; clip != null && i < clip.getItemCount(); i++) paths.add(path(this, clip.getItemAt(i).getUri()));
                if (clip == null && data.getData() != null) paths.add(path(this, data.getData()));
                FilePickerManager.picked(paths);
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("result", paths));
            } catch (IOException e) {
                // unreadable: answered as cancelled
            }
        }
        finish();
    }

    private static String path(Context context, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String name = uri.getLastPathSegment();
        try (Cursor c = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst() && c.getString(0) != null) name = c.getString(0);
        }
        // Each copy gets its own nanoTime directory, so two picks with the same display name do
        // not overwrite each other.
        File dir = new File(context.getCacheDir(), "picked/" + System.nanoTime());
        File copy = new File(dir, new File(name).getName());
        dir.mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return copy.getPath();
    }
}

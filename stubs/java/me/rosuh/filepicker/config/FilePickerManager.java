package me.rosuh.filepicker.config;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import me.rosuh.filepicker.FilePickerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the file picker's entry point (its browsing screens are not in the build), under
 * the member names the app uses: a(Activity) / b(Fragment) start a request, f() gives the picked
 * paths. The request opens FilePickerActivity, which asks the system's document picker and keeps
 * the files it returns here as paths.
 */
public class FilePickerManager {
    public static FilePickerConfig a(Activity activity) {
        return new FilePickerConfig(activity, null);
    }

    public static FilePickerConfig b(Fragment fragment) {
        return new FilePickerConfig(null, fragment);
    }

    private static List<String> picked = new ArrayList<>();

    public static List<String> f() {
        return picked;
    }

    /** The paths of the last pick (FilePickerActivity). */
    public static void picked(List<String> paths) {
        picked = paths;
    }

    public static class FilePickerConfig {
        private final Activity activity;
        private final Fragment fragment;
        private int maxSelectable = Integer.MAX_VALUE;

        FilePickerConfig(Activity activity, Fragment fragment) {
            this.activity = activity;
            this.fragment = fragment;
        }

        /** Registers file types (the document picker cannot filter by them). */
        public FilePickerConfig D(List<?> fileTypes, boolean autoFilter) {
            return this;
        }

        /** Most files to pick. */
        public FilePickerConfig C(int max) {
            maxSelectable = max;
            return this;
        }

        /** Opens the picker for a result under the request code. */
        public void b(int requestCode) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
            Intent intent = new Intent(fragment != null ? fragment.getContext() : activity, FilePickerActivity.class)
                    .putExtra(Intent.EXTRA_INTENT, pick);
            picked = new ArrayList<>();
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        }
    }
}

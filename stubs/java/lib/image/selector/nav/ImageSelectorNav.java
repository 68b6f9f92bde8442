/*
 * open reads only multiSelect and maxNum from the config. The loader given to setImageLoader is
 * stored but never read.
 */
package lib.image.selector.nav;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.yuyh.library.imgsel.common.ImageLoader;
import com.yuyh.library.imgsel.config.ISListConfig;

import me.rosuh.filepicker.FilePickerActivity;

/**
 * Stand-in for the image selector's entry point (its picker screens are not in the build): open
 * asks the system's document picker for images through the file picker stand-in's screen, which
 * answers the request code given with the picked images' paths (extra "result").
 */
public class ImageSelectorNav {
    private static final ImageSelectorNav INSTANCE = new ImageSelectorNav();
    private ImageLoader imageLoader;

    public static ImageSelectorNav getInstance() {
        return INSTANCE;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void open(Object source, ISListConfig config, int requestCode) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.multiSelect && config.maxNum != 1);
        Intent intent = new Intent(source instanceof Fragment ? ((Fragment) source).getContext() : (Activity) source,
                FilePickerActivity.class).putExtra(Intent.EXTRA_INTENT, pick);
        if (source instanceof Fragment) {
            ((Fragment) source).startActivityForResult(intent, requestCode);
        } else {
            ((Activity) source).startActivityForResult(intent, requestCode);
        }
    }
}

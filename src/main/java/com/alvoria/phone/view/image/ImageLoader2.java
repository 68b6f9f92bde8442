/*
 * Contract for loading an image into a view and saving the loaded image later.
 */
package com.alvoria.phone.view.image;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader2 {
    void load(String target, ImageView imageView, Context context, boolean loadDirectly);

    void save(ImageSaveCallback callback);
}

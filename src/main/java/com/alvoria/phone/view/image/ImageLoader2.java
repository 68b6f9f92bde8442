package com.alvoria.phone.view.image;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader2 {
    /**
     * In GlideImageLoader, true means target is loaded directly without a server lookup.
     */
    void load(String target, ImageView imageView, Context context, boolean isResource);

    void save(ImageSaveCallback callback);
}

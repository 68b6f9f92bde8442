/*
 * Holds one video background choice: its kind, an image URL, a Bitmap and a selected flag. It is a
 * plain mutable holder and is not Parcelable.
 */
package api.model;

import android.graphics.Bitmap;

/** 描述：视频背景
 */

public class VideoBackground {
    private String imageUrl;
    private BackgroundType backgroundType;
    /**
     * Holds the caller's Bitmap object itself; the constructor and setter store the reference
     * without copying it.
     */
    private Bitmap backgroundBitmap;
    private boolean selected;

    public VideoBackground(String imageUrl, BackgroundType backgroundType, Bitmap backgroundBitmap, boolean selected) {
        this.imageUrl = imageUrl;
        this.backgroundType = backgroundType;
        this.backgroundBitmap = backgroundBitmap;
        this.selected = selected;
    }

    public Bitmap getBackgroundBitmap() {
        return backgroundBitmap;
    }

    public BackgroundType getBackgroundType() {
        return backgroundType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setBackgroundBitmap(Bitmap backgroundBitmap) {
        this.backgroundBitmap = backgroundBitmap;
    }

    public void setBackgroundType(BackgroundType backgroundType) {
        this.backgroundType = backgroundType;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The three kinds of background that backgroundType can take: none, blur or an image.
     */
    public enum BackgroundType {
        NO, BLUR, IMAGE
    }
}

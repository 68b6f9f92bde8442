/*
 * Attribute id arrays for two styleable groups, each followed by index constants that pick one
 * position in its array.
 */
package signin.res;

/**
 * Styleable resource ids.
 */
public final class StyleableIds {
    public static final int[] LoadingImageView = new int[]{
            2130968771,
            2130969051,
            2130969052
    };
    /**
     * Each index names an array slot; for example,
     * LoadingImageView[LoadingImageView_imageAspectRatio] is LoadingImageView[1], which is
     * 2130969051, so indexes must stay aligned with array order.
     */
    public static final int LoadingImageView_circleCrop = 0;
    public static final int LoadingImageView_imageAspectRatio = 1;
    public static final int LoadingImageView_imageAspectRatioAdjust = 2;
    public static final int[] SignInButton = new int[]{
            2130968714,
            2130968811,
            2130969383
    };
    /**
     * Indexes 0 to 2 select the three SignInButton entries in the order listed above.
     */
    public static final int SignInButton_buttonSize = 0;
    public static final int SignInButton_colorScheme = 1;
    public static final int SignInButton_scopeUris = 2;

    private StyleableIds() {
    }
}

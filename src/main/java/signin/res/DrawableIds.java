/*
 * Int constants for drawable resources: sign-in button icon and text drawables in dark, light,
 * focused, normal, background and disabled variants, plus three other drawables. Code refers to
 * the drawables through these names, so each value must keep matching the resource it names.
 */
package signin.res;

/**
 * Drawable resource ids.
 */
public final class DrawableIds {
    /**
     * Values run consecutively in declaration order, from 2131230854 here to 2131230872 at
     * common_google_signin_btn_text_light_normal_background, 19 constants in all.
     */
    public static final int common_full_open_on_phone = 2131230854;
    public static final int common_google_signin_btn_icon_dark = 2131230855;
    public static final int common_google_signin_btn_icon_dark_focused = 2131230856;
    public static final int common_google_signin_btn_icon_dark_normal = 2131230857;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131230858;
    public static final int common_google_signin_btn_icon_disabled = 2131230859;
    public static final int common_google_signin_btn_icon_light = 2131230860;
    public static final int common_google_signin_btn_icon_light_focused = 2131230861;
    public static final int common_google_signin_btn_icon_light_normal = 2131230862;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131230863;
    public static final int common_google_signin_btn_text_dark = 2131230864;
    public static final int common_google_signin_btn_text_dark_focused = 2131230865;
    public static final int common_google_signin_btn_text_dark_normal = 2131230866;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131230867;
    public static final int common_google_signin_btn_text_disabled = 2131230868;
    public static final int common_google_signin_btn_text_light = 2131230869;
    public static final int common_google_signin_btn_text_light_focused = 2131230870;
    public static final int common_google_signin_btn_text_light_normal = 2131230871;
    public static final int common_google_signin_btn_text_light_normal_background = 2131230872;
    /**
     * This pair runs on its own, from 2131231082 to 2131231083, apart from the earlier run.
     */
    public static final int googleg_disabled_color_18 = 2131231082;
    public static final int googleg_standard_color_18 = 2131231083;

    /**
     * Private constructor keeps this constants holder from being instantiated.
     */
    private DrawableIds() {
    }
}

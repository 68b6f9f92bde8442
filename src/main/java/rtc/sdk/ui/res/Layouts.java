package rtc.sdk.ui.res;

import com.mideto.ulink.poc.R;

/** Layouts of the video overlays. */
public final class Layouts {
    public static final int layout_user_mask = R.layout.layout_user_mask;
}

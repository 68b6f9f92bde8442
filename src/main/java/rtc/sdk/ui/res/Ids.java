package rtc.sdk.ui.res;

import com.mideto.ulink.poc.R;

/** View ids of layout_user_mask. */
public final class Ids {
    public static final int tv_user_head = R.id.tv_user_head;
    public static final int tv_user_name = R.id.tv_user_name;
}

package app.res;

import com.mideto.ulink.poc.R;

/** View ids of layout_renderer_view. */
public final class ViewIds {
    public static final int renderer = R.id.renderer;
    public static final int iv_audio_status = R.id.iv_audio_status;
    public static final int tv_participant_name = R.id.tv_participant_name;
    public static final int tv_participant_photo = R.id.tv_participant_photo;
    public static final int fl_audio_mode = R.id.fl_audio_mode;
}

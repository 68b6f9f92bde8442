package ui.view.render.res;

import com.mideto.ulink.poc.R;

/** Tag keys set on video renderers. */
public final class RenderIds {
    public static final int render_stream = R.id.render_stream;
}

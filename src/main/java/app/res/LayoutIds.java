package app.res;

import com.mideto.ulink.poc.R;

/** Layouts of the SDK video views. */
public final class LayoutIds {
    public static final int layout_renderer_view = R.layout.layout_renderer_view;
}

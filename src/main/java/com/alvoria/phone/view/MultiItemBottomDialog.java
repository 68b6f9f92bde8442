/*
 * Builds a bottom dialog with one centred text row per map entry. Each row shows the entry's value
 * and is tagged with its key; rows follow the map's iteration order. Tapping a row passes the row
 * and its key to the registered listener and then dismisses. The root's width is the screen width
 * minus 16 dp, with an 8 dp bottom margin. fitWindows applies that size again, for example after
 * the screen width changes, and scrolls a scrolling root to its end.
 */
package com.alvoria.phone.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.alvoria.phone.utils.AppFeatureUtil;
import com.alvoria.phone.utils.DensityUtils;
import com.mideto.ulink.poc.R;

import java.util.Map;

public class MultiItemBottomDialog extends Dialog implements View.OnClickListener {

    /**
     * The inflated root. Rows are appended to it directly, so it must be a container that stacks
     * children, and it may be a ScrollView.
     */
    private ViewGroup view;
    private OnTextItemClickListener listener;

    public MultiItemBottomDialog(Context context, Map<String, String> items) {
        super(context, R.style.CustomDialog);
        initLayout(items);
    }


    private void initLayout(Map<String, String> items) {

        view = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_multi_item_bottom_dialog, null);
        setContentView(view);

        for (String key : items.keySet()) {
            TextView textView = new TextView(getContext());
            textView.setText(items.get(key));
            textView.setTag(key);

            // The size is taken in pixels from a dimension resource, so the value is used as
            // resolved and not scaled again.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.sp_16));

            textView.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.color_bottom_dialog_options_text,
                    getContext().getTheme()));

            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    getContext().getResources().getDimensionPixelSize(R.dimen.dp_50));
            view.addView(textView, params);

            textView.setOnClickListener(this);
        }

        // The root's layout params come from setContentView, so this must run after it. Example:
        // on a 1080 px screen at density 3, the width is 1080 - 48 = 1032 px.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        marginLayoutParams.width = getContext().getResources().getDisplayMetrics().widthPixels - DensityUtils.dpToPx(getContext(), 16);
        marginLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        marginLayoutParams.bottomMargin = DensityUtils.dpToPx(getContext(), 8);
        view.setLayoutParams(marginLayoutParams);

        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setWindowAnimations(R.style.BottomDialogAnimation);
            if (!AppFeatureUtil.isScreenShotEnabled(getContext())) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }

    }

    private void scrollViewBottom() {
        if (view instanceof ScrollView) {
            // The one-second delay gives the rows time to lay out before fullScroll, so the scroll
            // reaches the real bottom.
            view.postDelayed(() -> ((ScrollView) view).fullScroll(ScrollView.FOCUS_DOWN), 1000);
        }
    }

    public void fitWindows() {
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        marginLayoutParams.width = getContext().getResources().getDisplayMetrics().widthPixels - DensityUtils.dpToPx(getContext(), 16);
        marginLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        marginLayoutParams.bottomMargin = DensityUtils.dpToPx(getContext(), 8);
        view.setLayoutParams(marginLayoutParams);

        scrollViewBottom();
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            // Only the generated rows use this click listener, so the cast to TextView holds; a
            // tag that is not a String is passed on as an empty string.
            listener.onTextItemClick((TextView) view, view.getTag() instanceof String ? (String) view.getTag() : "");
            // The dialog is dismissed only when a listener is set; without one, a tap does
            // nothing.
            dismiss();
        }
    }

    /**
     * Returns this so the listener can be set in a chain right after construction.
     */
    public MultiItemBottomDialog setOnItemClickListener(OnTextItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnTextItemClickListener {
        void onTextItemClick(TextView view, String tag);
    }
}

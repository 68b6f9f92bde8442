/*
 * Builds a dialog anchored to the bottom of the screen, entirely in code: a bar with cancel, a
 * centred title and confirm sits above a horizontal row that subclasses fill through addWheel.
 * Cancel just closes the dialog. Confirm first calls the subclass's onConfirm and then closes the
 * dialog, so the subclass reads its wheels while they still hold the chosen values. The dialog is
 * made once in the constructor and reused, and show and dismiss only pass through to it.
 */
package com.alvoria.phone.view.widget.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mideto.ulink.poc.R;

/**
 * Bottom dialog with a title bar (cancel, title, confirm) above a row of {@link WheelView}s.
 */
public abstract class BasePickerView {
    protected final Context context;
    protected final LinearLayout wheels;
    private final LinearLayout container;
    private final Dialog dialog;
    private final TextView titleView;

    protected BasePickerView(Context context) {
        this.context = context;
        float density = context.getResources().getDisplayMetrics().density;
        // 16 dp converted to px: at density 3 the bar texts get 48 px of padding on each side.
        int pad = (int) (16 * density);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = barText(context.getString(R.string.cancel), pad);
        titleView = barText("", pad);
        titleView.setGravity(Gravity.CENTER);
        TextView confirm = barText(context.getString(R.string.confirm), pad);
        confirm.setTextColor(Color.parseColor("#057DFF"));
        bar.addView(cancel);
        // Width 0 with weight 1 lets the title take all the space left between cancel and confirm.
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm);
        container.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        wheels = new LinearLayout(context);
        container.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog = new Dialog(context);
        // This must come before setContentView, because Android refuses window features once the
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(container);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Full width and only as tall as the content, so the dialog sits as a sheet along the
            // bottom edge.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        cancel.setOnClickListener(v -> dismiss());
        confirm.setOnClickListener(v -> {
            onConfirm(v);
            dismiss();
        });
    }

    private TextView barText(String text, int pad) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    /**
     * Each wheel gets width 0 and weight 1, so the wheels split the row equally; with three wheels
     * each takes a third.
     */
    protected WheelView addWheel(int visibleCount, float lineSpacing, boolean alphaGradient) {
        WheelView wheel = new WheelView(context);
        wheel.setVisibleCount(visibleCount);
        wheel.setLineSpacingMultiplier(lineSpacing);
        wheel.setAlphaGradient(alphaGradient);
        wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /** Called by the confirm button with the button, before the dialog closes. */
    protected abstract void onConfirm(View v);

    protected void setTitle(String title) {
        titleView.setText(title);
    }

    public Dialog getDialog() {
        return dialog;
    }

    /** The content of the dialog (its parent is the window's content frame). */
    public ViewGroup getDialogContainerLayout() {
        return container;
    }

    public void show() {
        dialog.show();
    }

    /**
     * The flag is ignored, so both overloads show the dialog in the same way.
     */
    public void show(boolean animated) {
        show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}

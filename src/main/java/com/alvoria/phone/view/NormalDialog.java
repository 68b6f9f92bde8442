/*
 * Builds a dialog whose title, body and two button labels are collected through chained setters
 * and applied once, when the dialog is created. onCreate binds the layout's views, fills the
 * content frame from a layout id, a ready view or plain text, wires the buttons, then passes the
 * content view to an optional creation callback. show() then sizes and secures the window, letting
 * it wrap a plain-text body that would not fit.
 */
package com.alvoria.phone.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alvoria.phone.utils.AppFeatureUtil;
import com.alvoria.phone.utils.DensityUtils;
import com.alvoria.phone.utils.LogUtils;
import com.mideto.ulink.poc.R;

public class NormalDialog extends Dialog {
    private View contentView;
    private FrameLayout flContent;
    /**
     * Zero means unset; a nonzero id wins over contentView and contentStr in initData.
     */
    private int contentId; // content layout id
    private NoClickListener noOnclickListener;
    private String contentStr; // text content
    private YesClickListener yesOnclickListener;
    private OnCreateListener onCreateListener;
    private String noStr;
    private String yesStr;
    private TextView tvNo, tvYes;
    private TextView tvTitle;
    private String titleStr;
    /**
     * When true, show() fixes the window width at three fifths of the shorter screen side.
     */
    private boolean limitWidth = true;
    /**
     * Read only in initView, so this and noButtonHide must be set before the dialog is created.
     */
    private boolean titleHide;
    private boolean noButtonHide;
    private View divider;

    /**
     * Setting the layout here lets findViewById, as in hideBottomButton, resolve views before the
     * dialog is shown.
     */
    public NormalDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_normal);
    }

    /**
     * Switches the window to WRAP_CONTENT when the body is wider than the window less a 20 dp
     * margin; with a 648 px window and 20 dp as 60 px, text measured at 700 px exceeds 588 and the
     * window wraps it.
     */
    private void autoAdapteTextWidth(View contentView) {
        Window window = this.getWindow();
        if (window != null) {
            int textWidth = contentView.getMeasuredWidth();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            int windowWidth = layoutParams.width;
            if (textWidth > windowWidth - DensityUtils.dip2px(getContext(), 20.0F)) {
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(layoutParams);
            }
        }
    }

    /**
     * Fills the frame from exactly one source, checked in order: layout id, prebuilt view, then
     * non-empty text; with none set the frame keeps what the layout gave it. Labels and title
     * change only when non-null, so the layout's own text is the default.
     */
    private void initData() {
        if (titleStr != null) {
            tvTitle.setText(titleStr);
        }
        if (contentId != 0) {
            // Inflated against flContent but not attached; the params below replace the root's
            // own, forcing full width and wrapped height.
            contentView = LayoutInflater.from(getContext()).inflate(contentId, flContent, false);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            flContent.addView(contentView, layoutParams);
        } else if (contentView != null) {
            flContent.addView(contentView);
        } else {
            if (!TextUtils.isEmpty(contentStr)) {
                // Clearing the frame makes the generated text child 0, the view that callbacks and
                // show() read.
                flContent.removeAllViews();
                TextView tv = new TextView(getContext());
                tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                tv.setTextColor(Color.BLACK);
                tv.setText(contentStr);
                // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being
                // scaled again.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.sp_15));
                // Unspecified specs record the text's natural width now, which autoAdapteTextWidth
                // reads from show().
                tv.measure(0, 0); // Manually call measure
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int paddingDimen = getContext().getResources().getDimensionPixelSize(R.dimen.dp_15);
                layoutParams.setMargins(paddingDimen, paddingDimen, paddingDimen, paddingDimen);
                layoutParams.gravity = Gravity.CENTER;
                flContent.addView(tv, layoutParams);
            }
        }
        if (yesStr != null) {
            tvYes.setText(yesStr);
        }
        if (noStr != null) {
            tvNo.setText(noStr);
        }
    }

    /**
     * Neither handler dismisses the dialog; each listener gets the frame's first child, or null
     * when it is empty, and must close the dialog itself.
     */
    private void initEvent() {
        tvYes.setOnClickListener(view -> {
            if (yesOnclickListener != null) {
                yesOnclickListener.onClick(flContent.getChildAt(0), this);
            }
        });
        tvNo.setOnClickListener(view -> {
            if (noOnclickListener != null) {
                noOnclickListener.onClick(flContent.getChildAt(0), this);
            }
        });
    }

    /**
     * The divider is hidden together with the no button so the yes button stands alone.
     */
    private void initView() {
        tvYes = findViewById(R.id.tv_dialog_yes);
        tvNo = findViewById(R.id.tv_dialog_no);
        tvTitle = findViewById(R.id.tv_dialog_title);
        flContent = findViewById(R.id.fl_dialog_content);
        divider = findViewById(R.id.divide);
        tvTitle.setVisibility(titleHide ? View.GONE : View.VISIBLE);
        tvNo.setVisibility(noButtonHide ? View.GONE : View.VISIBLE);
        divider.setVisibility(noButtonHide ? View.GONE : View.VISIBLE);
    }

    /**
     * Acts on the layout immediately, unlike the other options, so it works before or after
     * show().
     */
    public void hideBottomButton() {
        View bottomLayout = findViewById(R.id.ll_dialog_bottom);
        if (bottomLayout != null) {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    public NormalDialog noButtonHide(boolean noButtonHide) {
        this.noButtonHide = noButtonHide;
        return this;
    }

    /**
     * Runs once when the dialog is created, usually on the first show(), so content, title, label
     * and visibility setters only take effect if called earlier. The creation callback comes last
     * so it sees the final content view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initEvent();
        if (onCreateListener != null) {
            View view = flContent.getChildCount() > 0 ? flContent.getChildAt(0) : null;
            onCreateListener.onDialogCreated(view, this);
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        LogUtils.logDebug("NormalDialog", "onSaveInstanceState");
        return super.onSaveInstanceState();
    }

    public NormalDialog setContent(int id) {
        this.contentId = id;
        return this;
    }

    public NormalDialog setContent(View view) {
        this.contentView = view;
        return this;
    }

    /**
     * Used only when no layout id or view is set; a non-empty string also triggers the width check
     * in show().
     */
    public NormalDialog setContent(String text) {
        this.contentStr = text;
        return this;
    }

    public NormalDialog setDialogCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        return this;
    }

    public NormalDialog setLimitWidth(boolean limitWidth) {
        this.limitWidth = limitWidth;
        return this;
    }

    /**
     * A null text keeps the current label, while the listener is always replaced, even by null.
     */
    public NormalDialog setNoOnclickListener(String text, NoClickListener onNoClickListener) {
        if (text != null) {
            this.noStr = text;
        }
        this.noOnclickListener = onNoClickListener;
        return this;
    }

    public NormalDialog setOnCreateListener(OnCreateListener onCreateListener) {
        this.onCreateListener = onCreateListener;
        return this;
    }

    public NormalDialog setOnDialogDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        setOnDismissListener(onDismissListener);
        return this;
    }

    public NormalDialog setTitle(String title) {
        this.titleStr = title;
        return this;
    }

    public NormalDialog setYesOnclickListener(String text, YesClickListener onYesClickListener) {
        if (text != null) {
            this.yesStr = text;
        }
        this.yesOnclickListener = onYesClickListener;
        return this;
    }

    /**
     * super.show() runs first so onCreate has built the content before the window is adjusted.
     */
    @Override
    public void show() {
        super.show();
        WindowManager mWinManager = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display screenDisplay = mWinManager.getDefaultDisplay();
        Point realSize = new Point();
        screenDisplay.getSize(realSize);
        Window window = this.getWindow();
        if (window != null) {
            if (!AppFeatureUtil.isScreenShotEnabled(getContext())) {
                // Disable screenshot
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
            window.setWindowAnimations(R.style.normalDialogWindowAnim); // Add window animation
            if (limitWidth) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // Multiplying before dividing keeps integer precision: a 1080 x 2340 display gives
                // 1080 * 3 / 5 = 648 px.
                layoutParams.width = Math.min(realSize.x, realSize.y) * 3 / 5;
                window.setAttributes(layoutParams);
            }
            // Use text adaptive width when the content is only a text
            if (!TextUtils.isEmpty(contentStr) && flContent.getChildAt(0) != null) {
                autoAdapteTextWidth(flContent.getChildAt(0));
            }
        }
    }

    public NormalDialog titleHide(boolean hide) {
        this.titleHide = hide;
        return this;
    }

    /**
     * The view argument is the content frame's first child, or null if the frame is empty.
     */
    public interface NoClickListener {
        void onClick(View content, Dialog dialog);
    }

    public interface OnCreateListener {

        /**
         * Callback on Dialog created.
         * @param contentView Dialog content view.
         * @param dialog Current Dialog.
         */
        void onDialogCreated(View contentView, Dialog dialog);
    }

    public interface YesClickListener {
        void onClick(View content, Dialog dialog);
    }
}

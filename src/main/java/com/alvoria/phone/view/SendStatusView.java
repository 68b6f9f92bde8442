/*
 * Shows one of three send states by replacing all of its children each time: a red warning icon
 * for failure, an indeterminate spinner for progress, and nothing for success. Each switch
 * discards the previous indicator, so calls may come in any order and repeated calls never stack
 * views.
 */
package com.alvoria.phone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mideto.ulink.poc.R;

/**
 * View to represent send status of a message or others.
 */
public class SendStatusView extends FrameLayout {
    public SendStatusView(Context context) {
        super(context);
    }

    public SendStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SendStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SendStatusView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void switchFailed() {
        removeAllViews();
        ImageView failedImageView = new ImageView(getContext());
        failedImageView.setImageResource(R.drawable.ic_warning_red);
        addView(failedImageView);
    }

    public void switchProgress() {
        removeAllViews();
        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading));
        addView(progressBar);
    }

    /**
     * Success is shown as an empty frame rather than an icon.
     */
    public void switchSuccess() {
        removeAllViews();
    }
}

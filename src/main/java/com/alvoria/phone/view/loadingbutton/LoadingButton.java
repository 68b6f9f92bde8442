/*
 * An AppCompatButton whose only added behaviour is complete, which enables or disables it
 * according to the outcome of a pending action.
 */
package com.alvoria.phone.view.loadingbutton;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Join button; {@link #complete(boolean)} ends a pending action: after a success it takes clicks
 * again, after a failure it stays disabled.
 */
public class LoadingButton extends AppCompatButton {

    public LoadingButton(Context context) {
        super(context);
    }

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void complete(boolean success) {
        // true enables the button again; false disables it until something else enables it.
        setEnabled(success);
    }
}

/*
 * Shows a DTMF keypad dialog and picks a portrait or landscape layout each time its view is
 * created. onCreateView inflates the layout and binds it, and each key tap then goes through
 * clickDigit to the read-only field and to the DtmfListener. After a rotation the dialog is
 * dismissed and shown again, so the layout that fits the new orientation is inflated. Every
 * dismissal clears the field and calls the listener's onDismiss.
 */
package com.alvoria.phone.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alvoria.phone.utils.LogUtils;
import com.mideto.ulink.poc.R;

/**
 * Keypad dialog for DTMF digits. Each tapped digit is appended to the read-only field and passed
 * to the listener, and "#" also triggers dismiss().
 */
public class DtmfFragment extends DialogFragment {
    /**
     * Host callbacks. onDigitClick fires once per tapped key. onDismiss fires on every close,
     * including the one caused by "#", cancelling by back or outside touch, and the dismiss done
     * before re-showing on rotation.
     */
    public interface DtmfListener {
        void onDigitClick(String digit);

        void onDismiss();
    }

    private static final String TAG = DtmfFragment.class.getName();

    @BindView(R.id.et_digits)
    EditText etDigits;

    private Unbinder unbinder;

    private View rootView;
    private DtmfListener listener;

    private void initExtras() {

    }

    /**
     * Disabling the field and removing its key listener means its text changes only through append
     * in clickDigit and the clear in onDismiss. This must run after rootView is inflated.
     */
    private void bindViews() {
        unbinder = ButterKnife.bind(this, rootView);
        etDigits.setEnabled(false);
        etDigits.setKeyListener(null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Back and outside-touch cancels both close the dialog, so they also reach onDismiss.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // The fragment is removed before it is shown, so show() can add it again, for example
            // when onConfigurationChanged re-shows an instance that is already added. Any
            // exception is printed and swallowed, which leaves the dialog hidden.
            manager.beginTransaction()
                    .remove(this)
                    .commit();

            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns this so it can be chained, for example new DtmfFragment().setListener(l).show(fm,
     * tag). The listener is held only in this field.
     */
    public DtmfFragment setListener(DtmfListener listener) {
        this.listener = listener;
        return DtmfFragment.this;
    }

    /**
     * Each guard returns early, so the window keeps its default size and position if the context,
     * the dialog or its window is missing.
     */
    private void configureWindow() {
        if (getContext() == null) {
            return;
        }

        if (getDialog() == null) {
            return;
        }

        if (getDialog().getWindow() == null) {
            return;
        }

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;

        // Wrap-content sizing together with centre gravity fits the dialog to the keypad layout.
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(params);
    }

    @OnClick({R.id.ll_digit_1,
            R.id.ll_digit_2,
            R.id.ll_digit_3,
            R.id.ll_digit_4,
            R.id.ll_digit_5,
            R.id.ll_digit_6,
            R.id.ll_digit_7,
            R.id.ll_digit_8,
            R.id.ll_digit_9,
            R.id.ll_digit_0,
            R.id.ll_digit_sharp})
    public void clickDigit(LinearLayout linearLayout) {
        // The digit comes from the tapped layout's first child, so every key layout needs a
        // TextView at index 0, or the cast fails. Example: when the field shows "12" and the key
        // labelled "5" is tapped, the field becomes "125" and the listener gets "5".
        String digit = ((TextView) linearLayout.getChildAt(0)).getText().toString();
        LogUtils.logDebug(TAG, "点击：" + digit);
        etDigits.append(digit);
        // For "#", dismiss() runs before the listener is notified, and the listener still receives "#".
        if ("#".equals(digit)) {
            dismiss();
        }

        if (listener != null)
            listener.onDigitClick(digit);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Dismissing and showing again with the same manager and tag makes onCreateView run again.
        // That re-inflation is how the layout follows the new orientation.
        dismiss();
        show(getParentFragmentManager(), getTag());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment.STYLE_NORMAL; only the CustomDialog theme is applied.
        setStyle(0, R.style.CustomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        int orientation = getResources().getConfiguration().orientation;
        // Any orientation other than portrait, including an undefined one, gets the landscape
        // layout.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            rootView = inflater.inflate(R.layout.fragment_dtmf, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_dtmf_land, container, false);
        }

        // Binding must happen before the view is returned, so that etDigits is non-null for
        // clickDigit and onDismiss.
        bindViews();
        initExtras();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The unbinder is null if onCreateView never ran.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the field here means the next showing starts empty. This runs before the
        // listener's onDismiss.
        etDigits.setText("");
        if(listener != null){
            listener.onDismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // 设置宽度
        configureWindow();
    }
}

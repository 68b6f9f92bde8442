/*
 * A bottom-anchored help dialog that shows the given text with a confirm button that closes it. It
 * spans the full display width, uses the bottom-dialog window animation, and sets FLAG_SECURE
 * whenever the screenshot feature check returns false.
 */
package com.alvoria.phone.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alvoria.phone.utils.AppFeatureUtil;
import com.mideto.ulink.poc.R;

public class HelpBottomDialog extends Dialog {


    public HelpBottomDialog(@NonNull Context context, String content) {
        super(context, R.style.CustomDialog);
        initView(content);
    }

    private void initView(String content) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_help, null);
        TextView setText = v.findViewById(R.id.tv_help_content);
        TextView confirm = v.findViewById(R.id.tv_confirm);
        setText.setText(content);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any tap on confirm only dismisses the dialog; the caller gets no callback.
                dismiss();
            }
        });
        setContentView(v);
        // Inflating with a null parent leaves the root without params, so this cast relies on
        // those that setContentView assigns and must follow that call.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        // Full display width with no side inset, unlike BottomDialog, which subtracts 16dp.
        layoutParams.width = getContext().getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        v.setLayoutParams(layoutParams);
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setWindowAnimations(R.style.BottomDialogAnimation);
            if (!AppFeatureUtil.isScreenShotEnabled(getContext())) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
    }
}

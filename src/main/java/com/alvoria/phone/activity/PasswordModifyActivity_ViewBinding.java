/*
 * Connects PasswordModifyActivity to its layout. The constructor looks up the three password
 * fields and the confirm button, fills the activity's fields with them, and routes debounced
 * clicks on the button to confirmModifyClick. unbind undoes all of this once, then lets the base
 * class release its own bindings.
 */
package com.alvoria.phone.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;

public class PasswordModifyActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
    private PasswordModifyActivity target;

    private View viewBtnConfirmModify;

    public PasswordModifyActivity_ViewBinding(final PasswordModifyActivity target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // Each lookup throws if the id is missing from the layout or holds a different view type,
        // so a layout change fails at bind time.
        target.etOldPassword = Utils.findRequiredViewAsType(source, R.id.et_old_password, "field 'etOldPassword'", EditText.class);
        target.etNewPassword = Utils.findRequiredViewAsType(source, R.id.et_new_password, "field 'etNewPassword'", EditText.class);
        target.etConfirmPassword = Utils.findRequiredViewAsType(source, R.id.et_confirm_password, "field 'etConfirmPassword'", EditText.class);
        // The view is kept in viewBtnConfirmModify so unbind can detach the click listener later.
        view = Utils.findRequiredView(source, R.id.btn_confirm_modify, "field 'btnConfirmModify' and method 'confirmModifyClick'");
        target.btnConfirmModify = Utils.castView(view, R.id.btn_confirm_modify, "field 'btnConfirmModify'", Button.class);
        viewBtnConfirmModify = view;
        // The debouncing listener drops further clicks that arrive in quick succession, so a fast
        // double tap calls confirmModifyClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.confirmModifyClick();
            }
        });
    }

    @Override
    public void unbind() {
        PasswordModifyActivity target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etOldPassword = null;
        target.etNewPassword = null;
        target.etConfirmPassword = null;
        target.btnConfirmModify = null;

        // Detaching the listener stops a late click from reaching an activity whose fields are
        // already null.
        viewBtnConfirmModify.setOnClickListener(null);
        viewBtnConfirmModify = null;

        super.unbind();
    }
}

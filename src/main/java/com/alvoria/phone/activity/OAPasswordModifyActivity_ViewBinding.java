/*
 * Connects OAPasswordModifyActivity's fields to the layout, sends every text change in the
 * new-password field to onPasswordInputChanged, and routes confirm clicks to confirmModifyClick
 * through a debouncing listener. The constructor installs both listeners and unbind removes them
 * after nulling every field. The activity's null checks in its response handler depend on that
 * nulling, and a second unbind throws.
 */
package com.alvoria.phone.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;

public class OAPasswordModifyActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
    private OAPasswordModifyActivity target;

    private View viewNewPassword;
    /**
     * Held so unbind can remove this exact instance, since removal matches the object registered.
     */
    private TextWatcher viewNewPasswordTextWatcher;

    private View viewConfirmModify;

    public OAPasswordModifyActivity_ViewBinding(final OAPasswordModifyActivity target, View source) {
        super(target, source);

        this.target = target;

        viewNewPassword = Utils.findRequiredView(source, R.id.et_new_password, "field 'etNewPassword' and method 'onPasswordInputChanged'");
        target.etNewPassword = Utils.castView(viewNewPassword, R.id.et_new_password, "field 'etNewPassword'", EditText.class);
        // Only onTextChanged forwards; before and after are no-ops, matching the TEXT_CHANGED
        // callback requested.
        viewNewPasswordTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onPasswordInputChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        ((TextView) viewNewPassword).addTextChangedListener(viewNewPasswordTextWatcher);
        // The confirm field gets no watcher, so typing there never rechecks the rules or the
        // button; only the new-password field drives them.
        target.etConfirmPassword = Utils.findRequiredViewAsType(source, R.id.et_confirm_password, "field 'etConfirmPassword'", EditText.class);
        viewConfirmModify = Utils.findRequiredView(source, R.id.btn_confirm_modify, "field 'btnConfirmModify' and method 'confirmModifyClick'");
        target.btnConfirmModify = Utils.castView(viewConfirmModify, R.id.btn_confirm_modify, "field 'btnConfirmModify'", Button.class);
        // Debouncing drops taps that follow too closely on a handled one, which limits duplicate
        // submissions.
        viewConfirmModify.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.confirmModifyClick();
            }
        });
        target.tvMinPwdDesc = Utils.findRequiredViewAsType(source, R.id.tv_min_pwd_desc, "field 'tvMinPwdDesc'", TextView.class);
        target.tvMaxPwdDesc = Utils.findRequiredViewAsType(source, R.id.tv_max_pwd_desc, "field 'tvMaxPwdDesc'", TextView.class);
        target.tvPwdComplexDesc = Utils.findRequiredViewAsType(source, R.id.tv_pwd_complex_desc, "field 'tvPwdComplexDesc'", TextView.class);
        target.ivMinPwdStatus = Utils.findRequiredViewAsType(source, R.id.iv_min_pwd_status, "field 'ivMinPwdStatus'", ImageView.class);
        target.ivMaxPwdStatus = Utils.findRequiredViewAsType(source, R.id.iv_max_pwd_status, "field 'ivMaxPwdStatus'", ImageView.class);
        target.ivPwdComplexStatus = Utils.findRequiredViewAsType(source, R.id.iv_pwd_complex_status, "field 'ivPwdComplexStatus'", ImageView.class);
        target.groupPasswordRule = Utils.findRequiredViewAsType(source, R.id.group_password_rule, "field 'groupPasswordRule'", Group.class);
    }

    @Override
    public void unbind() {
        OAPasswordModifyActivity target = this.target;
        // A null target means bindings were already cleared, so a repeated call fails fast.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etNewPassword = null;
        target.etConfirmPassword = null;
        target.btnConfirmModify = null;
        target.tvMinPwdDesc = null;
        target.tvMaxPwdDesc = null;
        target.tvPwdComplexDesc = null;
        target.ivMinPwdStatus = null;
        target.ivMaxPwdStatus = null;
        target.ivPwdComplexStatus = null;
        target.groupPasswordRule = null;

        ((TextView) viewNewPassword).removeTextChangedListener(viewNewPasswordTextWatcher);
        // The watcher is detached before its reference is dropped, so later text changes no longer
        // reach the activity.
        viewNewPasswordTextWatcher = null;
        viewNewPassword = null;

        // Detaching the listener stops clicks from reaching an unbound target.
        viewConfirmModify.setOnClickListener(null);
        viewConfirmModify = null;

        // The base binding clears its own views last.
        super.unbind();
    }
}

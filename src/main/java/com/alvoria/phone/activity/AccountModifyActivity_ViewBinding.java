/*
 * Attaches AccountModifyActivity's two EditText fields to the et_tel and et_email views under the
 * given root, after the parent binding has set up the header, and nulls them on unbind.
 */
package com.alvoria.phone.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;

public class AccountModifyActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
  private AccountModifyActivity target;

  public AccountModifyActivity_ViewBinding(AccountModifyActivity target, View source) {
    super(target, source);

    this.target = target;

    target.etTel = Utils.findRequiredViewAsType(source, R.id.et_tel, "field 'etTel'", EditText.class);
    target.etMail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'etMail'", EditText.class);
  }

  @Override
  public void unbind() {
    AccountModifyActivity target = this.target;
    // Bindings can be cleared only once; a second unbind throws because target was set to null the
    // first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etTel = null;
    target.etMail = null;

    super.unbind();
  }
}

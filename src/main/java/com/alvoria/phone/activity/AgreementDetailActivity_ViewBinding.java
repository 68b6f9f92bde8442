/*
 * Attaches AgreementDetailActivity's CustomWebView to the wv_agreement view in the given root
 * after the header binding, and nulls it on unbind before the parent unbinds.
 */
package com.alvoria.phone.activity;

import android.view.View;

import butterknife.internal.Utils;

import com.alvoria.phone.view.CustomWebView;
import com.mideto.ulink.poc.R;

public class AgreementDetailActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
  private AgreementDetailActivity target;

  public AgreementDetailActivity_ViewBinding(AgreementDetailActivity target, View source) {
    super(target, source);

    this.target = target;

    target.wvAgreement = Utils.findRequiredViewAsType(source, R.id.wv_agreement, "field 'wvAgreement'", CustomWebView.class);
  }

  @Override
  public void unbind() {
    AgreementDetailActivity target = this.target;
    // A second unbind throws, since the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wvAgreement = null;

    super.unbind();
  }
}

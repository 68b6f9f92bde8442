/*
 * Connects WeixinBindActivity's fields and handlers to its layout for ButterKnife. The constructor
 * looks up each required view in source, assigns the four fields, and attaches one focus listener
 * and three debounced click listeners. It keeps the views that have listeners so that unbind can
 * detach each one and null every field; a second unbind throws.
 */
package com.alvoria.phone.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;

public class WeixinBindActivity_ViewBinding implements Unbinder {
  private WeixinBindActivity target;

  private View phoneView;

  private View phoneCodeButtonView;

  private View loginButtonView;

  private View backButtonView;

  public WeixinBindActivity_ViewBinding(final WeixinBindActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source, and the description string names
    // the field in the error.
    target.llPhone = Utils.findRequiredView(source, R.id.ll_phone, "field 'llPhone'");
    view = Utils.findRequiredView(source, R.id.et_phone, "field 'etPhone' and method 'onPhoneEdittextFocusChanged'");
    target.etPhone = Utils.castView(view, R.id.et_phone, "field 'etPhone'", EditText.class);
    phoneView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onPhoneEdittextFocusChanged(hasFocus);
      }
    });
    target.etPhoneCode = Utils.findRequiredViewAsType(source, R.id.et_phone_code, "field 'etPhoneCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_get_phone_code, "field 'btnRequestPhoneCode' and method 'clickGetPhoneCode'");
    target.btnRequestPhoneCode = Utils.castView(view, R.id.btn_get_phone_code, "field 'btnRequestPhoneCode'", TextView.class);
    phoneCodeButtonView = view;
    // The debouncing listener keeps rapid repeat taps from each calling clickGetPhoneCode.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickGetPhoneCode();
      }
    });
    // The login and back buttons are bound to methods only, so no field on the target receives
    // them.
    view = Utils.findRequiredView(source, R.id.btn_login, "method 'login'");
    loginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.login();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'cancel'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancel();
      }
    });
  }

  @Override
  public void unbind() {
    WeixinBindActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before teardown, so any later unbind call hits the check above and
    // throws.
    this.target = null;

    target.llPhone = null;
    target.etPhone = null;
    target.etPhoneCode = null;
    target.btnRequestPhoneCode = null;

    phoneView.setOnFocusChangeListener(null);
    phoneView = null;
    phoneCodeButtonView.setOnClickListener(null);
    phoneCodeButtonView = null;
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}

/*
 * Wires PhoneCodeLoginFragment's view fields and handlers to the views found in source, and undoes
 * that wiring in unbind. For each required id the constructor looks up the view and assigns the
 * fragment field. It also keeps its own reference to that view, plus any TextWatcher, so unbind
 * can detach exactly those listeners. Text watchers pass on only onTextChanged, and clicks go
 * through DebouncingOnClickListener. unbind works once; a second call throws.
 */
package com.alvoria.phone.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;

public class PhoneCodeLoginFragment_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind; a null value marks the binding as already cleared.
   */
  private PhoneCodeLoginFragment target;

  private View phoneView;

  /**
   * Kept so the same instance can be removed later, because removeTextChangedListener needs the
   * exact watcher that was added.
   */
  private TextWatcher phoneWatcher;

  private View phoneCodeView;

  private TextWatcher phoneCodeWatcher;

  private View requestCodeView;

  private View loginView;

  public PhoneCodeLoginFragment_ViewBinding(final PhoneCodeLoginFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout, and its message names the
    // members that needed the view.
    target.llPhone = Utils.findRequiredView(source, R.id.ll_phone, "field 'llPhone'");
    view = Utils.findRequiredView(source, R.id.et_phone, "field 'etPhone', method 'onPhoneEdittextFocusChanged', and method 'onPhoneInputChanged'");
    // castView throws if the view found is not an EditText.
    target.etPhone = Utils.castView(view, R.id.et_phone, "field 'etPhone'", EditText.class);
    phoneView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onPhoneEdittextFocusChanged(p1);
      }
    });
    phoneWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // Only the new text is passed on; the start, before and count arguments are dropped.
        target.onPhoneInputChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(phoneWatcher);
    view = Utils.findRequiredView(source, R.id.et_phone_code, "field 'etPhoneCode' and method 'onPhoneCodeInputChanged'");
    target.etPhoneCode = Utils.castView(view, R.id.et_phone_code, "field 'etPhoneCode'", EditText.class);
    phoneCodeView = view;
    phoneCodeWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onPhoneCodeInputChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(phoneCodeWatcher);
    view = Utils.findRequiredView(source, R.id.btn_get_phone_code, "field 'btnRequestPhoneCode' and method 'clickGetPhoneCode'");
    target.btnRequestPhoneCode = Utils.castView(view, R.id.btn_get_phone_code, "field 'btnRequestPhoneCode'", TextView.class);
    requestCodeView = view;
    // The debouncing listener ignores clicks that come too close to a previous one, which limits
    // repeated code requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickGetPhoneCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'login'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", Button.class);
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
  }

  @Override
  public void unbind() {
    PhoneCodeLoginFragment target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment fields are cleared first. The listeners are then detached through the
    // references saved here, since the fragment's own fields are already null.
    target.llPhone = null;
    target.etPhone = null;
    target.etPhoneCode = null;
    target.btnRequestPhoneCode = null;
    target.btnLogin = null;

    phoneView.setOnFocusChangeListener(null);
    ((TextView) phoneView).removeTextChangedListener(phoneWatcher);
    phoneWatcher = null;
    phoneView = null;

    ((TextView) phoneCodeView).removeTextChangedListener(phoneCodeWatcher);
    phoneCodeWatcher = null;
    phoneCodeView = null;

    requestCodeView.setOnClickListener(null);
    requestCodeView = null;

    loginView.setOnClickListener(null);
    loginView = null;
  }
}

/*
 * Connects the phone-code screen's views to fields and handler methods of PhoneCodeActivity. The
 * constructor finds each view by id in the source view, casts it to the field's widget type, and
 * attaches click, focus or text listeners that forward events to the activity. unbind reverses
 * this. Every view that received a listener, and both TextWatcher instances, are kept in fields so
 * unbind can detach exactly what was attached. The binding is built once per layout and can be
 * unbound only once.
 */
package com.alvoria.phone.activity;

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

public class PhoneCodeActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind. A null value afterwards marks the binding as cleared.
   */
  private PhoneCodeActivity target;

  private View viewBtnGetPhoneCode;

  private View viewEtPhone;

  /**
   * Kept so unbind can pass this same instance to removeTextChangedListener, which only removes a
   * watcher it was given before.
   */
  private TextWatcher viewEtPhoneTextWatcher;

  private View viewEtPhoneCode;

  private TextWatcher viewEtPhoneCodeTextWatcher;

  private View viewTvCountryCode;

  private View viewBtnNextStep;

  private View viewIvBack;

  public PhoneCodeActivity_ViewBinding(PhoneCodeActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with this description text if the id is absent from the layout, so a
    // missing view shows up at bind time instead of as a null field later.
    view = Utils.findRequiredView(source, R.id.btn_get_phone_code, "field 'btnRequestPhoneCode' and method 'requestPhoneCode'");
    target.btnRequestPhoneCode = Utils.castView(view, R.id.btn_get_phone_code, "field 'btnRequestPhoneCode'", TextView.class);
    viewBtnGetPhoneCode = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap does not call
    // requestPhoneCode twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.requestPhoneCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.et_phone, "field 'etPhone', method 'onPhoneEdittextFocusChanged', and method 'onPhoneInputChanged'");
    target.etPhone = Utils.castView(view, R.id.et_phone, "field 'etPhone'", EditText.class);
    viewEtPhone = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onPhoneEdittextFocusChanged(hasFocus);
      }
    });
    // Only onTextChanged forwards, and it passes the whole current text rather than the changed
    // range.
    viewEtPhoneTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onPhoneInputChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(viewEtPhoneTextWatcher);
    view = Utils.findRequiredView(source, R.id.et_phone_code, "field 'etPhoneCode' and method 'onPhoneCodeInputChanged'");
    target.etPhoneCode = Utils.castView(view, R.id.et_phone_code, "field 'etPhoneCode'", EditText.class);
    viewEtPhoneCode = view;
    viewEtPhoneCodeTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onPhoneCodeInputChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(viewEtPhoneCodeTextWatcher);
    view = Utils.findRequiredView(source, R.id.tv_country_code, "field 'tvCountryCode' and method 'openCountryPicker'");
    target.tvCountryCode = Utils.castView(view, R.id.tv_country_code, "field 'tvCountryCode'", TextView.class);
    viewTvCountryCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openCountryPicker();
      }
    });
    // tvMeetingTitle and llPhone get no listeners, so no view reference is saved for them.
    target.tvMeetingTitle = Utils.findRequiredViewAsType(source, R.id.tv_meeting_title, "field 'tvMeetingTitle'", TextView.class);
    target.llPhone = Utils.findRequiredView(source, R.id.ll_phone, "field 'llPhone'");
    view = Utils.findRequiredView(source, R.id.btn_next_step, "field 'btnNextStep' and method 'checkPhoneCode'");
    target.btnNextStep = Utils.castView(view, R.id.btn_next_step, "field 'btnNextStep'", Button.class);
    viewBtnNextStep = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.checkPhoneCode();
      }
    });
    // The back arrow has no field in the activity; it is bound only for its click handler.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onBack'");
    viewIvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBack();
      }
    });
  }

  @Override
  public void unbind() {
    PhoneCodeActivity target = this.target;
    // A second unbind fails here, before it could call setOnClickListener on view fields that are
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to the bound views.
    target.btnRequestPhoneCode = null;
    target.etPhone = null;
    target.etPhoneCode = null;
    target.tvCountryCode = null;
    target.tvMeetingTitle = null;
    target.llPhone = null;
    target.btnNextStep = null;

    viewBtnGetPhoneCode.setOnClickListener(null);
    viewBtnGetPhoneCode = null;
    // Both the focus listener and the watcher must be removed; clearing only one would leave the
    // other still calling into the activity.
    viewEtPhone.setOnFocusChangeListener(null);
    ((TextView) viewEtPhone).removeTextChangedListener(viewEtPhoneTextWatcher);
    viewEtPhoneTextWatcher = null;
    viewEtPhone = null;
    ((TextView) viewEtPhoneCode).removeTextChangedListener(viewEtPhoneCodeTextWatcher);
    viewEtPhoneCodeTextWatcher = null;
    viewEtPhoneCode = null;
    viewTvCountryCode.setOnClickListener(null);
    viewTvCountryCode = null;
    viewBtnNextStep.setOnClickListener(null);
    viewBtnNextStep = null;
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
  }
}

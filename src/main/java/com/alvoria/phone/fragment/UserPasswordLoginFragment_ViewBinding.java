/*
 * Binds the login fragment's views and listeners when it is built from the fragment and its root
 * view, and undoes all of it in unbind. The constructor looks up each required view by id and
 * casts it into the fragment's field. It routes username and password edits to the fragment's
 * input-changed callbacks, and routes the login and forgot-password views to debounced click
 * handlers. Views that carry a listener are also kept in this object's fields, so unbind can
 * detach exactly what was added. unbind works once per instance; a second call throws.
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

public class UserPasswordLoginFragment_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; null afterwards marks the binding as cleared.
   */
  private UserPasswordLoginFragment target;

  private View usernameView;

  private TextWatcher usernameTextWatcher;

  private View passwordView;

  private TextWatcher passwordTextWatcher;

  private View loginView;

  private View forgotPasswordView;

  public UserPasswordLoginFragment_ViewBinding(final UserPasswordLoginFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if source has no view with this id, and the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.et_username, "field 'etUsername' and method 'onUsernameInputChanged'");
    target.etUsername = Utils.castView(view, R.id.et_username, "field 'etUsername'", EditText.class);
    usernameView = view;
    // Only onTextChanged forwards to the fragment, passing the whole current text on every edit;
    // the before and after hooks stay empty.
    usernameTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onUsernameInputChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(usernameTextWatcher);
    view = Utils.findRequiredView(source, R.id.et_password, "field 'etPassword' and method 'onPasswordInputChanged'");
    target.etPassword = Utils.castView(view, R.id.et_password, "field 'etPassword'", EditText.class);
    passwordView = view;
    passwordTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onPasswordInputChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(passwordTextWatcher);
    // The email field is bound with no listener, so unbind only has to null it.
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'etEmail'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'loginClick'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", Button.class);
    loginView = view;
    // DebouncingOnClickListener collapses rapid repeat taps, so one burst of taps does not call
    // loginClick several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loginClick();
      }
    });
    // Like the email field, the send-email button is bound without a handler here.
    target.btnSendEmail = Utils.findRequiredViewAsType(source, R.id.btn_send_email, "field 'btnSendEmail'", Button.class);
    view = Utils.findRequiredView(source, R.id.tv_forgot_password, "field 'tvForgotPassword' and method 'showForgotPasswordView'");
    target.tvForgotPassword = Utils.castView(view, R.id.tv_forgot_password, "field 'tvForgotPassword'", TextView.class);
    forgotPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showForgotPasswordView();
      }
    });
  }

  @Override
  public void unbind() {
    // this.target is nulled before any other work, so any later call to unbind fails the null
    // check and throws.
    UserPasswordLoginFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field the constructor set on the fragment is nulled, so the fragment stops holding its
    // views after unbind.
    target.etUsername = null;
    target.etPassword = null;
    target.etEmail = null;
    target.btnLogin = null;
    target.btnSendEmail = null;
    target.tvForgotPassword = null;

    ((TextView) usernameView).removeTextChangedListener(usernameTextWatcher);
    usernameTextWatcher = null;
    usernameView = null;
    ((TextView) passwordView).removeTextChangedListener(passwordTextWatcher);
    passwordTextWatcher = null;
    passwordView = null;
    // Click listeners are cleared and the stored views dropped, in the same way as the text
    // watchers just above.
    loginView.setOnClickListener(null);
    loginView = null;
    forgotPasswordView.setOnClickListener(null);
    forgotPasswordView = null;
  }
}

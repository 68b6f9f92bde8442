/*
 * Connects a ServerSettingFragment to its layout by finding the host field, port field and update
 * button by id and storing them in the fragment. Clicks, focus changes and after-text changes on
 * the host field, and clicks on the button, are routed to the fragment's handlers. The views and
 * text watcher are kept so unbind can detach every listener and clear the fields.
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

public class ServerSettingFragment_ViewBinding implements Unbinder {
  private ServerSettingFragment target;

  private View serverDomainView;

  private View updateServerView;

  private TextWatcher serverDomainTextWatcher;

  public ServerSettingFragment_ViewBinding(final ServerSettingFragment target, View source) {
    this.target = target;

    View view;
    // Throws with this description if the host field is missing from the layout.
    view = Utils.findRequiredView(source, R.id.et_server_domain, "field 'etServerDomain', method 'onEdittextClick', method 'onEdittextFouced', and method 'onInputChanged'");
    target.etServerDomain = Utils.castView(view, R.id.et_server_domain, "field 'etServerDomain'", EditText.class);
    serverDomainView = view;
    // Clicks pass through ButterKnife's debouncing listener, which filters rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEdittextClick();
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onEdittextFouced(v, hasFocus);
      }
    });
    // Only afterTextChanged is forwarded, with the Editable cast to CharSequence for
    // onInputChanged.
    serverDomainTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.onInputChanged(Utils.castParam(editable, "afterTextChanged", 0, "onInputChanged", 0, CharSequence.class));
      }
    };
    ((TextView) view).addTextChangedListener(serverDomainTextWatcher);
    target.etServerPort = Utils.findRequiredViewAsType(source, R.id.et_server_port, "field 'etServerPort'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_update_server, "field 'btnUpdateServer' and method 'updateServer'");
    target.btnUpdateServer = Utils.castView(view, R.id.btn_update_server, "field 'btnUpdateServer'", Button.class);
    updateServerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.updateServer();
      }
    });
  }

  @Override
  public void unbind() {
    ServerSettingFragment target = this.target;
    // Unbinding twice throws, because the target is released on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etServerDomain = null;
    target.etServerPort = null;
    target.btnUpdateServer = null;

    // Removes every listener added in the constructor, so the views can no longer call into the
    // released fragment.
    serverDomainView.setOnClickListener(null);
    serverDomainView.setOnFocusChangeListener(null);
    ((TextView) serverDomainView).removeTextChangedListener(serverDomainTextWatcher);
    serverDomainTextWatcher = null;
    serverDomainView = null;
    updateServerView.setOnClickListener(null);
    updateServerView = null;
  }
}

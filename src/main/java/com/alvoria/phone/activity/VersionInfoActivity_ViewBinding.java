/*
 * Connects VersionInfoActivity's annotated fields to views in the inflated layout and routes taps
 * on the update button to checkUpdateClick. unbind reverses this, clearing the fields and the
 * listener, then lets the superclass unbind its own bindings.
 */
package com.alvoria.phone.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;

public class VersionInfoActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
  private VersionInfoActivity target;

  private View checkUpdateView;

  public VersionInfoActivity_ViewBinding(VersionInfoActivity target, View source) {
    super(target, source);

    this.target = target;

    target.tvAppVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvAppVersion'", TextView.class);
    target.tvChangeLog = Utils.findRequiredViewAsType(source, R.id.tv_changelog, "field 'tvChangeLog'", WebView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_check_update, "field 'btnCheckUpdate' and method 'checkUpdateClick'");
    target.btnCheckUpdate = Utils.castView(view, R.id.btn_check_update, "field 'btnCheckUpdate'", Button.class);
    // Kept so unbind can remove the listener after target's fields are cleared.
    checkUpdateView = view;
    // Debouncing drops rapid repeat taps, so a double tap does not run checkUpdateClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.checkUpdateClick();
      }
    });
    target.tvAgreements = Utils.findRequiredViewAsType(source, R.id.tv_agreements, "field 'tvAgreements'", TextView.class);
  }

  @Override
  public void unbind() {
    VersionInfoActivity target = this.target;
    // A second unbind throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAppVersion = null;
    target.tvChangeLog = null;
    target.btnCheckUpdate = null;
    target.tvAgreements = null;

    checkUpdateView.setOnClickListener(null);
    checkUpdateView = null;


    super.unbind();
  }
}

/*
 * Binds SettingsRootFragment's views and listeners by hand. The constructor looks up each view by
 * id, stores it in the fragment's field and attaches a listener that forwards to the matching
 * fragment method. Each view that gets a listener is also kept in a field here, so unbind can
 * detach it. Unbind then nulls the fragment's fields and those references. Construction needs the
 * inflated layout, and unbind may run only once per binding.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;

public class SettingsRootFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null target marks the binding as used up.
   */
  private SettingsRootFragment target;

  private View scDebugView;

  private View scWatermarkView;

  private View clVersionView;

  private View clMultiLangView;

  private View clServerView;

  private View clLogView;

  public SettingsRootFragment_ViewBinding(final SettingsRootFragment target, View source) {
    this.target = target;

    View view;
    // Required lookups fail at once if the layout lacks the id, and the message names the field.
    target.langSelected = Utils.findRequiredViewAsType(source, R.id.tv_lang_selected, "field 'langSelected'", TextView.class);
    // tvIsp is bound but gets no listener, so unbind only nulls the field.
    target.tvIsp = Utils.findRequiredViewAsType(source, R.id.tv_isp, "field 'tvIsp'", TextView.class);
    view = Utils.findRequiredView(source, R.id.sc_debug, "field 'scDebug' and method 'openWriteLog2File'");
    target.scDebug = Utils.castView(view, R.id.sc_debug, "field 'scDebug'", SwitchCompat.class);
    scDebugView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.openWriteLog2File(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.sc_username_watermark, "field 'scUsernameWatermark' and method 'enableUsernameWatermark'");
    target.scUsernameWatermark = Utils.castView(view, R.id.sc_username_watermark, "field 'scUsernameWatermark'", SwitchCompat.class);
    scWatermarkView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.enableUsernameWatermark(p0, p1);
      }
    });
    target.tvAppVersion = Utils.findRequiredViewAsType(source, R.id.tv_app_version, "field 'tvAppVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cl_version, "field 'clVersion' and method 'openVersionInfo'");
    target.clVersion = Utils.castView(view, R.id.cl_version, "field 'clVersion'", ConstraintLayout.class);
    clVersionView = view;
    // DebouncingOnClickListener drops a second click that arrives in quick succession, so a double
    // tap opens only one screen or dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openVersionInfo();
      }
    });
    // These three rows have no fragment field; only the listener is attached, and the view is kept
    // for unbind.
    view = Utils.findRequiredView(source, R.id.cl_multi_lang, "method 'openMultiLangSetting'");
    clMultiLangView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openMultiLangSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_server, "method 'openServerSetting'");
    clServerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openServerSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_log, "method 'onLogUploadClick'");
    clLogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogUploadClick();
      }
    });
  }

  @Override
  public void unbind() {
    SettingsRootFragment target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first is what makes that check work on later calls.
    this.target = null;

    target.langSelected = null;
    target.tvIsp = null;
    target.scDebug = null;
    target.scUsernameWatermark = null;
    target.tvAppVersion = null;
    target.clVersion = null;

    ((CompoundButton) scDebugView).setOnCheckedChangeListener(null);
    scDebugView = null;
    ((CompoundButton) scWatermarkView).setOnCheckedChangeListener(null);
    scWatermarkView = null;
    // Removing the listeners drops the anonymous listeners, which hold the fragment through the
    // captured target.
    clVersionView.setOnClickListener(null);
    clVersionView = null;
    clMultiLangView.setOnClickListener(null);
    clMultiLangView = null;
    clServerView.setOnClickListener(null);
    clServerView = null;
    clLogView.setOnClickListener(null);
    clLogView = null;
  }
}

/*
 * Wires the WebActivity views and click handlers from its inflated layout. The constructor finds
 * each required view by id, stores it in the activity's fields, and attaches debounced click
 * listeners that call close, back, errorReload and errorBack. The clickable views are kept in
 * fields so unbind can detach their listeners, and unbind clears both the activity fields and
 * these references.
 */
package com.alvoria.phone.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvoria.phone.view.CustomWebView;
import com.mideto.ulink.poc.R;

public class WebActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also marks the binding as already cleared.
   */
  private WebActivity target;

  private View backView;

  private View closeView;

  private View reloadView;

  private View errorBackView;

  public WebActivity_ViewBinding(final WebActivity target, View source) {
    this.target = target;

    View view;
    target.webviewHeader = Utils.findRequiredViewAsType(source, R.id.webview_header, "field 'webviewHeader'", Group.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", CustomWebView.class);
    // base_nav_close is both a field and a click target, so it is found as a plain View first,
    // then cast for the field and given a listener.
    view = Utils.findRequiredView(source, R.id.base_nav_close, "field 'ivClose' and method 'close'");
    target.ivClose = Utils.castView(view, R.id.base_nav_close, "field 'ivClose'", ImageView.class);
    closeView = view;
    // The debouncing listener ignores rapid repeat taps, so a double tap does not call close
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.base_toolbar_title, "field 'tvTitle'", TextView.class);
    target.pbLoadProgress = Utils.findRequiredViewAsType(source, R.id.pb_load_progress, "field 'pbLoadProgress'", ProgressBar.class);
    target.loadErrorViews = Utils.findRequiredViewAsType(source, R.id.load_error_views, "field 'loadErrorViews'", Group.class);
    view = Utils.findRequiredView(source, R.id.base_nav_back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_reload, "method 'errorReload'");
    reloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.errorReload();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'errorBack'");
    errorBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.errorBack();
      }
    });
  }

  @Override
  public void unbind() {
    WebActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webviewHeader = null;
    target.webView = null;
    target.ivClose = null;
    target.tvTitle = null;
    target.pbLoadProgress = null;
    target.loadErrorViews = null;

    // Removing the listeners stops these views from calling back into the activity after it is
    // released.
    closeView.setOnClickListener(null);
    closeView = null;
    backView.setOnClickListener(null);
    backView = null;
    reloadView.setOnClickListener(null);
    reloadView = null;
    errorBackView.setOnClickListener(null);
    errorBackView = null;
  }
}

/*
 * Binds H5BaseFragment's webView field to the CustomWebView with id webview in source, and throws
 * if the view is missing or of another type. unbind clears that field and the target, and a second
 * unbind throws IllegalStateException.
 */
package com.alvoria.phone.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvoria.phone.view.CustomWebView;
import com.mideto.ulink.poc.R;

public class H5BaseFragment_ViewBinding implements Unbinder {
  private H5BaseFragment target;

  @UiThread
  public H5BaseFragment_ViewBinding(H5BaseFragment target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", CustomWebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    H5BaseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
  }
}

/*
 * Binds ScannerJoinActivity's scanner view and cancel text to their layout ids and routes cancel
 * clicks to the activity's cancel method. unbind releases those references and the click listener.
 * It may run once, and a second call throws IllegalStateException.
 */
package com.alvoria.phone.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class ScannerJoinActivity_ViewBinding implements Unbinder {
  private ScannerJoinActivity target;

  private View viewCancel;

  public ScannerJoinActivity_ViewBinding(final ScannerJoinActivity target, View source) {
    this.target = target;

    View view;
    target.barcodeView = Utils.findRequiredViewAsType(source, R.id.barcode_scanner, "field 'barcodeView'", DecoratedBarcodeView.class);
    // The cancel view is kept in viewCancel so that unbind can remove its click listener later.
    view = Utils.findRequiredView(source, R.id.tv_camera_scanner_cancel, "field 'tvCameraScannerCancel' and method 'cancel'");
    target.tvCameraScannerCancel = Utils.castView(view, R.id.tv_camera_scanner_cancel, "field 'tvCameraScannerCancel'", TextView.class);
    viewCancel = view;
    // The debouncing listener drops rapid repeat clicks, so cancel is not triggered twice in quick
    // succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancel();
      }
    });
  }

  @Override
  public void unbind() {
    ScannerJoinActivity target = this.target;
    // A null target means unbind already ran, so a second call fails instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.barcodeView = null;
    target.tvCameraScannerCancel = null;

    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}

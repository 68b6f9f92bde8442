/*
 * Connects DtmfFragment's digit field and its eleven keypad views to the fragment, and undoes this
 * in unbind. The constructor looks up each required view by id in source, and a missing view or
 * wrong type throws. It keeps each keypad view in a field and gives it a debouncing click
 * listener. That listener casts the tapped view to LinearLayout and calls clickDigit, so the digit
 * comes from the view's text and not from which id was tapped. unbind clears the target's field
 * and every listener, and it may be called only once.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;

public class DtmfFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound. unbind sets it to null, and that null is how a second unbind call is
   * detected.
   */
  private DtmfFragment target;

  /**
   * The keypad views are kept only so unbind can remove their click listeners later.
   */
  private View digit0Layout;

  private View digit1Layout;

  private View digit2Layout;

  private View digit3Layout;

  private View digit4Layout;

  private View digit5Layout;

  private View digit6Layout;

  private View digit7Layout;

  private View digit8Layout;

  private View digit9Layout;

  private View digitSharpLayout;

  @UiThread
  public DtmfFragment_ViewBinding(final DtmfFragment target, View source) {
    this.target = target;

    View view;
    // The quoted description is used only in the exception message when the view is missing or not
    // an EditText.
    target.etDigits = Utils.findRequiredViewAsType(source, R.id.et_digits, "field 'etDigits'", EditText.class);
    view = Utils.findRequiredView(source, R.id.ll_digit_0, "method 'clickDigit'");
    digit0Layout = view;
    // ButterKnife's DebouncingOnClickListener drops clicks that arrive before the main thread
    // re-enables clicking. Two very fast taps, even on different keys, can therefore register as
    // one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam throws with the given method and parameter names if the tapped view is not a
        // LinearLayout. All eleven listeners make this same call.
        target.clickDigit(Utils.castParam(p0, "doClick", 0, "clickDigit", 0, LinearLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_digit_1, "method 'clickDigit'");
    digit1Layout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDigit(Utils.castParam(p0, "doClick", 0, "clickDigit", 0, LinearLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_digit_2, "method 'clickDigit'");
    digit2Layout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDigit(Utils.castParam(p0, "doClick", 0, "clickDigit", 0, LinearLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_digit_3, "method 'clickDigit'");
    digit3Layout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDigit(Utils.castParam(p0, "doClick", 0, "clickDigit", 0, LinearLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_digit_4, "method 'clickDigit'");
    digit4Layout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDigit(Utils.castParam(p0, "doClick", 0, "clickDigit", 0, LinearLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_digit_5, "method 'clickDigit'");
    digit5Layout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDigit(Utils.castParam(p0, "doClick", 0, "clickDigit", 0, LinearLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_digit_6, "method 'clickDigit'");
    digit6Layout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDigit(Utils.castParam(p0, "doClick", 0, "clickDigit", 0, LinearLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_digit_7, "method 'clickDigit'");
    digit7Layout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDigit(Utils.castParam(p0, "doClick", 0, "clickDigit", 0, LinearLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_digit_8, "method 'clickDigit'");
    digit8Layout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDigit(Utils.castParam(p0, "doClick", 0, "clickDigit", 0, LinearLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_digit_9, "method 'clickDigit'");
    digit9Layout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDigit(Utils.castParam(p0, "doClick", 0, "clickDigit", 0, LinearLayout.class));
      }
    });
    // The "#" key has no separate handler; clickDigit itself notices "#" from the key's text and
    // dismisses.
    view = Utils.findRequiredView(source, R.id.ll_digit_sharp, "method 'clickDigit'");
    digitSharpLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDigit(Utils.castParam(p0, "doClick", 0, "clickDigit", 0, LinearLayout.class));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local first so this.target can be nulled at once, marking the
    // binding as cleared before the fields are reset.
    DtmfFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment's etDigits is null until it is bound again.
    target.etDigits = null;

    // Each listener is removed before its field is cleared, so the views no longer reach the
    // fragment through the anonymous listeners.
    digit0Layout.setOnClickListener(null);
    digit0Layout = null;
    digit1Layout.setOnClickListener(null);
    digit1Layout = null;
    digit2Layout.setOnClickListener(null);
    digit2Layout = null;
    digit3Layout.setOnClickListener(null);
    digit3Layout = null;
    digit4Layout.setOnClickListener(null);
    digit4Layout = null;
    digit5Layout.setOnClickListener(null);
    digit5Layout = null;
    digit6Layout.setOnClickListener(null);
    digit6Layout = null;
    digit7Layout.setOnClickListener(null);
    digit7Layout = null;
    digit8Layout.setOnClickListener(null);
    digit8Layout = null;
    digit9Layout.setOnClickListener(null);
    digit9Layout = null;
    digitSharpLayout.setOnClickListener(null);
    digitSharpLayout = null;
  }
}

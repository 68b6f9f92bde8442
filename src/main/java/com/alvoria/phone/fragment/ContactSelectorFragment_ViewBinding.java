/*
 * Connects the views of ContactSelectorFragment to its fields and handlers: the back arrow,
 * select-all label and confirm button get debounced click listeners, the select-all radio button a
 * touch listener and the search field a focus listener. The view references are kept only so
 * unbind can detach each listener and clear the target's fields; a second unbind throws.
 */
package com.alvoria.phone.fragment;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;

public class ContactSelectorFragment_ViewBinding implements Unbinder {
  private ContactSelectorFragment target;

  private View ivBackView;

  private View rbSelectAllView;

  private View selectAllView;

  private View confirmView;

  private View searchView;

  @SuppressLint("ClickableViewAccessibility")
  public ContactSelectorFragment_ViewBinding(final ContactSelectorFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'goUpperLevel'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // The debouncing listener drops further clicks until its posted reset runs, so a fast double
    // tap pops one level.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goUpperLevel();
      }
    });
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rb_select_all, "field 'rbSelectAll' and method 'touchSelectAllRadioButton'");
    target.rbSelectAll = Utils.castView(view, R.id.rb_select_all, "field 'rbSelectAll'", RadioButton.class);
    rbSelectAllView = view;
    // A touch listener, not a click listener, so touchSelectAllRadioButton sees every motion
    // event of a touch: down, moves and up.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.touchSelectAllRadioButton(event);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_select_all, "method 'selectAll'");
    selectAllView = view;
    // The label calls selectAll directly on click, with the same debouncing.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'confirmSelect'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.confirmSelect();
      }
    });
    view = Utils.findRequiredView(source, R.id.et_search, "method 'searchSelected'");
    searchView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // castParam checks that the focused view is an EditText before passing it on.
        target.searchSelected(Utils.castParam(v, "onFocusChange", 0, "searchSelected", 0, EditText.class), hasFocus);
      }
    });
  }

  @Override
  public void unbind() {
    ContactSelectorFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvCount = null;
    target.rbSelectAll = null;

    // Each listener is detached so the views no longer call into the released fragment.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    rbSelectAllView.setOnTouchListener(null);
    rbSelectAllView = null;
    selectAllView.setOnClickListener(null);
    selectAllView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
    searchView.setOnFocusChangeListener(null);
    searchView = null;
  }
}

/*
 * Connects the fragment's views and handlers by resource id. The constructor looks up each
 * required view in source, casts it into the matching fragment field, and attaches listeners that
 * forward to the fragment's methods. unbind reverses every step and may run only once. After it,
 * the fragment fields are null, which the fragment's null checks rely on.
 */
package com.alvoria.phone.fragment;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvoria.phone.view.CustomSearchEditText;
import com.alvoria.phone.view.recyclerview.XRecyclerView;
import com.mideto.ulink.poc.R;

public class RoomSelectorFragment_ViewBinding implements Unbinder {
  private RoomSelectorFragment target;

  /**
   * Views that carry listeners are kept so that unbind can detach them.
   */
  private View rbSelectAllView;

  private View ivBackView;

  private View confirmView;

  private View selectAllView;

  @SuppressLint("ClickableViewAccessibility")
  public RoomSelectorFragment_ViewBinding(final RoomSelectorFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is missing from the layout; the quoted text names the
    // field in that error.
    view = Utils.findRequiredView(source, R.id.rv_org, "field 'rvOrg'");
    target.rvOrg = Utils.castView(view, R.id.rv_org, "field 'rvOrg'", XRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.rv_person, "field 'rvPerson'");
    target.rvPerson = Utils.castView(view, R.id.rv_person, "field 'rvPerson'", XRecyclerView.class);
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
    view = Utils.findRequiredView(source, R.id.tv_count, "field 'tvCount'");
    target.tvCount = Utils.castView(view, R.id.tv_count, "field 'tvCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'goUpperLevel'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // ButterKnife's debouncing listener filters rapid repeat clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goUpperLevel();
      }
    });
    view = Utils.findRequiredView(source, R.id.et_search, "field 'etSearch'");
    target.etSearch = Utils.castView(view, R.id.et_search, "field 'etSearch'", CustomSearchEditText.class);
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'confirmSelect'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.confirmSelect();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_select_all, "method 'selectAll'");
    selectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectAll();
      }
    });
  }

  @Override
  public void unbind() {
    RoomSelectorFragment target = this.target;
    // A null target means unbind has already run, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these lets the fragment's view null checks skip work in callbacks that arrive late.
    target.rvOrg = null;
    target.rvPerson = null;
    target.rbSelectAll = null;
    target.tvCount = null;
    target.ivBack = null;
    target.etSearch = null;

    // Detaching the listeners drops their references to the fragment.
    rbSelectAllView.setOnTouchListener(null);
    rbSelectAllView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
    selectAllView.setOnClickListener(null);
    selectAllView = null;
  }
}

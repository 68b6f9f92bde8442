/*
 * Binds PreRegisterActivity's title text and question container to its fields, and routes the join
 * and back buttons to joinLive and onBack through debouncing click listeners. unbind nulls the
 * fields and detaches both listeners. It throws if called a second time, because the first call
 * clears target.
 */
package com.alvoria.phone.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;

public class PreRegisterActivity_ViewBinding implements Unbinder {
  private PreRegisterActivity target;

  private View viewBtnJoinLive;

  private View viewIvBack;

  public PreRegisterActivity_ViewBinding(final PreRegisterActivity target, View source) {
    this.target = target;

    View view;
    target.tvLiveName = Utils.findRequiredViewAsType(source, R.id.tv_live_name, "field 'tvLiveName'", TextView.class);
    // Must be a LinearLayout; the activity reads its children back as question rows when it builds
    // the answers.
    target.llItems = Utils.findRequiredViewAsType(source, R.id.ll_items, "field 'llItems'", LinearLayout.class);
    // The join button has no field; its view is saved only so unbind can detach the listener.
    view = Utils.findRequiredView(source, R.id.btn_join_live, "method 'joinLive'");
    viewBtnJoinLive = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.joinLive();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onBack'");
    viewIvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBack();
      }
    });
  }

  @Override
  public void unbind() {
    PreRegisterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLiveName = null;
    target.llItems = null;

    viewBtnJoinLive.setOnClickListener(null);
    viewBtnJoinLive = null;
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
  }
}

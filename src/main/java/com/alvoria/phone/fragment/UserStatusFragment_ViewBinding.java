/*
 * Binds the status fragment's four check-mark images and sends debounced clicks on the four status
 * rows to its single clickUserStatus handler. The clicked view is passed along, so the handler
 * tells the rows apart by id. Each row view is kept in its own field so unbind can remove its
 * listener, and unbind also nulls the image fields on the fragment. unbind throws if the binding
 * was already cleared.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;

public class UserStatusFragment_ViewBinding implements Unbinder {
  private UserStatusFragment target;

  private View onlineView;

  private View offlineView;

  private View notDisturbView;

  private View invisibilityView;

  public UserStatusFragment_ViewBinding(final UserStatusFragment target, View source) {
    this.target = target;

    View view;
    target.ivOnlineCheck = Utils.findRequiredViewAsType(source, R.id.iv_online_check, "field 'ivOnlineCheck'", ImageView.class);
    target.ivOfflineCheck = Utils.findRequiredViewAsType(source, R.id.iv_offline_check, "field 'ivOfflineCheck'", ImageView.class);
    target.ivNotDisturbCheck = Utils.findRequiredViewAsType(source, R.id.iv_not_disturb_check, "field 'ivNotDisturbCheck'", ImageView.class);
    target.ivInvisibilityCheck = Utils.findRequiredViewAsType(source, R.id.iv_invisibility_check, "field 'ivInvisibilityCheck'", ImageView.class);
    // The rows are not fields on the fragment, so the description string names only the method.
    view = Utils.findRequiredView(source, R.id.rl_online, "method 'clickUserStatus'");
    onlineView = view;
    // Each row gets its own listener instance, but all of them call the same method with v, the
    // row that was clicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickUserStatus(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_offline, "method 'clickUserStatus'");
    offlineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickUserStatus(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_not_disturb, "method 'clickUserStatus'");
    notDisturbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickUserStatus(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_invisibility, "method 'clickUserStatus'");
    invisibilityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickUserStatus(v);
      }
    });
  }

  @Override
  public void unbind() {
    UserStatusFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivOnlineCheck = null;
    target.ivOfflineCheck = null;
    target.ivNotDisturbCheck = null;
    target.ivInvisibilityCheck = null;

    // Each row's listener is detached and its reference dropped, so later taps no longer reach the
    // fragment.
    onlineView.setOnClickListener(null);
    onlineView = null;
    offlineView.setOnClickListener(null);
    offlineView = null;
    notDisturbView.setOnClickListener(null);
    notDisturbView = null;
    invisibilityView.setOnClickListener(null);
    invisibilityView = null;
  }
}

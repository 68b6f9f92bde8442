/*
 * Binds the user-selection fragment's list view and sends a debounced click on the confirm button
 * to its confirm method. unbind clears both and throws if it is called a second time.
 */
package com.alvoria.phone.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;

public class UserSelectedFragment_ViewBinding implements Unbinder {
  private UserSelectedFragment target;

  private View confirmView;

  public UserSelectedFragment_ViewBinding(final UserSelectedFragment target, View source) {
    this.target = target;

    View view;
    target.rvUserList = Utils.findRequiredViewAsType(source, R.id.rv_user_list, "field 'rvUserList'", RecyclerView.class);
    // The confirm button is not stored on the fragment. It is kept only in confirmView, so that
    // unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'confirm'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.confirm();
      }
    });
  }

  @Override
  public void unbind() {
    UserSelectedFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvUserList = null;

    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}

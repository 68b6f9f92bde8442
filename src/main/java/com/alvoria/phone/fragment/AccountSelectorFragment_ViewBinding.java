/*
 * ButterKnife binding for AccountSelectorFragment. The constructor finds the list, the search box
 * and the confirm group in the inflated view and stores them in the fragment's fields, then sends
 * confirm-button clicks through a debouncing listener to confirmSelect. unbind reverses this once
 * by clearing the fields and the click listener.
 */
package com.alvoria.phone.fragment;

import android.view.View;

import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvoria.phone.view.CustomSearchEditText;
import com.alvoria.phone.view.recyclerview.MRecyclerView;
import com.mideto.ulink.poc.R;

public class AccountSelectorFragment_ViewBinding implements Unbinder {
  private AccountSelectorFragment target;

  private View viewBtnConfirm;

  public AccountSelectorFragment_ViewBinding(final AccountSelectorFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or has another type, so the layout must
    // contain all four views.
    target.rvAccounts = Utils.findRequiredViewAsType(source, R.id.rv_accounts, "field 'rvAccounts'", MRecyclerView.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", CustomSearchEditText.class);
    target.confirmViews = Utils.findRequiredViewAsType(source, R.id.group_confirm, "field 'confirmViews'", Group.class);
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'confirmSelect'");
    viewBtnConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.confirmSelect();
      }
    });
  }

  @Override
  public void unbind() {
    AccountSelectorFragment target = this.target;
    // Clearing target first makes a second unbind fail at once with this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvAccounts = null;
    target.etSearch = null;
    target.confirmViews = null;

    viewBtnConfirm.setOnClickListener(null);
    viewBtnConfirm = null;
  }
}

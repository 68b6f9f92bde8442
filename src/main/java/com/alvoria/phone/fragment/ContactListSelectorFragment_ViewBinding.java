/*
 * Looks up the two list views of ContactListSelectorFragment in the inflated layout and stores
 * them in its fields, then clears those fields on unbind; a second unbind throws because the
 * target reference is dropped the first time.
 */
package com.alvoria.phone.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvoria.phone.view.recyclerview.XRecyclerView;
import com.mideto.ulink.poc.R;

public class ContactListSelectorFragment_ViewBinding implements Unbinder {
  private ContactListSelectorFragment target;

  public ContactListSelectorFragment_ViewBinding(ContactListSelectorFragment target, View source) {
    this.target = target;

    target.rvOrg = Utils.findRequiredViewAsType(source, R.id.rv_org, "field 'rvOrg'", XRecyclerView.class);
    target.rvPerson = Utils.findRequiredViewAsType(source, R.id.rv_person, "field 'rvPerson'", XRecyclerView.class);
  }

  @Override
  public void unbind() {
    ContactListSelectorFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvOrg = null;
    target.rvPerson = null;
  }
}

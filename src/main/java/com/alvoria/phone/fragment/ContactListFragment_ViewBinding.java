/*
 * Finds the four view fields of ContactListFragment by id in the inflated view and assigns them,
 * then sets them back to null on unbind.
 */
package com.alvoria.phone.fragment;

import android.view.View;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvoria.phone.view.recyclerview.XRecyclerView;
import com.mideto.ulink.poc.R;

public class ContactListFragment_ViewBinding implements Unbinder {
    private ContactListFragment target;

    public ContactListFragment_ViewBinding(ContactListFragment target, View source) {
        this.target = target;

        // findRequiredView fails right away if an id is missing or, for the typed lookups, the
        // view has a different type.
        target.rvOrg = Utils.findRequiredViewAsType(source, R.id.rv_org, "field 'rvOrg'", XRecyclerView.class);
        target.rvPerson = Utils.findRequiredViewAsType(source, R.id.rv_person, "field 'rvPerson'", XRecyclerView.class);
        target.nsvList = Utils.findRequiredViewAsType(source, R.id.nsv_list, "field 'nsvList'", NestedScrollView.class);
        target.splitLine = Utils.findRequiredView(source, R.id.split_line, "field 'splitLine'");
    }

    @Override
    public void unbind() {
        ContactListFragment target = this.target;
        // A second unbind throws an exception instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvOrg = null;
        target.rvPerson = null;
        target.nsvList = null;
        target.splitLine = null;
    }
}

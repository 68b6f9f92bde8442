/*
 * Binds tvCount and rvUser, and routes btn_confirm clicks and et_search editor actions to
 * PhoneContactSelectorFragment. unbind clears both fields and detaches both listeners; a second
 * call throws because target is already null.
 */
package com.alvoria.phone.fragment;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvoria.phone.view.recyclerview.XRecyclerView;
import com.mideto.ulink.poc.R;

public class PhoneContactSelectorFragment_ViewBinding implements Unbinder {
  private PhoneContactSelectorFragment target;

  private View confirmView;

  private View searchView;

  public PhoneContactSelectorFragment_ViewBinding(final PhoneContactSelectorFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType finds and casts in one step; it is used for fields that have no
    // handler.
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
    target.rvUser = Utils.findRequiredViewAsType(source, R.id.rv_person, "field 'rvUser'", XRecyclerView.class);
    // The confirm button has no field; only confirmView is kept, so unbind can remove its
    // listener.
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'confirmSelect'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirmSelect();
      }
    });
    view = Utils.findRequiredView(source, R.id.et_search, "method 'onEditorAction'");
    searchView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // castParam casts the TextView to EditText. The handler's boolean is returned, which tells
        // the text view whether the action was consumed.
        return target.onEditorAction(Utils.castParam(p0, "onEditorAction", 0, "onEditorAction", 0, EditText.class), p1, p2);
      }
    });
  }

  @Override
  public void unbind() {
    PhoneContactSelectorFragment target = this.target;
    // A second unbind throws here, because target was set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCount = null;
    target.rvUser = null;

    confirmView.setOnClickListener(null);
    confirmView = null;
    ((TextView) searchView).setOnEditorActionListener(null);
    searchView = null;
  }
}

/*
 * Connects SearchContactSelectorActivity to its layout. It finds et_search and rv_person in
 * source, assigns them to the activity's fields, and attaches a TextWatcher that forwards each
 * onTextChanged call to onLiveInputChanged. unbind reverses this by clearing the fields and
 * detaching the watcher, and it may run only once.
 */
package com.alvoria.phone.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.alvoria.phone.view.recyclerview.XRecyclerView;
import com.mideto.ulink.poc.R;

public class SearchContactSelectorActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
  private SearchContactSelectorActivity target;

  /**
   * Kept so unbind can remove the watcher from the same view it was added to.
   */
  private View etSearchView;

  private TextWatcher etSearchTextWatcher;

  public SearchContactSelectorActivity_ViewBinding(final SearchContactSelectorActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    // Throws if the id is missing; the description names the field and method in that error
    // message.
    view = Utils.findRequiredView(source, R.id.et_search, "field 'etSearch' and method 'onLiveInputChanged'");
    target.etSearch = Utils.castView(view, R.id.et_search, "field 'etSearch'", EditText.class);
    etSearchView = view;
    etSearchTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onLiveInputChanged(s, start, before, count);
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(etSearchTextWatcher);
    // Fails if rv_person is missing or is not an XRecyclerView.
    target.rvPerson = Utils.findRequiredViewAsType(source, R.id.rv_person, "field 'rvPerson'", XRecyclerView.class);
  }

  @Override
  public void unbind() {
    SearchContactSelectorActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etSearch = null;
    target.rvPerson = null;

    ((TextView) etSearchView).removeTextChangedListener(etSearchTextWatcher);
    etSearchTextWatcher = null;
    etSearchView = null;

    // The base bindings are released after this class's own.
    super.unbind();
  }
}

/*
 * Extends the base header binding to wire SearchContactActivity's search field and contact list. A
 * text watcher sends each text change to onLiveInputChanged. unbind removes that watcher and then
 * lets the base binding release its own views.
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

public class SearchContactActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
  private SearchContactActivity target;

  private View viewSearch;

  private TextWatcher searchTextWatcher;

  public SearchContactActivity_ViewBinding(final SearchContactActivity target, View source) {
    // The base binding runs first, so the inherited header views are bound before this activity's
    // own fields.
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.et_search, "field 'etSearch' and method 'onLiveInputChanged'");
    target.etSearch = Utils.castView(view, R.id.et_search, "field 'etSearch'", EditText.class);
    viewSearch = view;
    // Only onTextChanged is forwarded. The before and after callbacks are left empty.
    searchTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onLiveInputChanged(s, start, before, count);
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(searchTextWatcher);
    target.rvPerson = Utils.findRequiredViewAsType(source, R.id.rv_person, "field 'rvPerson'", XRecyclerView.class);
  }

  @Override
  public void unbind() {
    SearchContactActivity target = this.target;
    // A second unbind throws, because the target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etSearch = null;
    target.rvPerson = null;

    ((TextView) viewSearch).removeTextChangedListener(searchTextWatcher);
    searchTextWatcher = null;
    viewSearch = null;

    // The base binding is released last, after this class has cleared its own references.
    super.unbind();
  }
}

/*
 * Connects SearchLiveActivity to its layout. It finds et_live_search and rv_live_list in source,
 * assigns them to etSearch and rvLiveList, and attaches a TextWatcher that forwards every
 * onTextChanged call to onLiveInputChanged. unbind clears both fields and detaches the watcher
 * from the same view, and it may run only once.
 */
package com.alvoria.phone.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.alvoria.phone.view.recyclerview.MRecyclerView;
import com.mideto.ulink.poc.R;

public class SearchLiveActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
  private SearchLiveActivity target;

  /**
   * Kept so unbind can detach the watcher from the view it was added to.
   */
  private View etLiveSearchView;

  private TextWatcher etLiveSearchTextWatcher;

  public SearchLiveActivity_ViewBinding(final SearchLiveActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Throws if et_live_search is absent; the message names the field and method bound to it.
    view = Utils.findRequiredView(source, R.id.et_live_search, "field 'etSearch' and method 'onLiveInputChanged'");
    target.etSearch = Utils.castView(view, R.id.et_live_search, "field 'etSearch'", EditText.class);
    etLiveSearchView = view;
    etLiveSearchTextWatcher = new TextWatcher() {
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
    ((TextView) view).addTextChangedListener(etLiveSearchTextWatcher);
    // Fails if rv_live_list is missing or is not an MRecyclerView.
    target.rvLiveList = Utils.findRequiredViewAsType(source, R.id.rv_live_list, "field 'rvLiveList'", MRecyclerView.class);
  }

  @Override
  public void unbind() {
    SearchLiveActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etSearch = null;
    target.rvLiveList = null;

    ((TextView) etLiveSearchView).removeTextChangedListener(etLiveSearchTextWatcher);
    etLiveSearchTextWatcher = null;
    etLiveSearchView = null;

    super.unbind();
  }
}

/*
 * Binds MultiLangFragment's two check icons into its fields and sends clicks on both language rows
 * to selectLang with the clicked view, which tells the rows apart by id. The row views are kept
 * only so unbind can remove their debounced listeners; unbind clears everything once and throws on
 * a second call.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;

public class MultiLangFragment_ViewBinding implements Unbinder {
  private MultiLangFragment target;

  private View clCnView;

  private View clEnView;

  public MultiLangFragment_ViewBinding(final MultiLangFragment target, View source) {
    this.target = target;

    target.ivCn = Utils.findRequiredViewAsType(source, R.id.iv_cn, "field 'ivCn'", ImageView.class);
    target.ivEn = Utils.findRequiredViewAsType(source, R.id.iv_en, "field 'ivEn'", ImageView.class);
    View view;
    // The rows have no field in the fragment, so the error text for a missing id names only the
    // method.
    view = Utils.findRequiredView(source, R.id.cl_cn, "method 'selectLang'");
    clCnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectLang(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_en, "method 'selectLang'");
    clEnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectLang(v);
      }
    });
  }

  @Override
  public void unbind() {
    MultiLangFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivCn = null;
    target.ivEn = null;

    clCnView.setOnClickListener(null);
    clCnView = null;
    clEnView.setOnClickListener(null);
    clEnView = null;
  }
}

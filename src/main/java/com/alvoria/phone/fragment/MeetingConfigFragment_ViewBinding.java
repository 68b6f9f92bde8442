/*
 * Connects MeetingConfigFragment to its layout by storing the config list container and its scroll
 * view in the fragment's fields. unbind() clears them once and throws if it is called again.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;

public class MeetingConfigFragment_ViewBinding implements Unbinder {
  private MeetingConfigFragment target;

  public MeetingConfigFragment_ViewBinding(MeetingConfigFragment target, View source) {
    this.target = target;

    // Both lookups throw if the id is absent or the view has another type, so the fragment can
    // rely on these fields being set after binding.
    target.llConfigList = Utils.findRequiredViewAsType(source, R.id.ll_config_list, "field 'llConfigList'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
  }

  @Override
  public void unbind() {
    MeetingConfigFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llConfigList = null;
    target.scrollView = null;
  }
}

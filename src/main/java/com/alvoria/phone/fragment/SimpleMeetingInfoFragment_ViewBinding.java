/*
 * Binds the four views of SimpleMeetingInfoFragment to its fields by id, failing with the given
 * field description if a view is missing or has the wrong type. unbind sets those fields and the
 * stored target to null.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvoria.phone.view.CustomWebView;
import com.mideto.ulink.poc.R;

public class SimpleMeetingInfoFragment_ViewBinding implements Unbinder {
  private SimpleMeetingInfoFragment target;

  public SimpleMeetingInfoFragment_ViewBinding(SimpleMeetingInfoFragment target, View source) {
    this.target = target;

    target.tvLiveTitle = Utils.findRequiredViewAsType(source, R.id.tv_live_title, "field 'tvLiveTitle'", TextView.class);
    target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.tv_live_start_time, "field 'tvStartTime'", TextView.class);
    target.tvSponsor = Utils.findRequiredViewAsType(source, R.id.tv_live_sponsor, "field 'tvSponsor'", TextView.class);
    target.wvLiveInfo = Utils.findRequiredViewAsType(source, R.id.wv_live_info, "field 'wvLiveInfo'", CustomWebView.class);
  }

  @Override
  public void unbind() {
    SimpleMeetingInfoFragment target = this.target;
    // The target field also marks whether binding is active: null means unbind has already run, so
    // a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLiveTitle = null;
    target.tvStartTime = null;
    target.tvSponsor = null;
    target.wvLiveInfo = null;
  }
}

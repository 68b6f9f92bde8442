/*
 * Connects a LivingAcitivity's header view and its two FrameLayout containers to views found under
 * the given root, and clears them again on unbind. The constructor fails if an id is absent or the
 * view has the wrong type.
 */
package com.alvoria.phone.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvoria.phone.view.BaseHeaderView;
import com.mideto.ulink.poc.R;

public class LivingAcitivity_ViewBinding implements Unbinder {
  private LivingAcitivity target;

  public LivingAcitivity_ViewBinding(LivingAcitivity target, View source) {
    this.target = target;

    target.baseHeaderView = Utils.findRequiredViewAsType(source, R.id.header, "field 'baseHeaderView'", BaseHeaderView.class);
    target.flLivingVideoContainer = Utils.findRequiredViewAsType(source, R.id.living_video_container, "field 'flLivingVideoContainer'", FrameLayout.class);
    target.livingInteractiveContainer = Utils.findRequiredViewAsType(source, R.id.living_interactive_container, "field 'livingInteractiveContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    LivingAcitivity target = this.target;
    // A second unbind throws, because the first call sets target to null before clearing the
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.baseHeaderView = null;
    target.flLivingVideoContainer = null;
    target.livingInteractiveContainer = null;
  }
}

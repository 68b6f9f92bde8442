/*
 * Binds the tab layout and pager of a ScheduleFragment by view id when constructed, and fails if
 * either is missing; unbind clears those fields again.
 */
package com.alvoria.phone.fragment;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;
import com.google.android.material.tabs.TabLayout;

public class ScheduleFragment_ViewBinding implements Unbinder {
  private ScheduleFragment target;

  public ScheduleFragment_ViewBinding(ScheduleFragment target, View source) {
    this.target = target;

    target.tlSchedule = Utils.findRequiredViewAsType(source, R.id.tl_schedule, "field 'tlSchedule'", TabLayout.class);
    target.vpSchedule = Utils.findRequiredViewAsType(source, R.id.vp_schedule, "field 'vpSchedule'", ViewPager2.class);
  }

  @Override
  public void unbind() {
    ScheduleFragment target = this.target;
    // A second unbind throws, since the target reference is dropped on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tlSchedule = null;
    target.vpSchedule = null;
  }
}

/*
 * Binds MeetingScheduleFragment's list view from the layout into its field and clears that field
 * in unbind, which throws if called a second time.
 */
package com.alvoria.phone.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvoria.phone.view.recyclerview.MRecyclerView;
import com.mideto.ulink.poc.R;

public class MeetingScheduleFragment_ViewBinding implements Unbinder {
  private MeetingScheduleFragment target;

  public MeetingScheduleFragment_ViewBinding(MeetingScheduleFragment target, View source) {
    this.target = target;

    // The lookup throws when rv_meeting is missing from the layout.
    target.rvMeeting = Utils.findRequiredViewAsType(source, R.id.rv_meeting, "field 'rvMeeting'", MRecyclerView.class);
  }

  @Override
  public void unbind() {
    MeetingScheduleFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvMeeting = null;
  }
}

/*
 * Wires MeetingFragment to its layout: the constructor looks up the list view and the three
 * entrance buttons, stores the list in the fragment's field and routes each button's clicks to the
 * matching fragment method. unbind reverses this and may run only once.
 */
package com.alvoria.phone.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvoria.phone.view.recyclerview.MRecyclerView;
import com.mideto.ulink.poc.R;

public class MeetingFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a second unbind finds it null and throws.
   */
  private MeetingFragment target;

  /**
   * Kept only so unbind can detach the click listeners.
   */
  private View bookingView;

  private View joinView;

  private View scheduleView;

  public MeetingFragment_ViewBinding(final MeetingFragment target, View source) {
    this.target = target;

    View view;
    // The required lookups throw an exception naming the field or method when the id is missing
    // from the layout.
    target.rvTodayMeeting = Utils.findRequiredViewAsType(source, R.id.rv_today_meeting, "field 'rvTodayMeeting'", MRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.iv_entrance_booking, "method 'startBookingActivity'");
    bookingView = view;
    // DebouncingOnClickListener ignores further clicks until the next frame, so a quick double tap
    // starts the activity once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startBookingActivity();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_entrance_join, "method 'startJoinActivity'");
    joinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startJoinActivity();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_entrance_schedule, "method 'startScheduleActivity'");
    scheduleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startScheduleActivity();
      }
    });
  }

  @Override
  public void unbind() {
    MeetingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the field lets the fragment's null checks skip late network callbacks.
    target.rvTodayMeeting = null;

    bookingView.setOnClickListener(null);
    bookingView = null;
    joinView.setOnClickListener(null);
    joinView = null;
    scheduleView.setOnClickListener(null);
    scheduleView = null;
  }
}

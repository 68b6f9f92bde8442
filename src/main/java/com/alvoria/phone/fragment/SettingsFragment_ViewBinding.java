/*
 * Connects SettingsFragment's annotated fields to views found by id in source and routes clicks on
 * the back, longer-time and change-password views to its onClick, each through a
 * DebouncingOnClickListener. The constructor does all lookups and listener wiring in one pass.
 * unbind undoes this by nulling every field and detaching each listener, and it throws if called a
 * second time.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;

public class SettingsFragment_ViewBinding implements Unbinder {
  private SettingsFragment target;

  /**
   * The three clickable views are kept here so that unbind can detach their listeners.
   */
  private View viewSettingsBack;

  private View viewLongerTime;

  private View viewChangePassword;

  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has the wrong type, and the
    // description string goes into that error message.
    target.flTitle = Utils.findRequiredViewAsType(source, R.id.settings_title, "field 'flTitle'", FrameLayout.class);
    target.tvMeetingTopic = Utils.findRequiredViewAsType(source, R.id.tv_meeting_topic, "field 'tvMeetingTopic'", TextView.class);
    target.tvBookingUser = Utils.findRequiredViewAsType(source, R.id.tv_booking_user, "field 'tvBookingUser'", TextView.class);
    target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'tvStartTime'", TextView.class);
    target.tvEndTime = Utils.findRequiredViewAsType(source, R.id.tv_end_time, "field 'tvEndTime'", TextView.class);
    target.tvMeetingPassword = Utils.findRequiredViewAsType(source, R.id.tv_meeting_password, "field 'tvMeetingPassword'", TextView.class);
    target.tvMeetingAccount = Utils.findRequiredViewAsType(source, R.id.tv_meeting_account, "field 'tvMeetingAccount'", TextView.class);
    target.tvMeetingNumber = Utils.findRequiredViewAsType(source, R.id.tv_meeting_number, "field 'tvMeetingNumber'", TextView.class);
    target.rlMeetingAccount = Utils.findRequiredViewAsType(source, R.id.rl_meeting_account, "field 'rlMeetingAccount'", RelativeLayout.class);
    // Each clickable view is looked up once as a plain View, then used both for the cast field and
    // for the listener.
    view = Utils.findRequiredView(source, R.id.tv_settings_back, "field 'tvSettingsBack' and method 'onClick'");
    target.tvSettingsBack = Utils.castView(view, R.id.tv_settings_back, "field 'tvSettingsBack'", TextView.class);
    viewSettingsBack = view;
    // The debouncing listener drops rapid repeat clicks, so double taps on these views reach
    // onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_longer_time, "field 'tvLongerTime' and method 'onClick'");
    target.tvLongerTime = Utils.castView(view, R.id.tv_longer_time, "field 'tvLongerTime'", TextView.class);
    viewLongerTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_change_password, "field 'tvChangePassword' and method 'onClick'");
    target.tvChangePassword = Utils.castView(view, R.id.tv_change_password, "field 'tvChangePassword'", TextView.class);
    viewChangePassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    // target is cleared after the first unbind, which makes a second call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flTitle = null;
    target.tvMeetingTopic = null;
    target.tvBookingUser = null;
    target.tvStartTime = null;
    target.tvEndTime = null;
    target.tvMeetingPassword = null;
    target.tvMeetingAccount = null;
    target.tvMeetingNumber = null;
    target.rlMeetingAccount = null;
    target.tvSettingsBack = null;
    target.tvLongerTime = null;
    target.tvChangePassword = null;

    // Listeners are removed so these views no longer hold the fragment through the anonymous
    // listener classes.
    viewSettingsBack.setOnClickListener(null);
    viewSettingsBack = null;
    viewLongerTime.setOnClickListener(null);
    viewLongerTime = null;
    viewChangePassword.setOnClickListener(null);
    viewChangePassword = null;
  }
}

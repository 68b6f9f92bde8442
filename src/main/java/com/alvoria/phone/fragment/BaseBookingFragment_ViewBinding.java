/*
 * Binds BaseBookingFragment's booking form. The constructor looks up each required view by id,
 * casts it into the target's fields and attaches handlers: a checked-change listener on the
 * start-now switch, and debounced clicks on the two time fields and the two holder texts. unbind
 * must be called only after the constructor has run. It nulls the fields and detaches each
 * listener through the views kept here.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;

public class BaseBookingFragment_ViewBinding implements Unbinder {
  private BaseBookingFragment target;

  /**
   * These five views carry listeners, so they are kept here for unbind to detach them; views
   * without a handler are not stored.
   */
  private View startNowView;

  private View participantsHolderView;

  private View roomsHolderView;

  private View startTimeView;

  private View endTimeView;

  public BaseBookingFragment_ViewBinding(final BaseBookingFragment target, View source) {
    this.target = target;

    View view;
    target.etMeetingName = Utils.findRequiredViewAsType(source, R.id.et_meeting_name, "field 'etMeetingName'", EditText.class);
    target.rvUserList = Utils.findRequiredViewAsType(source, R.id.rv_user_list, "field 'rvUserList'", RecyclerView.class);
    target.rvRoomList = Utils.findRequiredViewAsType(source, R.id.rv_room_list, "field 'rvRoomList'", RecyclerView.class);
    // The lookup message names both the field and the method because one view serves both, so a
    // missing id reports both uses.
    view = Utils.findRequiredView(source, R.id.sc_startnow, "field 'scStartNow' and method 'enableStartNow'");
    target.scStartNow = Utils.castView(view, R.id.sc_startnow, "field 'scStartNow'", SwitchCompat.class);
    startNowView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Forwards the switch and its new state on every toggle, including toggles made in code.
        target.enableStartNow(buttonView,isChecked);
      }
    });
    // Start and end time share chooseDateTime; the clicked view is passed on so that method can
    // tell which field was tapped.
    view = Utils.findRequiredView(source, R.id.tv_meeting_start_time, "field 'tvMeetingStartTime' and method 'chooseDateTime'");
    target.tvMeetingStartTime = Utils.castView(view, R.id.tv_meeting_start_time, "field 'tvMeetingStartTime'", TextView.class);
    startTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.chooseDateTime(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_meeting_end_time, "field 'tvMeetingEndTime' and method 'chooseDateTime'");
    target.tvMeetingEndTime = Utils.castView(view, R.id.tv_meeting_end_time, "field 'tvMeetingEndTime'", TextView.class);
    endTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.chooseDateTime(v);
      }
    });
    target.btnCreateRoom = Utils.findRequiredViewAsType(source, R.id.btn_create_room, "field 'btnCreateRoom'", Button.class);
    target.btnUpdateRoom = Utils.findRequiredViewAsType(source, R.id.btn_update_room, "field 'btnUpdateRoom'", Button.class);
    // The holder texts bind only a click method and no field, so only their listener and the
    // stored view must be cleared later.
    view = Utils.findRequiredView(source, R.id.tv_meeting_rooms_holder, "method 'openRoomsActivity'");
    roomsHolderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openRoomsActivity();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_meeting_participants_holder, "method 'openUsersSelectedActivity'");
    participantsHolderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openUsersSelectedActivity();
      }
    });
  }

  @Override
  public void unbind() {
    BaseBookingFragment target = this.target;
    // A second unbind throws, because target was nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are cleared before listeners are removed; the stored View references stay valid until
    // each one is nulled after its listener is detached.
    target.etMeetingName = null;
    target.rvUserList = null;
    target.rvRoomList = null;
    target.scStartNow = null;
    target.tvMeetingStartTime = null;
    target.tvMeetingEndTime = null;
    target.btnCreateRoom = null;
    target.btnUpdateRoom = null;

    ((CompoundButton) startNowView).setOnCheckedChangeListener(null);
    startNowView = null;
    startTimeView.setOnClickListener(null);
    startTimeView = null;
    endTimeView.setOnClickListener(null);
    endTimeView = null;
    roomsHolderView.setOnClickListener(null);
    roomsHolderView = null;
    participantsHolderView.setOnClickListener(null);
    participantsHolderView = null;
  }
}

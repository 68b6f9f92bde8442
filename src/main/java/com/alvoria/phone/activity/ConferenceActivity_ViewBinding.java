/*
 * Binds ConferenceActivity's header, footer and control views from the inflated layout and routes
 * their taps to the activity. Six clickable views share the activity's onClick, which receives the
 * tapped view; the reconnect overlay and the leave button have handlers of their own. Each
 * clickable view is also kept in a private field so that unbind can detach its listener after
 * nulling the activity's fields. This class implements Unbinder directly and has no base binding
 * to call.
 */
package com.alvoria.phone.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;

public class ConferenceActivity_ViewBinding implements Unbinder {
  /**
   * The constructor sets this and unbind clears it first; a null here marks the binding as already
   * unbound.
   */
  private ConferenceActivity target;

  /**
   * Views that received listeners, kept only so unbind can remove those listeners.
   */
  private View micSwitchView;

  private View camSwitchView;

  private View onlookerView;

  private View participantsView;

  private View moreView;

  private View reconnectLayoutView;

  private View leaveView;

  private View camDirectionSwitchView;

  public ConferenceActivity_ViewBinding(ConferenceActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws IllegalStateException, quoting the description, when the id is
    // absent or the view has another type. A layout missing any of these ids therefore fails as
    // soon as the activity binds.
    target.tvMeetingId = Utils.findRequiredViewAsType(source, R.id.tv_meeting_id, "field 'tvMeetingId'", TextView.class);
    target.tvMeetingPassword = Utils.findRequiredViewAsType(source, R.id.tv_meeting_password, "field 'tvMeetingPassword'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_mic_switch, "field 'llMicSwitch' and method 'onClick'");
    target.llMicSwitch = Utils.castView(view, R.id.ll_mic_switch, "field 'llMicSwitch'", LinearLayout.class);
    micSwitchView = view;
    // onClick gets the tapped view p0, and that view is the only thing telling mic, camera,
    // onlooker, participants, more and camera-direction taps apart. Debounce state is shared by
    // all DebouncingOnClickListener instances, so a tap on any of them before re-enable is
    // dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_cam_switch, "field 'llCamSwitch' and method 'onClick'");
    target.llCamSwitch = Utils.castView(view, R.id.ll_cam_switch, "field 'llCamSwitch'", LinearLayout.class);
    camSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_onlooker, "field 'llOnlooker' and method 'onClick'");
    target.llOnlooker = Utils.castView(view, R.id.ll_onlooker, "field 'llOnlooker'", LinearLayout.class);
    onlookerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_participants, "field 'llParticipants' and method 'onClick'");
    target.llParticipants = Utils.castView(view, R.id.ll_participants, "field 'llParticipants'", LinearLayout.class);
    participantsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_more, "field 'llMore' and method 'onClick'");
    target.llMore = Utils.castView(view, R.id.ll_more, "field 'llMore'", LinearLayout.class);
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llConferenceFooter = Utils.findRequiredViewAsType(source, R.id.include_conference_footer, "field 'llConferenceFooter'", LinearLayout.class);
    target.llConferenceHeader = Utils.findRequiredViewAsType(source, R.id.include_conference_header, "field 'llConferenceHeader'", ConstraintLayout.class);
    target.tvRecordingTips = Utils.findRequiredViewAsType(source, R.id.tv_recording_tips, "field 'tvRecordingTips'", TextView.class);
    // onCenterClick takes no view argument, so the overlay's handler cannot tell which part of the
    // layout was tapped.
    view = Utils.findRequiredView(source, R.id.layout_conference_reconnect, "field 'conferenceReconnectLayout' and method 'onCenterClick'");
    target.conferenceReconnectLayout = Utils.castView(view, R.id.layout_conference_reconnect, "field 'conferenceReconnectLayout'", ConstraintLayout.class);
    reconnectLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCenterClick();
      }
    });
    target.fragmentContainer = Utils.findRequiredViewAsType(source, R.id.fl_fragment_container, "field 'fragmentContainer'", ViewGroup.class);
    // The leave and camera-direction views are bound for their handlers only. The activity has no
    // fields for them, so unbind removes their listeners but has nothing to null.
    view = Utils.findRequiredView(source, R.id.tv_leave, "method 'onLeaveClick'");
    leaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLeaveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_cam_direction_switch, "method 'onClick'");
    camDirectionSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ConferenceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the field before anything else makes a repeated call throw rather than touch views
    // already cleared.
    this.target = null;

    target.tvMeetingId = null;
    target.tvMeetingPassword = null;
    target.llMicSwitch = null;
    target.llCamSwitch = null;
    target.llOnlooker = null;
    target.llParticipants = null;
    target.llMore = null;
    target.llConferenceFooter = null;
    target.llConferenceHeader = null;
    target.tvRecordingTips = null;
    target.conferenceReconnectLayout = null;
    target.fragmentContainer = null;

    // Each anonymous listener captures the activity, so removing it from its view breaks that link
    // before the view fields are dropped.
    micSwitchView.setOnClickListener(null);
    micSwitchView = null;
    camSwitchView.setOnClickListener(null);
    camSwitchView = null;
    onlookerView.setOnClickListener(null);
    onlookerView = null;
    participantsView.setOnClickListener(null);
    participantsView = null;
    moreView.setOnClickListener(null);
    moreView = null;
    reconnectLayoutView.setOnClickListener(null);
    reconnectLayoutView = null;
    leaveView.setOnClickListener(null);
    leaveView = null;
    camDirectionSwitchView.setOnClickListener(null);
    camDirectionSwitchView = null;
  }
}

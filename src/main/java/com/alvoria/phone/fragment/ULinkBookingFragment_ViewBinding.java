/*
 * Wires ULinkBookingFragment's views and UI callbacks through ButterKnife. The constructor first
 * lets the base binding bind its own views. It then looks up each required view by id, stores the
 * typed view in the fragment's field, and attaches either a debounced click listener or a
 * checked-change listener that forwards to a fragment method. Views that carry listeners are also
 * kept in private fields so unbind can detach them later. unbind nulls the fragment fields,
 * removes every listener, and then hands over to the base unbind; calling it a second time throws.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;

public class ULinkBookingFragment_ViewBinding extends BaseBookingFragment_ViewBinding {
  /**
   * Holds the bound fragment until unbind sets it to null, and a null value is what marks the
   * bindings as cleared.
   */
  private ULinkBookingFragment target;

  /**
   * These view fields exist only so unbind can remove the listeners. Some of them, such as the
   * config holder and the create and update buttons, have no matching field on the fragment.
   */
  private View viewConfigHolder;

  private View viewRefreshPassword;

  private View viewMeetingAccountHolder;

  private View viewScPassword;

  private View viewScLiving;

  private View viewScRecording;

  private View viewAccountSelectedHolder;

  private View viewCreateRoom;

  private View viewUpdateRoom;

  public ULinkBookingFragment_ViewBinding(ULinkBookingFragment target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws if the id is absent from the layout or the view has another
    // type. The quoted description is used in that error message.
    target.etMeetingPassword = Utils.findRequiredViewAsType(source, R.id.et_meeting_password, "field 'etMeetingPassword'", EditText.class);
    View view;
    // A view that is both a field and a click target is looked up once with findRequiredView, then
    // cast. That one lookup serves both the field and the listener.
    view = Utils.findRequiredView(source, R.id.iv_refresh_password, "field 'ivRefreshPassword' and method 'refreshPassword'");
    target.ivRefreshPassword = Utils.castView(view, R.id.iv_refresh_password, "field 'ivRefreshPassword'", ImageView.class);
    viewRefreshPassword = view;
    // DebouncingOnClickListener ignores clicks that arrive before it re-enables itself on the main
    // thread, so a quick double tap calls refreshPassword once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refreshPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_meeting_account_holder, "field 'meetingAccountHolder' and method 'openAccountTypeDialog'");
    target.meetingAccountHolder = view;
    viewMeetingAccountHolder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openAccountTypeDialog();
      }
    });
    target.tvMeetingAccountType = Utils.findRequiredViewAsType(source, R.id.tv_meeting_account_type, "field 'tvMeetingAccountType'", TextView.class);
    target.tvEnterpriseAccountTitle = Utils.findRequiredViewAsType(source, R.id.tv_enterprise_account_title, "field 'tvEnterpriseAccountTitle'", TextView.class);
    target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tv_enterprise_account, "field 'tvAccount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.sc_password, "field 'scPassword' and method 'enablePassword'");
    target.scPassword = Utils.castView(view, R.id.sc_password, "field 'scPassword'", SwitchCompat.class);
    viewScPassword = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.enablePassword(p0, p1);
      }
    });
    target.tvLiving = Utils.findRequiredViewAsType(source, R.id.tv_living, "field 'tvLiving'", TextView.class);
    target.tvRecording = Utils.findRequiredViewAsType(source, R.id.tv_recording, "field 'tvRecording'", TextView.class);
    // The living and recording switches both call enableLivingAndRecording. The switch arrives as
    // the first argument, so the method can tell which one changed.
    view = Utils.findRequiredView(source, R.id.sc_living, "field 'scLiving' and method 'enableLivingAndRecording'");
    target.scLiving = Utils.castView(view, R.id.sc_living, "field 'scLiving'", SwitchCompat.class);
    viewScLiving = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.enableLivingAndRecording(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.sc_recording, "field 'scRecording' and method 'enableLivingAndRecording'");
    target.scRecording = Utils.castView(view, R.id.sc_recording, "field 'scRecording'", SwitchCompat.class);
    viewScRecording = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.enableLivingAndRecording(p0, p1);
      }
    });
    target.groupConfig = Utils.findRequiredViewAsType(source, R.id.group_config, "field 'groupConfig'", Group.class);
    target.meetingAccountViews = Utils.findRequiredViewAsType(source, R.id.meeting_account_views, "field 'meetingAccountViews'", Group.class);
    // This view only triggers a method and is never assigned to a fragment field.
    view = Utils.findRequiredView(source, R.id.tv_account_selected_holder, "method 'openEnterpriseAccountActivity'");
    viewAccountSelectedHolder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openEnterpriseAccountActivity();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_create_room, "method 'createRoom'");
    viewCreateRoom = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createRoom(p0);
      }
    });
    // The update button also calls createRoom and passes itself as the view. That argument is the
    // only thing that separates an update click from a create click.
    view = Utils.findRequiredView(source, R.id.btn_update_room, "method 'createRoom'");
    viewUpdateRoom = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createRoom(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.config_holder, "method 'openConfig'");
    viewConfigHolder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openConfig();
      }
    });
  }

  @Override
  public void unbind() {
    ULinkBookingFragment target = this.target;
    // The fragment reference is read and cleared before anything else, so a repeated unbind fails
    // fast here instead of touching views that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etMeetingPassword = null;
    target.ivRefreshPassword = null;
    target.meetingAccountHolder = null;
    target.tvMeetingAccountType = null;
    target.tvEnterpriseAccountTitle = null;
    target.tvAccount = null;
    target.scPassword = null;
    target.tvLiving = null;
    target.tvRecording = null;
    target.scLiving = null;
    target.scRecording = null;
    target.groupConfig = null;
    target.meetingAccountViews = null;

    // Detaching the listeners drops the anonymous classes, and with them the captured fragment
    // reference that the views would otherwise keep alive.
    viewRefreshPassword.setOnClickListener(null);
    viewRefreshPassword = null;
    viewMeetingAccountHolder.setOnClickListener(null);
    viewMeetingAccountHolder = null;
    ((CompoundButton) viewScPassword).setOnCheckedChangeListener(null);
    viewScPassword = null;
    ((CompoundButton) viewScLiving).setOnCheckedChangeListener(null);
    viewScLiving = null;
    ((CompoundButton) viewScRecording).setOnCheckedChangeListener(null);
    viewScRecording = null;
    viewAccountSelectedHolder.setOnClickListener(null);
    viewAccountSelectedHolder = null;
    viewCreateRoom.setOnClickListener(null);
    viewCreateRoom = null;
    viewUpdateRoom.setOnClickListener(null);
    viewUpdateRoom = null;
    viewConfigHolder.setOnClickListener(null);
    viewConfigHolder = null;

    // The base bindings are released last, after this subclass has cleared its own fields and
    // listeners.
    super.unbind();
  }
}

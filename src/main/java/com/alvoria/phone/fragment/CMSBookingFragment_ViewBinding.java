/*
 * Binds CMSBookingFragment's views once the base binding has run. Each required view is looked up
 * by id in source and stored in a field of the target, and some also get a debounced click
 * listener or a checked-change listener that forwards to a method on the target. The views
 * carrying listeners are also kept here, so unbind can detach those listeners, clear the target's
 * fields and then let the base class unbind. unbind works only once; a second call throws.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;

public class CMSBookingFragment_ViewBinding extends BaseBookingFragment_ViewBinding {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private CMSBookingFragment target;

  /**
   * Each listener-carrying view is held only so that unbind can remove its listener.
   */
  private View refreshPasswordView;

  private View passwordSwitchView;

  private View livingSwitchView;

  private View recordingSwitchView;

  private View createRoomView;

  private View updateRoomView;

  private View configHolderView;

  public CMSBookingFragment_ViewBinding(CMSBookingFragment target, View source) {
    super(target, source);
    this.target = target;

    View view;
    // A required lookup fails with an exception naming the field when the layout lacks the id, so
    // the layout must contain every id bound here.
    target.etMeetingPassword = Utils.findRequiredViewAsType(source, R.id.et_meeting_password, "field 'etMeetingPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_refresh_password, "field 'ivRefreshPassword' and method 'refreshPassword'");
    target.ivRefreshPassword = Utils.castView(view, R.id.iv_refresh_password, "field 'ivRefreshPassword'", ImageView.class);
    refreshPasswordView = view;
    // The debouncing listener drops rapid repeat clicks, so a quick double tap reaches
    // refreshPassword once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refreshPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.sc_password, "field 'scPassword' and method 'enablePassword'");
    target.scPassword = Utils.castView(view, R.id.sc_password, "field 'scPassword'", SwitchCompat.class);
    passwordSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.enablePassword(p0, p1);
      }
    });
    target.tvLiving = Utils.findRequiredViewAsType(source, R.id.tv_living, "field 'tvLiving'", TextView.class);
    target.tvRecording = Utils.findRequiredViewAsType(source, R.id.tv_recording, "field 'tvRecording'", TextView.class);
    // The living and recording switches share enableLivingAndRecording, which receives the toggled
    // button and its new state to tell them apart.
    view = Utils.findRequiredView(source, R.id.sc_living, "field 'scLiving' and method 'enableLivingAndRecording'");
    target.scLiving = Utils.castView(view, R.id.sc_living, "field 'scLiving'", SwitchCompat.class);
    livingSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.enableLivingAndRecording(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.sc_recording, "field 'scRecording' and method 'enableLivingAndRecording'");
    target.scRecording = Utils.castView(view, R.id.sc_recording, "field 'scRecording'", SwitchCompat.class);
    recordingSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.enableLivingAndRecording(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_create_room, "method 'createRoom'");
    createRoomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createRoom(p0);
      }
    });
    // The update button is bound to createRoom as well; the clicked view that createRoom receives
    // is the only thing separating the two buttons.
    view = Utils.findRequiredView(source, R.id.btn_update_room, "method 'createRoom'");
    updateRoomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createRoom(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.config_holder, "method 'openConfig'");
    configHolderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openConfig();
      }
    });
  }

  @Override
  public void unbind() {
    CMSBookingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are cleared before listeners are detached, and the base class unbinds last, after
    // this class's own views.
    target.etMeetingPassword = null;
    target.ivRefreshPassword = null;
    target.scPassword = null;
    target.tvLiving = null;
    target.tvRecording = null;
    target.scLiving = null;
    target.scRecording = null;

    refreshPasswordView.setOnClickListener(null);
    refreshPasswordView = null;
    ((CompoundButton) passwordSwitchView).setOnCheckedChangeListener(null);
    passwordSwitchView = null;
    ((CompoundButton) livingSwitchView).setOnCheckedChangeListener(null);
    livingSwitchView = null;
    ((CompoundButton) recordingSwitchView).setOnCheckedChangeListener(null);
    recordingSwitchView = null;
    createRoomView.setOnClickListener(null);
    createRoomView = null;
    updateRoomView.setOnClickListener(null);
    updateRoomView = null;
    configHolderView.setOnClickListener(null);
    configHolderView = null;

    super.unbind();
  }
}

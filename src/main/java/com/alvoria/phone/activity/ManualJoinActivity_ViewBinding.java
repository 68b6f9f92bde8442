/*
 * Binds ManualJoinActivity's meeting address field, the two auto audio and video switches, the
 * join button and the error code text, on top of the bindings made by the base header binding. The
 * parent constructor runs first. unbind clears this class's fields before calling the parent's
 * unbind, so the base views stay bound until the end.
 */
package com.alvoria.phone.activity;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvoria.phone.view.loadingbutton.LoadingButton;
import com.mideto.ulink.poc.R;

public class ManualJoinActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
  /**
   * Held separately from the parent's target so this class can check and clear its own state. Null
   * means unbind has already run.
   */
  private ManualJoinActivity manualJoinTarget;

  private View viewSwitchAutoAudio;

  private View viewSwitchAutoVideo;

  private View viewTvErrorCode;

  public ManualJoinActivity_ViewBinding(ManualJoinActivity target, View source) {
    super(target, source);

    this.manualJoinTarget = target;

    View view;
    target.etMeetingUrl = Utils.findRequiredViewAsType(source, R.id.et_meeting_url, "field 'etMeetingUrl'", EditText.class);
    // Both switches report to the same onCheckChanged, which receives the button and so can tell
    // which switch changed. The listener fires on every checked-state change, including changes
    // made from code with setChecked.
    view = Utils.findRequiredView(source, R.id.switch_auto_audio, "field 'swAutoAudio' and method 'onCheckChanged'");
    target.swAutoAudio = Utils.castView(view, R.id.switch_auto_audio, "field 'swAutoAudio'", SwitchCompat.class);
    viewSwitchAutoAudio = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onCheckChanged(button, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_auto_video, "field 'swAutoVideo' and method 'onCheckChanged'");
    target.swAutoVideo = Utils.castView(view, R.id.switch_auto_video, "field 'swAutoVideo'", SwitchCompat.class);
    viewSwitchAutoVideo = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onCheckChanged(button, isChecked);
      }
    });
    target.btnJoin = Utils.findRequiredViewAsType(source, R.id.btn_join, "field 'btnJoin'", LoadingButton.class);
    // Tapping the error code text calls openSelfCheckActivity, and repeat taps are debounced.
    view = Utils.findRequiredView(source, R.id.tv_error_code, "field 'tvErrorCode' and method 'openSelfCheckActivity'");
    target.tvErrorCode = Utils.castView(view, R.id.tv_error_code, "field 'tvErrorCode'", TextView.class);
    viewTvErrorCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openSelfCheckActivity();
      }
    });
  }

  @Override
  public void unbind() {
    ManualJoinActivity target = this.manualJoinTarget;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.manualJoinTarget = null;

    // The fields are nulled first. The check listeners on both switches are then removed through a
    // CompoundButton cast, matching the way they were set.
    target.etMeetingUrl = null;
    target.swAutoAudio = null;
    target.swAutoVideo = null;
    target.btnJoin = null;
    target.tvErrorCode = null;

    ((CompoundButton) viewSwitchAutoAudio).setOnCheckedChangeListener(null);
    viewSwitchAutoAudio = null;
    ((CompoundButton) viewSwitchAutoVideo).setOnCheckedChangeListener(null);
    viewSwitchAutoVideo = null;
    viewTvErrorCode.setOnClickListener(null);
    viewTvErrorCode = null;

    // Called last, after this class's state is cleared, so the parent releases the header views it
    // bound.
    super.unbind();
  }
}

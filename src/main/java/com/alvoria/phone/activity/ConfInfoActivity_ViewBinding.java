/*
 * Connects a ConfInfoActivity to the views of its inflated layout and routes taps, long presses
 * and switch toggles on those views to the activity's handler methods. The constructor first lets
 * the base binding take the shared header views. It then looks up each remaining view by id and
 * stores it in the activity's field, and for each interactive view it attaches a listener and
 * keeps the view in a private field of this binding. unbind undoes this: it nulls the activity's
 * fields, detaches each listener through those private fields, and ends with the base unbind.
 */
package com.alvoria.phone.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;

public class ConfInfoActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
  /**
   * Activity being bound; the constructor sets it and unbind nulls it, and unbind uses that null
   * to detect a second call.
   */
  private ConfInfoActivity target;

  /**
   * Each private View field below holds a view that received a listener, so unbind can remove that
   * listener later. copyTextView is the only one without a matching field in the activity.
   */
  private View meetingNumberView;

  private View startView;

  private View joinMeetingView;

  private View livingView;

  private View meetingSettingsView;

  private View copyQrcodeView;

  private View copyUrlView;

  private View autoVideoSwitchView;

  private View virtualBackgroundView;

  private View copyTextView;

  public ConfInfoActivity_ViewBinding(ConfInfoActivity target, View source) {
    // The base binding runs before any lookup here, so its header views are bound first. Its
    // unbind, called last in unbind below, releases them after this class's own views.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException, quoting the description, when the id is
    // missing from the layout or the view has another type. A layout change that drops or retypes
    // one of these ids therefore fails at bind time rather than as a later null field.
    target.tvMeetingName = Utils.findRequiredViewAsType(source, R.id.tv_meeting_name, "field 'tvMeetingName'", TextView.class);
    target.tvMeetingType = Utils.findRequiredViewAsType(source, R.id.tv_meeting_type, "field 'tvMeetingType'", TextView.class);
    target.tvMeetingPassword = Utils.findRequiredViewAsType(source, R.id.tv_meeting_password, "field 'tvMeetingPassword'", TextView.class);
    target.tvMeetingCountdown = Utils.findRequiredViewAsType(source, R.id.tv_meeting_countdown, "field 'tvMeetingCountdown'", TextView.class);
    target.tvMeetingStart = Utils.findRequiredViewAsType(source, R.id.tv_meeting_start, "field 'tvMeetingStart'", TextView.class);
    target.tvMeetingEnd = Utils.findRequiredViewAsType(source, R.id.tv_meeting_end, "field 'tvMeetingEnd'", TextView.class);
    target.tvBookingUser = Utils.findRequiredViewAsType(source, R.id.tv_booking_user, "field 'tvBookingUser'", TextView.class);
    target.tvMeetingStatus = Utils.findRequiredViewAsType(source, R.id.tv_meeting_status, "field 'tvMeetingStatus'", TextView.class);
    target.rlMeetingPassword = Utils.findRequiredViewAsType(source, R.id.rl_meeting_password, "field 'rlMeetingPassword'", RelativeLayout.class);
    // A view that needs both a field and a handler is fetched untyped once, cast for the
    // activity's field, and kept raw for unbind. The description names both the field and the
    // method, so a lookup failure points at either use.
    view = Utils.findRequiredView(source, R.id.rl_meeting_number, "field 'rlMeetingNumber' and method 'onMeetingNumberLongClick'");
    target.rlMeetingNumber = Utils.castView(view, R.id.rl_meeting_number, "field 'rlMeetingNumber'", RelativeLayout.class);
    meetingNumberView = view;
    // The long-press result comes straight from the activity: returning true tells Android the
    // press is consumed, and false leaves it unconsumed.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onMeetingNumberLongClick();
      }
    });
    target.tvMeetingNumber = Utils.findRequiredViewAsType(source, R.id.tv_meeting_number, "field 'tvMeetingNumber'", TextView.class);
    target.rlTencentMeetingNumber = Utils.findRequiredViewAsType(source, R.id.rl_tencent_meeting_number, "field 'rlTencentMeetingNumber'", RelativeLayout.class);
    target.tvTencentMeetingNumber = Utils.findRequiredViewAsType(source, R.id.tv_tencent_meeting_number, "field 'tvTencentMeetingNumber'", TextView.class);
    target.clMeetingAccount = Utils.findRequiredViewAsType(source, R.id.cl_meeting_account, "field 'clMeetingAccount'", ConstraintLayout.class);
    target.tvMeetingAccount = Utils.findRequiredViewAsType(source, R.id.tv_meeting_account, "field 'tvMeetingAccount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_start, "field 'btnStart' and method 'start'");
    target.btnStart = Utils.castView(view, R.id.btn_start, "field 'btnStart'", Button.class);
    startView = view;
    // DebouncingOnClickListener ignores a click delivered before the previous debounced click is
    // re-enabled on the main thread, and that state is shared by all such listeners. Like every
    // listener here, this anonymous class captures the constructor's target parameter, so the
    // activity stays reachable from the view until unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.start();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_join_meeting, "field 'btnJoinMeeting' and method 'joinMeeting'");
    target.btnJoinMeeting = Utils.castView(view, R.id.btn_join_meeting, "field 'btnJoinMeeting'", Button.class);
    joinMeetingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.joinMeeting();
      }
    });
    target.rlMeetingCountDown = Utils.findRequiredViewAsType(source, R.id.rl_meeting_countdown, "field 'rlMeetingCountDown'", RelativeLayout.class);
    target.rvUsers = Utils.findRequiredViewAsType(source, R.id.rv_users, "field 'rvUsers'", RecyclerView.class);
    target.rvRooms = Utils.findRequiredViewAsType(source, R.id.rv_rooms, "field 'rvRooms'", RecyclerView.class);
    target.tvRoomsNone = Utils.findRequiredViewAsType(source, R.id.tv_rooms_none, "field 'tvRoomsNone'", TextView.class);
    target.tvUsersNone = Utils.findRequiredViewAsType(source, R.id.tv_users_none, "field 'tvUsersNone'", TextView.class);
    target.clCopy = Utils.findRequiredViewAsType(source, R.id.cl_copy, "field 'clCopy'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_living, "field 'btnLiving' and method 'joinLiving'");
    target.btnLiving = Utils.castView(view, R.id.btn_living, "field 'btnLiving'", Button.class);
    livingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.joinLiving();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_meeting_settings, "field 'rlMeetingSettings' and method 'openConfig'");
    target.rlMeetingSettings = Utils.castView(view, R.id.rl_meeting_settings, "field 'rlMeetingSettings'", RelativeLayout.class);
    meetingSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openConfig();
      }
    });
    // Handlers go on the copy icons only. tvCopyQrcode and tvCopyUrl are bound as plain fields
    // with no listener, so a tap on the label text triggers nothing from this binding.
    view = Utils.findRequiredView(source, R.id.iv_copy_qrcode, "field 'ivCopyQrcode' and method 'copyQrcode'");
    target.ivCopyQrcode = Utils.castView(view, R.id.iv_copy_qrcode, "field 'ivCopyQrcode'", ImageView.class);
    copyQrcodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.copyQrcode();
      }
    });
    target.tvCopyQrcode = Utils.findRequiredViewAsType(source, R.id.tv_copy_qrcode, "field 'tvCopyQrcode'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_copy_url, "field 'ivCopyUrl' and method 'copyUrl'");
    target.ivCopyUrl = Utils.castView(view, R.id.iv_copy_url, "field 'ivCopyUrl'", ImageView.class);
    copyUrlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.copyUrl();
      }
    });
    target.tvCopyUrl = Utils.findRequiredViewAsType(source, R.id.tv_copy_url, "field 'tvCopyUrl'", TextView.class);
    target.scAutoAudio = Utils.findRequiredViewAsType(source, R.id.switch_auto_audio, "field 'scAutoAudio'", SwitchCompat.class);
    // The auto-video switch is cast to CompoundButton, which SwitchCompat extends, to take a
    // checked-change listener; enableVideo receives the switch and its new state. The listener
    // fires on any change of checked state, including setChecked calls from code. scAutoAudio gets
    // no listener here.
    view = Utils.findRequiredView(source, R.id.switch_auto_video, "field 'scAutoVideo' and method 'enableVideo'");
    target.scAutoVideo = Utils.castView(view, R.id.switch_auto_video, "field 'scAutoVideo'", SwitchCompat.class);
    autoVideoSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.enableVideo(p0, p1);
      }
    });
    target.tvJoinAudioMuteTitle = Utils.findRequiredViewAsType(source, R.id.tv_join_audio_mute_title, "field 'tvJoinAudioMuteTitle'", TextView.class);
    target.tvJoinVideoMuteTitle = Utils.findRequiredViewAsType(source, R.id.tv_join_video_mute_title, "field 'tvJoinVideoMuteTitle'", TextView.class);
    target.dividerShadowView = Utils.findRequiredView(source, R.id.view_divider_shadow, "field 'dividerShadowView'");
    view = Utils.findRequiredView(source, R.id.virtual_background_views, "field 'virtualBackgroundViews' and method 'startVirtualBackground'");
    target.virtualBackgroundViews = Utils.castView(view, R.id.virtual_background_views, "field 'virtualBackgroundViews'", Group.class);
    virtualBackgroundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startVirtualBackground();
      }
    });
    // This view is bound only for its handler, so unbind removes its listener but has no activity
    // field to null.
    view = Utils.findRequiredView(source, R.id.iv_copy_text, "method 'copyText'");
    copyTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.copyText();
      }
    });
  }

  @Override
  public void unbind() {
    // Copying target to a local and nulling the field before any other work makes a repeated
    // unbind throw at once.
    ConfInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments the activity holds no views. Any handler or callback that runs after
    // unbind and reads one of these fields gets null.
    target.tvMeetingName = null;
    target.tvMeetingType = null;
    target.tvMeetingPassword = null;
    target.tvMeetingCountdown = null;
    target.tvMeetingStart = null;
    target.tvMeetingEnd = null;
    target.tvBookingUser = null;
    target.tvMeetingStatus = null;
    target.rlMeetingPassword = null;
    target.rlMeetingNumber = null;
    target.tvMeetingNumber = null;
    target.rlTencentMeetingNumber = null;
    target.tvTencentMeetingNumber = null;
    target.clMeetingAccount = null;
    target.tvMeetingAccount = null;
    target.btnStart = null;
    target.btnJoinMeeting = null;
    target.rlMeetingCountDown = null;
    target.rvUsers = null;
    target.rvRooms = null;
    target.tvRoomsNone = null;
    target.tvUsersNone = null;
    target.clCopy = null;
    target.btnLiving = null;
    target.rlMeetingSettings = null;
    target.ivCopyQrcode = null;
    target.tvCopyQrcode = null;
    target.ivCopyUrl = null;
    target.tvCopyUrl = null;
    target.scAutoAudio = null;
    target.scAutoVideo = null;
    target.tvJoinAudioMuteTitle = null;
    target.tvJoinVideoMuteTitle = null;
    target.dividerShadowView = null;
    target.virtualBackgroundViews = null;

    // Detaching the listeners drops the views' references to the activity. The long-press and
    // checked-change listeners need their own setter calls; the rest use setOnClickListener(null).
    meetingNumberView.setOnLongClickListener(null);
    meetingNumberView = null;
    startView.setOnClickListener(null);
    startView = null;
    joinMeetingView.setOnClickListener(null);
    joinMeetingView = null;
    livingView.setOnClickListener(null);
    livingView = null;
    meetingSettingsView.setOnClickListener(null);
    meetingSettingsView = null;
    copyQrcodeView.setOnClickListener(null);
    copyQrcodeView = null;
    copyUrlView.setOnClickListener(null);
    copyUrlView = null;
    ((CompoundButton) autoVideoSwitchView).setOnCheckedChangeListener(null);
    autoVideoSwitchView = null;
    virtualBackgroundView.setOnClickListener(null);
    virtualBackgroundView = null;
    copyTextView.setOnClickListener(null);
    copyTextView = null;

    super.unbind();
  }
}

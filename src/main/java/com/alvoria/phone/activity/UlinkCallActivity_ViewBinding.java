/*
 * Binds the call screen's views and click handlers to UlinkCallActivity using ButterKnife's
 * Unbinder contract. The constructor looks up each view by resource id inside the source view,
 * casts it, and stores it in the activity's fields. It also attaches debounced click listeners
 * that forward taps to activity methods. Every view that gets a listener is also kept in a field
 * of this class, so unbind can detach the listener later. unbind then clears both the activity's
 * fields and those references, and it may run only once per binding.
 */
package com.alvoria.phone.activity;

import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;

import org.webrtc.SurfaceViewRenderer;

/**
 * Holds the link between one activity instance and its inflated view tree. The link lasts from
 * construction until unbind.
 */
public class UlinkCallActivity_ViewBinding implements Unbinder {
  /**
   * Doubles as the "still bound" flag: unbind sets it to null and checks for null to reject a
   * second call.
   */
  private UlinkCallActivity target;

  /**
   * This and the other View fields below hold only the views that got a click listener. They exist
   * so unbind can remove those listeners. Several of them, such as the accept or hangup buttons,
   * have no matching field on the activity.
   */
  private View audioCallScreen;

  private View videoContainer;

  private View screenSharingButton;

  private View screenSharingButton2;

  private View videoAcceptButton;

  private View audioAcceptButton;

  private View audioCancelButton;

  private View videoCancelButton;

  private View audioRejectButton;

  private View videoRejectButton;

  private View hangupButton;

  private View hangupButton2;

  private View audioSwitchButton;

  private View audioSwitchButton2;

  private View videoSwitchButton;

  private View cameraSwitchButton;

  private View moreButton;

  private View moreButton2;

  /**
   * Every id looked up here must exist in source, or the lookup throws IllegalStateException and
   * the constructor stops. An activity's fields assigned before the failing id stay set, and the
   * listeners already attached stay attached. Listeners capture target directly, so they keep
   * calling into the activity until unbind detaches them.
   */
  public UlinkCallActivity_ViewBinding(UlinkCallActivity target, View source) {
    this.target = target;

    View view;
    // The description string is used only in the exception message when the id is missing. It
    // names both the field and the handler, because this one view serves both.
    view = Utils.findRequiredView(source, R.id.svr_audio_call_screen, "field 'audioCallScreenRenderer' and method 'screenClick'");
    target.audioCallScreenRenderer = Utils.castView(view, R.id.svr_audio_call_screen, "field 'audioCallScreenRenderer'", SurfaceViewRenderer.class);
    // The raw view is kept here even though the activity also holds the cast renderer. unbind
    // clears the activity's field before detaching listeners, so it needs this separate reference.
    audioCallScreen = view;
    // DebouncingOnClickListener drops clicks that arrive in rapid succession, so a double tap
    // reaches screenClick once. The video container below routes to the same handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.screenClick();
      }
    });
    // From here on, findRequiredViewAsType does lookup and cast in one step for views that only
    // need a field and no listener.
    target.layoutVideoCallControl = Utils.findRequiredViewAsType(source, R.id.include_video_call_control, "field 'layoutVideoCallControl'", ConstraintLayout.class);
    target.layoutAudioCallControl = Utils.findRequiredViewAsType(source, R.id.include_audio_call_control, "field 'layoutAudioCallControl'", ConstraintLayout.class);
    target.audioCallTimer = Utils.findRequiredViewAsType(source, R.id.audio_call_time, "field 'audioCallTimer'", Chronometer.class);
    target.videoCallTimer = Utils.findRequiredViewAsType(source, R.id.video_call_time, "field 'videoCallTimer'", Chronometer.class);
    target.clAudioCalling = Utils.findRequiredViewAsType(source, R.id.include_audio_calling, "field 'clAudioCalling'", ConstraintLayout.class);
    target.clVideoCalling = Utils.findRequiredViewAsType(source, R.id.include_video_calling, "field 'clVideoCalling'", ConstraintLayout.class);
    target.groupVideoAnswer = Utils.findRequiredViewAsType(source, R.id.group_video_answer, "field 'groupVideoAnswer'", Group.class);
    target.groupVideoCancel = Utils.findRequiredViewAsType(source, R.id.group_video_cancel, "field 'groupVideoCancel'", Group.class);
    target.groupVideoReject = Utils.findRequiredViewAsType(source, R.id.group_video_reject, "field 'groupVideoReject'", Group.class);
    target.groupAudioAnswer = Utils.findRequiredViewAsType(source, R.id.group_audio_answer, "field 'groupAudioAnswer'", Group.class);
    target.groupAudioCancel = Utils.findRequiredViewAsType(source, R.id.group_audio_cancel, "field 'groupAudioCancel'", Group.class);
    target.groupAudioReject = Utils.findRequiredViewAsType(source, R.id.group_audio_reject, "field 'groupAudioReject'", Group.class);
    target.tvAudioCallUser = Utils.findRequiredViewAsType(source, R.id.tv_audio_call_user, "field 'tvAudioCallUser'", TextView.class);
    target.tvVideoCallUser = Utils.findRequiredViewAsType(source, R.id.tv_video_call_user, "field 'tvVideoCallUser'", TextView.class);
    target.tvAudioCallUserHead = Utils.findRequiredViewAsType(source, R.id.tv_audio_call_user_head, "field 'tvAudioCallUserHead'", TextView.class);
    target.tvVideoCallUserHead = Utils.findRequiredViewAsType(source, R.id.tv_video_call_user_head, "field 'tvVideoCallUserHead'", TextView.class);
    target.tvAudioCalling = Utils.findRequiredViewAsType(source, R.id.tv_audio_calling, "field 'tvAudioCalling'", TextView.class);
    target.tvVideoCalling = Utils.findRequiredViewAsType(source, R.id.tv_video_calling, "field 'tvVideoCalling'", TextView.class);
    target.tvUsername = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tvUsername'", TextView.class);
    target.tvUserHead = Utils.findRequiredViewAsType(source, R.id.tv_user_head, "field 'tvUserHead'", TextView.class);
    target.groupAudioCallInfo = Utils.findRequiredViewAsType(source, R.id.group_audio_call_info, "field 'groupAudioCallInfo'", Group.class);
    // Tapping the video container calls the same screenClick as the audio renderer, whichever
    // layout is showing.
    view = Utils.findRequiredView(source, R.id.fl_video_container, "field 'flVideoContainer' and method 'screenClick'");
    target.flVideoContainer = Utils.castView(view, R.id.fl_video_container, "field 'flVideoContainer'", FrameLayout.class);
    videoContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.screenClick();
      }
    });
    target.groupVideoMore = Utils.findRequiredViewAsType(source, R.id.group_video_more, "field 'groupVideoMore'", Group.class);
    target.groupAudioMore = Utils.findRequiredViewAsType(source, R.id.group_audio_more, "field 'groupAudioMore'", Group.class);
    // Both screen-sharing buttons pass the clicked view to screenSharingClick, so the handler can
    // tell which of the two was pressed.
    view = Utils.findRequiredView(source, R.id.iv_screen_sharing, "field 'ivScreenSharing' and method 'screenSharingClick'");
    target.ivScreenSharing = Utils.castView(view, R.id.iv_screen_sharing, "field 'ivScreenSharing'", ImageView.class);
    screenSharingButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.screenSharingClick(p0);
      }
    });
    // Second screen-sharing button. It is stored in its own activity field and detached separately
    // in unbind.
    view = Utils.findRequiredView(source, R.id.iv_screen_sharing2, "field 'ivScreenSharing2' and method 'screenSharingClick'");
    target.ivScreenSharing2 = Utils.castView(view, R.id.iv_screen_sharing2, "field 'ivScreenSharing2'", ImageView.class);
    screenSharingButton2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.screenSharingClick(p0);
      }
    });
    target.tvAudioModeDesc = Utils.findRequiredViewAsType(source, R.id.tv_speaker_tilte, "field 'tvAudioModeDesc'", TextView.class);
    target.tvAudioModeDesc2 = Utils.findRequiredViewAsType(source, R.id.tv_speaker_tilte2, "field 'tvAudioModeDesc2'", TextView.class);
    // The accept buttons are bound only for their click, so no activity field is set. The clicked
    // view is passed so accept can tell the video button from the audio button.
    view = Utils.findRequiredView(source, R.id.btn_video_accept, "method 'accept'");
    videoAcceptButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.accept(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_audio_accept, "method 'accept'");
    audioAcceptButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.accept(p0);
      }
    });
    // cancel and reject take no argument, so the audio and video buttons of each pair trigger
    // identical calls.
    view = Utils.findRequiredView(source, R.id.btn_audio_cancel, "method 'cancel'");
    audioCancelButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_video_cancel, "method 'cancel'");
    videoCancelButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_audio_reject, "method 'reject'");
    audioRejectButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reject();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_video_reject, "method 'reject'");
    videoRejectButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reject();
      }
    });
    // Both hangup buttons call the same no-argument hangup.
    view = Utils.findRequiredView(source, R.id.iv_hangup, "method 'hangup'");
    hangupButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hangup();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_hangup2, "method 'hangup'");
    hangupButton2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hangup();
      }
    });
    // castParam checks that the clicked view is an ImageView before calling switchAudio. If it is
    // not, it throws IllegalStateException. The message names doClick parameter 0 and switchAudio
    // parameter 0. The second audio button below goes through the same check.
    view = Utils.findRequiredView(source, R.id.iv_audio, "method 'switchAudio'");
    audioSwitchButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchAudio(Utils.castParam(p0, "doClick", 0, "switchAudio", 0, ImageView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_audio2, "method 'switchAudio'");
    audioSwitchButton2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchAudio(Utils.castParam(p0, "doClick", 0, "switchAudio", 0, ImageView.class));
      }
    });
    // switchVideo gets the clicked ImageView through the same castParam check. It has a single
    // button, unlike the paired audio, hangup and more buttons.
    view = Utils.findRequiredView(source, R.id.iv_video, "method 'switchVideo'");
    videoSwitchButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchVideo(Utils.castParam(p0, "doClick", 0, "switchVideo", 0, ImageView.class));
      }
    });
    // The camera switch takes no view argument, so no cast is needed.
    view = Utils.findRequiredView(source, R.id.iv_camera, "method 'switchCamera'");
    cameraSwitchButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchCamera();
      }
    });
    // Both "more" buttons pass the clicked view, so showMore receives the view that was actually
    // tapped.
    view = Utils.findRequiredView(source, R.id.iv_more, "method 'showMore'");
    moreButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showMore(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_more2, "method 'showMore'");
    moreButton2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showMore(p0);
      }
    });
  }

  /**
   * Tears the binding down: first the activity's view fields, then the listeners held by this
   * class. Call it before the activity drops its views, so the listeners stop calling into the
   * activity afterwards.
   */
  @Override
  public void unbind() {
    // Copied into a local before the field is cleared, so the rest of the method can still reach
    // the activity after this.target is set to null.
    UlinkCallActivity target = this.target;
    // A second unbind fails here, before touching any view. This keeps it from calling
    // setOnClickListener on view fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other step, so if a later line throws, the binding still counts as
    // released.
    this.target = null;

    // After these assignments, activity code that reads any of these fields sees null, so such
    // code must not run after unbind.
    target.audioCallScreenRenderer = null;
    target.layoutVideoCallControl = null;
    target.layoutAudioCallControl = null;
    target.audioCallTimer = null;
    target.videoCallTimer = null;
    target.clAudioCalling = null;
    target.clVideoCalling = null;
    target.groupVideoAnswer = null;
    target.groupVideoCancel = null;
    target.groupVideoReject = null;
    target.groupAudioAnswer = null;
    target.groupAudioCancel = null;
    target.groupAudioReject = null;
    target.tvAudioCallUser = null;
    target.tvVideoCallUser = null;
    target.tvAudioCallUserHead = null;
    target.tvVideoCallUserHead = null;
    target.tvAudioCalling = null;
    target.tvVideoCalling = null;
    target.tvUsername = null;
    target.tvUserHead = null;
    target.groupAudioCallInfo = null;
    target.flVideoContainer = null;
    target.groupVideoMore = null;
    target.groupAudioMore = null;
    target.ivScreenSharing = null;
    target.ivScreenSharing2 = null;
    target.tvAudioModeDesc = null;
    target.tvAudioModeDesc2 = null;

    // No null checks are needed here. findRequiredView either returns a view or throws, so a
    // constructor that finished has set every one of these fields. Each listener is removed before
    // its reference is dropped, because removing it afterwards would hit null.
    audioCallScreen.setOnClickListener(null);
    audioCallScreen = null;
    videoContainer.setOnClickListener(null);
    videoContainer = null;
    screenSharingButton.setOnClickListener(null);
    screenSharingButton = null;
    screenSharingButton2.setOnClickListener(null);
    screenSharingButton2 = null;
    videoAcceptButton.setOnClickListener(null);
    videoAcceptButton = null;
    audioAcceptButton.setOnClickListener(null);
    audioAcceptButton = null;
    audioCancelButton.setOnClickListener(null);
    audioCancelButton = null;
    videoCancelButton.setOnClickListener(null);
    videoCancelButton = null;
    audioRejectButton.setOnClickListener(null);
    audioRejectButton = null;
    videoRejectButton.setOnClickListener(null);
    videoRejectButton = null;
    hangupButton.setOnClickListener(null);
    hangupButton = null;
    hangupButton2.setOnClickListener(null);
    hangupButton2 = null;
    audioSwitchButton.setOnClickListener(null);
    audioSwitchButton = null;
    audioSwitchButton2.setOnClickListener(null);
    audioSwitchButton2 = null;
    videoSwitchButton.setOnClickListener(null);
    videoSwitchButton = null;
    cameraSwitchButton.setOnClickListener(null);
    cameraSwitchButton = null;
    moreButton.setOnClickListener(null);
    moreButton = null;
    moreButton2.setOnClickListener(null);
    moreButton2 = null;
  }
}

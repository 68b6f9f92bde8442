/*
 * Wires the call screen's views to fields and click handlers on a SipCallActivity, and later
 * undoes that wiring. The constructor looks up each view in the source view tree by resource id,
 * casts it, and stores it in the activity's field. Clickable views get debounced listeners that
 * forward to activity methods, and those views are also kept here. Some handlers are shared by an
 * audio and a video copy of the same control. unbind() must run at most once after construction:
 * it nulls the activity's fields and detaches every listener.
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

public class SipCallActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind(), which is how a second unbind() is detected; the anonymous listeners
     * capture the constructor's own final parameter rather than this field.
     */
    private SipCallActivity target;
    
    /**
     * Each View field below holds a view that got a click listener, so unbind() can detach it;
     * views bound only as fields need no such reference.
     */
    private View audioCallScreenView;
    
    private View videoContainerView;
    
    private View screenSharingView;
    
    private View screenSharing2View;
    
    private View videoView;
    
    private View audioView;
    
    private View videoAcceptView;
    
    private View audioAcceptView;
    
    private View audioCancelView;
    
    private View videoCancelView;
    
    private View audioRejectView;
    
    private View videoRejectView;
    
    private View hangupView;
    
    private View hangup2View;
    
    private View audio2View;
    
    private View cameraView;
    
    private View moreView;
    
    private View more2View;
    
    private View numpadView;
    
    private View numpad2View;
    
    /**
     * Every lookup is required: if an id is absent from source or the view has the wrong type,
     * ButterKnife's Utils throws, and the description string names the field or method in that
     * error.
     */
    public SipCallActivity_ViewBinding(final SipCallActivity target, View source) {
        this.target = target;
        
        View view;
        // A view that is both a field and a click target is looked up once; the same instance is
        // cast into the field, kept locally and given the listener.
        view = Utils.findRequiredView(source, R.id.svr_audio_call_screen, "field 'audioCallScreenRenderer' and method 'screenClick'");
        target.audioCallScreenRenderer = Utils.castView(view, R.id.svr_audio_call_screen, "field 'audioCallScreenRenderer'", SurfaceViewRenderer.class);
        audioCallScreenView = view;
        // ButterKnife's DebouncingOnClickListener ignores clicks that arrive in quick succession,
        // so a double tap calls screenClick once rather than twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.screenClick();
            }
        });
        // These views only fill fields, get no listener and are not stored here, so unbind() just
        // nulls them on the activity.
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
        // The video container forwards to the same screenClick as the audio renderer, so a tap on
        // either surface has the same effect.
        view = Utils.findRequiredView(source, R.id.fl_video_container, "field 'flVideoContainer' and method 'screenClick'");
        target.flVideoContainer = Utils.castView(view, R.id.fl_video_container, "field 'flVideoContainer'", FrameLayout.class);
        videoContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.screenClick();
            }
        });
        target.groupVideoMore = Utils.findRequiredViewAsType(source, R.id.group_video_more, "field 'groupVideoMore'", Group.class);
        target.groupAudioMore = Utils.findRequiredViewAsType(source, R.id.group_audio_more, "field 'groupAudioMore'", Group.class);
        // Both screen-sharing icons call screenSharingClick with the tapped view p0, which is the
        // only way the handler can tell the two apart.
        view = Utils.findRequiredView(source, R.id.iv_screen_sharing, "field 'ivScreenSharing' and method 'screenSharingClick'");
        target.ivScreenSharing = Utils.castView(view, R.id.iv_screen_sharing, "field 'ivScreenSharing'", ImageView.class);
        screenSharingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.screenSharingClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_screen_sharing2, "field 'ivScreenSharing2' and method 'screenSharingClick'");
        target.ivScreenSharing2 = Utils.castView(view, R.id.iv_screen_sharing2, "field 'ivScreenSharing2'", ImageView.class);
        screenSharing2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.screenSharingClick(p0);
            }
        });
        // The field names say audio mode, but the ids are tv_speaker_tilte and tv_speaker_tilte2;
        // renaming either side breaks the lookup.
        target.tvAudioModeDesc = Utils.findRequiredViewAsType(source, R.id.tv_speaker_tilte, "field 'tvAudioModeDesc'", TextView.class);
        target.tvAudioModeDesc2 = Utils.findRequiredViewAsType(source, R.id.tv_speaker_tilte2, "field 'tvAudioModeDesc2'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_video, "field 'ivVideo' and method 'switchVideo'");
        target.ivVideo = Utils.castView(view, R.id.iv_video, "field 'ivVideo'", ImageView.class);
        videoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // castParam checks that the clicked view is an ImageView before calling
                // switchVideo and throws if it is not.
                target.switchVideo(Utils.castParam(p0, "doClick", 0, "switchVideo", 0, ImageView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_audio, "field 'ivAudio' and method 'switchAudio'");
        target.ivAudio = Utils.castView(view, R.id.iv_audio, "field 'ivAudio'", ImageView.class);
        audioView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.switchAudio(Utils.castParam(p0, "doClick", 0, "switchAudio", 0, ImageView.class));
            }
        });
        // Accept, cancel, reject and hangup buttons are bound by method only, with no field on the
        // activity; each comes as an audio and a video pair calling the same handler.
        view = Utils.findRequiredView(source, R.id.btn_video_accept, "method 'accept'");
        videoAcceptView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.accept();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_audio_accept, "method 'accept'");
        audioAcceptView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.accept();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_audio_cancel, "method 'cancel'");
        audioCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancel();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_video_cancel, "method 'cancel'");
        videoCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancel();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_audio_reject, "method 'reject'");
        audioRejectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.reject();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_video_reject, "method 'reject'");
        videoRejectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.reject();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_hangup, "method 'hangup'");
        hangupView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.hangup();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_hangup2, "method 'hangup'");
        hangup2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.hangup();
            }
        });
        // iv_audio2 has no field of its own but shares switchAudio with iv_audio, so the handler
        // gets whichever ImageView was tapped.
        view = Utils.findRequiredView(source, R.id.iv_audio2, "method 'switchAudio'");
        audio2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.switchAudio(Utils.castParam(p0, "doClick", 0, "switchAudio", 0, ImageView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_camera, "method 'switchCamera'");
        cameraView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.switchCamera();
            }
        });
        // showMore, like screenSharingClick, receives the tapped view, here from either iv_more or
        // iv_more2.
        view = Utils.findRequiredView(source, R.id.iv_more, "method 'showMore'");
        moreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showMore(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_more2, "method 'showMore'");
        more2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showMore(p0);
            }
        });
        // Both numpad icons call the same parameterless showNumpad, so the handler cannot tell
        // which one was used.
        view = Utils.findRequiredView(source, R.id.iv_numpad, "method 'showNumpad'");
        numpadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showNumpad();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_numpad2, "method 'showNumpad'");
        numpad2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showNumpad();
            }
        });
    }
    
    /**
     * Calling this twice throws IllegalStateException, because the first call clears this.target
     * before anything else.
     */
    @Override
    public void unbind() {
        // Copied to a local first because the field is cleared next, and the nulling below still
        // needs the activity.
        SipCallActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        
        // Only views the constructor stored into activity fields are reset; method-only buttons
        // such as accept or hangup have no field to clear.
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
        target.ivVideo = null;
        target.ivAudio = null;
        
        // Each listener captured the activity, so detaching it removes the reference from the view
        // back to the activity; each View field is then dropped as well.
        audioCallScreenView.setOnClickListener(null);
        audioCallScreenView = null;
        videoContainerView.setOnClickListener(null);
        videoContainerView = null;
        screenSharingView.setOnClickListener(null);
        screenSharingView = null;
        screenSharing2View.setOnClickListener(null);
        screenSharing2View = null;
        videoView.setOnClickListener(null);
        videoView = null;
        audioView.setOnClickListener(null);
        audioView = null;
        videoAcceptView.setOnClickListener(null);
        videoAcceptView = null;
        audioAcceptView.setOnClickListener(null);
        audioAcceptView = null;
        audioCancelView.setOnClickListener(null);
        audioCancelView = null;
        videoCancelView.setOnClickListener(null);
        videoCancelView = null;
        audioRejectView.setOnClickListener(null);
        audioRejectView = null;
        videoRejectView.setOnClickListener(null);
        videoRejectView = null;
        hangupView.setOnClickListener(null);
        hangupView = null;
        hangup2View.setOnClickListener(null);
        hangup2View = null;
        audio2View.setOnClickListener(null);
        audio2View = null;
        cameraView.setOnClickListener(null);
        cameraView = null;
        moreView.setOnClickListener(null);
        moreView = null;
        more2View.setOnClickListener(null);
        more2View = null;
        numpadView.setOnClickListener(null);
        numpadView = null;
        numpad2View.setOnClickListener(null);
        numpad2View = null;
    }
}

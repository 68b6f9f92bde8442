/*
 * Connects UserInfoActivity's annotated fields to views in its layout and routes taps on six of
 * them to the activity's handlers. The constructor looks each id up under source and fails when a
 * required view is missing or has the wrong type. The parent binding runs first, and six views get
 * DebouncingOnClickListeners that call phoneCall, sendEmail, callLandline, messageChat, audioCall
 * and videoCall. Those six views are kept in fields so that unbind can detach the listeners.
 * unbind clears everything and may run only once.
 */
package com.alvoria.phone.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;

public class UserInfoActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
    /**
     * Cleared by unbind; a null value marks the binding as already released.
     */
    private UserInfoActivity target;

    /**
     * Each of these six references is the view that received a click listener in the constructor,
     * kept only so unbind can remove that listener.
     */
    private View viewPhoneCall;
    private View viewSendEmail;
    private View viewCallLandline;
    private View viewMessage;
    private View viewAudioCall;
    private View viewVideoCall;

    /**
     * The description strings name the field and method involved, so a missing or mistyped view
     * produces an error saying which binding failed.
     */
    public UserInfoActivity_ViewBinding(final UserInfoActivity target, View source) {
        super(target, source);

        this.target = target;

        target.ivUserHead = Utils.findRequiredViewAsType(source, R.id.iv_user_head, "field 'ivUserHead'", TextView.class);
        target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
        target.tvUserDepartment = Utils.findRequiredViewAsType(source, R.id.tv_user_department, "field 'tvUserDepartment'", TextView.class);
        target.tvUserTele = Utils.findRequiredViewAsType(source, R.id.tv_user_tele, "field 'tvUserTele'", TextView.class);
        target.tvUserLandline = Utils.findRequiredViewAsType(source, R.id.tv_user_landline, "field 'tvUserLandline'", TextView.class);
        target.tvUserMail = Utils.findRequiredViewAsType(source, R.id.tv_user_mail, "field 'tvUserMail'", TextView.class);
        target.ivAndroidStatus = Utils.findRequiredViewAsType(source, R.id.iv_android_status, "field 'ivAndroidStatus'", ImageView.class);
        target.ivIosStatus = Utils.findRequiredViewAsType(source, R.id.iv_ios_status, "field 'ivIosStatus'", ImageView.class);
        target.ivWebStatus = Utils.findRequiredViewAsType(source, R.id.iv_web_status, "field 'ivWebStatus'", ImageView.class);
        target.ivPcStatus = Utils.findRequiredViewAsType(source, R.id.iv_pc_status, "field 'ivPcStatus'", ImageView.class);
        target.groupUserEcmStatus = Utils.findRequiredViewAsType(source, R.id.group_user_ecm_status, "field 'groupUserEcmStatus'", Group.class);

        View view;
        // The three contact rows are Groups: the listener is set on the Group itself, and the
        // activity forwards taps on its member views to it.
        view = Utils.findRequiredView(source, R.id.view_phone_call, "field 'phoneCallViews' and method 'phoneCall'");
        target.phoneCallViews = Utils.castView(view, R.id.view_phone_call, "field 'phoneCallViews'", Group.class);
        viewPhoneCall = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.phoneCall();
            }
        });
        view = Utils.findRequiredView(source, R.id.view_send_email, "field 'sendEmailViews' and method 'sendEmail'");
        target.sendEmailViews = Utils.castView(view, R.id.view_send_email, "field 'sendEmailViews'", Group.class);
        viewSendEmail = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.sendEmail();
            }
        });
        view = Utils.findRequiredView(source, R.id.view_call_landline, "field 'callLandlineViews' and method 'callLandline'");
        target.callLandlineViews = Utils.castView(view, R.id.view_call_landline, "field 'callLandlineViews'", Group.class);
        viewCallLandline = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.callLandline();
            }
        });
        // The chat and call buttons are kept as plain Views, so no cast is needed.
        view = Utils.findRequiredView(source, R.id.ll_message, "field 'llMessage' and method 'messageChat'");
        target.llMessage = view;
        viewMessage = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.messageChat();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_audio_call, "field 'llAudioCall' and method 'audioCall'");
        target.llAudioCall = view;
        viewAudioCall = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.audioCall();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_video_call, "field 'llVideoCall' and method 'videoCall'");
        target.llVideoCall = view;
        viewVideoCall = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.videoCall();
            }
        });
    }

    /**
     * Throws IllegalStateException on a second call. Activity fields are nulled before the
     * listeners are removed, and the parent's unbind runs last, after this class's own references
     * are gone.
     */
    @Override
    public void unbind() {
        UserInfoActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivUserHead = null;
        target.tvUserName = null;
        target.tvUserDepartment = null;
        target.tvUserTele = null;
        target.tvUserLandline = null;
        target.tvUserMail = null;
        target.ivAndroidStatus = null;
        target.ivIosStatus = null;
        target.ivWebStatus = null;
        target.ivPcStatus = null;
        target.groupUserEcmStatus = null;
        target.phoneCallViews = null;
        target.sendEmailViews = null;
        target.callLandlineViews = null;
        target.llMessage = null;
        target.llAudioCall = null;
        target.llVideoCall = null;

        // Removing each listener breaks the link from the view to the activity, and nulling the
        // field drops the view reference held here.
        viewPhoneCall.setOnClickListener(null);
        viewPhoneCall = null;
        viewSendEmail.setOnClickListener(null);
        viewSendEmail = null;
        viewCallLandline.setOnClickListener(null);
        viewCallLandline = null;
        viewMessage.setOnClickListener(null);
        viewMessage = null;
        viewAudioCall.setOnClickListener(null);
        viewAudioCall = null;
        viewVideoCall.setOnClickListener(null);
        viewVideoCall = null;

        super.unbind();
    }
}

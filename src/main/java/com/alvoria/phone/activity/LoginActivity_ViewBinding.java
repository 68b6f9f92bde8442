/*
 * Binds LoginActivity's login widgets and buttons from the inflated layout, wires their clicks to
 * the activity, and undoes all of it in unbind. The constructor looks up each view by id, stores
 * it in the activity's field when there is one, and keeps a private reference so unbind can detach
 * the listener later. Each login option has an icon and a label that call the same activity
 * method, so tapping either does the same thing. unbind may run only once per binding, and the
 * activity must not use these fields afterwards because they are nulled.
 */
package com.alvoria.phone.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;
import com.google.android.material.tabs.TabLayout;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind. A null value marks the binding as already
   * released.
   */
  private LoginActivity target;

  /**
   * Each of these view fields holds a clickable view only so that unbind can remove its listener.
   * The join, settings and scan views have no activity field and are kept only here.
   */
  private View viewIvWeixinLogin;

  private View viewTvWeixinLogin;

  private View viewIvSsoLogin;

  private View viewTvSsoLogin;

  private View viewIvQywxLogin;

  private View viewTvQywxLogin;

  private View viewJoinMeeting;

  private View viewSettings;

  private View viewScan;

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout, and castView throws if the view
    // is not the expected type. The quoted text names the field and method in that error message.
    view = Utils.findRequiredView(source, R.id.iv_weixin_login, "field 'ivWeixinLogin' and method 'openWeixinLogin'");
    target.ivWeixinLogin = Utils.castView(view, R.id.iv_weixin_login, "field 'ivWeixinLogin'", ImageView.class);
    viewIvWeixinLogin = view;
    // The debouncing listener collapses rapid repeat taps, so a double tap does not call
    // openWeixinLogin twice. The anonymous class captures target, which is why unbind must clear
    // the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openWeixinLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_weixin_login, "field 'tvWeixinLogin' and method 'openWeixinLogin'");
    target.tvWeixinLogin = Utils.castView(view, R.id.tv_weixin_login, "field 'tvWeixinLogin'", TextView.class);
    viewTvWeixinLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openWeixinLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_sso_login, "field 'ivSSOLogin' and method 'openSSOLogin'");
    target.ivSSOLogin = Utils.castView(view, R.id.iv_sso_login, "field 'ivSSOLogin'", ImageView.class);
    viewIvSsoLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openSSOLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sso_login, "field 'tvSSOLogin' and method 'openSSOLogin'");
    target.tvSSOLogin = Utils.castView(view, R.id.tv_sso_login, "field 'tvSSOLogin'", TextView.class);
    viewTvSsoLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openSSOLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_qyweixin_login, "field 'ivQywxLogin' and method 'openQyWeixinLogin'");
    target.ivQywxLogin = Utils.castView(view, R.id.iv_qyweixin_login, "field 'ivQywxLogin'", ImageView.class);
    viewIvQywxLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openQyWeixinLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_qyweixin_login, "field 'tvQywxLogin' and method 'openQyWeixinLogin'");
    target.tvQywxLogin = Utils.castView(view, R.id.tv_qyweixin_login, "field 'tvQywxLogin'", TextView.class);
    viewTvQywxLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openQyWeixinLogin();
      }
    });
    // These three views have no click handler, so they are looked up and cast in one step and need
    // no saved view reference.
    target.loginTypeTitle = Utils.findRequiredViewAsType(source, R.id.login_type_title, "field 'loginTypeTitle'", Group.class);
    target.vpLogin = Utils.findRequiredViewAsType(source, R.id.vp_login, "field 'vpLogin'", ViewPager2.class);
    target.loginTypeTab = Utils.findRequiredViewAsType(source, R.id.tab_login_type, "field 'loginTypeTab'", TabLayout.class);
    // Only the method is bound here; the activity has no field for this button.
    view = Utils.findRequiredView(source, R.id.btn_join_meeting, "method 'openJoinMeeting'");
    viewJoinMeeting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openJoinMeeting();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_settings, "method 'openSettings'");
    viewSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_scan, "method 'openScanner'");
    viewScan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openScanner();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is read into a local before the field is nulled, so a second call sees null and
    // throws instead of clearing twice.
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivWeixinLogin = null;
    target.tvWeixinLogin = null;
    target.ivSSOLogin = null;
    target.tvSSOLogin = null;
    target.ivQywxLogin = null;
    target.tvQywxLogin = null;
    target.loginTypeTitle = null;
    target.vpLogin = null;
    target.loginTypeTab = null;

    // Removing each listener drops the views' reference to the activity through the captured
    // target, so views that outlive this binding do not keep the activity alive.
    viewIvWeixinLogin.setOnClickListener(null);
    viewIvWeixinLogin = null;
    viewTvWeixinLogin.setOnClickListener(null);
    viewTvWeixinLogin = null;
    viewIvSsoLogin.setOnClickListener(null);
    viewIvSsoLogin = null;
    viewTvSsoLogin.setOnClickListener(null);
    viewTvSsoLogin = null;
    viewIvQywxLogin.setOnClickListener(null);
    viewIvQywxLogin = null;
    viewTvQywxLogin.setOnClickListener(null);
    viewTvQywxLogin = null;
    viewJoinMeeting.setOnClickListener(null);
    viewJoinMeeting = null;
    viewSettings.setOnClickListener(null);
    viewSettings = null;
    viewScan.setOnClickListener(null);
    viewScan = null;
  }
}

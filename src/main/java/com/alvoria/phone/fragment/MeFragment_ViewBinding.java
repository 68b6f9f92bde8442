/*
 * Connects MeFragment to its inflated layout. The constructor looks up six display views and the
 * password row by id and stores them in the fragment's fields. It then attaches a click listener
 * to eight rows, each calling the matching fragment method. Each clickable view is also kept in a
 * private field so that unbind() can later detach its listener. unbind() may run only once after
 * the constructor, and afterwards the fragment's bound fields are null.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;

public class MeFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled; unbind() sets it to null, which is how a second unbind()
   * call is detected.
   */
  private MeFragment target;

  /**
   * Views that carry a click listener, kept only so unbind() can clear those listeners; of these,
   * only the password row is also exposed as a fragment field.
   */
  private View viewClPassword;

  private View viewClVersion;

  private View viewClSettings;

  private View viewClMyselfInfo;

  private View viewClMyTenant;

  private View viewClFeedback;

  private View viewTvLogout;

  private View viewClAccount;

  public MeFragment_ViewBinding(final MeFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the source hierarchy or the view has
    // another type, with the quoted description in the message, so a layout that drops one of
    // these ids fails here at binding time.
    target.ivMeHead = Utils.findRequiredViewAsType(source, R.id.iv_me_head, "field 'ivMeHead'", ImageView.class);
    target.tvMeName = Utils.findRequiredViewAsType(source, R.id.tv_me_name, "field 'tvMeName'", TextView.class);
    target.tvMeTenant = Utils.findRequiredViewAsType(source, R.id.tv_me_tenant, "field 'tvMeTenant'", TextView.class);
    target.tvAppVersion = Utils.findRequiredViewAsType(source, R.id.tv_app_version, "field 'tvAppVersion'", TextView.class);
    target.ivEcmStatusDot = Utils.findRequiredViewAsType(source, R.id.iv_ecm_status_dot, "field 'ivEcmStatusDot'", ImageView.class);
    target.tvAccountStatus = Utils.findRequiredViewAsType(source, R.id.tv_account_status, "field 'tvAccountStatus'", TextView.class);
    // The password row is both stored in a fragment field and made clickable, so it is looked up
    // once and then cast separately rather than through findRequiredViewAsType.
    view = Utils.findRequiredView(source, R.id.cl_password, "field 'clPassword' and method 'modifyPasword'");
    target.clPassword = Utils.castView(view, R.id.cl_password, "field 'clPassword'", ConstraintLayout.class);
    viewClPassword = view;
    // DebouncingOnClickListener filters out repeat taps arriving in quick succession before
    // forwarding to doClick; every clickable row below uses the same pattern.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.modifyPasword();
      }
    });
    // This and the following rows are only click targets with no fragment field, so the view is
    // held only in the private field for later cleanup.
    view = Utils.findRequiredView(source, R.id.cl_version, "method 'gotoVersionDetail'");
    viewClVersion = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoVersionDetail();
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_settings, "method 'gotoSetttings'");
    viewClSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoSetttings();
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_myself_info, "method 'gotoMyselfInfo'");
    viewClMyselfInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoMyselfInfo();
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_my_tenant, "method 'gotoMyTenant'");
    viewClMyTenant = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoMyTenant();
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_feedback, "method 'gotoFeedback'");
    viewClFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_logout, "method 'logout'");
    viewTvLogout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logout();
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_account, "method 'personalAccountClick'");
    viewClAccount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.personalAccountClick();
      }
    });
  }

  @Override
  public void unbind() {
    MeFragment target = this.target;
    // A second call finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's view fields lets the view hierarchy be collected while the fragment
    // object itself lives on.
    target.ivMeHead = null;
    target.tvMeName = null;
    target.tvMeTenant = null;
    target.tvAppVersion = null;
    target.ivEcmStatusDot = null;
    target.tvAccountStatus = null;
    target.clPassword = null;

    // Each anonymous listener captured the fragment as target, so removing the listeners breaks
    // the reference from the views back to the fragment.
    viewClPassword.setOnClickListener(null);
    viewClPassword = null;
    viewClVersion.setOnClickListener(null);
    viewClVersion = null;
    viewClSettings.setOnClickListener(null);
    viewClSettings = null;
    viewClMyselfInfo.setOnClickListener(null);
    viewClMyselfInfo = null;
    viewClMyTenant.setOnClickListener(null);
    viewClMyTenant = null;
    viewClFeedback.setOnClickListener(null);
    viewClFeedback = null;
    viewTvLogout.setOnClickListener(null);
    viewTvLogout = null;
    viewClAccount.setOnClickListener(null);
    viewClAccount = null;
  }
}

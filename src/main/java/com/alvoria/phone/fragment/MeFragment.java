/*
 * Shows the current user's profile page: name, tenant, account activation, avatar, app version
 * status and a chat-status dot. It links out to password, settings, feedback, tenant, profile and
 * version screens. The labels are filled from UserSession and MmkvStore during initViews and
 * initData. The version label and status dot change later through sticky EventBus events, so the
 * newest posted value arrives even if it was posted before this fragment subscribed. Logout clears
 * the task stack and opens the login screen.
 */
package com.alvoria.phone.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import api.model.UpdateInfo;
import api.model.User;

import butterknife.BindView;
import butterknife.OnClick;

import cm.model.UlinkError;

import com.alvoria.phone.activity.ContainerActivity;
import com.alvoria.phone.activity.FeedbackActivity;
import com.alvoria.phone.activity.LoginActivity;
import com.alvoria.phone.activity.MyInfoActivity;
import com.alvoria.phone.activity.PasswordModifyActivity;
import com.alvoria.phone.activity.SettingsActivity;
import com.alvoria.phone.activity.TenantInfoActivity;
import com.alvoria.phone.activity.VersionInfoActivity;
import com.alvoria.phone.model.EcmConnectionState;
import com.alvoria.phone.model.UserStatusNotify;
import com.alvoria.phone.utils.AppFeatureUtil;
import com.alvoria.phone.utils.AppUpdater;
import com.alvoria.phone.utils.ImageUtil;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.PageTrack;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.mideto.base.http.HttpClient2;
import com.mideto.ulink.poc.R;

import app.callback.ResultCallback;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@PageTrack
public class MeFragment extends BaseFragment {

  /**
   * Butter Knife fills these fields from fragment_me after the layout is inflated. They are null
   * before then.
   */
  @BindView(R.id.iv_me_head)
  ImageView ivMeHead;
  @BindView(R.id.tv_me_name)
  TextView tvMeName;
  @BindView(R.id.tv_me_tenant)
  TextView tvMeTenant;
  @BindView(R.id.tv_account_status)
  TextView tvAccountStatus;
  @BindView(R.id.tv_app_version)
  TextView tvAppVersion;
  @BindView(R.id.cl_password)
  ConstraintLayout clPassword;
  @BindView(R.id.iv_ecm_status_dot)
  ImageView ivEcmStatusDot;
  /**
   * Set only when receiveUpdateInfo sees a newer version. Otherwise it stays null or keeps an
   * earlier value, and gotoVersionDetail passes that along.
   */
  private UpdateInfo updateInfo;
  /**
   * Captured in initViews and then read by the click handlers. It can be null if no user session
   * exists.
   */
  private User user;

  /**
   * Maps a status code string to a dot colour. For example, status 2 becomes "2" through
   * String.valueOf and returns #F35449. Empty input, "4" and any unknown code all give the same
   * grey #CDCDCD.
   */
  private int statusColor(String colorStatus) {
    if (TextUtils.isEmpty(colorStatus)) {
      return Color.parseColor("#CDCDCD");
    } else {
      switch (colorStatus) {
        case "0":
          return Color.parseColor("#1EE55A");
        case "1":
          return Color.parseColor("#EEA43C");
        case "2":
          return Color.parseColor("#F35449");
        case "3":
          return Color.parseColor("#807F7F");
        case "4":
          return Color.parseColor("#CDCDCD");
        default:
          return Color.parseColor("#CDCDCD");
      }
    }
  }

  /**
   * Does nothing for a null user. The account status is written only when the user has no cloud
   * rooms; otherwise the label keeps its layout text.
   */
  private void showUserInfo(User user) {
    if (user == null) {
      return;
    }
    if (user.getTenant() != null) {
      // tvMeTenant is also set from MmkvStore in initData, so whichever of the two runs last
      // decides the shown tenant.
      tvMeTenant.setText(user.getTenant().getName());
    }
    if (user.getCloudRooms() == null || user.getCloudRooms().size() == 0) {
      tvAccountStatus.setText(R.string.nonactivated);
    }
  }

  @Override
  public void initViews() {
    user = UserSession.getCurrentUser();
    showUserInfo(user);
  }

  @Override
  public void initData() {
    // The password row shows only when the session grants update_password. Missing stored names
    // fall back to empty text.
    boolean editAccess = UserSession.hasPermission("update_password");
    String userName = MmkvStore.getString("ulink_name", "");
    String tenantName = MmkvStore.getString("orgnization_name", "");

    clPassword.setVisibility(editAccess ? View.VISIBLE : View.GONE);
    tvMeName.setText(userName);
    tvMeTenant.setText(tenantName);

    // post delays the avatar load until the image view's message queue runs, after layout. The
    // user is read again at that moment instead of using the field.
    ivMeHead.post(new Runnable() {
      @Override
      public void run() {
        User user = UserSession.getCurrentUser();
        if (user != null) {
          ImageUtil.loadRoundedAvatar(ivMeHead, user.getPhotoPath(), user.getName());
        }
      }
    });
  }

  @OnClick(R.id.cl_password)
  public void modifyPasword() {
    startActivity(new Intent(activity, PasswordModifyActivity.class));
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_me;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Cancels HTTP work registered under the getMyInfo tag when the fragment is destroyed.
    HttpClient2.cancel("getMyInfo");
  }

  @OnClick(R.id.cl_set_settings)
  public void gotoSetttings() {
    Intent settings = new Intent(activity, SettingsActivity.class);
    // Passes register_user as true to the settings screen.
    settings.putExtra("register_user", true);
    startActivity(settings);
  }

  @OnClick(R.id.clue_feedback)
  public void gotoFeedback() {
    Intent feedback = new Intent(activity, FeedbackActivity.class);
    // Sends the stored tenant id, or an empty string if none is stored, with feedback type 2.
    feedback.putExtra("ID", MmkvStore.getString("tenant_id", ""));
    feedback.putExtra("FeedbackType", 2);
    startActivity(feedback);
  }

  @OnClick(R.id.cl_my_tenant)
  public void gotoMyTenant() {
    Intent intent = new Intent(activity, TenantInfoActivity.class);
    if (user != null) {
      // Without a user, the tenant screen opens with no TenantInfo extra.
      intent.putExtra("TenantInfo", user.getTenant());
    }
    startActivity(intent);
  }

  @OnClick(R.id.cl_my_information)
  public void gotoMyselfInfo() {
    Intent intent = new Intent(activity, MyInfoActivity.class);
    intent.putExtra("UserInfo", user);
    startActivity(intent);
  }

  @OnClick(R.id.clue_short_code)
  public void gotoVersionDetail() {
    // Uses getContext() while the other handlers use activity. The extra may be null if no update
    // was seen.
    Intent intent = new Intent(getContext(), VersionInfoActivity.class);
    intent.putExtra("UpdateInfo", updateInfo);
    startActivity(intent);
  }

  @OnClick(R.id.tv_logout)
  public void logout() {
    // The loading dialog is closed only in onSuccess.
    LoadingProgressDialog.showLoading(activity, getStringSafely(R.string.loading), "logout");
    UserSession.logout(new ResultCallback<Void>() {
      @Override
      public void onError(UlinkError ulinkError) {

      }

      @Override
      public void onSuccess(Void aVoid) {
        LoadingProgressDialog.stopLoading();
        Intent login = new Intent(activity, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so Back from login
        // cannot return to this screen.
        login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(login);
        activity.finish();
      }
    });
  }

  @OnClick(R.id.cl_resume_status)
  public void personalAccountClick() {
    // The accounts container opens only for a user with at least one cloud room. The tap does
    // nothing otherwise.
    if (user != null && user.getCloudRooms() != null && user.getCloudRooms().size() > 0) {
      Intent intent = new Intent(activity, ContainerActivity.class);
      intent.putExtra("content_type", 1);
      intent.putExtra("account_type", 1);
      intent.putExtra("choose_enable", false);
      startActivity(intent);
    }
  }

  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void receiveUpdateInfo(UpdateInfo updateInfo) {
    if (AppUpdater.needsUpdate(getContext(), updateInfo.getCode())) {
      this.updateInfo = updateInfo;
      // Shows "New version available!" and keeps updateInfo for the version detail screen.
      // Otherwise it shows "Already the latest version" and leaves the field unchanged.
      tvAppVersion.setText("有新版本！");
    } else {
      tvAppVersion.setText("已是最新版本");
    }
  }

  /**
   * MAIN_ORDERED queues delivery on the main thread instead of running it inside the post call.
   * The dot is coloured and shown only when chat is available.
   */
  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN_ORDERED)
  public void receiveUserStatus(UserStatusNotify notify) {
    if (AppFeatureUtil.isChatAvailable()) {
      ivEcmStatusDot.setColorFilter(statusColor(String.valueOf(notify.getStatus())));
      ivEcmStatusDot.setVisibility(View.VISIBLE);
    }
  }

  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onEcmStatus(EcmConnectionState connectionState) {
    // The handler exits when chat is available, the opposite of receiveUserStatus. For a given
    // AppFeatureUtil.isChatAvailable result, only one of the two handlers changes the dot.
    if (AppFeatureUtil.isChatAvailable()) {
      return;
    }
    boolean binding = MmkvStore.getBoolean("ecm_binding", false);
    if (binding) {
      ivEcmStatusDot.setVisibility(View.VISIBLE);
    } else {
      ivEcmStatusDot.setVisibility(View.GONE);
    }
    // Code 200 gives the status "0" colour and any other code gives the grey for "4". The colour
    // is set even when the dot was just hidden.
    if (connectionState.getCode() == 200) {
      ivEcmStatusDot.setColorFilter(statusColor("0"));
    } else {
      ivEcmStatusDot.setColorFilter(statusColor("4"));
    }
  }
}

/*
 * Shows the signed-in user's profile (organization, mobile, email, user code) with four
 * per-platform terminal status icons, and lets users with the right permissions open an edit
 * screen or deactivate their account. initData reads a User parcel from the launching intent, and
 * initView paints it at once. loadUserInfo then fetches a fresh copy by the stored user id and
 * repaints. The user field is shared state: each successful fetch replaces it, and the edit and
 * removal handlers read it. Account removal runs confirmation dialog, disable request, session
 * logout, then the login screen, finishing this activity and the main activity.
 */
package com.alvoria.phone.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import api.model.Result;
import api.model.Terminal;
import api.model.User;

import app.callback.ResultCallback;

import butterknife.BindView;
import butterknife.OnClick;

import cm.model.UlinkError;

import com.alvoria.phone.model.Config;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.alvoria.phone.view.NormalDialog;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class MyInfoActivity extends BaseHeadActivity {

    @BindView(R.id.tv_my_department)
    TextView tvMyDepartment;
    @BindView(R.id.tv_my_mobile)
    TextView tvMyMobile;
    @BindView(R.id.tv_my_mail)
    TextView tvMyMail;
    @BindView(R.id.tv_my_code)
    TextView tvMyCode;
    @BindView(R.id.iv_android_status)
    ImageView ivAndroidStatus;
    @BindView(R.id.iv_ios_status)
    ImageView ivIosStatus;
    @BindView(R.id.iv_web_status)
    ImageView ivWebStatus;
    @BindView(R.id.iv_pc_status)
    ImageView ivPcStatus;
    @BindView(R.id.tv_remove_account)
    TextView tvRemoveAccount;

    /**
     * Latest known profile: starts as the intent extra and is replaced by each successful fetch;
     * while null, editing and removal do nothing.
     */
    private User user;


    @Override
    public int getLayoutId() {
        return R.layout.activity_my_info;
    }

    @Override
    public void initView() {
        // updateTerminalStatus(null) first turns all four icons off, so they stay off unless a
        // painted user lists terminals; fillUserInfo then paints the cached user, if any, and
        // loadUserInfo refreshes from the server.
        super.initView();
        setTitleText(getString(R.string.user_info));
        setRightText(getString(R.string.edit_user_info));
        // The edit button is hidden only when "update_user" is missing; the remove link is made
        // visible only with "me:delete", otherwise it keeps its layout visibility.
        if (!UserSession.hasPermission("update_user")) {
            hideRightButton();
        }

        if (UserSession.hasPermission("me:delete")) {
            tvRemoveAccount.setVisibility(View.VISIBLE);
        }

        updateTerminalStatus(null);
        fillUserInfo(this.user);
        loadUserInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the edit screen started from onRightClick; any non-null result data
        // triggers a refetch, whatever resultCode is.
        if (requestCode == 0 && data != null) {
            loadUserInfo();
        }
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        user = intent.getParcelableExtra("UserInfo");
    }

    private void fillUserInfo(User user) {
        // The tvMyDepartment check covers a fetch that completes after unbind, when the binding
        // has set every view field to null.
        if (user == null || tvMyDepartment == null) {
            return;
        }

        // Organization is optional; when absent the department text keeps its previous value,
        // while mobile, email and code are always overwritten.
        if (user.getOrganization() != null) {
            tvMyDepartment.setText(user.getOrganization().getName());
        }
        tvMyMobile.setText(user.getMobilephone());
        tvMyMail.setText(user.getEmail());
        tvMyCode.setText(user.getUserCode());

        updateTerminalStatus(user.getTerminals());
    }

    private void updateTerminalStatus(List<Terminal> terminals) {
        // Null or empty turns every icon off; otherwise only icons whose type appears are touched,
        // so an absent platform keeps its prior state. Example: a single terminal of type "20"
        // with status "1" selects the Android icon and leaves the other three unchanged.
        if (terminals == null || terminals.size() == 0) {
            ivAndroidStatus.setSelected(false);
            ivIosStatus.setSelected(false);
            ivWebStatus.setSelected(false);
            ivPcStatus.setSelected(false);
        } else {
            for (Terminal terminal : terminals) {
                // Unrecognised types leave this null and are skipped; if a type appears twice, the
                // later entry wins.
                ImageView imageView = null;
                // Terminal type codes: 10 iOS, 20 Android, 30 web, 70 PC
                switch (terminal.getType()) {
                    case "10":
                        imageView = ivIosStatus;
                        break;
                    case "20":
                        imageView = ivAndroidStatus;
                        break;
                    case "30":
                        imageView = ivWebStatus;
                        break;
                    case "70":
                        imageView = ivPcStatus;
                        break;
                }
                if (imageView != null) {
                    // Selected only when status is exactly "1"; any other value, including null,
                    // deselects.
                    imageView.setSelected("1".equals(terminal.getStatus()));
                }
            }
        }
    }

    @Override
    protected void onRightClick() {
        super.onRightClick();
        // Needs a known user; the mobile and email go to the edit screen as TEL and MAIL, and
        // request code 0 is what onActivityResult matches.
        if (user == null) {
            return;
        }
        Intent accountModifyIntent = new Intent(MyInfoActivity.this, AccountModifyActivity.class);
        accountModifyIntent.putExtra("TEL", user.getMobilephone());
        accountModifyIntent.putExtra("MAIL", user.getEmail());
        startActivityForResult(accountModifyIntent, 0);
    }

    private void loadUserInfo() {
        // The id comes from local storage rather than the user field; when nothing is stored, the
        // empty default leaves the path ending in "getUser/".
        String userId = MmkvStore.getString("sp_userid", "");
        HttpClient2.get()
                .url(Config.getVmsUrl() + "/admin/api/v2/associated/getUser/" + userId)
                .tag("getMyInfo")
                .header("Authorization", Config.getVmsToken())
                .cancelable(true)
                .type(new TypeToken<Result<User>>() {
                }.getType())
                .parser(new TypedJsonParser<>())
                .build().enqueue(new com.mideto.base.http.callback.ResultCallback<Result<User>>() {
            @Override
            public void onError(int code, String message) {
                ToastUtils.show(MyInfoActivity.this, message);
            }


            @Override
            public void onSuccess(Result<User> response) {
                // Code 0 is success: both the field and the views are updated; any other code
                // shows the server message and keeps the old data.
                if (response.getCode() == 0) {
                    user = response.getData();
                    fillUserInfo(response.getData());
                } else {
                    ToastUtils.show(MyInfoActivity.this, response.getMessage());
                }
            }
        });
    }

    @OnClick(R.id.tv_remove_account)
    public void removeAccount(View view) {
        // Removal needs a known user because its id goes into the request URL.
        if (user == null) {
            return;
        }
        NormalDialog dialog = new NormalDialog(this);
        dialog.titleHide(true)
                .setContent("确认注销账号吗？注销后将无法登录")
                .setYesOnclickListener(getString(R.string.confirm), new NormalDialog.YesClickListener() {
                    @Override
                    public void onClick(View v, Dialog dialog) {
                        // The dialog closes before the request, so the loading indicator shown in
                        // onStart is the only one visible.
                        dialog.dismiss();
                        HttpClient2.post()
                                .url(Config.getVmsUrl() + "/admin/user/disableUser?userId=" + user.getId())
                                .tag("removeUser")
                                .cancelable(true)
                                .type(new TypeToken<Result<Void>>() {
                                }.getType())
                                .parser(new TypedJsonParser<>())
                                .build().enqueue(new com.mideto.base.http.callback.ResultCallback<Result<Void>>() {
                            @Override
                            public void onError(int code, String message) {
                                ToastUtils.show(MyInfoActivity.this, message);
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                // Stops the indicator that onStart opened under the "removeUser"
                                // tag.
                                LoadingProgressDialog.stopLoading();
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                                LoadingProgressDialog.showLoading(MyInfoActivity.this, "注销中", "removeUser");
                            }

                            @Override
                            public void onSuccess(Result<Void> response) {
                                // A non-zero code leaves the session intact and only shows the
                                // server message.
                                if (response.getCode() != 0) {
                                    ToastUtils.show(MyInfoActivity.this, response.getMessage());
                                    return;
                                }
                                // The logout outcome is ignored: both branches finish the main
                                // activity if its static instance is set, open the login screen
                                // and finish this screen.
                                UserSession.logout(new ResultCallback<Void>() {
                                    @Override
                                    public void onError(UlinkError ulinkError) {
                                        if (MainActivity.instance != null) {
                                            MainActivity.instance.finish();
                                        }
                                        Intent loginIntent = new Intent(MyInfoActivity.this, LoginActivity.class);
                                        startActivity(loginIntent);
                                        MyInfoActivity.this.finish();
                                    }

                                    @Override
                                    public void onSuccess(Void unused) {
                                        if (MainActivity.instance != null) {
                                            MainActivity.instance.finish();
                                        }
                                        Intent loginIntent = new Intent(MyInfoActivity.this, LoginActivity.class);
                                        startActivity(loginIntent);
                                        MyInfoActivity.this.finish();
                                    }
                                });
                            }
                        });
                    }
                }).setNoOnclickListener(getString(R.string.cancel), new NormalDialog.NoClickListener() {
            @Override
            public void onClick(View v, Dialog dialog) {
                dialog.dismiss();
            }
        })
                .show();
    }
}

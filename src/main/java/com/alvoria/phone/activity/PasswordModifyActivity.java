/*
 * Lets a signed-in user change the account password. A click on the confirm button checks the new
 * and repeated passwords and the stored login id. It then encrypts the old and new passwords with
 * CryptoConfig and posts them to the reset-password endpoint with the stored token. A zero result
 * code logs the user out through UserSession and reopens the login screen, also closing the main
 * screen. Any other code clears the three fields and shows the server message. A loading dialog
 * covers the request from start to finish.
 */
package com.alvoria.phone.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import api.model.Result;

import butterknife.BindView;
import butterknife.OnClick;

import cm.model.UlinkError;

import com.alvoria.phone.model.Config;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.mideto.base.crypto.CryptoConfig;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.ulink.poc.R;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * 修改密码页面
 */
public class PasswordModifyActivity extends BaseHeadActivity {
    /**
     * The four view fields are filled by the matching binding class when the screen is bound, and
     * set back to null by its unbind.
     */
    @BindView(R.id.et_old_password)
    EditText etOldPassword;
    @BindView(R.id.et_new_password)
    EditText etNewPassword;
    @BindView(R.id.et_confirm_password)
    EditText etConfirmPassword;

    @BindView(R.id.btn_confirm_modify)
    Button btnConfirmModify;

    @Override
    public int getLayoutId() {
        return R.layout.activity_password_modify;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        super.initView();
        setTitleText(getString(R.string.account_password));
    }

    @OnClick(R.id.btn_confirm_modify)
    public void confirmModifyClick() {
        String oldPassword = etOldPassword.getText().toString();
        String newPassword = etNewPassword.getText().toString();
        String confirmPassword = etConfirmPassword.getText().toString();
        // The login id comes from MmkvStore under sp_auth_user. The empty default stands for no
        // stored user, which the third check below rejects.
        String auth_user = MmkvStore.getString("sp_auth_user", "");
        // Checks run in order and stop at the first failure: an empty new or repeated password,
        // then a mismatch between them, then a missing login id. The old password is not checked
        // here and goes on as typed.
        if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
            ToastUtils.show(PasswordModifyActivity.this, "密码不能为空");
            return;
        }

        if (!newPassword.equals(confirmPassword)) {
            ToastUtils.show(PasswordModifyActivity.this, "两次密码不一致，请检查");
            return;
        }
        if (TextUtils.isEmpty(auth_user)) {
            ToastUtils.show(PasswordModifyActivity.this, "非法操作");
            return;
        }
        // Both passwords are encrypted before leaving the screen, while the login id is sent as
        // stored.
        resetPassword(auth_user, CryptoConfig.encrypt(oldPassword), CryptoConfig.encrypt(newPassword));
    }

    private void resetPassword(String loginId, String oldPw, String newPw) {
        JSONObject json = new JSONObject();
        try {
            json.put("login_id", loginId);
            json.put("password", oldPw);
            json.put("new_password", newPw);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request carries the stored token as Authorization and the tag modifyPassword, and
        // the reply is parsed into Result.
        HttpClient2.getInstance().url((Config.getVmsUrl() + "/admin/api/v2/auth/resetPassword"))
                .header("Authorization", Config.getVmsToken())
                .tag("modifyPassword")
                .body(json.toString())
                .json(true)
                .resultType(Result.class)
                .parser(new TypedJsonParser<>())
                .build().enqueue(new ResultCallback<Result>() {

            @Override
            public void onError(int i, String s) {
                ToastUtils.show(PasswordModifyActivity.this, s);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingProgressDialog.stopLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                // The dialog is shown in onStart and closed in onFinish, so it stays up whether
                // the request ends in onResult or onError.
                LoadingProgressDialog.showLoading(PasswordModifyActivity.this, "修改中", "modifyPassword");
            }

            @Override
            public void onResult(Result result) {
                // Only code 0 counts as success. Any other code keeps the user here and shows the
                // server message.
                if (result.getCode() == 0) {
                    ToastUtils.show(PasswordModifyActivity.this, "修改成功，请重新登录");
                    restartToLogin();
                } else {
                    // Each field is null-checked because unbind clears these fields, and this
                    // callback can run after the screen has been unbound.
                    if (etOldPassword != null) {
                        etOldPassword.setText("");
                    }
                    if (etNewPassword != null) {
                        etNewPassword.setText("");
                    }
                    if (etConfirmPassword != null) {
                        etConfirmPassword.setText("");
                    }
                    ToastUtils.show(PasswordModifyActivity.this, result.getMessage());
                }
            }
        });
    }


    /**
     * 退出登录并重启登录界面
     */
    public void restartToLogin() {
        UserSession.logout(new app.callback.ResultCallback<Void>() {

            @Override
            public void onSuccess(Void aVoid) {
                // MainActivity.instance is finished first so it does not stay open behind the new
                // login screen.
                if (MainActivity.instance != null) {
                    MainActivity.instance.finish();
                }
                Intent it = new Intent(PasswordModifyActivity.this, LoginActivity.class);
                startActivity(it);
                finish();
            }

            @Override
            public void onError(UlinkError e) {

            }
        });
    }
}

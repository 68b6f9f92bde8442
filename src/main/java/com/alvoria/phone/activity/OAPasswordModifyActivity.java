/*
 * Lets the user set a new OA password, checking it live against rules fetched from the server and
 * then sending the change request. initData fetches the rule set from the base URL kept in
 * MmkvStore and stores it in passwordRule. Each edit of the new-password field re-checks the
 * length and complexity rules, and the confirm button is enabled only when all three pass.
 * Confirming validates the inputs, encrypts the new password and posts it with the login name and
 * old password taken from the launching Intent. On success the activity finishes with result code
 * 3 and hands the plaintext new password back to the caller.
 */
package com.alvoria.phone.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import api.model.Result;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.alvoria.phone.model.PasswordRule;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.mideto.base.crypto.CryptoConfig;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OAPasswordModifyActivity extends BaseHeadActivity {

    @BindView(R.id.et_new_password)
    EditText etNewPassword;
    @BindView(R.id.et_confirm_password)
    EditText etConfirmPassword;
    @BindView(R.id.btn_confirm_modify)
    Button btnConfirmModify;
    @BindView(R.id.tv_min_pwd_desc)
    TextView tvMinPwdDesc;
    @BindView(R.id.tv_max_pwd_desc)
    TextView tvMaxPwdDesc;
    @BindView(R.id.tv_pwd_complex_desc)
    TextView tvPwdComplexDesc;
    @BindView(R.id.iv_min_pwd_status)
    ImageView ivMinPwdStatus;
    @BindView(R.id.iv_max_pwd_status)
    ImageView ivMaxPwdStatus;
    @BindView(R.id.iv_pwd_complex_status)
    ImageView ivPwdComplexStatus;
    @BindView(R.id.group_password_rule)
    Group groupPasswordRule;

    /**
     * Holds the plaintext from the last confirm click; returnWithNewPassword sends this value
     * back, not the encrypted one.
     */
    private String newPassword;
    private String confirmPassword;
    /**
     * Stays null until loadPasswordRules succeeds, and while it is null the rule icons and the
     * confirm button are never turned on.
     */
    private PasswordRule passwordRule;

    @Override
    public int getLayoutId() {
        return R.layout.activity_password_modify_oa;
    }

    @Override
    public void initData() {
        loadPasswordRules(MmkvStore.getString("oa_api_server", ""));
    }

    @Override
    public void initView() {
        super.initView();
        setTitleText(getString(R.string.change_password));
    }

    @OnTextChanged(value = R.id.et_new_password, callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void onPasswordInputChanged(CharSequence s, int start, int before, int count) {
        // The three status icons act as the validation state, and the button below reads their
        // selected flags. For example, with min 8, max 16 and complexity 1, "Abc12345" has length
        // 8 and meets the case-and-digit rule, so all three are selected and the button is
        // enabled.
        if (passwordRule != null) {
            ivMinPwdStatus.setSelected(s.length() >= passwordRule.getPwd_min());
            ivMaxPwdStatus.setSelected(s.length() <= passwordRule.getPwd_max());
            ivPwdComplexStatus.setSelected(checkPasswordComplexity(passwordRule.getPwd_complex(), s.toString()));
        }

        if (ivMinPwdStatus.isSelected() && ivMaxPwdStatus.isSelected() && ivPwdComplexStatus.isSelected()) {
            btnConfirmModify.setEnabled(true);
        } else {
            btnConfirmModify.setEnabled(false);
        }

        // The icons are cleared only after the button state has been decided, so this reset
        // affects the visual marks only.
        if (TextUtils.isEmpty(s)) {
            ivMinPwdStatus.setSelected(false);
            ivMaxPwdStatus.setSelected(false);
            ivPwdComplexStatus.setSelected(false);
        }
    }

    @OnClick(R.id.btn_confirm_modify)
    public void confirmModifyClick() {
        newPassword = etNewPassword.getText().toString();
        confirmPassword = etConfirmPassword.getText().toString();

        String loginName = getIntent().getStringExtra("login_name");
        String oldPassword = getIntent().getStringExtra("login_password");
        String baseUrl = MmkvStore.getString("oa_api_server", "");

        // The checks run in order (both fields filled, the fields match, then Intent extras and
        // base URL present), and the first failure shows a toast and stops.
        if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
            ToastUtils.show(this, "密码不能为空");
            return;
        }


        if (!newPassword.equals(confirmPassword)) {
            ToastUtils.show(this, "两次密码不一致，请检查");
            return;
        }

        if (TextUtils.isEmpty(loginName)
                || TextUtils.isEmpty(oldPassword)
                || TextUtils.isEmpty(baseUrl)) {
            ToastUtils.show(this, "非法操作");
            return;
        }

        // Only the new password goes through CryptoConfig.encrypt; the old password is sent
        // exactly as it came from the Intent.
        String encNewPassword = CryptoConfig.encrypt(newPassword);
        submitPasswordChange(baseUrl, loginName, encNewPassword, oldPassword);
    }

    private void showPasswordRules(PasswordRule passwordRule) {
        if (passwordRule == null) {
            return;
        }

        groupPasswordRule.setVisibility(View.VISIBLE);

        tvMinPwdDesc.setText(String.format(Locale.CHINESE, "密码位数不小于%d位", passwordRule.getPwd_min()));
        tvMaxPwdDesc.setText(String.format(Locale.CHINESE, "密码位数不大于%d位", passwordRule.getPwd_max()));

        // Complexity values other than 0, 1 or 2 leave the description text unchanged.
        switch (passwordRule.getPwd_complex()) {
            case 0:
                tvPwdComplexDesc.setText("不限制");
                break;
            case 1:
                tvPwdComplexDesc.setText("字母大写、字母小写、数字组合");
                break;
            case 2:
                tvPwdComplexDesc.setText("字母、数字、特殊字符组合");
                break;
        }
    }

    // 1: upper case, lower case and digits; 2: letters, digits and special characters; otherwise no rule
    private boolean checkPasswordComplexity(int complexType, String str) {
        // Each pattern is anchored at both ends, so find() must match the whole string. The
        // lookaheads require one of each character class, and the {3,} quantifier sets a floor of
        // three characters. Under type 1, "abc123" fails because it has no uppercase letter, while
        // under type 2 "abc123!" passes.
        String pattern;
        switch (complexType) {
            case 1:
                pattern = "^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)[a-zA-Z\\d]{3,}$";
                break;
            case 2:
                pattern = "^(?=.*[A-Za-z])(?=.*\\d)(?=.*[$@$!%*#?&])[A-Za-z\\d$@$!%*#?&]{3,}$";
                break;
            default:
                return true;
        }
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(str);
        return m.find();
    }

    private void loadPasswordRules(String baseUrl) {
        HttpClient2.get()
                .url(baseUrl + "/cop-system/pwdconfig/getConfig")
                .tag("queryPwdConfig")
                .cancelable(true)
                .type(new TypeToken<Result<PasswordRule>>() {
                }.getType())
                .parser(new TypedJsonParser<>())
                .build().enqueue(new ResultCallback<Result<PasswordRule>>() {
            @Override
            public void onError(int code, String msg) {
                showMessage(msg);
            }

            @Override
            public void onSuccess(Result<PasswordRule> response) {
                // A code of 0 means success. The rule is stored before it is displayed so that
                // later text changes validate against it.
                if (response.getCode() == 0) {
                    passwordRule = response.getData();
                    showPasswordRules(response.getData());
                } else {
                    showMessage(response.getMessage());
                }
            }
        });
    }

    private void submitPasswordChange(String baseUrl, String loginName, String newPassword, String oldPassword) {
        // URL-encoding keeps characters such as '&', '=' or '+' in the values from splitting the
        // hand-built form body. If encoding throws, the raw value is sent.
        try {
            loginName = URLEncoder.encode(loginName, "utf-8");
            newPassword = URLEncoder.encode(newPassword, "utf-8");
            oldPassword = URLEncoder.encode(oldPassword, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = baseUrl + "/cop-system/resetPwd/editPassword";
        HttpClient2.post()
                .url(url)
                .form(String.format("loginName=%s&newPassword=%s&oldPassword=%s", loginName, newPassword, oldPassword))
                .tag("modifyPassword")
                .cancelable(true)
                .type(new TypeToken<Result<String>>() {
                }.getType())
                .parser(new TypedJsonParser<>())
                .build().enqueue(new ResultCallback<Result<String>>() {
            @Override
            public void onError(int code, String msg) {
                showMessage(msg);
            }

            // The loading dialog is tied to this request: it opens in onStart and closes in
            // onFinish, using the same "modifyPassword" tag as the request.
            @Override
            public void onFinish() {
                super.onFinish();
                LoadingProgressDialog.stopLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                LoadingProgressDialog.showLoading(OAPasswordModifyActivity.this, "修改中", "modifyPassword");
            }

            @Override
            public void onSuccess(Result<String> response) {
                if (response.getCode() == 0) {
                    returnWithNewPassword();
                } else {
                    // Clearing the new-password field fires onPasswordInputChanged, which disables
                    // the confirm button again until a new valid password is typed.
                    if (etNewPassword != null) {
                        etNewPassword.setText("");
                    }
                    if (etConfirmPassword != null) {
                        etConfirmPassword.setText("");
                    }
                    showMessage(response.getMessage());
                }
            }
        });
    }

    private void showMessage(String msg) {
        ToastUtils.show(this, msg);
    }

    private void returnWithNewPassword() {
        Intent intent = new Intent();
        intent.putExtra("password_modify_new_password", newPassword);
        // The caller is expected to tell this outcome apart by result code 3 and to read the new
        // password from the "password_modify_new_password" extra.
        setResult(3, intent);
        finish();
    }
}

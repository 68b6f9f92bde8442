/*
 * Runs the username and password login screen and the chain of requests that follows a successful
 * login. A login click checks the shared failure counter and may first require a swipe captcha.
 * The credentials are then posted with an encrypted password and an encrypted timestamp. On
 * success the session is saved and pending agreements are fetched, and active ones are signed.
 * Next the server list is queried, which either opens the main screen or runs a second form login
 * against the first listed domain. Most failures after the first login clear the stored session.
 */
package com.alvoria.phone.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import api.model.Result;
import api.model.UserLoginRes;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.alvoria.phone.UlinkApplication;
import com.alvoria.phone.activity.MainActivity;
import com.alvoria.phone.activity.OAPasswordModifyActivity;
import com.alvoria.phone.model.Agreement;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.PasswordLoginReq;
import com.alvoria.phone.utils.DeviceIdUtil;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.alvoria.phone.view.captcha.CaptchaDialog;
import com.alvoria.phone.view.captcha.SwipeCaptchaView;
import com.mideto.base.crypto.CryptoConfig;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.callback.StringListener;
import com.mideto.base.http.j.JsonSerializer;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPasswordLoginFragment extends BaseFragment implements SwipeCaptchaView.CaptchaListener {
    @BindView(R.id.et_username)
    EditText etUsername;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.et_email)
    EditText etEmail;
    @BindView(R.id.tv_forgot_password)
    TextView tvForgotPassword;
    @BindView(R.id.btn_send_email)
    Button btnSendEmail;
    @BindView(R.id.btn_login)
    Button btnLogin;
    /**
     * Plain values captured at the latest login attempt. Later asynchronous steps (queryOaServer,
     * openPasswordModifyActivity) read them after the input fields may have changed.
     */
    private String username;
    private String password;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_password_login;
    }

    @Override
    public void initViews() {
        // Clears any stored session, so this screen always starts logged out. Not once the screen is
        // closing: a login (a redirect's) may have stored its session before this page was built.
        if (!activity.isFinishing()) {
            clearSession();
        }
    }

    @Override
    public void initData() {
        // Prefills the last stored user name, or an empty field if none is stored, and always
        // starts with an empty password.
        etUsername.setText(MmkvStore.getString("sp_auth_user", ""));
        etPassword.setText("");
        // The touch listener handles taps on the trailing eye icon. Any other touch falls through
        // to the EditText.
        etPassword.setOnTouchListener((v, event) -> togglePasswordVisibility(v, event));
    }

    /**
     * Loads the drawable for the current theme and gives it bounds at its minimum size.
     * setCompoundDrawables uses the bounds as they are, so without this step the icon would not be
     * drawn.
     */
    private Drawable getTintedDrawable(int resId) {
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), resId, getActivity().getTheme());
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        return drawable;
    }

    /**
     * A tap counts as hitting the icon when its raw X lies at or past the right edge minus the
     * icon width and both paddings. For example, with right 1000, an icon 48 wide and paddings of
     * 24 each, the threshold is 904, so a release at 950 toggles.
     */
    private boolean togglePasswordVisibility(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP &&
                event.getRawX() >= (etPassword.getRight()
                        - etPassword.getCompoundDrawables()[2].getBounds().width()
                        - etPassword.getPaddingEnd() - etPassword.getPaddingStart())) {

            // If the text is currently shown, it is masked and the hide icon is set; otherwise it
            // is revealed and the show icon is set. The icon always reflects the state just
            // entered.
            if (etPassword.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                etPassword.setCompoundDrawables(null, null,
                        getTintedDrawable(R.drawable.ic_hide_password), null);
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                etPassword.setCompoundDrawables(null, null,
                        getTintedDrawable(R.drawable.ic_show_password), null);
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            return true; // 完全消费触摸事件
        }
        return false;
    }

    @OnClick(R.id.btn_login)
    public void loginClick() {
        // The counter lives on the application, so failures from earlier attempts and other
        // instances count. From the third failure onward every click goes through the captcha, and
        // this fragment receives the outcome as the CaptchaListener.
        if (UlinkApplication.loginFailedCount >= 3) {
            new CaptchaDialog(this).showDialog(getParentFragmentManager(), "captcha");
            return;
        }
        login();
    }

    @Override
    public void onVerifyFailed(SwipeCaptchaView view) {

    }

    @Override
    public void onVerifySuccess(SwipeCaptchaView view) {
        // A passed captcha does not reset the counter. Only a successful login sets it back to
        // zero, so the captcha keeps appearing until then.
        login();
    }

    private void login() {
        // Stored in fields as well as used here, because the later steps in the chain need the
        // same plain values.
        username = etUsername.getText().toString();
        password = etPassword.getText().toString();
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            ToastUtils.show(getActivity(), getString(R.string.name_password_not_empty));
            return;
        }
        // Only the encrypted password is sent.
        loginWithPassword(username, CryptoConfig.encrypt(password));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from openPasswordModifyActivity. Result code 3 means the password
        // was changed, so the old one is wiped from the field.
        if (requestCode == 1 && resultCode == 3) {
            ToastUtils.show(getActivity(), getString(R.string.password_reset_complete));
            etPassword.setText("");
        }
    }

    @OnTextChanged(R.id.et_username)
    public void onUsernameInputChanged(CharSequence text) {
        // Both listeners use the same test: the text that just changed plus the current text of
        // the other field. The button is enabled only while both are non-empty.
        btnLogin.setEnabled(!TextUtils.isEmpty(text) && !TextUtils.isEmpty(etPassword.getText()));
    }

    @OnTextChanged(R.id.et_password)
    public void onPasswordInputChanged(CharSequence text) {
        btnLogin.setEnabled(!TextUtils.isEmpty(etUsername.getText()) && !TextUtils.isEmpty(text));
    }

    @OnClick(R.id.tv_forgot_password)
    public void showForgotPasswordView() {
        // Swaps the login form for the email form by hiding the login inputs and showing the email
        // field and send button.
        etUsername.setVisibility(View.GONE);
        etPassword.setVisibility(View.GONE);
        btnLogin.setVisibility(View.GONE);
        tvForgotPassword.setVisibility(View.GONE);
        etEmail.setVisibility(View.VISIBLE);
        btnSendEmail.setVisibility(View.VISIBLE);
    }

    private void openMainActivity() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // 将所有之前的活动从任务栈中移除
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The extra tells the main screen that it was opened from this login flow.
        intent.putExtra("JumpFromLogin", true);
        startActivity(intent);
    }

    /**
     * Second-stage login against the domain taken from queryOaServer. The password it receives is
     * already encrypted.
     */
    private void loginOA(String url, String username, String password) {
        try {
            // Credentials go into the form body, so characters like "&" or "=" must be encoded.
            // Java always supports UTF-8, so the catch is not expected to run.
            username = URLEncoder.encode(username, "utf-8");
            password = URLEncoder.encode(password, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Fills the form body in the order name, password, then the fixed system value "mobile".
        String template = "loginname=%s&password=%s&system=%s";
        String apiUrl = url + "/cop-system/api/login";
        HttpClient2.post().url(apiUrl).form(String.format(template, username, password, "mobile")).tag("loginOA").connectTimeout(60000).readTimeout(
        60000).writeTimeout(60000).debug(true).resultType(new TypeToken<Result<String>>() {
        }.getType()).resultParser(new TypedJsonParser<>()).build().execute(
        new ResultCallback<Result<String>>() {
            @Override
            public void onFinish() {
                super.onFinish();
                LoadingProgressDialog.stopLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                LoadingProgressDialog.showLoading(getActivity(), getString(R.string.logging_in), "loginOA");
            }

            @Override
            public void onSuccess(Result<String> result) {
                // Code 0 stores the returned token and opens the main screen.
                if (result.getCode() == 0) {
                    ToastUtils.showStyled(getActivity(), result.getMessage(), -1, 1);
                    MmkvStore.putString("oa_token", result.getData());
                    openMainActivity();
                } else if (result.getCode() == 9001) {
                    MmkvStore.putString("oa_token", result.getData());
                    ToastUtils.show(getActivity(), getString(R.string.please_modify_password));
                    openPasswordModifyActivity();
                } else {
                    ToastUtils.show(getActivity(), getString(R.string.login_failed) + result.getMessage());
                    // Any other code clears the session from the first login, so the user stays
                    // logged out.
                    clearSession();
                }
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtils.show(getActivity(), getString(R.string.login_failed) + msg);
                clearSession();
            }
        });
    }

    private void openPasswordModifyActivity() {
        Intent intent = new Intent(getActivity(), OAPasswordModifyActivity.class);
        intent.putExtra("login_name", username);
        intent.putExtra("login_password", CryptoConfig.encrypt(password));
        // Request code 1 is the value that onActivityResult checks.
        startActivityForResult(intent, 1);
    }

    private void clearSession() {
        UserSession.clearSession();
    }

    private void loginWithPassword(String username, String encryptedPassword) {
        // The current time in milliseconds is encrypted and sent with the request as a signature
        // field.
        String timestampSign = CryptoConfig.encrypt(String.valueOf(System.currentTimeMillis()));
        PasswordLoginReq req = new PasswordLoginReq(username, encryptedPassword, timestampSign);
        HttpClient2.jsonRequest().url(Config.getVmsUrl() + "/admin/api/auth/login").tag("login").
                connectTimeout(60000).readTimeout(60000).writeTimeout(60000).debug(true).
                body(req).serializer(new JsonSerializer()).responseType(new TypeToken<Result<UserLoginRes>>() {
                }.getType()).
                parser(new TypedJsonParser<>()).build().execute(new ResultCallback<Result<UserLoginRes>>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(getActivity(), getString(R.string.logging_in), "login");
                    }

                    @Override
                    public void onSuccess(Result<UserLoginRes> result) {
                        if (result.getCode() == 0) {
                            // A successful login resets the shared failure counter, stores the
                            // session with the encrypted password, and continues the chain with
                            // the agreement check for the returned login id.
                            UlinkApplication.loginFailedCount = 0;
                            saveLoginResult(result, encryptedPassword);
                            saveAgreementUserId(result.getData().getUser().getLoginId());
                        } else {
                            // Only a non-zero result code raises the counter. A transport error,
                            // handled in onError, leaves it unchanged.
                            UlinkApplication.loginFailedCount++;
                            ToastUtils.show(getActivity(), getString(R.string.login_failed) + result.getMessage());
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.show(getActivity(), getString(R.string.login_failed) + msg);
                    }
                });
    }

    private void saveLoginResult(Result<UserLoginRes> mLoginResult, String encryptedPassword) {
        UserSession.saveLoginWithPassword(mLoginResult, encryptedPassword);
    }

    /**
     * Posts the device id and user id to fetch agreements that are not yet signed. A non-empty
     * list leads to signing; a null or empty list goes straight to the server query.
     */
    private void saveAgreementUserId(String userId) {
        JSONObject object = new JSONObject();
        try {
            object.put("deviceString", DeviceIdUtil.getDeviceId(getContext()));
            object.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2.jsonRequest().url(Config.getVmsUrl() + "/admin/ecm/getUnDoAgreement").body(object.toString()).debug(true).
                parser(new TypedJsonParser<>()).responseType(new TypeToken<Result<List<Agreement>>>() {
                }.getType()).build().execute(new ResultCallback<Result<List<Agreement>>>() {
                    @Override
                    public void onSuccess(Result<List<Agreement>> result) {
                        if (result.getData() != null && result.getData().size() > 0) {
                            signAgreements(result.getData(), userId);
                        } else {
                            queryOaServer();
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.show(getActivity(), msg);
                        clearSession();
                    }
                });
    }

    /**
     * Collects only the ids of agreements whose active flag is 1. For example, flags 1, 0 and 1
     * give the first and third ids. If none are active, an empty array is still posted.
     */
    private void signAgreements(List<Agreement> agreements, String userId) {
        JSONArray ids = new JSONArray();
        for (Agreement agreement : agreements) {
            if (agreement.getIsActive() == 1) {
                ids.put(agreement.getId());
            }
        }
        JSONObject object = new JSONObject();
        try {
            object.put("promiseIds", ids);
            object.put("operateSystem", "ANDROID");
            object.put("deviceString", DeviceIdUtil.getDeviceId(getContext()));
            object.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2.jsonRequest().url(Config.getVmsUrl() + "/admin/ecm/promiseAgreement").tag("promiseAgreement").body(object.toString())
                .debug(true).parser(new TypedJsonParser<>()).responseClass(Result.class).build().execute(new ResultCallback<Result>() {
                    @Override
                    public void onSuccess(Result result) {
                        if (result.getCode() != 0) {
                            // The "do_user_agreement" flag records the outcome. It is false on a
                            // failed code or an error and true on success, and only success
                            // continues to queryOaServer.
                            MmkvStore.putBoolean("do_user_agreement", false);
                            ToastUtils.show(getActivity(), result.getMessage());
                            clearSession();
                            return;
                        }
                        MmkvStore.putBoolean("do_user_agreement", true);
                        queryOaServer();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        MmkvStore.putBoolean("do_user_agreement", false);
                        ToastUtils.show(getActivity(), msg);
                        clearSession();
                    }
                });
    }

    /**
     * The response's "domain" value decides the next step.
     */
    private void queryOaServer() {
        HttpClient2.plainRequest().url(Config.getVmsUrl() + "/admin/ecm/oa").tag("queryVmsServer").debug(true).build().execute(new StringListener() {
            @Override
            public void onResponse(String body) {
                try {
                    JSONObject object = new JSONObject(body);
                    String domain = object.optString("domain");
                    // A missing domain reads as "", which splits into one element. Exactly two
                    // parts, such as "a;b", store "a" as the API server and "b" as the server,
                    // then log in against "a". Any other count opens the main screen directly.
                    String[] domainList = domain.split(";");
                    if (domainList.length == 2) {
                        MmkvStore.putString("oa_api_server", domainList[0]);
                        MmkvStore.putString("oa_server", domainList[1]);
                        loginOA(domainList[0], username, CryptoConfig.encrypt(password));
                    } else {
                        openMainActivity();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not valid JSON does not stop the login; it goes on to the
                    // main screen.
                    openMainActivity();
                }
            }

            @Override
            public void onError(int code, String msg) {
                LogUtils.logError("queryOAServer", msg);
                ToastUtils.show(getActivity(), msg);
                // A failed query clears the session and does not navigate anywhere.
                clearSession();
            }
        });
    }
}

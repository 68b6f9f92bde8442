/*
 * Signs a user in with a phone number and a one-time code, then opens the main screen. The code
 * button checks the number against phonePattern and posts it to the check-code endpoint. On a zero
 * result code it disables the button and starts a 60-second countdown, driven by a Timer whose
 * ticks go through postRunnable. The login button sends a PhoneCodeLoginReq to the login endpoint,
 * stores the result through UserSession with an empty password, and starts MainActivity in a
 * cleared task. The two text-change handlers keep the login button enabled only while both fields
 * are non-empty, and onDestroy cancels any running countdown.
 */
package com.alvoria.phone.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import api.model.Result;
import api.model.UserLoginRes;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.alvoria.phone.activity.MainActivity;
import com.alvoria.phone.model.BaseLoginReq;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.PhoneCodeLoginReq;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.j.JsonSerializer;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号+验证码登录，登录成功定向跳转到主页面。
 */
public class PhoneCodeLoginFragment extends BaseFragment {

    @BindView(R.id.ll_phone)
    View llPhone;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_phone_code)
    EditText etPhoneCode;
    @BindView(R.id.btn_get_phone_code)
    TextView btnRequestPhoneCode;
    @BindView(R.id.btn_login)
    Button btnLogin;

    /**
     * Nothing in this class changes countryCode, so every code request sends "+86" as the prefix.
     */
    private String countryCode = "+86";
    private Timer countdownTimer;
    /**
     * Starting value of each countdown. The first tick fires at once and decrements first, so the
     * button shows "59s" right away and reaches zero on the 60th tick, about 59 seconds later.
     */
    private final int countdownSeconds = 60;
    // 移动/联通/电信手机号码正则
    private final String phonePattern = "((\\+86|0086)?\\s*)((134[0-8]\\d{7})|"
            + "(((13([0-3]|[5-9]))|(14[5-9])|15([0-3]|[5-9])|(16(2|[5-7]))|17([0-3]|[5-8])|18[0-9]|19(1|[8-9]))\\d{8})|"
            + "(14(0|1|4)0\\d{7})|(1740([0-5]|[6-9]|[10-12])\\d{7}))";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_phone_code_login;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
    }

    /**
     * Null or empty input returns false before the regex runs. Pattern.matches needs the whole
     * string to match, so "+86 13812345678" passes, while the same number with trailing characters
     * fails.
     */
    public boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        return Pattern.matches(phonePattern, phone);
    }

    @OnTextChanged(R.id.et_phone)
    public void onPhoneInputChanged(CharSequence s) {
        // Reads the code field on every change, so the button depends on both inputs;
        // onPhoneCodeInputChanged does the mirror check.
        btnLogin.setEnabled(!TextUtils.isEmpty(s) && !TextUtils.isEmpty(etPhoneCode.getText().toString()));
    }

    @OnFocusChange(R.id.et_phone)
    public void onPhoneEdittextFocusChanged(boolean hasFocus) {
        // Copies the input's focus onto the selected state of the surrounding row.
        llPhone.setSelected(hasFocus);
    }

    @OnClick(R.id.btn_get_phone_code)
    public void clickGetPhoneCode() {
        String phone = etPhone.getText().toString();
        // Only numbers that match phonePattern reach the network; anything else just shows a
        // toast.
        if (isValidPhone(phone)) {
            requestPhoneCode(countryCode, phone);
        } else {
            ToastUtils.show(activity, "请输入正确的手机号");
        }
    }

    private void requestPhoneCode(String countryCode, String phone) {
        // onFinish restores clickability whatever the outcome. A sent code also disables the
        // button through onCodeSent, so it stays inert until the countdown ends.
        btnRequestPhoneCode.setClickable(false); // 防止重复发起请求
        JSONObject requestJson = new JSONObject();
        // A put failure is only printed, so the request still goes out with whatever keys were
        // set.
        try {
            requestJson.put("prefix", countryCode);
            requestJson.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The response is parsed as a plain Result, and only its code and message are read.
        HttpClient2.newRequest().url(Config.getVmsUrl() + "/admin/api/auth/getLoginPhoneCheckCode")
                .tag("getLoginPhoneCheckCode")
                .body(requestJson.toString())
                .responseClass(Result.class)
                .parser(new TypedJsonParser<Result>())
                .json(true)
                .build().enqueue(new ResultCallback<Result>() {
            @Override
            public void onStart() {
                super.onStart();
                LoadingProgressDialog.showLoading(activity, "获取中", "getLoginPhoneCheckCode");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                btnRequestPhoneCode.setClickable(true);
                LoadingProgressDialog.stopLoading();
            }

            @Override
            public void onSuccess(Result result) {
                // Code 0 means the code was sent. Any other code shows the server's message and
                // leaves the button usable for a retry.
                if (result.getCode() == 0) {
                    onCodeSent();
                } else {
                    ToastUtils.show(activity, result.getMessage());
                }
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.show(activity, "验证码发送失败：" + message);
            }
        });
    }

    private void onCodeSent() {
        // Disabling is separate from the clickable flag. It keeps the button inert through the
        // countdown after onFinish makes it clickable again.
        btnRequestPhoneCode.setEnabled(false);
        startCountdown();
    }

    private void startCountdown() {
        // Cancels any earlier countdown, so two timers never tick the same button.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            // The counter belongs to each task, so every new countdown restarts from
            // countdownSeconds.
            int secondsLeft = countdownSeconds;

            @Override
            public void run() {
                // The timer callback runs on the Timer's own thread, so the view update is handed
                // to postRunnable instead of touching the button here.
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        tickCountdown();
                    }
                });
            }

            private void tickCountdown() {
                --secondsLeft;
                btnRequestPhoneCode.setText(secondsLeft + "s后重新获取");
                // At zero the timer stops and the button is re-enabled, and the retry text
                // replaces the "0s" text set just above.
                if (secondsLeft == 0) {
                    countdownTimer.cancel();
                    btnRequestPhoneCode.setText("重新获取");
                    btnRequestPhoneCode.setEnabled(true);
                }
            }
        }, 0, 1000);
    }

    @OnClick(R.id.btn_login)
    public void login() {
        String phone = etPhone.getText().toString();
        String phoneCode = etPhoneCode.getText().toString();
        // Only emptiness is checked here; unlike the code request, the number is not matched
        // against phonePattern.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(activity, "手机号不能为空");
            return;
        }
        if (TextUtils.isEmpty(phoneCode)) {
            ToastUtils.show(activity, "验证码不能为空");
            return;
        }

        PhoneCodeLoginReq loginReq = new PhoneCodeLoginReq(phone, phoneCode);
        requestLogin(loginReq, new ResultCallback<Result<UserLoginRes>>() {
            @Override
            public void onStart() {
                super.onStart();
                LoadingProgressDialog.showLoading(activity, "登录中", "login");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingProgressDialog.stopLoading();
            }

            @Override
            public void onSuccess(Result<UserLoginRes> result) {
                if (result.getCode() == 0) {
                    // An empty string is stored as the password, since this flow has none.
                    saveLoginResult(result, "");
                    navigateToMain();
                } else {
                    ToastUtils.show(activity, result.getMessage());
                }
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.show(activity, message);
            }
        });
    }

    private void requestLogin(BaseLoginReq loginReq, ResultCallback<Result<UserLoginRes>> callback) {
        // TypeToken keeps the full generic type Result<UserLoginRes>, which a plain class literal
        // would lose to erasure.
        Type returnType = new TypeToken<Result<UserLoginRes>>() {
        }.getType();
        // Unlike the code request, the body is the request object itself, turned into JSON by
        // JsonSerializer.
        HttpClient2.newRequest().url(Config.getVmsUrl() + "/admin/api/auth/login")
                .tag("login")
                .json(true)
                .body(loginReq)
                .serializer(new JsonSerializer())
                .responseType(returnType)
                .parser(new TypedJsonParser<Result<UserLoginRes>>())
                .build()
                .enqueue(callback);
    }

    private void navigateToMain() {
        Intent intent = new Intent(activity, MainActivity.class);
        // NEW_TASK combined with CLEAR_TASK discards the current task, so going back from the main
        // screen does not return to this login screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("JumpFromLogin", true);
        startActivity(intent);
    }

    private void saveLoginResult(Result<UserLoginRes> result, String password) {
        UserSession.saveLoginWithPassword(result, password);
    }

    @OnTextChanged(R.id.et_phone_code)
    public void onPhoneCodeInputChanged(CharSequence s) {
        // Same rule as onPhoneInputChanged: the button needs both fields to be non-empty.
        btnLogin.setEnabled(!TextUtils.isEmpty(s) && !TextUtils.isEmpty(etPhone.getText().toString()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer so that no more ticks are posted after the fragment is destroyed.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

}

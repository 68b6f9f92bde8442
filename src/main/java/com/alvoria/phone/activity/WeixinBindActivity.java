/*
 * Links the WeChat id passed in the launching intent as "wxId" to a phone number checked by an SMS
 * code, then logs the user in. clickGetPhoneCode validates the number and calls requestPhoneCode;
 * on success the button is disabled and a 60-second countdown runs on a Timer whose ticks are
 * posted to the UI thread. login checks the three inputs and calls bindWechat, which on result
 * code 0 stores the session and replaces the task with MainActivity. onDestroy cancels the timer,
 * and updateCountdown checks isDestroyed for any tick already posted.
 */
package com.alvoria.phone.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import api.model.Result;
import api.model.UserLoginRes;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.alvoria.phone.model.Config;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信绑定界面
 */
public class WeixinBindActivity extends BaseActivity {

    /**
     * Injected by WeixinBindActivity_ViewBinding; llPhone is only toggled selected to follow the
     * focus of et_phone.
     */
    @BindView(R.id.ll_phone)
    View llPhone;

    @BindView(R.id.et_phone)
    EditText etPhone;

    @BindView(R.id.et_phone_code)
    EditText etPhoneCode;

    @BindView(R.id.btn_get_phone_code)
    TextView btnRequestPhoneCode;

    /**
     * 发送验证码倒计时
     */
    private final int countdownSeconds = 60;

    /**
     * 手机号正则
     */
    private final String phoneRegex = "((\\+86|0086)?\\s*)((134[0-8]\\d{7})|(((13([0-3]|[5-9]))|(14[5-9])|15([0-3]|[5-9])|(16(2|[5-7]))|" +
            "17([0-3]|[5-8])|18[0-9]|19(1|[8-9]))\\d{8})|(14(0|1|4)0\\d{7})|(1740([0-5]|[6-9]|[10-12])\\d{7}))";
    /**
     * 区号
     */
    private String areaCode = "+86";

    /**
     * Null until the first code is sent; replaced on each countdown start and cancelled when the
     * count reaches zero or the activity is destroyed.
     */
    private Timer countdownTimer;

    @Override
    public void initView() {

    }

    /**
     * 验证码发送成功
     */
    private void onPhoneCodeSent() {
        // Disabled rather than just made unclickable, so the setClickable(true) in
        // requestPhoneCode's onFinish does not allow another request; only the countdown's final
        // tick enables it again.
        btnRequestPhoneCode.setEnabled(false);
        startCountdown();
    }

    private void goToMain() {
        Intent i = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK removes this screen and everything beneath it, so Back from the
        // main screen cannot return here.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("JumpFromLogin", true);
        startActivity(i);
        finish();
    }

    /**
     * 绑定微信账号
     *
     * @param WXId 微信ID
     */
    private void bindWechat(String WXId, String phone, String checkCode) {
        // If a put throws, the exception is only printed and the request is still sent with the
        // fields added so far.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", WXId);
            jsonObject.put("phone", phone);
            jsonObject.put("checkCode", checkCode);
            // 微信
            jsonObject.put("authType", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The TypeToken keeps the generic type Result<UserLoginRes> for the parser despite
        // erasure; the tag is the same string passed to showLoading as its third argument.
        HttpClient2.post()
                .url(Config.getVmsUrl() + "/admin/api/auth/WXBind")
                .tag("WXBind")
                .content(jsonObject.toString())
                .json(true)
                .type(new TypeToken<Result<UserLoginRes>>() {
                }.getType())
                .parser(new TypedJsonParser<>())
                .build()
                .enqueue(new ResultCallback<Result<UserLoginRes>>() {
                    @Override
                    public void onSuccess(Result<UserLoginRes> res) {
                        // Only code 0 counts as success; the login result is stored with an empty
                        // password before the task is replaced.
                        if (res.getCode() == 0) {
                            UserSession.saveLoginWithPassword(res, "");
                            goToMain();
                        } else {
                            // A nonzero code shows the server's message and leaves the form as it
                            // is, so the user can correct the input and retry.
                            ToastUtils.show(WeixinBindActivity.this, res.getMessage());
                        }
                    }

                    @Override
                    public void onError(int errorCode, String tips) {
                        ToastUtils.show(WeixinBindActivity.this, tips);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Hides the dialog that onStart opened.
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(WeixinBindActivity.this, "绑定中", "WXBind");
                    }
                });
    }

    /**
     * 获取手机验证码
     *
     * @param area  国家区号
     * @param phone 手机号码
     */
    private void requestPhoneCode(String area, String phone) {
        // Made unclickable while the request is in flight so repeated taps do not send duplicates;
        // onFinish restores clickability.
        btnRequestPhoneCode.setClickable(false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("prefix", area);
            jsonObject.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Parsed as a raw Result because only the code and message are read.
        HttpClient2.post()
                .url(Config.getVmsUrl() + "/admin/api/auth/getBindPhoneCheckCode")
                .tag("getBindPhoneCheckCode")
                .content(jsonObject.toString())
                .clazz(Result.class)
                .parser(new TypedJsonParser<>())
                .json(true)
                .build()
                .enqueue(new ResultCallback<Result>() {

                    @Override
                    public void onSuccess(Result res) {
                        if (res.getCode() == 0) {
                            onPhoneCodeSent();
                        } else {
                            ToastUtils.show(WeixinBindActivity.this, res.getMessage());
                        }
                    }

                    @Override
                    public void onError(int errorCode, String tips) {
                        ToastUtils.show(WeixinBindActivity.this, "验证码发送失败：" + tips);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        btnRequestPhoneCode.setClickable(true);
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(WeixinBindActivity.this, "获取中", "getBindPhoneCheckCode");
                    }
                });
    }

    /**
     * 开始计时
     */
    private void startCountdown() {
        // Cancelling the previous timer stops two tasks from decrementing the label at the same
        // time.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            // Each task has its own counter. With a delay of 0 and pre-decrement, the first tick
            // fires at once and shows 59s, and the sixtieth tick, about 59 seconds later, reaches
            // 0.
            int seconds = countdownSeconds;

            private void updateCountdown() {
                if (isDestroyed()) return; // a tick posted before onDestroy cancelled the timer
                btnRequestPhoneCode.setText(--seconds + "s后重新获取");
                if (seconds == 0) {
                    // Cancelled from the UI thread inside the tick, so no later run is scheduled.
                    countdownTimer.cancel();
                    btnRequestPhoneCode.setText("重新获取");
                    btnRequestPhoneCode.setEnabled(true);
                }
            }

            @Override
            public void run() {
                // Timer runs on a background thread and views may only be touched on the main
                // thread, so each tick is posted there.
                runOnUiThread(this::updateCountdown);
            }
        };
        countdownTimer.schedule(timerTask, 0, 1000);
    }

    /**
     * 检查手机号
     *
     * @param phone 手机号
     */
    public boolean isValidPhone(String phone) {
        // Null or empty input is rejected before the regex runs.
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        // Pattern.matches requires the whole string to match; an optional +86 or 0086 prefix with
        // whitespace is allowed, e.g. "13812345678" matches as 138 plus eight digits.
        return Pattern.matches(phoneRegex, phone);
    }

    @Override
    protected void onDestroy() {
        // Stops further ticks; one already posted finds the activity destroyed (updateCountdown).
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_weixin_bind;
    }

    @Override
    public void initData() {
    }

    @OnFocusChange(R.id.et_phone)
    public void onPhoneEdittextFocusChanged(boolean hasFocus) {
        llPhone.setSelected(hasFocus);
    }

    @OnClick(R.id.btn_get_phone_code)
    public void clickGetPhoneCode() {
        String phone = etPhone.getText().toString();
        if (isValidPhone(phone)) {
            // areaCode is never reassigned in this class, so every request sends "+86".
            requestPhoneCode(areaCode, phone);
        } else {
            ToastUtils.show(this, "请输入正确的手机号");
        }
    }

    @OnClick(R.id.iv_back)
    public void cancel() {
        // Back explicitly reopens LoginActivity and then finishes this screen.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @OnClick(R.id.btn_login)
    public void login() {
        String phone = etPhone.getText().toString();
        String phoneCode = etPhoneCode.getText().toString();
        String WXId = getIntent().getStringExtra("wxId");
        String msg = "";
        // The first empty field decides the message, checked in the order phone, code, WeChat id.
        // The phone is only tested for emptiness here, not against the regex.
        if (TextUtils.isEmpty(phone)) {
            msg = "手机号不能为空";
        } else if (TextUtils.isEmpty(phoneCode)) {
            msg = "验证码不能为空";
        } else if (TextUtils.isEmpty(WXId)) {
            msg = "微信ID不能为空";
        }
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.show(this, msg);
        } else {
            bindWechat(WXId, phone, phoneCode);
        }
    }
}

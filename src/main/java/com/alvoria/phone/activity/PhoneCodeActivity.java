/*
 * Asks for a phone number, sends it a verification code, checks the code the user types, and then
 * routes into a live event. The country code starts as +86 and can be replaced from a picker
 * screen, and the number must match a mainland pattern before a code is requested. A successful
 * send disables the request button for a 60-step countdown. A successful check stores a token and
 * a temporary user id per live id in MmkvStore. A register check then chooses between the living
 * screen and the pre-register screen, each opened with this screen's own intent before it
 * finishes.
 */
package com.alvoria.phone.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import api.model.Result;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.alvoria.phone.model.Config;
import com.alvoria.phone.utils.AppLocaleUtils;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.alvoria.phone.view.phonecode.Country;
import com.alvoria.phone.view.phonecode.Language;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.callback.StringListener;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.base.log.AppLogger;
import com.mideto.ulink.poc.R;
import com.gyf.immersionbar.ImmersionBar;

import ecm.model.LiveInfo;

import java.io.IOException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入手机号获取并校验验证码页面
 */
public class PhoneCodeActivity extends BaseActivity {
    private static final String TAG = PhoneCodeActivity.class.getSimpleName();

    /**
     * Read from the live_info extra. It may be null, in which case an empty live id is used in
     * storage keys and requests.
     */
    private LiveInfo liveInfo;

    /** 国家码 */
    private String countryCode;
    /**
     * Holds the text from the last press of the request-code button, even when that text failed
     * the pattern check. checkPhoneCode verifies this value, not the current field.
     */
    private String phoneNumber;

    @BindView(R.id.ll_phone)
    View llPhone;
    @BindView(R.id.tv_country_code)
    TextView tvCountryCode;
    /** 手机号码输入框 */
    @BindView(R.id.et_phone)
    EditText etPhone;
    /** 获取验证码按钮 */
    @BindView(R.id.btn_get_phone_code)
    TextView btnRequestPhoneCode;
    /** 手机验证码输入框 */
    @BindView(R.id.et_phone_code)
    EditText etPhoneCode;
    /** 下一步按钮 */
    @BindView(R.id.btn_next_step)
    Button btnNextStep;

    @BindView(R.id.tv_meeting_title)
    TextView tvMeetingTitle;

    /**
     * Accepts an optional +86 or 0086 prefix followed by spaces, then an 11-digit number grouped
     * by leading digits. For example, 13812345678 matches as 138 followed by eight digits, and +86
     * 13812345678 also matches. Pattern.matches requires the whole string to match.
     */
    private final String phonePattern = "((\\+86|0086)?\\s*)((134[0-8]\\d{7})|(((13([0-3]|[5-9]))" +
            "|(14[5-9])|15([0-3]|[5-9])|(16(2|[5-7]))|17([0-3]|[5-8])|18[0-9]|19(1|[8-9]))\\d{8})" +
            "|(14(0|1|4)0\\d{7})|(1740([0-5]|[6-9]|[10-12])\\d{7}))";

    // 获取验证码按钮倒计时
    private final int countdownSeconds = 60;
    /**
     * Replaced on each new countdown and cancelled in onDestroy; a tick already posted then finds
     * the screen destroyed and leaves its views alone.
     */
    private Timer countdownTimer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_phone_code;
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        liveInfo = intent.getParcelableExtra("live_info");

        countryCode = "+86";
    }

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
        
        if (liveInfo != null) {
            tvMeetingTitle.setText(liveInfo.getSubject());
        }

        tvCountryCode.setText(countryCode);
        // The country list is loaded in simplified Chinese only when the app locale equals
        // Locale.CHINA, and in English otherwise. The load time is logged, and a failed load is
        // only printed.
        Locale locale = AppLocaleUtils.getLocale(this);
        if(Locale.CHINA.equals(locale)){
            try {
                long start = System.currentTimeMillis();
                Country.load(PhoneCodeActivity.this,Language.SIMPLIFIED_CHINESE);
                long end = System.currentTimeMillis();
                AppLogger.debug(TAG,"加载简体中文国家码，耗时："+(end-start)+"ms");
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }else{
            try {
                long start = System.currentTimeMillis();
                Country.load(PhoneCodeActivity.this,Language.ENGLISH);
                long end = System.currentTimeMillis();
                AppLogger.debug(TAG,"加载英文国家码，耗时："+(end-start)+"ms");
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches openCountryPicker. The result code is not checked, so any
        // returned intent with data is used. The picked entry arrives as JSON and gets a plus sign
        // before its code field, so code 1 shows as +1.
        if (requestCode == 0 && data != null) {
            String countryJson = data.getStringExtra("country");
            JSONObject country = null;
            try {
                country = new JSONObject(countryJson);
                countryCode = "+" + country.optString("code");
                tvCountryCode.setText(countryCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @OnClick(R.id.btn_back)
    public void onBack() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The timer is stopped before teardown; a tick it posted before that checks isDestroyed,
        // as cancel cannot recall it.
        if(countdownTimer!=null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
        // Country.destroy runs after the base teardown and pairs with the Country.load call in
        // initView.
        Country.destroy();
    }

    /**
     * 手机验证码输入框内容改变
     */
    @OnTextChanged(R.id.et_phone_code)
    public void onPhoneCodeInputChanged(CharSequence s) {
        // Next is enabled only while both the code field and the phone field are non-empty.
        // onPhoneInputChanged applies the same rule from the phone field's side.
        btnNextStep.setEnabled(!TextUtils.isEmpty(s) && !TextUtils.isEmpty(etPhone.getText().toString()));
    }

    /**
     * 手机输入框焦点改变
     */
    @OnFocusChange(R.id.et_phone)
    public void onPhoneEdittextFocusChanged(boolean hasFocus) {
        llPhone.setSelected(hasFocus);
    }

    /**
     * 手机号输入框 内容改变
     */
    @OnTextChanged(R.id.et_phone)
    public void onPhoneInputChanged(CharSequence s) {
        btnNextStep.setEnabled(!TextUtils.isEmpty(s) && !TextUtils.isEmpty(etPhoneCode.getText().toString()));
    }

    /**
     * 下一步，校验手机验证码
     */
    @OnClick(R.id.btn_next_step)
    public void checkPhoneCode() {
        String code = etPhoneCode.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show(PhoneCodeActivity.this, "验证码不能为空");
            return;
        }
        // phoneNumber is set only by requestPhoneCode, so this check fails if no code was ever
        // requested.
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.show(PhoneCodeActivity.this, "手机号不能为空");
            return;
        }

        // The number is saved under phone_number before verification, so it stays stored even if
        // the check then fails.
        MmkvStore.putString("phone_number", phoneNumber);
        verifyPhoneCode(phoneNumber, code);
    }

    /**
     * 打开国家选择界面
     */
    @OnClick(R.id.tv_country_code)
    public void openCountryPicker() {
        Intent intent = new Intent(this, ContainerActivity.class);
        // content_type 5 opens the picker inside ContainerActivity, and request code 0 brings the
        // choice back through onActivityResult.
        intent.putExtra("content_type", 5);
        startActivityForResult(intent, 0);
    }

    /**
     * 请求验证码
     */
    @OnClick(R.id.btn_get_phone_code)
    public void requestPhoneCode() {
        phoneNumber = etPhone.getText().toString();
        if (!isValidPhone(phoneNumber)) {
            ToastUtils.show(PhoneCodeActivity.this, "请输入正确的手机号");
            return;
        }
        // The button stops taking clicks while the send is in flight. onFinish makes it clickable
        // again, and a successful send also disables it for the countdown.
        btnRequestPhoneCode.setClickable(false);
        sendPhoneCode(countryCode, phoneNumber);
    }

    /**
     * 判断手机号合法性
     *
     * @param phone 手机号
     */
    public boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        return Pattern.matches(phonePattern, phone);
    }

    /**
     * 发送手机验证码
     *
     * @param prefix      国家码
     * @param mobilePhone 手机号
     */
    private void sendPhoneCode(String prefix, String mobilePhone) {
        JSONObject json = new JSONObject();
        try {
            json.put("prefix", prefix);
            json.put("mobilePhone", mobilePhone);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Code 0 starts the countdown. Any other code or a transport error only shows a message,
        // and the button becomes clickable again in either case.
        HttpClient2.getInstance()
                .url(Config.getVmsUrl() + "/admin/api/v2/associated/sendPhoneCode")
                .body(json.toString())
                .resultType(Result.class)
                .parser(new TypedJsonParser<>())
                .json(true)
                .build().enqueue(new ResultCallback<Result>() {
            @Override
            public void onResult(Result result) {
                if (result.getCode() == 0) {
                    onCodeSent();
                } else {
                    ToastUtils.show(PhoneCodeActivity.this, result.getMessage());
                }
            }

            @Override
            public void onError(int i, String s) {
                ToastUtils.show(PhoneCodeActivity.this, "验证码发送失败：" + s);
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
                LoadingProgressDialog.showLoading(PhoneCodeActivity.this, "校验中", "checkPhoneCode");
            }
        });
    }

    /**
     * 验证码发送成功
     */
    private void onCodeSent() {
        // Disabling the button, not just making it unclickable, keeps it inert after onFinish
        // restores clickability, until the countdown enables it again.
        btnRequestPhoneCode.setEnabled(false);
        startCountdown();
    }

    /**
     * 获取验证码按钮倒计时
     */
    private void startCountdown() {
        // Any running countdown is cancelled first so two timers never update the same label.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            // The counter lives inside the task, so each new countdown starts again from
            // countdownSeconds.
            int remainingSeconds = countdownSeconds;

            @Override
            public void run() {
                // java.util.Timer runs tasks on its own thread, so each tick is posted to the UI
                // thread before it touches views.
                runOnUiThread(() -> tick());
            }

            private void tick() {
                if (isDestroyed()) return;
                // The first tick fires at once, so the label reads 59s, then 58s, and so on. The
                // 60th tick, about 59 seconds in, reaches 0, cancels the timer and restores the
                // button.
                remainingSeconds--;
                btnRequestPhoneCode.setText(remainingSeconds + "s");
                if (remainingSeconds == 0) {
                    countdownTimer.cancel();
                    btnRequestPhoneCode.setText("重新获取");
                    btnRequestPhoneCode.setEnabled(true);
                }
            }
        }, 0, 1000);
    }

    /**
     * 验证手机验证码是否正确
     *
     * @param mobile 手机号
     * @param code   验证码
     */
    private void verifyPhoneCode(String mobile, String code) {
        JSONObject json = new JSONObject();
        try {
            json.put("mobilePhone", mobile);
            json.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This call reads the raw reply string instead of a Result, because it needs the data
        // object carrying token and liveUserId.
        HttpClient2.getInstance()
                .url(Config.getVmsUrl() + "/admin/api/v2/associated/checkPhoneCode")
                .tag("checkPhoneCode")
                .body(json.toString())
                .json(true)
                .build().enqueue(new StringListener() {

            @Override
            public void onResponse(String s) {
                try {
                    JSONObject result = new JSONObject(s);
                    int code = result.optInt("code", -1);
                    // A missing code counts as -1, which is a failure. A success without a data
                    // object does nothing further and leaves the user on this screen.
                    if (code == 0) {
                        JSONObject data = result.optJSONObject("data");
                        if (data != null) {
                            String token = data.optString("token");
                            String liveUserId = data.optString("liveUserId");
                            String liveId = liveInfo != null ? liveInfo.getId() : "";
                            // Both keys end with the live id, so with no liveInfo they end in an
                            // empty id.
                            MmkvStore.putString("live_token_" + liveId, token);
                            MmkvStore.putString("live_tmp_user_id_" + liveId, liveUserId);
                            // checkLiveRegister reads the token back from MmkvStore, so the token
                            // must be written before this call.
                            checkLiveRegister();
                        }
                    } else {
                        ToastUtils.show(PhoneCodeActivity.this, result.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int i, String s) {
                ToastUtils.show(PhoneCodeActivity.this, "验证码校验失败：" + s);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingProgressDialog.stopLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                LoadingProgressDialog.showLoading(PhoneCodeActivity.this, "校验中", "checkPhoneCode");
            }
        });
    }

    private void checkLiveRegister() {
        String liveId = liveInfo != null ? liveInfo.getId() : "";
        JSONObject json = new JSONObject();
        try {
            json.put("token", MmkvStore.getString("live_token_" + liveId, ""));
            json.put("destId", liveId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2.getInstance()
                .url(Config.getVmsUrl() + "/admin/api/v2/associated/checkLiveRegister")
                .body(json.toString())
                .json(true)
                .resultType(Result.class)
                .parser(new TypedJsonParser<>())
                .build().enqueue(new ResultCallback<Result>() {

            @Override
            public void onResult(Result result) {
                // The reply message is stored as the temporary user name whatever the result code
                // is.
                MmkvStore.putString("live_tmp_user_name", result.getMessage());
                // Code 1 goes straight to the living screen, and every other code leads to
                // pre-registration.
                if (result.getCode() == 1) {
                    goToLiving();
                } else {
                    goToPreRegister();
                }
            }

            @Override
            public void onError(int i, String s) {
                ToastUtils.show(PhoneCodeActivity.this, s);
                // A transport error shows the message and then closes this screen.
                finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingProgressDialog.stopLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                LoadingProgressDialog.showLoading(PhoneCodeActivity.this, getString(R.string.loading));
            }
        });
    }

    private void goToLiving() {
        // Reusing this screen's intent forwards its extras, such as live_info, to the next screen,
        // with finishedPreRegister and ulink_confid added on top.
        Intent intent = getIntent();
        intent.setClass(this, LivingAcitivity.class);
        intent.putExtra("finishedPreRegister", true);
        String confid = liveInfo != null ? liveInfo.getId() : "";
        intent.putExtra("ulink_confid", confid);
        startActivity(intent);
        finish();
    }

    // 跳转预注册界面
    private void goToPreRegister() {
        // Reuses this screen's intent the same way goToLiving does, but without the extra values.
        Intent intent = getIntent();
        intent.setClass(this, PreRegisterActivity.class);
        startActivity(intent);
        finish();
    }

}

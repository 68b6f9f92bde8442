/*
 * Shows a screen for editing the phone number and email passed in through the launching Intent,
 * and saves them to the VMS updateUser endpoint when the header's right-hand save action is
 * tapped. initView fills the two bound EditTexts from the "TEL" and "MAIL" extras. onRightClick
 * checks the phone first and then the email, and calls submitUpdate only when both pass. The
 * request sends the stored user id with the two values and shows a loading dialog while it runs. A
 * zero result code closes the screen; any other outcome keeps it open with a toast.
 */
package com.alvoria.phone.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;

import api.model.Result;

import butterknife.BindView;

import com.alvoria.phone.model.Config;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.ulink.poc.R;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountModifyActivity extends BaseHeadActivity {
    @BindView(R.id.et_tel)
    EditText etTel;

    @BindView(R.id.et_email)
    EditText etMail;

    @Override
    public int getLayoutId() {
        return R.layout.activity_account_modify;
    }

    @Override
    public void initView() {
        super.initView();

        setTitleText(getString(R.string.account_info));
        setRightText(getString(R.string.account_modify_save));

        etTel.setText(getIntent().getStringExtra("TEL"));
        etMail.setText(getIntent().getStringExtra("MAIL"));
    }

    @Override
    public void initData() {

    }

    /**
     * Takes an optional +86 or 0086 prefix followed by any whitespace, then an 11-digit mobile
     * number whose leading digits fall in the listed ranges. Example: "13812345678" matches
     * through 13[5-9] on "138", followed by the eight digits "12345678"; "+86 13812345678" matches
     * the same way.
     */
    private final String phonePattern = "((\\+86|0086)?\\s*)((134[0-8]\\d{7})|(((13([0-3]|[5-9]))|(14[5-9])|15([0-3]|[5-9])|(16(2|[5-7]))|17([0-3]|[5-8])|18[0-9]|19(1|[8-9]))\\d{8})|(14(0|1|4)0\\d{7})|(1740([0-5]|[6-9]|[10-12])\\d{7}))";

    //邮箱地址验证
    private boolean isEmailValid(String email) {
        //邮箱地址为空，不验证
        if(TextUtils.isEmpty(email)) return true;
        // matcher().matches() must cover the whole string, so an address with extra trailing text
        // fails.
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    //手机号码验证
    private boolean isPhoneValid(String phone) {
        // A blank phone counts as valid, so an empty field passes validation and is sent as an
        // empty string.
        if(TextUtils.isEmpty(phone)) return true;
        // Pattern.matches compiles the pattern on each call and must match the entire input, not
        // just part of it.
        if (Pattern.matches(phonePattern, phone)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a JSON body of id, mobilephone and email and sends it asynchronously. The id comes
     * from the MMKV key "sp_userid", or an empty string when that key is absent. The field text is
     * read again here, which gives the same values onRightClick has just validated.
     */
    private void submitUpdate() {
        String tel = etTel.getText().toString();
        String mail = etMail.getText().toString();

        String baseUrl = Config.getVmsUrl();
        String url = baseUrl + "/admin/api/v2/associated/updateUser";
        JSONObject jo = new JSONObject();
        try {
            jo.put("id", MmkvStore.getString("sp_userid",""));
            jo.put("mobilephone",tel);
            jo.put("email",mail);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The "updateUser" tag is the same tag onStart gives the loading dialog. The response is
        // parsed into a Result, and the token from Config goes in the Authorization header.
        HttpClient2.getInstance().url(url)
                .tag("updateUser")
                .addHeader("Authorization", Config.getVmsToken())
                .body(jo.toString())
                .isJson(true)
                .responseType(Result.class)
                .parser(new TypedJsonParser<>())
                .build()
                .enqueue(new ResultCallback<Result>() {
                    @Override
                    public void onSuccess(Result o) {
                        // A code of 0 means success; any other code shows the server's message and
                        // leaves the screen open so the user can edit and save again.
                        if(o.getCode()==0){
                            ToastUtils.show(AccountModifyActivity.this, "修改成功");

                            Intent intent = new Intent();
                            // Returns result code 0 with an empty Intent to the caller, then
                            // closes this screen.
                            setResult(0,intent);
                            finish();
                        }else{
                            ToastUtils.show(AccountModifyActivity.this,o.getMessage());
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Hides the dialog that onStart opened under the "updateUser" tag.
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(AccountModifyActivity.this, getString(R.string.loading), "updateUser");
                    }

                    @Override
                    public void onError(int i, String s) {
                        ToastUtils.show(AccountModifyActivity.this, "修改失败：" + s);
                    }
                });
    }

    @Override
    protected void onRightClick() {
        super.onRightClick();
        // Phone is checked before email, so when both are bad only the phone message is shown.
        if(!isPhoneValid(etTel.getText().toString())){
            ToastUtils.show(this,"手机号格式不正确");
        }else if(!isEmailValid(etMail.getText().toString())){
            ToastUtils.show(this, "邮箱格式不正确");
        }else{
            submitUpdate();
        }
    }
}

/*
 * Runs a live-stream lucky draw from start to prize claim by calling a backend and showing dialogs
 * on the held Activity. loadInitialConfig posts the draw identifiers to the server, keeps the
 * first award and the user's saved details, and opens the wheel dialog only while that award's
 * activity is open. The wheel and gift dialogs receive this controller and call back into
 * fetchAward, showGiftDialog and showUserInfoDialog. fetchAward must have stored a result before
 * the claim form is confirmed, because the form submits that result's log id through
 * submitUserInfo. Every request carries the token from Config as its Authorization header.
 */
package com.alvoria.phone.view.luckyview;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import api.model.Result;

import app.callback.ResultCallback;

import cm.model.UlinkError;

import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.LotteryAward;
import com.alvoria.phone.model.LotteryInitializeConfigRep;
import com.alvoria.phone.model.LotteryResult;
import com.alvoria.phone.model.LotteryUserInfo;
import com.alvoria.phone.model.LotteryWinner;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.alvoria.phone.view.NormalDialog;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LuckyDrawController {
    /**
     * Set from the first entry of the initial config list on a successful load; stays null until
     * then.
     */
    private LotteryAward award;
    /**
     * Overwritten by every fetchAward response, including ones that are then reported as errors;
     * the claim form reads its log id.
     */
    private LotteryResult result;
    /**
     * Saved contact details from the initial config, used to prefill the claim form; may be null.
     */
    private LotteryUserInfo userInfo;
    private LuckyWheelDialog luckyWheelDialog;
    private GiftDialog giftDialog;
    private WinnerListDialog winnerListDialog;
    private NormalDialog userInfoDialog;
    private MessageListener listener;
    /**
     * Held weakly so the controller does not keep the Activity alive; get() returns null once the
     * Activity has been collected.
     */
    private WeakReference<Activity> activityRef;
    private String liveId; //	直播ID
    private String liveUserId; //	直播用户ID
    private String userType; //	用户类型
    private String status; //	状态值
    private String supply;
    private String activityId;

    /**
     * With this constructor every request parameter stays null, and org.json drops null values, so
     * request bodies omit those keys.
     */
    public LuckyDrawController(Activity context) {
        this.activityRef = new WeakReference<>(context);
    }

    public LuckyDrawController(Activity context, String liveId, String liveUserId, String userType, String status, String supply, String activityId) {
        this.liveId = liveId;
        this.liveUserId = liveUserId;
        this.userType = userType;
        this.status = status;
        this.supply = supply;
        this.activityId = activityId;
        this.activityRef = new WeakReference<>(context);
    }

    /**
     * Accepts an optional "+86" or "0086" prefix and optional whitespace, then an 11-digit number
     * beginning with 1 whose next digits fall in the listed ranges; the whole string must match.
     * For example, "13812345678" passes as "138" plus eight digits, "+86 13812345678" also passes,
     * and "12812345678" fails because no branch starts with "12".
     */
    private boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)) return false;
        String regex = "((\\+86|0086)?\\s*)((134[0-8]\\d{7})|(((13([0-3]|[5-9]))|(14[5-9])|15([0-3]|[5-9])|(16(2|[5-7]))|17([0-3]|[5-8])|18[0-9]|19(1|[8-9]))\\d{8})|(14(0|1|4)0\\d{7})|(1740([0-5]|[6-9]|[10-12])\\d{7}))";
        return Pattern.matches(regex, phone);
    }

    /**
     * 抽奖初始化查询
     */
    private void fetchInitializeConfig(String liveId, String liveUserId, String userType, String status, String lotterySortType,
                                       String supply, String activityId,
                                       final ResultCallback<Result<LotteryInitializeConfigRep>> callback) {

        // The keys are literals, so put is not expected to throw here; a null value removes the
        // key instead of writing JSON null.
        JSONObject param = new JSONObject();
        try {
            param.put("liveId", liveId);
            param.put("liveUserId", liveUserId);
            param.put("userType", userType);
            param.put("status", status);
            param.put("lotterySortType", lotterySortType);
            param.put("supply", supply);
            param.put("activityId", activityId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = Config.getVmsUrl() + "/admin/lottery/getInitializeConfig";

        // Shows a loading dialog tagged "getInitializeConfig" while the request runs and hides it
        // in onFinish.
        HttpClient2.post().url(url).tag("getInitializeConfig")
                .addHeader("Authorization", Config.getVmsToken())
                .jsonBody(param.toString())
                .responseType(new TypeToken<Result<LotteryInitializeConfigRep>>() {
                }.getType())
                .parser(new TypedJsonParser<Result<LotteryInitializeConfigRep>>())
                .async(true)
                .build()
                .execute(new HttpCallback<Result<LotteryInitializeConfigRep>>() {
                    @Override
                    public void onStart() {
                        super.onStart();

                        LoadingProgressDialog.showLoading(activityRef.get(), activityRef.get().getString(R.string.loading), "getInitializeConfig");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onFailure(int responseCode, String errorMsg) {
                        // Shows the transport error as a toast here, before handing it to the
                        // callback.
                        ToastUtils.show(activityRef.get(), errorMsg);
                        callback.onError(new UlinkError(responseCode, errorMsg));
                    }

                    @Override
                    public void onResponse(Result<LotteryInitializeConfigRep> response) {
                        // A response is treated as a success only when it carries data; otherwise
                        // its code and message become the error.
                        if (response.getData() != null) {
                            callback.onSuccess(response);
                        } else {
                            callback.onError(new UlinkError(response.getCode(), response.getMessage()));
                        }

                    }
                });
    }

    //获取抽奖结果
    protected void fetchAward(String activityId, final ResultCallback<Result<LotteryResult>> callback) {

        JSONObject param = new JSONObject();
        try {
            param.put("liveId", liveId);
            param.put("liveUserId", liveUserId);
            param.put("userType", userType);
            param.put("activityId", activityId);
            param.put("supply", supply);
        } catch (JSONException e) {
            e.printStackTrace();
        }

//        URL: /admin/lottery/getAward
        String url = Config.getVmsUrl() + "/admin/lottery/getAward";

        // Unlike the other two requests, this one sets its own timeouts and shows no loading
        // dialog.
        HttpClient2.post().url(url).tag("getAward")
                .addHeader("Authorization", Config.getVmsToken())
                .jsonBody(param.toString())
                .responseType(new TypeToken<Result<LotteryResult>>() {
                }.getType())
                .parser(new TypedJsonParser<Result<LotteryResult>>())
                .connectTimeout(5000)
                .readTimeout(5000)
                .writeTimeout(5000)
                .async(true)
                .build()
                .execute(new HttpCallback<Result<LotteryResult>>() {

                    @Override
                    public void onFailure(int responseCode, String errorMsg) {
                        callback.onError(new UlinkError(responseCode, errorMsg));
                    }

                    @Override
                    public void onResponse(Result<LotteryResult> response) {
                        // Stored before the code checks, so a rejected draw still replaces the
                        // previous result.
                        result = response.getData();
                        // Checks in order: a nonzero outer code is an error; then an inner result
                        // code of "-5" is an error that reports the outer code and message;
                        // anything else succeeds.
                        if (response.getCode() != 0) {
                            callback.onError(new UlinkError(response.getCode(), response.getMessage()));
                        } else if ("-5".equals(result.getCode())) {
                            callback.onError(new UlinkError(response.getCode(), response.getMessage()));
                        } else {
                            callback.onSuccess(response);
                        }
                    }
                });
    }

    public String getActivityId() {
        return activityId;
    }

    public LotteryAward getAward() {
        return award;
    }

    public LotteryResult getResult() {
        return result;
    }

    /**
     * True while any one of the wheel, gift or claim dialogs is showing; the winner list dialog is
     * not considered.
     */
    public boolean isShowing() {
        if (luckyWheelDialog == null || !luckyWheelDialog.isShowing())
            if (giftDialog == null || !giftDialog.isShowing())
                if (userInfoDialog == null || !userInfoDialog.isShowing())
                    return false;
        return true;
    }

    /**
     * Forwards to the listener only when one has been set; otherwise the message is dropped.
     */
    protected void notifyListener(String message) {
        if (listener != null) listener.onMessage(message);
    }

    /**
     * Returns this so it can be chained with loadInitialConfig.
     */
    public LuckyDrawController setListener(MessageListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Requests the config in "asc" sort order with the fields given to the constructor, and
     * returns immediately; the dialog appears later from the callback.
     */
    public LuckyDrawController loadInitialConfig() {

        fetchInitializeConfig(liveId, liveUserId, userType, status, "asc",
                supply, activityId, new ResultCallback<Result<LotteryInitializeConfigRep>>() {

                    @Override
                    public void onError(UlinkError error) {
                        ToastUtils.show(activityRef.get(), error.errorMessage);
                    }

                    @Override
                    public void onSuccess(Result<LotteryInitializeConfigRep> model) {
                        // Only the first award in the list is used, and the user's details are
                        // stored before the list is checked.
                        List<LotteryAward> lotteryList = model.getData().getInitialLotteryConfigList();
                        userInfo = model.getData().getUserInfo();
                        // A null or empty list shows a "this draw does not exist" toast and opens
                        // nothing.
                        if (lotteryList == null || lotteryList.isEmpty())
                            ToastUtils.show(activityRef.get(), "该抽奖不存在");
                        else {
                            award = lotteryList.get(0);
                            // Only a status of 1 opens the wheel; any other value shows a "draw
                            // has ended" toast.
                            if (award.getLotteryAwardActivity().getStatus() == 1) {
                                // Skips the dialog when the Activity has already been collected.
                                if (activityRef.get() != null) {
                                    luckyWheelDialog = new LuckyWheelDialog(activityRef.get(), LuckyDrawController.this);
                                    luckyWheelDialog.show();
                                }
                            } else
                                ToastUtils.show(activityRef.get(), "抽奖已结束");
                        }
                    }
                });
        return this;
    }

    /**
     * Builds a new dialog on each call and replaces the stored reference.
     */
    protected void showGiftDialog() {
        giftDialog = new GiftDialog(activityRef.get(), this);
        giftDialog.show();
    }

    /**
     * Shown with the given summaries; this dialog does not count toward isShowing.
     */
    public void showWinnerList(List<LotteryWinner.WinnerSummary> winnerSummaryList) {
        winnerListDialog = new WinnerListDialog(activityRef.get(), winnerSummaryList);
        winnerListDialog.show();
    }

    /**
     * The form cannot be dismissed by cancelling, so it closes only through the confirm or cancel
     * buttons.
     */
    protected void showUserInfoDialog() {
        userInfoDialog = new NormalDialog(activityRef.get())
                .setTitle("收货信息确认").setContent(R.layout.dialog_lottery_user_info)
                .setDialogCancelable(false)
                .setLimitWidth(false)
                .setOnCreateListener(new NormalDialog.OnCreateListener() {
                    @Override
                    public void onDialogCreated(View v, Dialog dialog) {
                        EditText name = dialog.findViewById(R.id.et_name);
                        EditText phone = dialog.findViewById(R.id.et_phone);
                        EditText company = dialog.findViewById(R.id.et_company);

                        // Prefills name, phone and company when saved details exist; the address
                        // field always starts empty.
                        if (userInfo != null) {
                            name.setText(userInfo.getName());
                            phone.setText(userInfo.getPhone());
                            company.setText(userInfo.getCompany());
                        }
                    }
                })
                .setYesOnclickListener(activityRef.get().getString(R.string.confirm), new NormalDialog.YesClickListener() {
                    @Override
                    public void onClick(View v, Dialog dialog) {
                        EditText nameEt = dialog.findViewById(R.id.et_name);
                        EditText phoneEt = dialog.findViewById(R.id.et_phone);
                        EditText companyEt = dialog.findViewById(R.id.et_company);
                        EditText addressEt = dialog.findViewById(R.id.et_address);
                        String name = nameEt.getText().toString();
                        String phone = phoneEt.getText().toString();
                        String company = companyEt.getText().toString();
                        String address = addressEt.getText().toString();


                        // Checks run in order and stop at the first failure: empty name, phone,
                        // company, address, then phone format. Each failure shows a toast and
                        // leaves the dialog open.
                        if (TextUtils.isEmpty(name))
                            ToastUtils.show(activityRef.get(), "姓名不能为空");
                        else if (TextUtils.isEmpty(phone))
                            ToastUtils.show(activityRef.get(), "电话号码不能为空");
                        else if (TextUtils.isEmpty(company))
                            ToastUtils.show(activityRef.get(), "公司不能为空");
                        else if (TextUtils.isEmpty(address))
                            ToastUtils.show(activityRef.get(), "收货地址不能为空");
                        else if (!isValidPhone(phone))
                            ToastUtils.show(activityRef.get(), "电话号码不正确");
                        else {
                            // Uses the log id from the stored draw result, so fetchAward must have
                            // succeeded before the form is confirmed.
                            submitUserInfo(result.getLogId(), name, phone, company, address, new ResultCallback<Result>() {
                                @Override
                                public void onError(UlinkError error) {
                                    ToastUtils.show(activityRef.get(), error.errorMessage);
                                }

                                @Override
                                public void onSuccess(Result model) {
                                    // The dialog closes only after the server accepts the details;
                                    // on error it stays open so the user can retry.
                                    dialog.dismiss();
                                    ToastUtils.show(activityRef.get(), "提交成功");
                                }
                            });
                        }
                    }
                })
                .setNoOnclickListener(activityRef.get().getString(R.string.cancel), new NormalDialog.NoClickListener() {
                    @Override
                    public void onClick(View v, Dialog dialog) {
                        dialog.dismiss();
                    }
                });
        userInfoDialog.show();
    }

    /**
     * Sends the four contact fields as a PUT to the award-log endpoint, with the log id appended
     * to the path.
     */
    protected void submitUserInfo(String logId, String name, String phone, String company, String address, final ResultCallback<Result> callback) {
        JSONObject param = new JSONObject();
        try {
            //名字、电话号码、公司、收货地址
            param.put("name", name);
            param.put("phone", phone);
            param.put("company", company);
            param.put("address", address);
        } catch (JSONException e) {
            e.printStackTrace();
        }

//URL: /admin/lottery/changeLotteryAwardLog/{logId}
        String url = Config.getVmsUrl() + "/admin/lottery/changeLotteryAwardLog/" + logId;
        HttpClient2.putJson().url(url).tag("changeLotteryAwardLog")
                .addHeader("Authorization", Config.getVmsToken())
                .jsonBody(param.toString())
                .responseClass(Result.class)
                .responseParser(new TypedJsonParser<Result>())
                .async(true)
                .build()
                .execute(new HttpCallback<Result>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Shows a loading dialog tagged "changeLotteryAwardLog" for the length of
                        // the request.
                        LoadingProgressDialog.showLoading(activityRef.get(), activityRef.get().getString(R.string.loading), "changeLotteryAwardLog");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onFailure(int responseCode, String errorMsg) {
                        callback.onError(new UlinkError(responseCode, errorMsg));
                    }

                    @Override
                    public void onResponse(Result response) {
                        // A code of 0 means success and passes null as the model; any other code
                        // becomes an error with the server's message.
                        if (response.getCode() == 0) callback.onSuccess(null);
                        else
                            callback.onError(new UlinkError(response.getCode(), response.getMessage()));
                    }
                });
    }

    /**
     * Receives text passed to notifyListener.
     */
    public interface MessageListener {
        void onMessage(String message);
    }

}

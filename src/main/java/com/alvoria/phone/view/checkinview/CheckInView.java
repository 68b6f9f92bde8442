/*
 * Shows a conference sign-in dialog and keeps it in one of four states: not started, in progress,
 * signed in, or ended. The caller sets the conference id, and may also set the remaining and total
 * sign-in time, before showing it. onCreate then either starts the countdown at once or first asks
 * the server for sign-in info and picks a state from the reply. While shown, the dialog listens to
 * conference events through EcmClient and changes state when sign-in starts, changes or the
 * meeting ends. dismiss removes that listener, stops the timer and cancels both requests by their
 * tags.
 */
package com.alvoria.phone.view.checkinview;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import api.model.Result;

import conference.listener.ExtendedConferenceAdapter;
import conference.listener.ExtendedConferenceListener;

import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.SignInfo;
import com.alvoria.phone.utils.DateUtils;
import com.alvoria.phone.utils.DensityUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserSession;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.request.JsonPutRequestBuilder;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.base.log.AppLogger;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;

import ecm.EcmClient;
import ecm.model.LiveInfo;
import ecm.model.LiveOperator;
import ecm.model.SignInEvent;

import java.lang.reflect.Type;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议签到对话框
 */
public class CheckInView extends Dialog {

    private static final String TAG = CheckInView.class.getSimpleName();
    /**
     * Sent in both requests and compared with each event's conference id, so events for other
     * conferences are ignored.
     */
    private String mConferenceId;

    private TextView tvCountdownTime;// 倒计时剩余时间

    private CountdownCircleView countdownCircleView;// 倒计时进度表盘

    private CountDownTimer countDownTimer;

    /**
     * Shown only while sign-in is in progress; switching to not started or signed in hides it.
     */
    private View countdownTimeViews;
    private View signInSuccessViews;
    private Button btnSignIn;// 签到按钮

    private TextView tvSignInStatus;// 签到状态

    /**
     * Zero means unknown: onCreate queries the server when this or mTotalTime is 0.
     */
    private long mCountdownTime;//签到倒计时剩余时间;单位ms
    /**
     * Divisor of the dial progress in onTick; when it comes from the server or an event, it is end
     * time minus start time.
     */
    private long mTotalTime;//签到时间总开始到结束时间；单位ms

    /**
     * Computed in initView, before the views are bound, and applied to the button and status text
     * in onCreate.
     */
    private int topMargin;

    private View startTimeViews;// 签到开始时间
    private TextView tvStartTime;// 签到开始时间

    private enum SignInStatus {
        SIGN_IN_NOT_START,// 签到还未开始
        SIGN_IN_PROGRESS,// 正在签到
        SIGN_IN_SUCCESS,// 签到成功
        SIGN_IN_EXPIRE// 签到过期（签到结束）
    }

    /**
     * Null until the first state switch; the event listener reads it so it does not restart the
     * countdown after sign-in, and to decide whether a start event applies.
     */
    private SignInStatus currentStatus;

    public CheckInView(Context context) {
        super(context, R.style.CustomDialog);
        initView();
    }

    /**
     * Runs from the constructor and sets the width to 80% of the screen width in portrait, or of
     * the screen height in landscape; e.g. a 1080-pixel-wide portrait screen gives an 864-pixel
     * dialog.
     */
    private void initView() {
        setContentView(R.layout.dialog_check_in);

        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        boolean isLandscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int maxWidth = isLandscape ? DensityUtils.getScreenHeight(getContext()) : DensityUtils.getScreenWidth(getContext());
        layoutParams.width = (int) (maxWidth * 0.8);
        window.setAttributes(layoutParams);

        topMargin = getContext().getResources().getDimensionPixelSize(isLandscape ? R.dimen.dp_30 : R.dimen.dp_48);
    }

    /**
     * 获取签到信息
     */
    private void querySignInInfo(ResultCallback<Result<SignInfo>> callback) {
        // A JSONException is only printed, so the request is still sent with whatever was put.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("conferenceId", mConferenceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The TypeToken keeps the generic argument, so the parser can fill Result's data as
        // SignInfo; a plain class literal would lose it.
        Type type = new TypeToken<Result<SignInfo>>() {
        }.getType();
        JsonPutRequestBuilder builder = (JsonPutRequestBuilder) HttpClient2.getInstance()
                .url(Config.getVmsUrl() + "/admin/api/v2/associated/getSignInInfo")
                .tag("getSignInInfo")
                .addHeader("Authorization", Config.getVmsToken())
                .jsonBody(jsonObject.toString())
                .responseType(type)
                .parser(new TypedJsonParser<>())
                .enableLog(true);
        // dismiss cancels this request through the same tag.
        builder.build().enqueue(callback);
    }

    /**
     * 签到
     */
    private void signIn(ResultCallback<Result> callback) {
        // The raw Result class is enough here, since only the code and message of the reply are
        // read.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("conferenceId", mConferenceId);
            jsonObject.put("userId", UserSession.getUserId());
            jsonObject.put("userName", UserSession.getUlinkName());
            jsonObject.put("platForm", "ANDROID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2.getInstance()
                .url(Config.getVmsUrl() + "/admin/api/v2/associated/signInOnline")
                .addHeader("Authorization", Config.getVmsToken())
                .tag("signIn")
                .enableLog(true)
                .jsonBody(jsonObject.toString())
                .responseClass(Result.class)
                .parser(new TypedJsonParser<Result>())
                .build()
                .enqueue(callback);
    }


    /**
     * 设置签到倒计时
     *
     */
    private void startCountDownTimer() {
        // Shows the in-progress layout first; the countdown only runs when both times are
        // positive, otherwise it shows 00:00 and moves straight to the ended state.
        currentStatus = SignInStatus.SIGN_IN_PROGRESS;
        startTimeViews.setVisibility(View.INVISIBLE);
        countdownTimeViews.setVisibility(View.VISIBLE);
        tvSignInStatus.setVisibility(View.INVISIBLE);

        // mTotalTime is the divisor for the dial progress, and a remaining time of zero or less
        // means sign-in is already over.
        if (mCountdownTime > 0 && mTotalTime > 0) {
            btnSignIn.setVisibility(View.VISIBLE);
            //设置倒计时时间
            countDownTimer = new CountDownTimer(mCountdownTime, 1000) {
                // CountDownTimer calls this when the time runs out, not after cancel.
                public void onFinish() {
                    switch2SignInExpireStatus();
                }

                public void onTick(long millisUntilFinished) {
                    // Splits the remaining milliseconds; e.g. 3,725,000 ms gives hour 1, minute 2,
                    // second 5 and shows 01:02:05, while under an hour only mm:ss is shown.
                    long second = millisUntilFinished / 1000 % 60;// 计算目前秒数
                    long minute = millisUntilFinished / (60 * 1000) % 60;// 计算目前分钟数
                    long hour = millisUntilFinished / (60 * 60 * 1000);// 计算目前小时数

                    if (hour > 0) {
                        tvCountdownTime.setText(String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second));
                    } else {
                        tvCountdownTime.setText(String.format(Locale.CHINA, "%02d:%02d", minute, second));
                    }

                    // Share of the whole sign-in window still left, from 0 to 100; e.g. 300,000 ms
                    // left of 600,000 gives 50, so the dial shrinks as time passes.
                    float progress = millisUntilFinished * 1.0f / mTotalTime * 100;
                    // No animation, because a new value arrives every second.
                    countdownCircleView.setProgress(progress, false);
                }
            }.start();
        } else {
            tvCountdownTime.setText("00:00");
            switch2SignInExpireStatus();
        }
    }

    /**
     * 停止倒计时
     */
    private void stopCountDownTimer() {
        // Null until the first countdown starts.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void switch2SignInExpireStatus() {
        // The timer is stopped before the dial animates to empty, so later ticks cannot call
        // setProgress and cancel the finish animation.
        currentStatus = SignInStatus.SIGN_IN_EXPIRE;
        stopCountDownTimer();
        countdownCircleView.finish();
        btnSignIn.setVisibility(View.INVISIBLE);
        tvSignInStatus.setText("签到已结束");
        tvSignInStatus.setVisibility(View.VISIBLE);
    }

    private void switch2SignInNotStartStatus(long startTimeMills) {
        // No countdown runs yet, so the dial is filled to 100 with animation and the scheduled
        // start is shown as HH:mm:ss.
        currentStatus = SignInStatus.SIGN_IN_NOT_START;
        stopCountDownTimer();
        btnSignIn.setVisibility(View.INVISIBLE);
        tvSignInStatus.setText("签到未开始");
        tvSignInStatus.setVisibility(View.VISIBLE);
        countdownTimeViews.setVisibility(View.INVISIBLE);

        tvStartTime.setText(DateUtils.formatMillis(startTimeMills, "HH:mm:ss"));
        startTimeViews.setVisibility(View.VISIBLE);
        countdownCircleView.setProgress(100, true);
    }

    /**
     * 切换到签到成功状态
     */
    private void switch2SignInSuccessStatus() {
        // Reached when a sign-in reply succeeds or the server says the user has already signed in;
        // once set, in-progress events are ignored.
        currentStatus = SignInStatus.SIGN_IN_SUCCESS;
        btnSignIn.setVisibility(View.INVISIBLE);

        stopCountDownTimer();
        countdownCircleView.finish();
        countdownTimeViews.setVisibility(View.INVISIBLE);
        signInSuccessViews.setVisibility(View.VISIBLE);
        tvSignInStatus.setText("您已完成签到");
        tvSignInStatus.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismiss() {
        // Also reached from the close icon, from failed or empty info queries and when sign-in is
        // turned off; the observer is removed and both tagged requests are cancelled so the dialog
        // stops reacting once closed.
        super.dismiss();
        EcmClient.getInstance().removeObserver(listener);
        stopCountDownTimer();
        HttpClient2.cancel("getSignInInfo");
        HttpClient2.cancel("signIn");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound here, after the content view set in the constructor.
        countdownCircleView = findViewById(R.id.countdown_circle_view);
        tvCountdownTime = findViewById(R.id.tv_countdown_time);
        btnSignIn = findViewById(R.id.btn_signin);
        tvSignInStatus = findViewById(R.id.tv_sign_status);
        countdownTimeViews = findViewById(R.id.ll_countdown_time);
        signInSuccessViews = findViewById(R.id.ll_sign_success);
        tvStartTime = findViewById(R.id.tv_start_time);
        startTimeViews = findViewById(R.id.ll_start_time);

        // The casts require the button and the status text to sit directly in a ConstraintLayout.
        ConstraintLayout.LayoutParams signInButtonParams = (ConstraintLayout.LayoutParams) btnSignIn.getLayoutParams();
        signInButtonParams.topMargin = topMargin;
        btnSignIn.setLayoutParams(signInButtonParams);

        ConstraintLayout.LayoutParams statusParams = (ConstraintLayout.LayoutParams) tvSignInStatus.getLayoutParams();
        statusParams.topMargin = topMargin;
        tvSignInStatus.setLayoutParams(statusParams);

        findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        btnSignIn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                signIn(new ResultCallback<Result>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // 发起后台签到后，按钮不可点击避免重复点击
                        btnSignIn.setClickable(false);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // 签到请求结束后，不管结果如何，都开启可点击
                        btnSignIn.setClickable(true);
                    }

                    @Override
                    public void onSuccess(Result result) {
                        // Code 0 is success; any other code shows the server message, and onFinish
                        // makes the button clickable again.
                        if (result.getCode() == 0) {
                            AppLogger.debug(TAG, "签到成功");
                            switch2SignInSuccessStatus();
                        } else {
                            ToastUtils.show(getContext(), result.getMessage());
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.show(getContext(), msg);
                    }
                });
            }
        });

        // Round caps on both the progress and background arcs.
        countdownCircleView.setCap(Paint.Cap.ROUND);

        // 没有签到倒计时时，从后台查询签到信息
        if (mTotalTime == 0 || mCountdownTime == 0) {
            // Runs when the caller gave no times; every path that does not pick a state shows a
            // toast and ends in dismiss.
            querySignInInfo(new ResultCallback<Result<SignInfo>>() {
                @Override
                public void onSuccess(Result<SignInfo> result) {
                    if (result.getCode() == 0) {
                        if (result.getData() != null) {
                            // 判断是否已签到
                            if (result.getData().isSignInStatus()) {
                                switch2SignInSuccessStatus();
                            } else {
                                // Only statuses 0 and 2 are checked; any other status is treated
                                // as in progress.
                                if ("0".equals(result.getData().getStatus())) {//未开始
                                    long startTime = DateUtils.parseToMillis(result.getData().getStartTime(), "yyyy-MM-dd HH:mm:ss");
                                    switch2SignInNotStartStatus(startTime);
                                } else if ("2".equals(result.getData().getStatus())) {//结束
                                    switch2SignInExpireStatus();
                                } else {//进行中
                                    long startConferenceTime = DateUtils.parseToMillis(result.getData().getStartTime(), "yyyy-MM-dd HH:mm:ss");
                                    long endConferenceTime = DateUtils.parseToMillis(result.getData().getEndTime(), "yyyy-MM-dd HH:mm:ss");
                                    // e.g. a window from 10:00:00 to 10:10:00 gives 600,000 ms,
                                    // while the remainder fills mCountdownTime, which is in ms.
                                    mTotalTime = endConferenceTime - startConferenceTime;
                                    AppLogger.debug(TAG, "mTotalTime: " + mTotalTime);
                                    mCountdownTime = result.getData().getRemainder();
                                    startCountDownTimer();
                                }
                            }
                            // Returning here keeps the dialog open once a state has been chosen.
                            return;
                        } else {
                            ToastUtils.show(getContext(), "获取签到信息为空");
                        }

                    } else {
                        ToastUtils.show(getContext(), result.getMessage());
                    }

                    dismiss();
                }

                @Override
                public void onError(int code, String msg) {
                    ToastUtils.show(getContext(), msg);
                    dismiss();
                }
            });
        } else {
            // Times given by the caller are used directly, without a server query.
            startCountDownTimer();
        }

        // Registered in onCreate, which runs on the first show; dismiss unregisters it.
        EcmClient.getInstance().addObserver(listener);
    }

    /**
     * Each setter returns this so calls can be chained; onCreate reads these values on the first
     * show, so they must be set before it.
     */
    public CheckInView setConferenceId(String conferenceId) {
        mConferenceId = conferenceId;
        return this;
    }

    public CheckInView setCountdownTime(long countdownTime) {
        this.mCountdownTime = countdownTime;
        return this;
    }

    public CheckInView setTotalTime(long totalTime) {
        this.mTotalTime = totalTime;
        return this;
    }

    /**
     * Conference events are handled only when their id matches mConferenceId.
     */
    private final ExtendedConferenceListener listener = new ExtendedConferenceAdapter() {
        @Override
        public void onSignIn(SignInEvent event) {
            if (!TextUtils.equals(mConferenceId, event.getConfId())) {
                return;
            }

            // An update can move to any state: status 0 shows the start time, 1 restarts the
            // countdown with the new window unless already signed in, and 2 ends sign-in.
            if ("updateSignInTimeInfo".equalsIgnoreCase(event.getAction())) {// 更新倒计时
                if ("0".equals(event.getStatus())) {
                    //未开始
                    long startTime = DateUtils.parseToMillis(event.getStartTime(), "yyyy-MM-dd HH:mm:ss");
                    switch2SignInNotStartStatus(startTime);
                } else if ("1".equals(event.getStatus()) && currentStatus != SignInStatus.SIGN_IN_SUCCESS) {
                    //进行中
                    stopCountDownTimer();
                    long startConferenceTime = DateUtils.parseToMillis(event.getStartTime(), "yyyy-MM-dd HH:mm:ss");
                    long endConferenceTime = DateUtils.parseToMillis(event.getEndTime(), "yyyy-MM-dd HH:mm:ss");
                    mTotalTime = endConferenceTime - startConferenceTime;
                    AppLogger.debug(TAG, "mTotalTime: " + mTotalTime);
                    mCountdownTime = event.getRemainder();
                    startCountDownTimer();
                } else if ("2".equals(event.getStatus())) {
                    //结束
                    switch2SignInExpireStatus();
                }
            } else if ("startSignInInfo".equalsIgnoreCase(event.getAction()) || "signInStart".equalsIgnoreCase(event.getAction())) {
                if (currentStatus == SignInStatus.SIGN_IN_EXPIRE || currentStatus == SignInStatus.SIGN_IN_NOT_START) {// 只有在签到已过期或未开始时，才进行倒计时更新，避免签到已成功，但signInStart事件又收到
                    //切换到签到正在进行中状态
                    stopCountDownTimer();
                    long startConferenceTime = DateUtils.parseToMillis(event.getStartTime(), "yyyy-MM-dd HH:mm:ss");
                    long endConferenceTime = DateUtils.parseToMillis(event.getEndTime(), "yyyy-MM-dd HH:mm:ss");
                    mTotalTime = endConferenceTime - startConferenceTime;
                    AppLogger.debug(TAG, "mTotalTime: " + mTotalTime);
                    mCountdownTime = event.getRemainder();
                    startCountDownTimer();
                }
            }
        }

        @Override
        public void onLiveOperator(LiveOperator liveOperator) {
            super.onLiveOperator(liveOperator);
            // 判断签到是否有中途被关闭
            if (liveOperator.getData() instanceof LiveInfo && TextUtils.equals(mConferenceId, liveOperator.getLive_id())) {
                LiveInfo liveInfo = (LiveInfo) liveOperator.getData();
                if (liveInfo.getParametersConfig() != null) {
                    if (liveInfo.getStatus() == 2 || liveInfo.getStatus() == 10) {// 判断是否会议已经结束
                        switch2SignInExpireStatus();
                    }
                    // Checked after the status check, so a meeting that has ended and also turned
                    // sign-in off is first set to ended and then dismissed.
                    if (!liveInfo.getParametersConfig().isOpenSignIn()) {
                        dismiss();
                    }
                }
            }
        }
    };

}

/*
 * Shows the details of the conference held in confInfo (topic, room name, booking user, number,
 * start and end time, password) and lets the host extend the meeting or change its password
 * through two dialogs that are built once and reused. initViews reads the arguments bundle and
 * decides whether the two action buttons show, then initData fills the text views. Both run again
 * each time the fragment is unhidden. Confirming a dialog builds a JSON body whose URL and keys
 * depend on getAllConferenceType being "1" and posts it through postRequest. On a zero result
 * code, showSentValues writes the sent value back onto the screen without reloading confInfo.
 */
package com.alvoria.phone.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.model.Result;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvoria.phone.model.Config;
import com.alvoria.phone.utils.DateUtils;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.NumberUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.alvoria.phone.view.NormalDialog;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.ulink.poc.R;
import com.gyf.immersionbar.ImmersionBar;

import ecm.model.ConfInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 *
 */
public class SettingsFragment extends BaseFragment {

    @BindView(R.id.tv_meeting_topic)
    TextView tvMeetingTopic;
    @BindView(R.id.tv_booking_user)
    TextView tvBookingUser;
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;
    @BindView(R.id.tv_meeting_password)
    TextView tvMeetingPassword;
    @BindView(R.id.tv_meeting_account)
    TextView tvMeetingAccount;
    @BindView(R.id.tv_meeting_number)
    TextView tvMeetingNumber;
    @BindView(R.id.rl_meeting_account)
    RelativeLayout rlMeetingAccount;
    @BindView(R.id.settings_title)
    FrameLayout flTitle;
    @BindView(R.id.tv_settings_back)
    TextView tvSettingsBack;
    @BindView(R.id.tv_longer_time)
    TextView tvLongerTime;
    @BindView(R.id.tv_change_password)
    TextView tvChangePassword;
    /**
     * Comes from the arguments bundle, defaulting to the no_password string, and is shown by
     * initData.
     */
    private String meetingPassword;
    /**
     * Set from the arguments or by setConfInfo. While it is null, the update and extend calls show
     * a toast instead of posting.
     */
    private ConfInfo confInfo;
    private NormalDialog longerTimeDialog;
    private NormalDialog changePasswordDialog;

    /**
     * Type "1" conferences go to setConferenceInfo with key "password", all others to changePwd
     * with key "pwd". showSentValues checks for either key.
     */
    private void updateMeetingPassword(String password) {
        if (confInfo != null) {
            String url;
            JSONObject paramData = new JSONObject();
            if ("1".equals(confInfo.getAllConferenceType())) {
                url = Config.getVmsUrl() + "/admin/api/v2/conference/setConferenceInfo/" + confInfo.getId();
                try {
                    paramData.put("password", password);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                url = Config.getVmsUrl() + "/admin/api/v2/conference/changePwd/" + confInfo.getId();
                try {
                    paramData.put("pwd", password);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            postRequest(url, paramData.toString());
        } else {
            ToastUtils.show(getActivity(), "会议信息为空");
        }
    }

    /**
     * Checks the body's keys in a fixed order (password or pwd, then endTime, then time), so each
     * body updates one view at most.
     */
    private void showSentValues(String params) {
        try {
            JSONObject sent = new JSONObject(params);
            if (sent.has("password") || sent.has("pwd")) {
                showPassword(sent.optString(sent.has("password") ? "password" : "pwd"));
            } else if (sent.has("endTime")) {
                tvEndTime.setText(DateUtils.format(sent.getLong("endTime"), "yyyy-MM-dd HH:mm"));
            } else if (sent.has("time") && confInfo != null) {
                // A relative extension is added to confInfo's stored end time, e.g. time 30 adds
                // 30 * 60 * 1000 = 1,800,000 ms. The 60L makes the product long arithmetic.
                tvEndTime.setText(DateUtils.format(confInfo.getEndTime() + sent.getInt("time") * 60L * 1000, "yyyy-MM-dd HH:mm"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts params as a JSON body with the VMS token as the Authorization header. The
     * "execPostRequest" tag is the same one given to the loading dialog. The callback keeps params
     * so that a success can echo them.
     */
    private void postRequest(String url, String params) {
        HttpClient2.getInstance().url(url).addHeader("Authorization", Config.getVmsToken()).tag("execPostRequest")
                .json(true).body(params).resultType(Result.class).parser(new TypedJsonParser<>()).build().execute(new ResultCallback<Result>() {
            @Override
            public void onSuccess(Result res) {
                // A code of 0 counts as success. The sent password or end time is then shown,
                // keeping the current confInfo. Any other code shows the server's message.
                if (res.getCode() == 0) {
                    showSentValues(params);
                    ToastUtils.show(activity, getString(R.string.edit_successfully));
                } else {
                    ToastUtils.show(activity, res.getMessage());
                }

            }

            @Override
            public void onError(int code, String msg) {
                // A transport error only shows its message, and the screen keeps its old values.
                ToastUtils.show(activity, msg);
            }

            @Override
            public void onStart() {
                super.onStart();

                // The loading dialog is opened here and closed in onFinish.
                LoadingProgressDialog.showLoading(getActivity(), getString(R.string.loading), "execPostRequest");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingProgressDialog.stopLoading();
            }
        });
    }

    private void showMeetingInfo(ConfInfo confInfo) {
        // The account row hides when "auto_cloud_room" is true. This runs before the null check,
        // so it applies even without confInfo.
        rlMeetingAccount.setVisibility(MmkvStore.getBoolean("auto_cloud_room",false)?View.GONE:View.VISIBLE);
        if (confInfo != null) {
            tvMeetingTopic.setText(confInfo.getDescription());
            tvMeetingAccount.setText(confInfo.getCloudRoomName());
            tvBookingUser.setText(confInfo.getBookingUserName());
            tvMeetingNumber.setText(confInfo.getConfNum());
            long startTime = confInfo.getStartTime();
            // A zero start time is shown as query_failed instead of a formatted date. The end time
            // below works the same way.
            if (startTime == 0) {
                tvStartTime.setText(getString(R.string.query_failed));
            } else {
                tvStartTime.setText(DateUtils.format(startTime, "yyyy-MM-dd HH:mm"));
            }
            long endTime = confInfo.getEndTime();
            if (endTime == 0) {
                tvEndTime.setText(getString(R.string.query_failed));
            } else {
                tvEndTime.setText(DateUtils.format(endTime, "yyyy-MM-dd HH:mm"));
            }
        } else {
            ToastUtils.show(getActivity(), "会议室信息为空");
        }
    }

    /**
     * Hiding the buttons also dismisses either dialog if it is open, so a dialog already on screen
     * cannot be confirmed after its button is gone.
     */
    private void setActionsVisible(boolean visible) {
        if (visible) {
            tvLongerTime.setVisibility(View.VISIBLE);
            tvChangePassword.setVisibility(View.VISIBLE);
        } else {
            tvLongerTime.setVisibility(View.GONE);
            tvChangePassword.setVisibility(View.GONE);
            if (longerTimeDialog != null && longerTimeDialog.isShowing()) {
                longerTimeDialog.dismiss();
            }
            if (changePasswordDialog != null && changePasswordDialog.isShowing()) {
                changePasswordDialog.dismiss();
            }
        }
    }

    /**
     * The dialog and its content view are inflated on first use only, so later openings reuse the
     * same EditText with its earlier text.
     */
    private void showChangePasswordDialog() {
        if (changePasswordDialog == null) {
            View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_change_password, null);
            changePasswordDialog = new NormalDialog(activity)
                    .setTitle(getString(R.string.change_password))
                    .setContent(contentView)
                    .setYesOnclickListener(getString(R.string.dialog_confirm), (v, dialog) -> onChangePasswordConfirmed(v, dialog))
                    .setNoOnclickListener(getString(R.string.dialog_cancel), (v, dialog) -> dialog.dismiss());
            // A stored "pwd_length" of 0 or less leaves the input without a length cap.
            int pwdMaxLength = MmkvStore.getInt("pwd_length", 0);
            if (pwdMaxLength > 0) {
                EditText etChangePwd = contentView.findViewById(R.id.et_change_pwd);
                InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(pwdMaxLength)};
                etChangePwd.setFilters(filters);
            }
        } else {
            // Returns early so an already visible dialog is not shown again.
            if (changePasswordDialog.isShowing()) {
                return;
            }
        }
        changePasswordDialog.show();
    }

    /**
     * Accepts whole minutes from 1 to 60 inclusive. For example "0" or "61" shows
     * time_range_invalid and leaves the dialog open. The dialog is dismissed only when the input
     * is valid.
     */
    private void onLongerTimeConfirmed(View contentView, Dialog dialog) {
        String time = ((EditText) contentView.findViewById(R.id.et_longer_time)).getText().toString();
        if (TextUtils.isEmpty(time)) {
            ToastUtils.show(activity, getString(R.string.time_empty));
        } else if (!(Integer.parseInt(time) >= 1 && Integer.parseInt(time) <= 60)) {
            ToastUtils.show(activity, getString(R.string.time_range_invalid));
        } else {
            dialog.dismiss();
            extendMeetingTime(time);
        }
    }

    private void onChangePasswordConfirmed(View contentView, Dialog dialog) {
        // The text is sent without checks. An empty value is shown as no_password after a
        // successful post.
        String newPassword = ((EditText) contentView.findViewById(R.id.et_change_pwd)).getText().toString();
        dialog.dismiss();
        updateMeetingPassword(newPassword);
    }

    /**
     * Type "1" sends an absolute endTime, the current end plus the minutes in ms (15 adds
     * 900,000). Other types send the minutes as "time" to the longer endpoint.
     */
    private void extendMeetingTime(String time) {
        // Falls back to 0 if the text does not parse.
        int delayTime = NumberUtils.parseInt(time, 0);
        if (confInfo != null) {
            String url;
            JSONObject paramData = new JSONObject();
            if ("1".equals(confInfo.getAllConferenceType())) {
                url = Config.getVmsUrl() + "/admin/api/v2/conference/setConferenceInfo/" + confInfo.getId();
                try {
                    paramData.put("endTime", confInfo.getEndTime() + delayTime * 60L * 1000);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                url = Config.getVmsUrl() + "/admin/api/v2/conference/longer/" + confInfo.getId();
                try {
                    paramData.put("time", delayTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            postRequest(url, paramData.toString());
        } else {
            ToastUtils.show(getActivity(), "会议信息为空");
        }
    }

    private void showLongerTimeDialog() {
        // This local shadows the field. Both branches point it at the cached dialog before show.
        NormalDialog longerTimeDialog;
        if (this.longerTimeDialog == null) {
            View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_longer_time, null);
            this.longerTimeDialog = new NormalDialog(activity)
                    .setTitle(getString(R.string.longer_time))
                    .setContent(contentView)
                    .setYesOnclickListener(getString(R.string.dialog_confirm), (v, d) -> onLongerTimeConfirmed(v, d))
                    .setNoOnclickListener(getString(R.string.dialog_cancel), (v, d) -> d.dismiss());
            longerTimeDialog = this.longerTimeDialog;
        } else {
            if (this.longerTimeDialog.isShowing()) {
                return;
            }
            longerTimeDialog = this.longerTimeDialog;
        }
        longerTimeDialog.show();
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_settings;
    }

    @Override
    public void initViews() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            confInfo = bundle.getParcelable("confInfo");
            // If the key is missing, the no_password string stands in, and showPassword displays
            // that text.
            meetingPassword = bundle.getString("ulink_meeting_passowrd", getString(R.string.no_password));
            String uuid = bundle.getString("uuid", "");
            String host = bundle.getString("host", "");
            // The actions show only when host is non-empty and equals uuid.
            refreshActions(!TextUtils.isEmpty(host) && TextUtils.equals(uuid, host));
        }
    }

    @Override
    public void initData() {
        //处理状态栏
        ImmersionBar.with(this).statusBarDarkFont(true).titleBar(flTitle).keyboardEnable(true).init();
        // The argument password is shown first. setConfInfo later replaces it with the conference
        // pin.
        showPassword(meetingPassword);
        showMeetingInfo(confInfo);
    }

    /**
     * Does nothing for type "1" conferences, so their buttons keep whatever visibility they had.
     * The change is posted through postRunnable instead of running inline.
     */
    public void refreshActions(boolean visible) {
        if (confInfo == null || !"1".equals(confInfo.getAllConferenceType())) {
            postRunnable(() -> setActionsVisible(visible));
        }
    }

    /**
     * A null argument is ignored. When the fragment is unhidden, initViews reloads confInfo from
     * the arguments (if there are any), which replaces the value set here.
     */
    public void setConfInfo(ConfInfo confInfo) {
        if (confInfo != null) {
            this.confInfo = confInfo;
            showPassword(confInfo.getPin());
            showMeetingInfo(confInfo);
        }
    }

    public void showPassword(String password) {
        // A null or empty password falls back to the no_password string.
        tvMeetingPassword.setText(TextUtils.isEmpty(password) ? getString(R.string.no_password) : password);
    }

    @OnClick({R.id.tv_settings_back, R.id.tv_longer_time, R.id.tv_change_password})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_settings_back:
                // Back hides the fragment instead of removing it, so its state stays and
                // onHiddenChanged runs when it is shown again.
                getParentFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
                break;
            case R.id.tv_longer_time:
                showLongerTimeDialog();
                break;
            case R.id.tv_change_password:
                showChangePasswordDialog();
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Dark status bar text while visible, light text once hidden.
        ImmersionBar.with(this).statusBarDarkFont(!hidden).titleBar(flTitle).keyboardEnable(true).init();
        if (!hidden) {
            // Each time the fragment becomes visible, it rereads the arguments and refreshes every
            // view.
            initViews();
            initData();
        }
    }
}

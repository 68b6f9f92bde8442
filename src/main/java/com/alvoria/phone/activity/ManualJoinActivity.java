/*
 * Lets the user join a meeting by typing or scanning a link or a meeting number. Join classifies
 * the input: live links with a role are offered to an external app, and other live links open the
 * live screen. Conference or periodic links and digit-only numbers query the server, then pass a
 * login gate, an optional password check and a lifecycle check before ConfInfoActivity opens; a
 * bare number with no conference becomes a direct call once permissions are granted. The fields
 * meetingNumber, meetingPassword and confInfo carry state from parsing and server replies into
 * later async callbacks and dialogs. Camera and gallery scans return through onActivityResult into
 * handleScanResult.
 */
package com.alvoria.phone.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import api.model.Result;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import call.manager.CallManager;
import app.callback.ResultCallback;
import cm.model.UlinkError;
import cm.model.call.CallData;
import cm.model.call.CallMedia;
import cm.model.call.OneCall;
import sip.rtc.FastPermissions;

import com.alvoria.phone.StartupManager;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.service.MeetingService;
import com.alvoria.phone.utils.DeviceIdUtil;
import com.alvoria.phone.utils.ImageUtil;
import com.alvoria.phone.utils.KeyboardUtil;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.RelayTaskHandler;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.view.BottomDialog;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.alvoria.phone.view.NormalDialog;
import com.alvoria.phone.view.loadingbutton.LoadingButton;
import com.mideto.base.crypto.Md5Util;
import com.mideto.base.crypto.StringCodec;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;

import ecm.EcmClient;
import ecm.model.ConfInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ManualJoinActivity extends BaseHeadActivity {

    static final String TAG = "ManualJoinActivity";

    @BindView(R.id.et_meeting_url)
    EditText etMeetingUrl;
    @BindView(R.id.switch_auto_audio)
    SwitchCompat swAutoAudio;
    @BindView(R.id.switch_auto_video)
    SwitchCompat swAutoVideo;
    @BindView(R.id.btn_join)
    LoadingButton btnJoin;
    @BindView(R.id.tv_error_code)
    TextView tvErrorCode;

    /**
     * Set as a side effect by tryConfIdFromUrl, tryPeriodicIdFromUrl or tryNumericMeetingId just
     * before a query, and used as that query's path segment.
     */
    private String meetingNumber;
    /**
     * Cleared at the start of each join, then filled from the link's pwd parameter or the password
     * dialog; it is null when a link has no pwd, and the isEmpty checks treat that like empty.
     */
    private String meetingPassword;
    /**
     * The conference picked by the latest query; the password dialog, checkPassword success and
     * the login relay all read it, so a query must have set it before they run.
     */
    private ConfInfo confInfo;
    /**
     * Built once on first need and reused; onDestroy dismisses it.
     */
    private NormalDialog passwordDialog;
    /**
     * Sheet for choosing camera or gallery scanning, built once on first need.
     */
    private BottomDialog bottomDialog;


    @Override
    public int getLayoutId() {
        return R.layout.activity_manual_join;
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onBackClick() {
        super.onBackClick();
    }

    /**
     * initView sets the right header icon to a scan icon, so this opens the scan source sheet.
     */
    @Override
    protected void onRightClick() {
        super.onRightClick();
        showScannerDialog();
    }

    /**
     * Prefills the input from the ulink_join_url extra and starts the meeting service according to
     * how the activity was launched. It then processes a browser-supplied link and any live URL
     * already in the field, which can navigate away at once.
     */
    @Override
    public void initView() {
        super.initView();
        setTitleText(getString(R.string.join_join_meeting));
        setRightIconRes(R.drawable.ic_scan);
        String uri = getIntent().getStringExtra("ulink_join_url");
        if (!TextUtils.isEmpty(uri)) {
            etMeetingUrl.setText(uri);
        }
        btnJoin.setEnabled(true);
        btnJoin.complete(true);
        btnJoin.setOnClickListener(view -> this.onJoinClicked(view));
        // Opened from a browser link: the service starts only when EcmClient is not connected.
        // Stored credentials are passed only if a terminal name was saved; otherwise a
        // device-ID-based temporary name is used.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            if (!EcmClient.getInstance().isConnected()) {
                // 未连接时启动会议服务
                StartupManager.getInstance().attach(this);
                Intent service = new Intent(this, MeetingService.class);
                String name = MmkvStore.getString("sp_ecm_terminal_name", "");
                String user = MmkvStore.getString("sp_auth_user", "");
                String pwd = MmkvStore.getString("sp_auth_pwd", "");
                if (!TextUtils.isEmpty(name)) {
                    service.putExtra("TerminalName", name);
                    service.putExtra("AuthUser", user);
                    service.putExtra("AuthPwd", pwd);
                } else {
                    service.putExtra("TerminalName", DeviceIdUtil.getDeviceId(this) + "-androidtemp");
                }
                startMeetingService(service);
            }
        } else if (!getIntent().getBooleanExtra("register_user", false)) {
            Intent service = new Intent(this, MeetingService.class);
            service.putExtra("TerminalName", DeviceIdUtil.getDeviceId(this) + "-androidtemp");
            startMeetingService(service);
        }
        if (getIntent().getBooleanExtra("open_scanner", false)) {
            this.showScannerDialog();
        }
        swAutoAudio.setChecked(MmkvStore.getBoolean("sp_audio_default", false));
        swAutoVideo.setChecked(MmkvStore.getBoolean("sp_video_default", false));
        // The order matters: handleViewIntent may replace the field text before
        // handleMeetingUrlInput reads it, so a live link from the browser is acted on immediately.
        handleViewIntent();
        handleMeetingUrlInput();
    }

    /**
     * Decodes the emeeing_joinurl query parameter with StringCodec. An empty result shows an
     * illegal-link toast; otherwise the decoded text replaces any ulink_join_url prefill.
     */
    private void handleViewIntent() {
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri uri = getIntent().getData();
            LogUtils.logDebug(TAG, "浏览器传过来的uri：" + uri);
            if (uri != null) {
                byte[] decode = StringCodec.decode(uri.getQueryParameter("emeeing_joinurl"));
                if (decode.length == 0) {
                    ToastUtils.show(this, "链接非法");
                } else {
                    String url = new String(decode);
                    etMeetingUrl.setText(url);
                }
            }
        }
    }

    /**
     * Only live links are handled here; any other text waits for the Join button. The role check
     * comes first because every role link also passes isLiveUrl.
     */
    private void handleMeetingUrlInput() {
        String url = etMeetingUrl.getText().toString();
        if (isLiveUrlWithRole(url)) {
            showOpenUrlDialog(url);
        } else if (isLiveUrl(url)) {
            Map<String, String> params = parseUrlParams(url);
            String confId = params.get("confId");
            String user = params.get("user");
            LogUtils.logDebug(TAG, "链接中提取出的confId=" + confId + ", user=" + user);
            openLiveActivity(confId, user);
        }
    }

    /**
     * 加入会议
     */
    public void joinMeeting() {
        // The branch order matters. Role links also pass isLiveUrl, a link with confId must win
        // over the digit check, and periodicId is tried only after both fail.
        String url = etMeetingUrl.getText().toString();
        // Cleared so a password from an earlier attempt is not reused; tryNumericMeetingId never
        // sets it, so a bare number starts with no password.
        meetingPassword = "";
        if (TextUtils.isEmpty(url)) {
            ToastUtils.show(this, getString(R.string.invalid_url_number));
            return;
        }

        if (isLiveUrlWithRole(url)) {
            showOpenUrlDialog(url);
        } else if (isLiveUrl(url)) {
            Map<String, String> params = parseUrlParams(url);
            String confId = params.get("confId");
            String user = params.get("user");
            LogUtils.logDebug(TAG, "链接中提取出的confId=" + confId + ", user=" + user);
            openLiveActivity(confId, user);
        } else if (tryConfIdFromUrl(url) || tryNumericMeetingId(url)) {
            queryConfInfo(meetingNumber, new ResultCallback<Result<ConfInfo>>() {

                @Override
                public void onSuccess(Result<ConfInfo> data) {
                    // A null payload with code 0 means no conference exists under that id.
                    if (data.getCode() == 0) {
                        confInfo = data.getData();
                        if (confInfo == null) {
                            // A bare number that matches no conference is used as a direct call
                            // target instead.
                            if (isDigitsOnly(url)) {
                                checkPermissionsThenCall(meetingNumber);
                            } else {
                                ToastUtils.show(ManualJoinActivity.this, "会议不存在");
                            }
                        } else if (!confInfo.isNeedLogin() && !confInfo.isDesignatedParticipants() || UserSession.isEcmBound()) {
                            handleConfAccess(confInfo);
                        } else {
                            showLoginDialog();
                        }
                    } else {
                        ToastUtils.show(ManualJoinActivity.this, data.getMessage());
                    }
                }

                @Override
                public void onError(UlinkError error) {
                    ToastUtils.show(ManualJoinActivity.this, error.errorMessage);
                }
            });
        } else if (tryPeriodicIdFromUrl(url)) {
            queryPeriodicConf(meetingNumber);
        } else {
            ToastUtils.show(this, getString(R.string.invalid_url_number));
        }
    }

    /**
     * 尝试从ulink格式的链接中获取会议ID
     *
     * @param url ulink链接
     * @return 是否是ulink会议链接
     */
    private boolean tryConfIdFromUrl(String url) {
        Map<String, String> params = parseUrlParams(url);
        String confId = params.get("confId");
        String pwd = params.get("pwd");
        if (!TextUtils.isEmpty(confId)) {
            meetingNumber = confId;
            meetingPassword = pwd;
            return true;
        }
        return false;
    }

    /**
     * 尝试从ulink格式的链接中获取周期会议ID
     *
     * @param url ulink链接
     * @return 是否是ulink周期会议链接
     */
    private boolean tryPeriodicIdFromUrl(String url) {
        Map<String, String> params = parseUrlParams(url);
        String periodicId = params.get("periodicId");
        String pwd = params.get("pwd");
        if (!TextUtils.isEmpty(periodicId)) {
            meetingNumber = periodicId;
            meetingPassword = pwd;
            return true;
        }
        return false;
    }

    /**
     * 尝试将输入作为纯数字会议号
     *
     * @param url 输入内容
     * @return 是否为纯数字会议号
     */
    private boolean tryNumericMeetingId(String url) {
        if (isDigitsOnly(url)) {
            meetingNumber = url;
            return true;
        }
        return false;
    }

    /**
     * Only the presence of the key counts, whatever its value. "role=" with nothing after it is
     * not stored by parseUrlParams, so it does not count.
     */
    private boolean isLiveUrlWithRole(String url) {
        boolean result = false;
        if (this.isLiveUrl(url)) {
            Map<String, String> params = parseUrlParams(url);
            result = params.containsKey("role");
        }
        return result;
    }

    /**
     * The substring "live" may appear anywhere, including the host or another parameter.
     */
    private boolean isLiveUrl(String url) {
        return this.isHttpUrl(url) && url.contains("live");
    }

    /**
     * 判断URL携带的字符串是否数字
     *
     * @param str URL
     * @return 是否全为数字
     */
    private boolean isDigitsOnly(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        } else {
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                if (!Character.isDigit(c)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * 根据正则判断字符串是否URL
     *
     * @param str URL
     * @return 是否为URL
     */
    private boolean isHttpUrl(String str) {
        Pattern pattern = Pattern.compile("^(https?|ftp|rtmp)://[^\\s/$.?#].[^\\s]*$");
        return pattern.matcher(str.trim()).matches();
    }

    /**
     * 判断URL是否携带了"#wechat_redirect"
     *
     * @param url URL
     * @return 是否携带"#wechat_redirect"
     */
    private boolean isWechatRedirectUrl(String url) {
        return this.isHttpUrl(url) && url.contains("#wechat_redirect");

    }

    /**
     * 企业微信扫码登录的链接
     *
     * @param url 链接
     * @return 是否为企业微信扫码登录的链接
     */
    private boolean isWecomSsoUrl(String url) {
        return isHttpUrl(url) && url.contains("wwopen/sso");
    }

    /**
     * 获取URL携带的name参数
     *
     * @param url  URL
     * @param name 参数名称
     * @return 参数内容
     */
    private String getUrlParam(String url, String name) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        URL uri;
        try {
            uri = new URL(url.replace('#', '\0'));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "";
        }
        if (TextUtils.isEmpty(uri.getQuery())) {
            return "";
        }
        // Pairs with no value are skipped and the first matching name wins. Only the text between
        // the first and second '=' is returned, undecoded, so "a=1=2" yields "1".
        String[] params = uri.getQuery().split("&");
        for (String param : params) {
            if (param.split("=").length > 1) {
                if (param.split("=")[0].equals(name)) {
                    return param.split("=")[1];
                }
            }
        }
        return "";
    }


    /**
     * Always asks for the microphone, and also the camera when the video switch is on. Request
     * code 2 is the one PermissionCallback accepts. The switch states are captured now, so
     * toggling them later does not change this call.
     */
    private void checkPermissionsThenCall(String target) {
        boolean audioDefault = swAutoAudio.isChecked();
        boolean videoDefault = swAutoVideo.isChecked();
        //检查权限
        String[] permissions = {Manifest.permission.RECORD_AUDIO};
        if (videoDefault) {
            permissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
        }
        new FastPermissions(this).permissions(permissions).callback(new PermissionCallback(this, target, audioDefault, videoDefault)).showRationale(true).request(2);
    }

    /**
     * The dialog closes before the name is checked, so an empty name ends the flow with a toast
     * and Join must be pressed again. The loading tagged makeCMCall is stopped by makeCall's
     * callbacks.
     */
    final void showCallerNameDialog(String target, boolean audioDefault, boolean videoDefault) {
        new NormalDialog(this).setTitle(getString(R.string.prompt)).setContent(R.layout.dialog_caller_name).setYesOnclickListener(getString(R.string.confirm), new NormalDialog.YesClickListener() {
            @Override
            public void onClick(View view, Dialog dialog) {
                dialog.dismiss();
                EditText videoIdView = dialog.findViewById(R.id.et_displayname);
                if (videoIdView.getText().toString().isEmpty()) {
                    ToastUtils.show(ManualJoinActivity.this, "不能为空");
                } else {
                    LoadingProgressDialog.showLoading(ManualJoinActivity.this, getString(R.string.loading), "makeCMCall");
                    makeCall(target, videoIdView.getText().toString(), audioDefault, videoDefault);
                }
            }
        }).setNoOnclickListener(getString(R.string.cancel), new NormalDialog.NoClickListener() {

            @Override
            public void onClick(View view, Dialog dialog) {
                dialog.dismiss();
                KeyboardUtil.hideKeyboard(ManualJoinActivity.this);
            }
        }).show();
    }

    /**
     * displayName is null when PermissionCallback finds the ECM account bound. Bridge mode is used
     * when the stored p2p_type equals "Bridge", ignoring case. Both outcomes stop the loading
     * indicator.
     */
    final void makeCall(String target, String displayName, boolean audioDefault, boolean videoDefault) {
        boolean isBridge = "Bridge".equalsIgnoreCase(MmkvStore.getString("p2p_type", ""));
        OneCall call = new OneCall(new CallData(target, isBridge, new CallMedia(audioDefault, videoDefault), displayName));
        CallManager.getInstance().makeCall(call, new ResultCallback<Void>() {

            @Override
            public void onError(UlinkError error) {
                LoadingProgressDialog.stopLoading();
                ToastUtils.show(ManualJoinActivity.this, error.errorMessage);
            }

            @Override
            public void onSuccess(Void data) {
                LoadingProgressDialog.stopLoading();
            }
        });
    }


    /**
     * 根据会议是否设置密码做相应的处理
     */
    private void handleConfAccess(ConfInfo meetingInfo) {
        LogUtils.logDebug(TAG, "handleConfPassword:" + meetingInfo.getPin());
        if (TextUtils.isEmpty(meetingInfo.getPin())) {
            enterMeeting(meetingInfo);
        } else {
            if (TextUtils.isEmpty(meetingPassword)) {
                showPasswordDialog();
            } else {
                checkPassword(meetingInfo.getId(), Md5Util.md5(meetingPassword));
            }
        }
    }

    /**
     * Only lifecycle values 0, 1, 10, 101 and 102 open the info screen; for any other value
     * nothing happens and no message is shown.
     */
    private void enterMeeting(ConfInfo meetingInfo) {
        if (meetingInfo != null) {
            LogUtils.logDebug(TAG, "收到meetingInfo: " + meetingInfo);
            int status = meetingInfo.getLifecycle();
            if (status == 0 || status == 1 || status == 10 || status == 101 || status == 102) {
                LoadingProgressDialog.stopLoading();
                openConfInfoActivity(meetingInfo);
            }
        } else {
            ToastUtils.show(this, getString(R.string.conf_info_empty));
        }
    }

    /**
     * 查询会议信息
     *
     * @param meetingId 会议ID
     */
    private void queryConfInfo(String meetingId, final ResultCallback<Result<ConfInfo>> callback) {
        String url = Config.getVmsUrl() + "/admin/api/v2/conference/getConferenceInfo/" + meetingId;
        HttpClient2.getInstance().url(url).tag("queryConfInfo").responseType(new TypeToken<Result<ConfInfo>>() {
        }.getType()).parser(new TypedJsonParser<>()).setShowLoading(true).execute().enqueue(new com.mideto.base.http.callback.ResultCallback<Result<ConfInfo>>() {
            @Override
            public void onStart() {
                super.onStart();
                LoadingProgressDialog.showLoading(ManualJoinActivity.this, getString(R.string.loading));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingProgressDialog.stopLoading();
            }

            @Override
            public void onFailure(int code, String message) {
                if (null != callback) {
                    callback.onError(new UlinkError(code, message));
                }
            }

            @Override
            public void onSuccess(Result<ConfInfo> data) {
                if (null != callback) {
                    callback.onSuccess(data);
                }
            }
        });
    }

    /**
     * The weekday path segment is always "1". One occurrence is chosen by selectConfInfo and then
     * put through the same login gate as joinMeeting.
     */
    private void queryPeriodicConf(String meetingId) {
        String weekday = "1";
        String url = Config.getVmsUrl() + "/admin/conf/getPeriodicConf/" + meetingId + "/" + weekday;
        HttpClient2.getInstance().url(url).setShowLoading(true).tag("getPeriodicConf").responseType(new TypeToken<Result<List<ConfInfo>>>() {
        }.getType()).parser(new TypedJsonParser<>()).execute().enqueue(new com.mideto.base.http.callback.ResultCallback<Result<List<ConfInfo>>>() {
            @Override
            public void onStart() {
                super.onStart();
                LoadingProgressDialog.showLoading(ManualJoinActivity.this, "查询中", "getPeriodicConf");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingProgressDialog.stopLoading();
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtils.show(ManualJoinActivity.this, message);
            }

            @Override
            public void onSuccess(Result<List<ConfInfo>> data) {
                if (data.getCode() == 0) {
                    if (data.getData() == null || data.getData().isEmpty()) {
                        ToastUtils.show(ManualJoinActivity.this, "周期会议列表为空");
                        return;
                    }
                    confInfo = selectConfInfo(data.getData());
                    if (confInfo == null) {
                        ToastUtils.show(ManualJoinActivity.this, "未找到会议");
                    } else {
                        if (!confInfo.isNeedLogin() && !confInfo.isDesignatedParticipants() || UserSession.isEcmBound()) {
                            handleConfAccess(confInfo);
                        } else {
                            showLoginDialog();
                        }
                    }

                } else {
                    ToastUtils.show(ManualJoinActivity.this, data.getMessage());
                }
            }
        });
    }

    /**
     * Only status 0 or 1 qualifies, and among those the smallest start time wins; on a tie the
     * earlier list entry stays. Example: (status 2, start 100), (1, 300), (0, 200) picks the
     * third. Returns null when nothing qualifies.
     */
    private ConfInfo selectConfInfo(List<ConfInfo> confInfoList) {
        ConfInfo result = null;
        for (ConfInfo info : confInfoList) {
            if (info.getStatus() != 0 && info.getStatus() != 1) {
                continue;
            }
            if (result == null) {
                result = info;
            } else {
                if (result.getStartTime() > info.getStartTime() && (info.getStatus() == 0 || info.getStatus() == 1)) {
                    result = info;
                }
            }
        }

        return result;
    }

    /**
     * meetingPassword may be null or empty here; the extra key is spelled ulink_meeting_passowrd
     * exactly as the receiving side must read it.
     */
    private void openConfInfoActivity(ConfInfo confInfo) {
        Intent intent = new Intent(ManualJoinActivity.this, ConfInfoActivity.class);
        intent.putExtra("ulink_meeting_number", confInfo.getConfNum());
        intent.putExtra("ulink_confid", confInfo.getId());
        intent.putExtra("ulink_meeting_passowrd", meetingPassword);
        intent.putExtra("ConfInfo", confInfo);
        startActivity(intent);
    }

    /**
     * The length filter comes from pwd_length when the dialog is first created, so later changes
     * to that value do not reach the cached dialog. Confirm does not close it: it stays open until
     * checkPassword succeeds or the user cancels.
     */
    private void showPasswordDialog() {
        if (passwordDialog == null) {
            passwordDialog = new NormalDialog(this).setTitle(getString(R.string.title_password)).setContent(R.layout.dialog_password).setLimitWidth(true).setOnCreateListener(new NormalDialog.OnCreateListener() {

                @Override
                public void onDialogCreated(View view, Dialog dialog) {
                    int length = MmkvStore.getInt("pwd_length", 0);
                    if (length > 0) {
                        EditText editText = view.findViewById(R.id.et_password);
                        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
                    }
                }
            }).setYesOnclickListener(getString(R.string.confirm), new NormalDialog.YesClickListener() {
                @Override
                public void onClick(View view, Dialog dialog) {
                    EditText editText = dialog.findViewById(R.id.et_password);
                    meetingPassword = editText.getText().toString();
                    if (meetingPassword.isEmpty()) {
                        ToastUtils.show(ManualJoinActivity.this, getString(R.string.password_not_be_empty));
                    } else {
                        // Verifies against the confInfo of the most recent query.
                        checkPassword(confInfo.getId(), Md5Util.md5(meetingPassword));
                    }
                }
            }).setNoOnclickListener(getString(R.string.cancel), new NormalDialog.NoClickListener() {
                @Override
                public void onClick(View view, Dialog dialog) {
                    dialog.dismiss();
                }
            }).setOnDialogDismissListener(new DialogInterface.OnDismissListener() {
                // Clears the field on every dismissal, so the next show starts empty.
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EditText editText = passwordDialog.findViewById(R.id.et_password);
                    editText.setText("");
                }
            });
        }
        passwordDialog.show();
    }


    /**
     * 校验会议密码
     *
     * @param confId       会议ID
     * @param password     会议密码
     */
    private void checkPassword(String confId, String password) {
        String url = Config.getVmsUrl() + "/admin/api/v2/conference/checkPwd/" + confId + "/" + password;
        HttpClient2.getInstance().url(url).header("Authorization", Config.getVmsToken()).tag("checkPassword").setShowLoading(true).responseClass(Result.class).parser(new TypedJsonParser<>()).execute().enqueue(new com.mideto.base.http.callback.ResultCallback<Result>() {
            @Override
            public void onStart() {
                super.onStart();
                LoadingProgressDialog.showLoading(ManualJoinActivity.this, getString(R.string.check_password), "checkPassword");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingProgressDialog.stopLoading();
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtils.show(ManualJoinActivity.this, message);
            }

            @Override
            public void onSuccess(Result data) {
                if (passwordDialog != null) {
                    passwordDialog.dismiss();
                }
                if (data.getCode() == 9000) {
                    ToastUtils.show(ManualJoinActivity.this, data.getMessage());
                } else {
                    enterMeeting(confInfo);
                }
            }
        });
    }

    /**
     * 获取图库
     */
    private void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 0) {
            Uri uri = intent.getData();
            if (uri != null && !TextUtils.isEmpty(uri.getAuthority())) {
                final String image = ImageUtil.scanQrCodeFromImage(this, uri);
                handleScanResult(image);
            }

        } else if (requestCode == 1) {
            String result = intent.getStringExtra("SCAN_RESULT");
            if (TextUtils.isEmpty(result)) {
                super.onActivityResult(requestCode, resultCode, intent);
                ToastUtils.show(this, getString(R.string.scanner_failed));
            } else {
                LogUtils.logDebug(TAG, "Scanned: " + result);
                handleScanResult(result);
            }
        }
    }

    /**
     * Text that is not a URL is rejected. Redirect-marker links are checked first, then live links
     * with a role, live links and SSO links. Any other URL is only placed in the input field and
     * waits for Join.
     */
    private void handleScanResult(String url) {
        if (isHttpUrl(url)) {
            if (isWechatRedirectUrl(url)) {
                openWebPage(getUrlParam(url, "redirect_uri"));
            } else if (isLiveUrlWithRole(url)) {
                showOpenUrlDialog(url);
            } else if (isLiveUrl(url)) {
                String confId = getUrlParam(url, "confId");
                String user = getUrlParam(url, "user");
                LogUtils.logDebug(TAG, "二维码中提取出的confId=" + confId + ", user=" + user);
                openLiveActivity(confId, user);
            } else if (isWecomSsoUrl(url)) {
                showWechatScanTip(url);
            } else {
                etMeetingUrl.setText(url);
            }
        } else {
            LogUtils.logError(TAG, "不符合URL规则");
            ToastUtils.show(this, getString(R.string.invalid_qrcode));
        }
    }

    /**
     * 在内置浏览器打开网页
     *
     * @param url URL
     */
    private void openWebPage(String url) {
        try {
            url = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            ToastUtils.show(this, "非法链接");
            return;
        }
        String userId = MmkvStore.getString("sp_userid", "");
        if (userId.isEmpty()) { // 用户未登录
            ToastUtils.show(this, "请先登录");
            Intent data = new Intent();
            data.putExtra("relay_task_type", "sign_in");
            data.putExtra("relay_task_data", url);
            RelayTaskHandler.stash(data);
            this.openLoginActivity();
        } else { // 用户已登录
            String linkWithUserData = url + "&userid=" + userId;
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url", linkWithUserData);
            intent.putExtra("show_header_bar", true);
            startActivity(intent);
        }
    }

    /**
     * 二维码扫出的是企业微信扫码登录的链接
     *
     * @param url 链接
     */
    private void showWechatScanTip(String url) {
        ToastUtils.show(this, "请使用企业微信扫码");
    }

    /**
     * 提示后通过系统打开直播链接
     *
     * @param url 链接
     */
    private void showOpenUrlDialog(String url) {
        new NormalDialog(this).setTitle(getString(R.string.prompt)).setContent(getString(R.string.live_check_in_tips)).setYesOnclickListener(getString(R.string.dialog_confirm), new NormalDialog.YesClickListener() {
            @Override
            public void onClick(View view, Dialog dialog) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        }).setNoOnclickListener(getString(R.string.dialog_cancel), new NormalDialog.NoClickListener() {
            @Override
            public void onClick(View view, Dialog dialog) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Request code 1 is matched in onActivityResult, which reads the SCAN_RESULT extra.
     */
    private void openScannerActivity() {
        Intent intent = new Intent(this, ScannerJoinActivity.class);
        startActivityForResult(intent, 1);
    }

    private void showScannerDialog() {
        if (bottomDialog == null) {
            bottomDialog = new BottomDialog(this, R.layout.dialog_scanner);
            bottomDialog.setOnItemClickListener((view, value) -> this.onScannerItemClick(view, value));
        }
        bottomDialog.show();
    }

    /**
     * Each option closes the sheet before launching its source.
     */
    private void onScannerItemClick(View view, String value) {
        switch (view.getId()) {
            case R.id.tv_camera_scanner: {
                bottomDialog.dismiss();
                openScannerActivity();
                break;
            }
            case R.id.tv_photo_scanner: {
                bottomDialog.dismiss();
                pickImageFromGallery();
                break;
            }
            case R.id.tv_scanner_cancel:
                bottomDialog.dismiss();
                break;
        }
    }

    /**
     * From Android O, the platform requires startForegroundService for this start, and the service
     * must then call startForeground promptly.
     */
    private void startMeetingService(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }


    /**
     * confId and user may be null or empty when the link lacks them.
     */
    private void openLiveActivity(String confId, String user) {
        Intent intent = new Intent(this, LivingAcitivity.class);
        intent.putExtra("ulink_confid", confId);
        intent.putExtra("ulink_live_user", user);
        startActivity(intent);
    }

    /**
     * 解析URL携带的参数
     *
     * @param rawUrl URL
     * @return 参数和值
     */
    private Map<String, String> parseUrlParams(String rawUrl) {
        Map<String, String> params = new HashMap<>();
        URL url;
        try {
            url = new URL(rawUrl.replace('#', '\0'));
        } catch (MalformedURLException e) {
            return params;
        }
        if (TextUtils.isEmpty(url.getQuery())) {
            return params;
        }
        for (String param : url.getQuery().split("&")) {
            String[] split = param.split("=");
            if (split.length > 1) {
                params.put(split[0], split[1]);
            }
        }
        return params;
    }

    /**
     * Reached from network callbacks, so the dialog is posted to the UI thread; runOnUiThread runs
     * it at once when already on that thread.
     */
    private void showLoginDialog() {
        runOnUiThread(() -> showLoginRequiredDialog());
    }

    /**
     * 未登录状态打开链接需要登录时的处理逻辑
     */
    private void showLoginRequiredDialog() {
        new NormalDialog(this).setTitle("提示").setContent("当前会议需要登录后入会，请先登录").setYesOnclickListener(getString(R.string.dialog_confirm), (view, dialog) -> onLoginConfirmed(view, dialog)).setNoOnclickListener(getString(R.string.dialog_cancel), (view, dialog) -> dialog.dismiss()).show();
    }

    private void onJoinClicked(View view) {
        this.joinMeeting();
    }

    private void openLoginActivity() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * Stashes a join_meeting relay task holding the current confInfo, then opens login.
     */
    private void onLoginConfirmed(View view, Dialog dialog) {
        dialog.dismiss();
        Intent data = new Intent();
        data.putExtra("relay_task_type", "join_meeting");
        data.putExtra("relay_task_data", confInfo);
        RelayTaskHandler.stash(data);
        this.openLoginActivity();
    }

    @OnCheckedChanged({R.id.switch_auto_audio, R.id.switch_auto_video})
    public void onCheckChanged(CompoundButton buttonView, boolean checked) {
        String key;
        switch (buttonView.getId()) {
            case R.id.switch_auto_audio:
                key = "sp_audio_default";
                break;
            case R.id.switch_auto_video:
                key = "sp_video_default";
                break;
            default:
                return;

        }
        MmkvStore.putBoolean(key, checked);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        if (bottomDialog != null) {
            bottomDialog.fitWindows();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != passwordDialog) {
            passwordDialog.dismiss();
        }
    }

    @OnClick(R.id.btn_self_check)
    public void openSelfCheckActivity() {
        startActivity(new Intent(this, SelfCheckActivity.class));
    }

}

/*
 * Routes an incoming launch to the right screen: a JOIN_MEETING action joins a conference
 * directly, an SSO callback URI opens login, and any other URI opens manual join. Joining chains
 * two asynchronous requests (an SSO temporary login, then a conference lookup) before it starts
 * the meeting service and opens a meeting screen. Each step that fails shows a toast. onStart
 * handles the launch intent once, guarded by intentHandled, and onNewIntent handles every later
 * intent.
 */
package com.alvoria.phone.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import api.model.Result;
import api.model.UserLoginRes;

import com.alvoria.phone.StartupManager;
import com.alvoria.phone.model.BaseLoginReq;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.TemporaryLoginReq;
import com.alvoria.phone.service.MeetingService;
import com.alvoria.phone.utils.DeviceIdUtil;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.j.JsonSerializer;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import ecm.EcmClient;
import ecm.model.ConfInfo;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterActivity extends Activity {
    private static final String TAG = RouterActivity.class.getSimpleName();
    /**
     * Set on the first onStart so that returning to this activity from another screen does not
     * handle the same launch intent again.
     */
    private boolean intentHandled;

    /**
     * 处理启动本页面的 intent
     *
     * @param intent 启动 intent
     */
    private void handleIntent(Intent intent) {
        // The action match ignores case, and this branch does not finish the activity itself. It
        // stays open until the request callbacks either finish it or start a meeting screen.
        if ("com.mideto.ulink.action.JOIN_MEETING".equalsIgnoreCase(intent.getAction())) {
            joinConference();
            return;
        }

        // Any intent other than JOIN_MEETING must carry a data URI. Without one the activity logs
        // a warning and closes.
        final Uri uri = intent.getData();
        if (uri == null) {
            LogUtils.logWarn(TAG, "uri为空");
            finish();
            return;
        } else {
            LogUtils.logDebug(TAG, uri.toString());
        }

        final String scheme = getString(R.string.mideto_sso_schema);

        // Only a URI whose scheme matches the app's SSO scheme string and whose host is
        // "authorize" or "cancel" goes to login. For example, a URI with the right scheme but
        // another host, or any other scheme, opens manual join instead.
        if (TextUtils.equals(scheme, uri.getScheme())
                && ("authorize".equals(uri.getHost()) || "cancel".equals(uri.getHost()))) {
            openLogin();
        } else {
            openManualJoin();
        }
        // Both openLogin and openManualJoin only start the next screen, so the router closes here.
        finish();
    }

    /**
     * Reads the caller's uuid, ssoToken and confId extras from getIntent(), so onNewIntent must
     * call setIntent first. With no local user, the SSO credentials are used as is. With a local
     * user, the caller's uuid and the uuid returned by login must both match it before the
     * conference is fetched.
     */
    private void joinConference() {
        final Intent intent = getIntent();
        final String jyqUuid = intent.getStringExtra("uuid");
        final String ssoToken = intent.getStringExtra("ssoToken");
        final String conferenceId = intent.getStringExtra("confId");

        // An empty id here means no user is signed in on this device, which selects the
        // temporary-login branch.
        final String uuid = UserSession.getUserId();

        if (TextUtils.isEmpty(uuid)) {
            temporaryLogin(new TemporaryLoginReq(jyqUuid, ssoToken, conferenceId), new ResultCallback<Result<UserLoginRes>>() {
                @Override
                public void onError(int code, String err) {
                    ToastUtils.show(RouterActivity.this, err);
                    finish();
                }

                @Override
                public void onSuccess(Result<UserLoginRes> result) {
                    // Any non-zero result code counts as a failed login, and its server message is
                    // shown.
                    if (result.getCode() != 0) {
                        ToastUtils.show(RouterActivity.this, result.getMessage());
                        finish();
                        return;
                    }
                    UserLoginRes userLoginRes = result.getData();
                    // The login response must contain a user, because its name becomes the display
                    // name in the meeting.
                    if (null == userLoginRes || null == userLoginRes.getUser()) {
                        ToastUtils.show(RouterActivity.this, "获取用户信息为空");
                        finish();
                        return;
                    }
                    final String userName = userLoginRes.getUser().getName();
                    // The conference is fetched only after the login succeeds, so the login has
                    // settled before the lookup starts.
                    fetchConferenceInfo(conferenceId, new ResultCallback<Result<ConfInfo>>() {
                        @Override
                        public void onError(int code, String err) {
                            ToastUtils.show(RouterActivity.this, err);
                        }

                        @Override
                        public void onSuccess(Result<ConfInfo> confInfoResult) {
                            ConfInfo conf = confInfoResult.getData();
                            // A response without conference data leaves the activity open with a
                            // toast.
                            if (conf == null) {
                                ToastUtils.show(RouterActivity.this, "找不到会议");
                                return;
                            }

                            // A temporary join registers the meeting service under the device id
                            // plus "-androidtemp" and passes empty auth credentials.
                            startMeetingService(DeviceIdUtil.getDeviceId(RouterActivity.this) + "-androidtemp",
                                    "", "");
                            startMeetingActivity(conf, userName);
                        }
                    });

                }
            });
            return;
        }

        //已登录状态
        if (!TextUtils.isEmpty(jyqUuid) && !TextUtils.equals(jyqUuid, uuid)) {
            // The caller named a user and it differs from the local user, so joining is refused
            // before any request is sent.
            ToastUtils.show(this, "登录用户不同，禁止入会");
            finish();
            return;
        }

        // Even when signed in, the SSO credentials are still checked by a temporary login. The
        // account the login resolves must be the local user.
        if (!TextUtils.isEmpty(uuid)) {
            temporaryLogin(new TemporaryLoginReq(jyqUuid, ssoToken, conferenceId), new ResultCallback<Result<UserLoginRes>>() {
                @Override
                public void onError(int code, String err) {
                    ToastUtils.show(RouterActivity.this, err);
                    finish();
                }

                @Override
                public void onSuccess(Result<UserLoginRes> result) {
                    if (result.getCode() != 0) {
                        ToastUtils.show(RouterActivity.this, result.getMessage());
                        finish();
                        return;
                    }
                    UserLoginRes userLoginRes = result.getData();
                    if (null == userLoginRes || null == userLoginRes.getUser()) {
                        ToastUtils.show(RouterActivity.this, "获取用户信息为空");
                        finish();
                        return;
                    }

                    // The login can succeed for a different account than the one on this device.
                    // The ids are compared here, and a mismatch ends the join.
                    if (!TextUtils.equals(uuid, userLoginRes.getUser().getId())) {
                        ToastUtils.show(RouterActivity.this, "登录用户不同，禁止入会");
                        finish();
                        return;
                    }

                    final String userName = userLoginRes.getUser().getName();
                    fetchConferenceInfo(conferenceId, new ResultCallback<Result<ConfInfo>>() {
                        @Override
                        public void onError(int code, String err) {
                            ToastUtils.show(RouterActivity.this, err);
                        }

                        @Override
                        public void onSuccess(Result<ConfInfo> confInfoResult) {
                            ConfInfo conf = confInfoResult.getData();
                            if (conf == null) {
                                ToastUtils.show(RouterActivity.this, "找不到会议");
                                return;
                            }
                            // Same temporary service registration as the not-signed-in branch: the
                            // device id plus "-androidtemp", with empty credentials.
                            startMeetingService(DeviceIdUtil.getDeviceId(RouterActivity.this) + "-androidtemp",
                                    "", "");

                            startMeetingActivity(conf, userName);
                        }
                    });
                }
            });
            return;
        }

        fetchConferenceInfo(conferenceId, new ResultCallback<Result<ConfInfo>>() {
            @Override
            public void onError(int code, String err) {
                ToastUtils.show(RouterActivity.this, err);
            }

            @Override
            public void onSuccess(Result<ConfInfo> confInfoResult) {
                ConfInfo conf = confInfoResult.getData();
                if (conf == null) {
                    ToastUtils.show(RouterActivity.this, "找不到会议");
                    return;
                }

                if (isDesignatedParticipants(conf.getParametersConfig())) {
                    if (!UserSession.isParticipant(conf)) {
                        ToastUtils.show(RouterActivity.this, "当前会议您暂无权限加入");
                        return;
                    }
                }

                startMeetingService(MmkvStore.getString("sp_ecm_terminal_name", ""),
                        MmkvStore.getString("sp_auth_user", ""),
                        MmkvStore.getString("sp_auth_pwd", ""));
                startMeetingActivity(conf, UserSession.getUlinkName());
            }
        });
    }

    /**
     * 是否开启入会等候
     */
    private boolean isWaitingRoomEnabled(String confArrangeJson) {
        try {
            // Missing key or malformed JSON both yield false, so the waiting room is off unless
            // the config explicitly enables it.
            return new JSONObject(confArrangeJson).optBoolean("joinWaitingRoom", false);
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * 是否开启了指定人员入会
     */
    private boolean isDesignatedParticipants(String confArrangeJson) {
        try {
            // Returns false when the key is absent or the JSON cannot be parsed.
            return new JSONObject(confArrangeJson).optBoolean("designatedParticipants", false);
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * 是否是SFU模式
     */
    private boolean isSfuMode(String confArrangeJson) {
        try {
            // optString gives "" for a missing key, so only a defaultMode equal to "SFU" in any
            // letter case selects SFU mode.
            return "SFU".equalsIgnoreCase(new JSONObject(confArrangeJson).optString("defaultMode"));
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * 开启会议页面
     *
     * @param conferenceInfo 会议信息
     */
    private void startMeetingActivity(ConfInfo conferenceInfo, String userName) {
        Intent intent;
        // Both flags come from the same parametersConfig JSON. For example,
        // {"joinWaitingRoom":true,"defaultMode":"SFU"} sets waitingRoom and sfuMode to true.
        boolean waitingRoom = isWaitingRoomEnabled(conferenceInfo.getParametersConfig());
        boolean sfuMode = isSfuMode(conferenceInfo.getParametersConfig());
        // The waiting room is skipped for a conference booked by the current user. With the
        // example config, another user's booking opens WaitingRoomActivity with sfu_mode true, and
        // the user's own booking opens SFUMeetingActivity.
        if (waitingRoom &&
                !UserSession.isBookedByMe(conferenceInfo)) {
            intent = new Intent(this, WaitingRoomActivity.class);
            intent.putExtra("ulink_name", UserSession.getUlinkName());
            intent.putExtra("ulink_meeting_number", conferenceInfo.getConfNum());
            intent.putExtra("ulink_meeting_passowrd", conferenceInfo.getPin());
            intent.putExtra("ulink_confid", conferenceInfo.getId());
            intent.putExtra("sfu_mode", sfuMode);
            // The new-task and clear-task flags make the waiting room the only activity in its
            // task, replacing this router.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            // The SFU screen takes its name from UserSession.getUlinkName() instead of the
            // userName argument, and it is started without the task flags.
            if (sfuMode) {
                intent = new Intent(this, SFUMeetingActivity.class);
                intent.putExtra("ulink_name", UserSession.getUlinkName());
                intent.putExtra("ulink_meeting_number", conferenceInfo.getConfNum());
                intent.putExtra("ulink_meeting_passowrd", conferenceInfo.getPin());
                intent.putExtra("ulink_confid", conferenceInfo.getId());
            } else {
                // The regular conference screen uses the name passed in by the caller and marks
                // the join as temporary. It starts here with the task-clearing flags and returns
                // early.
                intent = new Intent(this, ConferenceActivity.class);
                intent.putExtra("ulink_name", userName);
                intent.putExtra("ulink_meeting_number", conferenceInfo.getConfNum());
                intent.putExtra("ulink_meeting_passowrd", conferenceInfo.getPin());
                intent.putExtra("ulink_confid", conferenceInfo.getId());
                intent.putExtra("temporary_join_meeting", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                return;
            }
        }

        startActivity(intent);
    }

    /**
     * 打开手动加入会议
     */
    private void openManualJoin() {
        // Reuses the incoming intent, so the manual join screen receives the same data URI and
        // extras.
        Intent intent = getIntent();
        intent.setClass(this, ManualJoinActivity.class);
        startActivity(intent);
    }

    /**
     * 打开登录页面
     */
    private void openLogin() {
        // Retargets the launch intent, so the login screen sees the SSO callback URI that
        // triggered it.
        Intent intent = getIntent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * SSO临时登录
     */
    private void temporaryLogin(BaseLoginReq loginReq, ResultCallback<Result<UserLoginRes>> callback) {
        Type type = new TypeToken<Result<UserLoginRes>>() {
        }.getType();

        // Posts the login request serialized as JSON and forwards the outcome to the caller's
        // callback. The request shows a cancelable loading dialog while it runs.
        HttpClient2.post()
                .url(Config.getVmsUrl() + "/admin/api/auth/login")
                .tag("login")
                .cancelable(true)
                .body(loginReq)
                .serializer(new JsonSerializer())
                .responseType(type)
                .parser(new TypedJsonParser<Result<UserLoginRes>>())
                .build().enqueue(new ResultCallback<Result<UserLoginRes>>() {
                    @Override
                    public void onSuccess(Result<UserLoginRes> result) {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onError(int code, String err) {
                        callback.onError(code, err);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Closes the loading dialog after either success or error, so callers do
                        // not have to close it.
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Cancelling the dialog tagged "login" runs cancelLoading, which closes
                        // the router. The message it receives is ignored.
                        LoadingProgressDialog.showLoading(RouterActivity.this,
                                "加载中", "login", message -> cancelLoading(message));
                    }

                    private void cancelLoading(String message) {
                        finish();
                    }
                });
    }

    /**
     * 获取会议信息
     *
     * @param conferenceId 会议 id
     * @param callback     结果回调
     */
    private void fetchConferenceInfo(String conferenceId, ResultCallback<Result<ConfInfo>> callback) {
        Type type = new TypeToken<Result<ConfInfo>>() {
        }.getType();
        // Requests the conference by id appended to the URL path. Like the login request, it wraps
        // itself in a loading dialog whose cancellation closes the activity.
        HttpClient2.get()
                .url(Config.getVmsUrl() + "/admin/api/v2/conference/getConferenceInfo/" + conferenceId)
                .tag("getConferenceInfo")
                .responseType(type)
                .parser(new TypedJsonParser<Result<ConfInfo>>())
                .cancelable(true)
                .build().enqueue(new ResultCallback<Result<ConfInfo>>() {
                    @Override
                    public void onSuccess(Result<ConfInfo> result) {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onError(int code, String err) {
                        callback.onError(code, err);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(RouterActivity.this,
                                "加载中", "getConferenceInfo", message -> cancelLoading(message));
                    }

                    private void cancelLoading(String message) {
                        finish();
                    }
                });
    }

    /**
     * 开启ecm服务
     */
    private void startMeetingService(String terminalName, String authUser, String authPwd) {
        // The service is started only when the ECM client reports it is disconnected. Otherwise
        // the existing connection is kept and these credentials are ignored.
        if (EcmClient.getInstance().isDisconnected()) {
            StartupManager.getInstance().attach(this);
            Intent intent = new Intent(this, MeetingService.class);
            intent.putExtra("TerminalName", terminalName);
            intent.putExtra("AuthUser", authUser);
            intent.putExtra("AuthPwd", authPwd);
            // From Android O onward the service is started with startForegroundService, which the
            // platform requires when a background app starts a service.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏状态栏和导航栏
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent because joinConference and the open methods read getIntent()
        // rather than the argument.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is set before handling so that a re-entrant onStart cannot handle the same
        // intent twice.
        if (!intentHandled) {
            intentHandled = true;
            handleIntent(getIntent());
        }
    }
}

/*
 * Runs as a foreground service that keeps the terminal's conference and signaling session alive
 * and turns its events into app-wide notifications. onStartCommand stores the terminal name and
 * credentials, logs out any current EcmClient session and registers again through
 * registerWithLocation. That method gets a location and then calls EcmClient.login. Because the
 * service observes EcmClient, the login reply comes back to onLogin, which saves terminal, media
 * and ICE data, attaches an ImSignalingClient, connects, and may start CMServer. The other
 * callbacks forward messages over EventBus, show toasts, notifications or relogin dialogs, or
 * upload logs. An update check can run first; when no update is taken it leads into the agreement
 * check.
 */
package com.alvoria.phone.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import api.model.Result;
import api.model.UpdateInfo;
import api.model.User;


import conference.listener.ExtendedConferenceListener;

import cm.model.UlinkError;

import com.alvoria.phone.activity.AgreementDetailActivity;
import com.alvoria.phone.activity.ConfInfoActivity;
import com.alvoria.phone.activity.DialogActivity;
import com.alvoria.phone.activity.LoginActivity;
import com.alvoria.phone.broadcast.NetworkReceiver;
import com.alvoria.phone.model.Agreement;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.CustomEvent;
import com.alvoria.phone.model.EcmConnectionState;
import com.alvoria.phone.model.UserStatusNotify;
import com.alvoria.phone.utils.ActivityLifecycleHelper;
import com.alvoria.phone.utils.AppFeatureUtil;
import com.alvoria.phone.utils.AppUpdater;
import com.alvoria.phone.utils.ConferenceTypeUtil;
import com.alvoria.phone.utils.DateUtils;
import com.alvoria.phone.utils.DeviceIdUtil;
import com.alvoria.phone.utils.FileZipUtil;
import com.alvoria.phone.utils.LocationUtil;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.NotificationHelper;
import com.alvoria.phone.utils.NumberUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.mideto.base.crypto.Base64Util;
import com.mideto.base.crypto.CryptoConfig;
import com.mideto.base.crypto.Md5Util;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.request.HttpTask;
import com.mideto.base.http.callback.HttpResultCallback;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.base.log.AppLogger;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;

import app.util.UrlUtils;

import ecm.EcmClient;
import ecm.ImSignalingClient;
import ecm.model.ChatMessage;
import ecm.model.ConfInfo;
import ecm.model.ConfMessage;
import ecm.model.LiveOperator;
import ecm.model.LoginResponse;
import ecm.model.SignInEvent;
import ecm.model.SubscribeMessage;
import ecm.model.ViewCheckInfo;
import ecm.model.VoteMessage;

import com.idlefish.flutterboost.EventListener;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.ListenerRemover;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives EcmClient's login, connection, conference, chat and log-upload callbacks because
 * onCreate adds this service as an observer and onDestroy removes it. Work that shows toasts,
 * dialogs or activities from a callback is posted to mainHandler before it runs.
 */
public class MeetingService extends Service implements ExtendedConferenceListener {

    private static final String TAG = "MeetingService";
    /**
     * Keys under which login results are written to MmkvStore; other keys in this class are used
     * as inline literals.
     */
    private static final String SP_ECM_TERMINAL_NAME = "sp_ecm_terminal_name";
    private static final String SP_ECM_NUMBER = "sp_ecm_number";
    private static final String SP_ECM_NAME = "sp_ecm_name";
    private static final String SP_ECM_NODE_HOST = "sp_ecm_node_host";
    private static final String SP_USER_LOCATION = "user_location";
    private static final String SP_EMCU_AUTH = "sp_emcu_auth";
    private static final String SP_EMCU_URL = "sp_emcu_url";
    /**
     * Notification channel id for the foreground notification; the channel is created only on API
     * 26 and above.
     */
    private static final String CHANNEL_ID = "ForegroundService";


    /**
     * Last terminal name and credentials taken from onStartCommand, kept in fields so the deferred
     * reconnect in onImDisconnected can register with the same values.
     */
    private String terminalName;
    private String authUser;
    private String authPwd;
    /**
     * Set only when onStartCommand logs out a connected client, and cleared the first time
     * onImDisconnected sees it, so one logout leads to exactly one new registration.
     */
    private boolean reconnectPending;
    /**
     * Reset by every start command and set before the device-ID fallback login, so a failing
     * fallback reaches onLogin's failure branch again but does not retry a second time.
     */
    private boolean deviceIdLoginTried;
    /**
     * Handles that unregister the FlutterBoost event listeners; null while no listener is
     * registered, which removeKickCallbacks relies on.
     */
    private ListenerRemover kickedRemover;
    private ListenerRemover blockedRemover;
    private NetworkReceiver networkReceiver;
    /**
     * Handler on the main looper, used to move callback work onto the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Static, so it is shared by every instance of the service. Holds conference IDs seen with
     * status 0 in subscribe messages; notifyConfBooking acts only on IDs found here and removes
     * each one, so a tracked ID gives at most one booking notification.
     */
    private static final Set<String> activeConfIds = new HashSet<>();

    /**
     * Posts the terminal name as a JSON body to the VMS and has the reply parsed into
     * Result<String> through a Gson TypeToken. The request is enqueued, so the caller gets the
     * result only through the callback. onLogin uses it when no sp_token is stored.
     */
    public void fetchTempImToken(final ResultCallback<Result<String>> callback) {
        JSONObject token = new JSONObject();
        try {
            // A JSONException here is rethrown unchecked, so the caller never sends a request
            // without the terminal name.
            token.put("terminalName", terminalName);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        HttpClient2.post()
                .url(Config.getVmsUrl() + "/admin/api/v2/associated/getTempImToken")
                .body(token.toString())
                .jsonParser(new TypedJsonParser())
                .typedResponse(new TypeToken<Result<String>>(){}.getType())
                .build()
                .enqueue(callback);


    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound: returning null refuses any bind request.
        return null;
    }

    @Override
    public void onCreate() {
        // Setup order matters for cleanup: each step here (foreground notification, EventBus,
        // EcmClient observer, network receiver) is undone in onDestroy.
        super.onCreate();

        LogUtils.logDebug(TAG, "MeetingService启动");

        // 设置为前台服务
        startForegroundNotification();

        EventBus.getDefault().register(this);

        EcmClient.getInstance().addObserver(this);

        registerNetworkReceiver();
    }

    private void startForegroundNotification() {
        // Below API 26 neither the channel nor the foreground notification is created, and the
        // service runs as a normal started service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(new NotificationChannel(CHANNEL_ID, "ULink Service", NotificationManager.IMPORTANCE_LOW));
            // The notification uses low importance so it stays quiet while marking the service as
            // foreground.
            startForeground(4, new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(R.mipmap.ic_logo)
                    .setContentText(getString(R.string.ulink_foreground_service))
                    .build());
        }
    }

    /**
     * Logs the session out through UserSession and shows the relogin dialog in both the success
     * and the error callback, so the user is prompted even when logout fails. onKicked and the
     * FlutterBoost kick event reach it on the main thread.
     */
    private void handleLoginInvalid() {
        UserSession.logout(new app.callback.ResultCallback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                // 通知用户重新登录
                showReloginDialog(getString(R.string.login_invalid));
            }

            @Override
            public void onError(UlinkError error) {
                showReloginDialog(getString(R.string.login_invalid));
            }
        });

    }

    @Override
    public void onDestroy() {
        // Tears down in reverse of onCreate and also stops CMServer, which startCmServer may have
        // started. Removing the EcmClient observer and the FlutterBoost listeners keeps callbacks
        // from reaching a destroyed service.
        super.onDestroy();

        LogUtils.logDebug(TAG, "服务销毁");
        // 停止前台服务
        stopForeground(true);
        // 停止cm服务
        stopService(new Intent(this, CMServer.class));

        EcmClient.getInstance().removeObserver(this);

        removeKickCallbacks();

        unregisterNetworkReceiver();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.logDebug(TAG, "onStartCommand");
        // A null intent changes nothing: the stored credentials and the current session stay as
        // they are.
        if (intent == null) {
            LogUtils.logWarn(TAG, "intent is NULL");
            return super.onStartCommand(intent, flags, startId);
        }

        // The update check runs before the TerminalName check, so an intent carrying only
        // check_update triggers the check without a new login.
        if (intent.getBooleanExtra("check_update", false)) {
            checkAppUpdate();
        }

        // Without a TerminalName extra the method returns before any logout, keeping the existing
        // session and fields.
        if (TextUtils.isEmpty(intent.getStringExtra("TerminalName"))) {
            LogUtils.logWarn(TAG, "TerminalName is empty");
            return super.onStartCommand(intent, flags, startId);
        } else {
            // The credentials are stored before any logout because the deferred path in
            // onImDisconnected reads them from the fields later.
            terminalName = intent.getStringExtra("TerminalName");
            deviceIdLoginTried = false;
            authUser = intent.getStringExtra("AuthUser");
            authPwd = intent.getStringExtra("AuthPwd");
        }

        // isDisconnected and isConnected are checked separately, which leaves three paths:
        // disconnected, connected, and a state that is neither. Each path calls logout before a
        // new registration, and only the connected path defers registration.
        if (!EcmClient.getInstance().isDisconnected()) {
            LogUtils.logDebug(TAG, "用户已连接，退出重新登录");
            // 先断开连接，确保在onImDisconnected回调里重连
            if (EcmClient.getInstance().isConnected()) {
                // A connected client is logged out first. The new registration then waits for
                // onImDisconnected, which fires on disconnect, so it cannot race the old session.
                reconnectPending = true;
                EcmClient.getInstance().logout();
            } else {
                // 未连接时，直接退出，重新预注册即可
                EcmClient.getInstance().logout();
                // When the client is neither connected nor disconnected, no onImDisconnected is
                // awaited, so registration starts right after logout.
                registerWithLocation(terminalName, authUser, authPwd);
            }
        } else {
            // The password is masked in the log line: it prints six asterisks when present and
            // nothing when empty.
            LogUtils.logDebug(TAG, String.format("ECM登录，terminalName：%s, authUser：%s, authPwd: %s", terminalName, authUser, TextUtils.isEmpty(authPwd) ? "" : "******"));
            // An already disconnected client still gets logout before registration, the same order
            // the other paths use.
            EcmClient.getInstance().logout();
            registerWithLocation(terminalName, authUser, authPwd);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onLogin(LoginResponse response) {
        if ("100".equals(response.getResult())) {
            LogUtils.logDebug(TAG, "预注册成功");
            // The conference-type cache is cleared before the new session's data is written, so
            // nothing from the previous login carries over.
            clearCachedState();
            // 更新用户名输入框的提示
            fetchUsernameHint();
            // 保存相关信息
            saveLoginInfo(response);
            // Both savers return early on null or empty input, so a reply without EMCU or ICE data
            // leaves earlier stored values in place.
            saveEmcuInfo(response.getEmcuInfo());
            saveIceServers(response.getIceList());

            // An invalid IM URL only shows a toast on the main thread: no transport is attached
            // and connect is never called. The CMServer start further down still runs.
            if(!UrlUtils.isValidUrl(response.getImUrl())){
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showAt(getApplicationContext(),"im连接失败，请联系管理员",Gravity.CENTER,1);
                    }
                });
            } else {
                // saveImUrl also registers the FlutterBoost kick listeners, so those listeners
                // exist only when chat is available.
                if(AppFeatureUtil.isChatAvailable()) {
                    saveImUrl(response.getImUrl());
                    fetchUserInfo(response.getImUrl());
                }
                // 设置loginName
                EcmClient.getInstance().setLoginName(MmkvStore.getString("sp_userid",""));
                // The stored sp_token decides the path. Without it, a temporary IM token is
                // fetched from the VMS first and connect happens in the callback; with it, the
                // stored im_token is used at once.
                if(MmkvStore.getString("sp_token","").isEmpty()){
                    // 没有token时获取临时imToken
                    fetchTempImToken(new ResultCallback<Result<String>>() {
                        @Override
                        public void onSuccess(Result<String> result) {
                            // A non-zero code or empty data ends here with only an error log, so
                            // no transport is attached and connect is not called.
                            if(result.getCode()!=0||TextUtils.isEmpty(result.getData())) {
                                LogUtils.logError(TAG,"获取临时imToken失败；"+result.getMessage());
                                return;
                            }

                            // The data field is itself a JSON string that holds the token;
                            // optString yields an empty string when the imToken key is absent.
                            String imToken = null;
                            try {
                                JSONObject json = new JSONObject(result.getData());
                                imToken = json.optString("imToken");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // 启动signaling client
                            JSONObject extInfo = new JSONObject();
                            try {
                                extInfo.put("isp", MmkvStore.getString("isp_name", ""));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The temporary-token client is built with the first flag set to true,
                            // empty strings for the session tokens and base URL, and no current
                            // user.
                            final ImSignalingClient client = new ImSignalingClient(true, response.getImUrl(), UserSession.getUserId(), imToken, "","","","",null,Base64Util.encode(extInfo.toString().getBytes()));
                            // The transport is attached before connect so the connection uses this
                            // client.
                            EcmClient.getInstance().attachTransport(client);

                            // 连接ECM服务器
                            EcmClient.getInstance().connect(imToken, null);
                        }

                        @Override
                        public void onFail(int code, String errorMsg) {
                            LogUtils.logError(TAG,"获取临时imToken失败；"+errorMsg);
                        }
                    });
                } else {
                    // The branch was chosen by sp_token, but the token passed to the client and to
                    // connect is im_token, which falls back to an empty string when absent.
                    String imToken = MmkvStore.getString("im_token", "");

                    // 启动signaling client
                    JSONObject extInfo = new JSONObject();
                    try {
                        extInfo.put("isp", MmkvStore.getString("isp_name",""));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This client gets the stored session, URL and VMS tokens, the VMS admin base
                    // URL and the current user, and its first flag is the negation of chat
                    // availability.
                    final ImSignalingClient client = new ImSignalingClient(!AppFeatureUtil.isChatAvailable(), response.getImUrl(), UserSession.getUserId(), imToken,MmkvStore.getString("sp_token",""),MmkvStore.getString("url_token",""),MmkvStore.getString("vms_token",""),Config.getVmsUrl()+"/admin",UserSession.getCurrentUser(), Base64Util.encode(extInfo.toString().getBytes()));
                    EcmClient.getInstance().attachTransport(client);

                    // 连接ECM服务器
                    EcmClient.getInstance().connect(imToken, null);
                }
            }

            // CMServer start does not depend on the IM branch above; it runs whenever the reply
            // carries EMCU info, even after an invalid IM URL.
            if (response.getEmcuInfo() != null) {
                // 启动CMServer
                LoginResponse.EmcuInfo info = response.getEmcuInfo();
                // Builds an HTTP Basic credential from userId:password. For example, the Base64
                // form of "u:p" is dTpw, giving "Basic dTpw".
                String emcuAuth = "Basic " + Base64Util.encode((info.getUserId() + ":" + info.getPassword()).getBytes());
                // The CM user name falls back to the terminal number when the display name is
                // empty, so the name is always filled.
                startCmServer(info.getDomain(), emcuAuth, response.getTerminalInfo().getNumber(), TextUtils.isEmpty(response.getTerminalInfo().getDisplayName()) ? response.getTerminalInfo().getNumber() : response.getTerminalInfo().getDisplayName(), response.getCmName());
            }


        } else {
            // 预注册失败
            postConnectionState(new EcmConnectionState(NumberUtils.parseResultCode(response.getResult()), response.getMsg()));
            LogUtils.logError(TAG, "登录失败：" + response.getResult());
            // The fallback runs only when the terminal is not bound (ecm_binding false) and has
            // not been tried since the last start command. It registers as the device ID plus
            // "-androidtemp", with the stored user ID and an empty password. The flag is set
            // before the call, so a second failure stops here.
            if(!MmkvStore.getBoolean("ecm_binding",false) && !deviceIdLoginTried){
                deviceIdLoginTried = true;
                LogUtils.logDebug(TAG,"使用deviceId预注册");
                registerWithLocation(DeviceIdUtil.getDeviceId(this)+"-androidtemp",MmkvStore.getString("sp_userid",""),"");
            }
        }
    }

    /**
     * Storing the IM URL also re-registers the kick listeners. registerKickCallbacks removes
     * earlier ones first, so repeated logins do not stack listeners.
     */
    private void saveImUrl(String url) {
        MmkvStore.putString("im_api_server", url);
        registerKickCallbacks();
    }

    @Override
    public void onSignIn(SignInEvent event) {
    }

    @Override
    public void onKicked() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handleLoginInvalid();
            }
        });
    }

    @Override
    public void onUpdate(UpdateInfo info) {
        // Posted sticky so a subscriber that registers after the callback still gets the latest
        // UpdateInfo; a null update is dropped.
        if (info != null) {
            EventBus.getDefault().postSticky(info);
        }
    }

    @Override
    public void onConfMessage(ConfMessage message) {
        // Messages keyed conf.sendtxt, conf.join or record.error (any letter case) never become
        // toasts here. Any other key is shown only while the client is in a conference whose ID
        // equals the message's confId. For example, with conference A current, a message for A is
        // shown and one for B is dropped.
        if (!"conf.sendtxt".equalsIgnoreCase(message.getMsgKey()) && !"conf.join".equalsIgnoreCase(message.getMsgKey())
                && !"record.error".equalsIgnoreCase(message.getMsgKey())) {
            if (!EcmClient.getInstance().isInConference()) {
                return;
            }
            if (!TextUtils.equals(EcmClient.getInstance().getCurrentConfId(), message.getConfId())) {
                return;
            }
            postConfMessage(message);
        }
    }

    @Override
    public void onVote(VoteMessage message) {

    }

    @Override
    public void onSubscribe(SubscribeMessage message) {
        LogUtils.logDebug(TAG, "分发SubscribeMessage");
        if ("conf".equals(message.getType())) {
            trackConfId(message);
            notifyConfBooking(message);
        }
        EventBus.getDefault().post(message);
    }

    @Override
    public void onUploadLogRequested(int logDays) {
        // Which files count as first depends on the order AppLogger.listLogFiles returns them in.
        List<File> files = AppLogger.listLogFiles();
        List<File> uploadFiles = new ArrayList<>();
        // The logDays value is used as the number of log files to upload, capped at the files
        // available. Example: logDays 3 with 10 files sends the first 3. A value of 0 or below
        // sends nothing.
        int num = Math.min(logDays, files.size());
        for (int i=0; i<num; i++) {
            uploadFiles.add(files.get(i));
        }
        if (uploadFiles.isEmpty()) {
            LogUtils.logDebug(TAG, "上传日志文件数量为0，取消上传");
            return;
        }
        // The selected files are zipped into one archive, and the upload starts only from the zip
        // listener's success callback.
        String logZipPath = LogUtils.buildLogZipPath();
        File logZipFile = new File(logZipPath);
        FileZipUtil.zipFiles(uploadFiles, logZipFile, new FileZipUtil.ZipProgressListener() {
            @Override
            public void onError(int statusCode, String error) {
                LogUtils.logError(TAG, "压缩失败：" + error);
            }

            @Override
            public void onSuccess() {
                // Each upload gets a fresh random UUID. The sign header carries its MD5 and the
                // code header carries CryptoConfig's encryption of the same UUID, so the two
                // headers always come from one value.
                LogUtils.logDebug(TAG, "压缩成功");
                // 上传压缩文件
                String uuid = UUID.randomUUID().toString();
                ((HttpTask) HttpClient2.upload()
                        .tag("uploadLog")
                        .cache(true)
                        .header("sign", Md5Util.md5(uuid))
                        .header("code", CryptoConfig.encrypt(uuid))
                        .file("file", logZipFile)
                        .url(Config.getVmsUrl() + "/admin/ecm/terminalLog/upload")).execute().enqueue(new HttpResultCallback() {
                            @Override
                            public void onFail(int code, String errorMsg) {
                                LogUtils.logError(TAG, "上传失败：" + errorMsg);
                            }

                            @Override
                            public void onSuccess(String data) {
                                // The reply counts as success only when its result field is
                                // exactly "SUCCESS". Any other value, or a body that is not JSON,
                                // is logged as a failure.
                                try {
                                    JSONObject jsonObject = new JSONObject(data);
                                    String resultCode = jsonObject.optString("result");
                                    if ("SUCCESS".equals(resultCode)) {
                                        LogUtils.logDebug(TAG, "上传成功：" + data);
                                    } else {
                                        LogUtils.logDebug(TAG, "上传失败：" + data);
                                    }
                                } catch (JSONException e) {
                                    LogUtils.logDebug(TAG, "上传失败：" + e.getLocalizedMessage());
                                }
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                                LogUtils.logDebug(TAG, "上传开始");
                            }

                            @Override
                            public void onFinish() {
                                // The zip file is deleted in onFinish, when it still exists, so
                                // the archive does not remain in storage after the request ends.
                                super.onFinish();
                                LogUtils.logDebug(TAG, "上传完成");
                                if (logZipFile.exists()) {
                                    boolean result = logZipFile.delete();
                                    LogUtils.logDebug(TAG, "上传完成，删除日志压缩文件：" + result);
                                }
                            }
                        });
            }

            @Override
            public void onStart() {
                LogUtils.logDebug(TAG, "压缩开始");
            }
        });
    }

    @Override
    public void onChat(ChatMessage message) {
        // Chat messages are not handled here; they go unchanged on EventBus to whatever
        // subscribers are registered, as live-operator events do below.
        EventBus.getDefault().post(message);
    }

    @Override
    public void onViewCheck(ViewCheckInfo info) {

    }

    @Override
    public void onLiveOperator(LiveOperator liveOperator) {
        EventBus.getDefault().post(liveOperator);
    }

    /**
     * Runs on the main thread through EventBus. Only the "queryUndoAgreement" event acts, starting
     * the agreement check; other event names are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(CustomEvent event) {
        String evt = event.getEvent();
        switch (evt) {
            case "queryUndoAgreement":
                fetchUndoAgreements();
                break;
            default:
                break;
        }
    }

    private void unregisterNetworkReceiver() {
        // Guarded because the receiver is set only in onCreate's registerNetworkReceiver.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
    }

    private void registerNetworkReceiver() {
        // Listens for the platform connectivity-change broadcast; the receiver gets this service
        // as its context.
        networkReceiver = new NetworkReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    /**
     * Notifies only for a ConfInfo with status 1 whose ID was recorded earlier by trackConfId. The
     * ID is removed before the notification is shown, so a repeated status-1 message for the same
     * conference is ignored.
     */
    private void notifyConfBooking(final SubscribeMessage message) {
        if (message == null || !(message.getInfo() instanceof ConfInfo)) {
            return;
        }
        final ConfInfo business = (ConfInfo) message.getInfo();
        if (business.getStatus() != 1 || !isConfActive(business.getId())) {
            return;
        }
        removeActiveConfId(business.getId());

        final String bookingText = "预约人：" + business.getBookingUserName();

        // The body joins the booking user and the start and end times as HH:mm, for example a
        // booking from 09:00 to 10:30 gives "09:00 - 10:30" on the second line.
        String description = bookingText + "\n时间：" + DateUtils.format(business.getStartTime(), "HH:mm") + " - " + DateUtils.format(business.getEndTime(), "HH:mm");

        // A conference number that does not parse gives 0. The value reaches showConfNotification
        // only as the PendingIntent request code, so conferences with different numbers get
        // separate PendingIntents.
        int notificaitonId = NumberUtils.parseIntOrDefault(business.getConfNum(), 0); // 通知ID

        showConfNotification(notificaitonId, business.getDescription(), description, business);
    }

    private void showConfNotification(final int notificationId, final String title, final String content, final ConfInfo business) {
        String descPrefix = getString(R.string.new_notification);

        Intent intent = new Intent(this, ConfInfoActivity.class);
        intent.putExtra("ConfInfo", business);
        intent.putExtra("ulink_meeting_number", business.getConfNum());
        intent.putExtra("ulink_confid", business.getId());
        intent.putExtra("ulink_meeting_passowrd", business.getPin());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code. FLAG_IMMUTABLE supplies the mutability flag that newer platform versions
        // require.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationHelper helper = new NotificationHelper(this, 1);
        helper.show(pendingIntent, R.mipmap.ic_logo, descPrefix, title, content, true, true, false);
    }


    private void postConnectionState(final EcmConnectionState state) {
        // Sticky posting keeps only the newest connection state for each later subscriber.
        EventBus.getDefault().postSticky(state);
    }

    @Override
    public void onImDisconnected() {
        LogUtils.logError(TAG, "netty连接断开");
        postConnectionState(new EcmConnectionState(401, "断开连接"));

        if (reconnectPending) {
            // The flag is cleared before posting, so a second disconnect callback does not start a
            // second registration.
            reconnectPending = false;
            // This callback arrives on EcmClient's worker thread. Registration is started on the
            // main thread, whose looper delivers its HTTP replies.
            mainHandler.post(() -> registerWithLocation(terminalName, authUser, authPwd));
        }
    }

    @Override
    public void onImConnected() {
        // A successful IM connection posts state 200 as a sticky event.
        postConnectionState(new EcmConnectionState(200, "连接成功"));
    }
    /**
     * Returns true as soon as one agreement has isActive equal to 1; a null or empty list returns
     * false.
     */
    private boolean hasActiveAgreement(List<Agreement> agreements) {
        if (agreements == null)
            return false;

        boolean res = false;
        for (Agreement agreement : agreements) {
            if (agreement.getIsActive() == 1) {
                res = true;
                break;
            }
        }
        return res;
    }


    /**
     * The parameters shadow the fields, so the device-ID fallback can register with other values
     * without overwriting the stored credentials. Login runs from whichever location callback
     * fires. When location fails it still proceeds with an empty address, and updates are stopped
     * before login in both cases.
     */
    private void registerWithLocation(String terminalName, String authUser, String authPwd) {
        LocationUtil.requestLocation(this, new LocationUtil.LocationCallback() {
            @Override
            public void onLocationChanged(Location location) {
                // 定位成功
                String address = LocationUtil.getAddressFromLocation(MeetingService.this, location);
                // The resolved address is saved under user_location before login and is also sent
                // with the login request.
                MmkvStore.putString(SP_USER_LOCATION, address);
                LogUtils.logDebug(TAG, "位置：" + address);
                LocationUtil.stopLocationUpdates();
                EcmClient.getInstance().login(Config.getVmsUrl(), terminalName, authUser, authPwd, address, AppUpdater.getVersionCode(MeetingService.this));
            }

            @Override
            public void onLocationFailed() {
                // 定位失败
                LogUtils.logError(TAG, "位置权限被拒绝");
                LocationUtil.stopLocationUpdates();
                EcmClient.getInstance().login(Config.getVmsUrl(), terminalName, authUser, authPwd, "", AppUpdater.getVersionCode(MeetingService.this));
            }
        });
    }

    /**
     * Registers the listener under "ReloginDialog" and passes the same key as dialog_event_key,
     * which ties the DialogActivity to this listener. The no button and the title are hidden,
     * leaving only the confirm button.
     */
    private void showReloginDialog(final String content) {
        DialogActivity.addListener("ReloginDialog", new DialogActivity.DialogListenerAdapter() {
            @Override
            public void onDialogCreate(DialogActivity activity) {
                super.onDialogCreate(activity);

            }

            @Override
            public void onYesClick(View v, DialogActivity activity) {
                super.onYesClick(v, activity);
                Intent intent = new Intent(activity, LoginActivity.class);
                // CLEAR_TASK together with NEW_TASK replaces the existing task, so login starts on
                // a fresh back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                MeetingService.this.startActivity(intent);
                activity.dismiss();

            }
        });
        // A Service is not an activity context, so the platform requires FLAG_ACTIVITY_NEW_TASK to
        // start an activity from here.
        Intent intent = new Intent(this, DialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("dialog_title", getString(R.string.prompt));
        intent.putExtra("dialog_yes", getString(R.string.dialog_confirm));
        intent.putExtra("dialog_no", getString(R.string.dialog_cancel));
        intent.putExtra("dialog_content", content);
        intent.putExtra("dialog_hide_no_button", true);
        intent.putExtra("dialog_hide_title", true);
        intent.putExtra("dialog_event_key", "ReloginDialog");

        MeetingService.this.startActivity(intent);
    }

    private void clearCachedState() {
        // Clears ConferenceTypeUtil's cached data; called at the start of a successful login.
        ConferenceTypeUtil.clear();
    }

    private void postConfMessage(ConfMessage message) {
        // Toasts must be shown from the main thread, so the message is posted to mainHandler.
        mainHandler.post(() -> showConfMessage(message));
    }

    private void showConfMessage(ConfMessage message) {
        // Durations of 4 seconds or more map to Toast.LENGTH_LONG, shorter ones to LENGTH_SHORT.
        // With a null position, though, the raw seconds are passed on unchanged. For example, 5
        // seconds at "top" gives a long toast at the top, and an unknown position string falls
        // back to center.
        boolean isLong = message.getDurationInSeconds() >= 4;
        int duration = isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        if (message.getPosition() == null) {
            ToastUtils.showAt(getApplicationContext(), message.getMessage(), Gravity.CENTER, message.getDurationInSeconds());
        } else {
            switch (message.getPosition()) {
                case "top":
                    ToastUtils.showAt(getApplicationContext(), message.getMessage(), Gravity.TOP, duration);
                    break;
                case "middle":
                    ToastUtils.showAt(getApplicationContext(), message.getMessage(), Gravity.CENTER, duration);
                    break;
                case "bottom":
                    ToastUtils.showAt(getApplicationContext(), message.getMessage(), Gravity.BOTTOM, duration);
                    break;
                default:
                    ToastUtils.showAt(getApplicationContext(), message.getMessage(), Gravity.CENTER, duration);
                    break;
            }
        }

    }

    /**
     * The ECM node host is saved only when the reply has ECM info; the terminal fields are read
     * without a null check, so terminal info must be present.
     */
    private void saveLoginInfo(LoginResponse response) {
        if(response.getEcmInfo()!=null){
            MmkvStore.putString(SP_ECM_NODE_HOST, response.getEcmInfo().getDomain());
        }
        MmkvStore.putString("isp_name", response.getTerminalInfo().getIspName());
        MmkvStore.putString(SP_ECM_NAME, response.getTerminalInfo().getDisplayName());
        MmkvStore.putString(SP_ECM_TERMINAL_NAME, response.getTerminalInfo().getTerminalName());
        MmkvStore.putString(SP_ECM_NUMBER, response.getTerminalInfo().getNumber());
    }

    /**
     * Asks the IM server about the current user only, sending a one-element userIds array with the
     * IM token header. A code-0 reply with at least one user posts that user's online status, or
     * -1 when it does not parse. Failures are ignored.
     */
    private void fetchUserInfo(final String host) {
        JSONObject params = new JSONObject();
        JSONArray array = new JSONArray();
        array.put(UserSession.getUserId());
        try {
            params.put("userIds", array);
            params.put("needOrganization", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2.post().url(host + "/im-biz/api" + "/user/getUserInfoByLoginName")
                .body(params)
                .header("imToken", MmkvStore.getString("im_token", ""))
                .typedResponse(new TypeToken<Result<List<User>>>(){}.getType())
                .jsonParser(new TypedJsonParser())
                .build().enqueue(new ResultCallback<Result<List<User>>>() {
                    @Override
                    public void onFail(int errorCode, String errorMsg) {

                    }

                    @Override
                    public void onSuccess(Result<List<User>> responseInfo) {
                        if (responseInfo.getCode() == 0) {
                            List<User> list = responseInfo.getData();
                            if (!list.isEmpty()) {
                                User user = list.get(0);
                                // 通知数据变更
                                UserStatusNotify data = new UserStatusNotify(NumberUtils.parseIntOrDefault(user.getOnlineStatus(), -1));
                                EventBus.getDefault().post(data);
                            }
                        }
                    }
                });
    }

    /**
     * Every path that shows no update dialog, and the defer button, ends in fetchUndoAgreements,
     * so the agreement check follows the update check. Accepting the update starts a download and
     * does not run the agreement check.
     */
    public void showUpdateDialog(final Context context, final UpdateInfo info) {
        if (info == null) {
            fetchUndoAgreements();
            return;
        }
        Long vcode = info.getCode();
        LogUtils.logDebug(TAG, "检测升级：当前版本=" + AppUpdater.getVersionCode(context) + ", 服务器版本=" + vcode);
        if (!AppUpdater.needsUpdate(context, vcode)) {
            fetchUndoAgreements();
            return;
        }
        // The anonymous listener keeps the views it finds in onDialogCreate, and onYesClick and
        // onProgress use them, so the dialog must be created before any click or progress report.
        DialogActivity.addListener("UpdateDialog", new DialogActivity.DialogListenerAdapter() {
            TextView tvVersion;
            WebView tvChangelog;
            LinearLayout llDownload;
            ProgressBar pbDownload;
            ActivityLifecycleHelper mActivityLifecycleHelper;

            @Override
            public void onYesClick(View v, DialogActivity activity) {
                super.onYesClick(v, activity);
                // A missing address keeps the dialog's buttons.
                if (TextUtils.isEmpty(info.getDownload())) {
                    ToastUtils.show(activity, "下载地址错误");
                    return;
                }
                // The changelog and version text are hidden and the download panel shown in their
                // place before the download starts.
                activity.hideViews();
                // 下载文件
                tvChangelog.setVisibility(View.GONE);
                tvVersion.setVisibility(View.GONE);
                llDownload.setVisibility(View.VISIBLE);

                // Download progress from the lifecycle helper is routed to onProgress with this
                // dialog activity.
                mActivityLifecycleHelper.setProgressListener((current, total) -> onProgress(activity, current, total));
                AppUpdater.downloadWithPermission(info.getDownload(), pbDownload, activity, mActivityLifecycleHelper);
            }

            @Override
            public void onDialogCreate(DialogActivity activity) {
                super.onDialogCreate(activity);

                mActivityLifecycleHelper = new ActivityLifecycleHelper(activity);

                tvVersion = activity.getContentView().findViewById(R.id.tv_update_version);
                tvChangelog = activity.getContentView().findViewById(R.id.tv_changelog);
                llDownload = activity.getContentView().findViewById(R.id.ll_download);
                pbDownload = activity.getContentView().findViewById(R.id.pb_download);

                // The version header is always set; the changelog below is filled only when the
                // update has entries.
                String version = activity.getString(R.string.version) + info.getVersion() + "\n" + activity.getString(R.string.update_log) + "\n";
                tvVersion.setText(version);
                List<String> umsg = info.getUpdateInfo();
                // A null or empty changelog leaves the WebView unconfigured and empty.
                if (umsg == null || umsg.size() <= 0) {
                    return;
                }
                // The changelog is rendered as HTML with JavaScript, file access and zoom switched
                // off.
                WebSettings webSettings = tvChangelog.getSettings();
                webSettings.setJavaScriptEnabled(false);
                webSettings.setAllowFileAccess(false);
                webSettings.setAllowFileAccessFromFileURLs(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);
                webSettings.setSupportZoom(false);
                webSettings.setBuiltInZoomControls(false);
                webSettings.setDisplayZoomControls(false);
                StringBuilder sb = new StringBuilder();
                // When there is more than one entry, "<br>" follows every entry, including the
                // last. For example, ["a","b"] gives "a<br>b<br>", while ["a"] gives "a".
                for (String str : umsg) {
                    sb.append(str);
                    if (umsg.size() > 1) {
                        sb.append("<br>");
                    }
                }
                // With a null base URL the changelog HTML is loaded as inline data.
                tvChangelog.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);
            }

            @Override
            public void onNoClick(View v, DialogActivity activity) {
                // Deferring closes the dialog and moves on to the agreement check.
                super.onNoClick(v, activity);
                activity.finish();
                fetchUndoAgreements();
            }

            private void updateProgress(int progress) {
                pbDownload.setProgress(progress);
            }

            private void onProgress(DialogActivity activity, int current, int total) {
                // A total of 0 returns before the division. Reaching the total closes the dialog
                // instead of showing 100 percent.
                if (total == 0) {
                    return;
                }
                if (current == total) {
                    activity.finish();
                    return;
                }
                // Computed in doubles and truncated. For example, 512 of 2048 gives 25, and 2047
                // of 2048 gives 99.
                int progress = (int) (((current * 1.0) / (total * 1.0)) * 100);
                // Posted through the progress bar so the update runs on its UI thread.
                pbDownload.post(() -> updateProgress(progress));
            }

            @Override
            public void onDialogPause(DialogActivity activity) {
                super.onDialogPause(activity);
                // Pause and resume are forwarded to the lifecycle helper only once onDialogCreate
                // has created it.
                if (mActivityLifecycleHelper != null) {
                    mActivityLifecycleHelper.pause();
                }
            }

            @Override
            public void onDialogResume(DialogActivity activity) {
                super.onDialogResume(activity);
                if (mActivityLifecycleHelper != null) {
                    mActivityLifecycleHelper.resume();
                }
            }
        });

        Intent intent = new Intent(context, DialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("dialog_title", context.getString(R.string.title_app_update));
        intent.putExtra("dialog_yes", context.getString(R.string.update_confirm));
        intent.putExtra("dialog_no", context.getString(R.string.update_remind_me));

        // Here dialog_content carries a layout resource id, whereas the relogin dialog passes
        // plain text under the same key.
        intent.putExtra("dialog_content", R.layout.dialog_app_update);
        // When isupdate equals 1 the defer button is hidden, leaving only the update button, so
        // the agreement check cannot be reached from this dialog.
        intent.putExtra("dialog_hide_no_button", info.getIsupdate() == 1);
        intent.putExtra("dialog_event_key", "UpdateDialog");
        context.startActivity(intent);
    }

    /**
     * Stores the message field of the dictionary reply as the hint for the user-name field;
     * failures are only logged.
     */
    private void fetchUsernameHint() {
        HttpClient2.get().url(Config.getVmsUrl() + "/admin/dict/getDictName/CONFCONFIG/nickname_title")
                .typedParser(new TypedJsonParser())
                .responseType(new TypeToken<Result>(){}.getType())
                .build()
                .enqueue(new ResultCallback<Result>() {

                    @Override
                    public void onSuccess(Result responseInfo) {
                        MmkvStore.putString("username_input_hints", responseInfo.getMessage());
                    }


                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        LogUtils.logError(TAG,errorMsg);
                    }
                });

    }

    /**
     * Asks the VMS for agreements this device has not accepted, keyed by device ID. The dialog
     * appears only when the list is non-empty and at least one entry is active.
     */
    private void fetchUndoAgreements() {
        JSONObject params = new JSONObject();
        try {
            params.put("deviceString", DeviceIdUtil.getDeviceId(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2.post().url(Config.getVmsUrl()+"/admin/ecm/getUnDoAgreement")
                .body(params.toString())
                .cache(true)
                .jsonParser(new TypedJsonParser())
                .typedResponse(new TypeToken<Result<List<Agreement>>>(){}.getType())
                .build().enqueue(new ResultCallback<Result<List<Agreement>>>() {
                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        LogUtils.logError(TAG, "获取协议与政策失败：" + errorMsg);
                    }

                    @Override
                    public void onSuccess(Result<List<Agreement>> responseInfo) {
                        if (responseInfo != null && responseInfo.getData() != null) {
                            if (responseInfo.getData().size() > 0 && hasActiveAgreement(responseInfo.getData())) {
                                saveAgreementIds(responseInfo.getData());
                                showAgreementDialog(responseInfo.getData());
                            }
                        }
                    }
                });
    }

    /**
     * Merges every returned agreement ID, active or not, into the stored set, writing a new set
     * instead of editing the one returned. For example, stored {"1"} with agreements 1 and 2 gives
     * {"1","2"}.
     */
    private void saveAgreementIds(List<Agreement> agreements) {
        Set<String> ids = MmkvStore.getStringSet("agreement_ids");
        Set<String> idSet = new HashSet<>(ids);
        for(Agreement agreement:agreements){
            if(!ids.contains(String.valueOf(agreement.getId()))){
                idSet.add(String.valueOf(agreement.getId()));
            }
        }
        MmkvStore.putStringSet("agreement_ids", idSet);

    }

    private void showAgreementDialog(List<Agreement> agreements) {
        LogUtils.logDebug(TAG, "showAgreementDialog");

        DialogActivity.addListener("AgreementDialog", new DialogActivity.DialogListenerAdapter() {
            @Override
            public void onNoClick(View v, DialogActivity activity) {
                super.onNoClick(v, activity);
                // Refusing stores do_device_agreement as false and shows a toast that consent is
                // required.
                ToastUtils.showInActivity(activity, "需要获得您的同意才能继续使用", Gravity.CENTER, Toast.LENGTH_LONG);
                MmkvStore.putBoolean("do_device_agreement", false);
            }

            @Override
            public void onDialogCreate(DialogActivity activity) {
                super.onDialogCreate(activity);
                View view = activity.getContentView();
                // Active agreement titles are wrapped in 《》 and joined with "|" into the
                // template's %s.
                String template = MeetingService.this.getString(R.string.agreementTemplate);
                TextView tv = view.findViewById(R.id.tv_content);
                // The spans assume %s sits right after the template's first space. Each span
                // covers a title plus its two brackets, and the next starts one character later to
                // skip the "|". For example, with %s starting at 5 and titles "AB" and "C", the
                // spans are 5 to 9 and 10 to 13.
                int index = template.indexOf(" ") + 1;
                int i = 0;
                StringBuilder sb = new StringBuilder();
                for (Agreement a : agreements) {
                    if (a.getIsActive() == 0)
                        continue;
                    if (sb.length() > 0) {
                        sb.append("|");
                    }
                    sb.append("《").append(a.getAgreementType()).append("》");
                }
                String content = String.format(template, sb.toString());
                final SpannableStringBuilder builder = new SpannableStringBuilder(content);
                for (final Agreement a : agreements) {
                    if (a.getIsActive() == 0)
                        continue;
                    // Each active title becomes a clickable span that opens
                    // AgreementDetailActivity for that agreement.
                    ClickableSpan span = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent intent = new Intent(activity, AgreementDetailActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("AGREEMENT", a);
                            MeetingService.this.startActivity(intent);
                        }
                    };

                    i = index + a.getAgreementType().length() + 2;
                    builder.setSpan(span, index, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(Color.parseColor("#3E90F1")), index, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    index = i+1;
                }
                if (tv != null) {
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(builder);
                }
            }

            @Override
            public void onYesClick(View v, DialogActivity activity) {
                super.onYesClick(v, activity);
                // Accepting submits the agreements; the dialog is dismissed only after the server
                // confirms.
                submitAgreements(agreements, activity);

            }
        });

        Intent intent = new Intent(this, DialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("dialog_title", "协议与政策");
        intent.putExtra("dialog_yes", "同意");
        intent.putExtra("dialog_no", "拒绝");
        intent.putExtra("dialog_content", R.layout.layout_agreement_content);
        intent.putExtra("dialog_event_key", "AgreementDialog");

        MeetingService.this.startActivity(intent);
    }

    /**
     * Sends only the IDs of active agreements, with the OS name and device ID. The loading dialog
     * opens in onStart and is closed on every outcome.
     */
    private void submitAgreements(List<Agreement> agreements, DialogActivity activity) {
        JSONArray array = new JSONArray();
        for (Agreement a : agreements) {
            if (a.getIsActive() == 1) {
                array.put(a.getId());
            }
        }
        JSONObject params = new JSONObject();
        try {
            params.put("promiseIds", array);
            params.put("operateSystem", "ANDROID");
            params.put("deviceString", DeviceIdUtil.getDeviceId(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2.post().url(Config.getVmsUrl()+"/admin/ecm/promiseAgreement")
                .tag("promiseAgreement")
                .body(params.toString())
                .cache(true)
                .jsonParser(new TypedJsonParser())
                .responseType(Result.class)
                .build()
                .enqueue(new ResultCallback<Result>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(activity, "提交中", "promiseAgreement");
                    }

                    @Override
                    public void onSuccess(Result result) {
                        // A non-zero code keeps the dialog open and shows the server's message, so
                        // the user can try again.
                        if (result.getCode() != 0) {
                            LoadingProgressDialog.stopLoading();
                            ToastUtils.show(activity, result.getMessage());
                            return;
                        }
                        // The consent flag is stored before the dialog is dismissed.
                        MmkvStore.putBoolean("do_device_agreement", true);
                        LoadingProgressDialog.stopLoading();
                        activity.dismiss();
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        LoadingProgressDialog.stopLoading();
                        ToastUtils.show(activity, errorMsg);
                    }
                });
    }

    private void saveEmcuInfo(LoginResponse.EmcuInfo info) {
        if (info != null) {
            // Stores only the Base64 of userId:password, without the "Basic " prefix that onLogin
            // adds for CMServer; the log masks the password.
            String authStr = info.getUserId() + ":" + info.getPassword();
            LogUtils.logDebug(TAG, "emcu auth=" + info.getUserId() + ":******");
            MmkvStore.putString(SP_EMCU_AUTH, Base64Util.encode(authStr.getBytes()));
            MmkvStore.putString(SP_EMCU_URL, info.getDomain());
        }
    }

    /**
     * 存储ice服务器信息
     */
    private void saveIceServers(List<LoginResponse.Ice> iceList) {
        // A null or empty list returns before writing, so earlier stored STUN and TURN values
        // remain.
        if (iceList == null || iceList.size() <= 0) {
            return;
        }

        JSONArray stunArray = new JSONArray();
        JSONArray turnArray = new JSONArray();
        for (LoginResponse.Ice ice : iceList) {
            try {
                // An entry with both a username and a credential becomes a TURN server carrying
                // them; any other entry becomes a STUN server. For example, domain "h" gives
                // "turn:h" or "stun:h".
                if (!TextUtils.isEmpty(ice.getUsername()) && !TextUtils.isEmpty(ice.getCredential())) {
                    JSONObject server = new JSONObject();
                    server.put("url", "turn:" + ice.getDomain());
                    server.put("username", ice.getUsername());
                    server.put("password", ice.getCredential());
                    turnArray.put(server);
                } else {
                    JSONObject server = new JSONObject();
                    server.put("url", "stun:" + ice.getDomain());
                    stunArray.put(server);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Both arrays are always written, so a list with only STUN entries stores "[]" for TURN.
        MmkvStore.putString("sp_stun_server", stunArray.toString());
        MmkvStore.putString("sp_turn_server", turnArray.toString());
    }

    /**
     * 启动CMSERVER
     */
    private void startCmServer(String emcuUrl, String emcuAuth, String cmUserUri, String cmUserName, String cmRoomName) {
        // A terminal that is not bound always starts CMServer; a bound one needs the cm:register
        // permission.
        boolean permission = !UserSession.isEcmBound() || UserSession.hasPermission("cm:register");
        if (!permission) {
            LogUtils.logDebug(TAG, "不连接CM");
            return;
        }
        Intent service = new Intent(this, CMServer.class);
        service.putExtra("emcu_url", emcuUrl);
        service.putExtra("emcu_auth", emcuAuth);
        service.putExtra("cm_user_uri", cmUserUri);
        service.putExtra("cm_user_name", cmUserName);
        service.putExtra("cm_room_name", cmRoomName);
        // On API 26 and above the service is started with startForegroundService, which by
        // platform rule requires the started service to call startForeground soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LogUtils.logDebug(TAG, "startForegroundService CMServer");
            startForegroundService(service);
        } else {
            startService(service);
        }
    }

    /**
     * Joins the lines without separators and trims the result, so "a\nb\n" becomes "ab". The
     * reader is not closed here.
     */
    public String readStream(InputStream in) throws IOException {
        String line;
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        StringBuilder builder = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            builder.append(line);
        }
        return builder.toString().trim();
    }
    @Override
    public void onConnectionLost() {
        postConnectionState(new EcmConnectionState(402, "连接中"));
        LogUtils.logError(TAG, "netty连接中");

        if(!UserSession.isEcmBound()){
            return;
        }

        try {
            JSONObject params = new JSONObject();
            params.put("type", "CONFCONFIG");
            params.put("dkey", "passwordLength");
            final URL url = new URL(Config.getVmsUrl() + "/admin/api/v2/dict/getDictionary");
            URLConnection conn = url.openConnection();
            HttpsURLConnection httpsConnection = (HttpsURLConnection) conn;
            httpsConnection.setRequestMethod("POST");
            httpsConnection.setRequestProperty("Authorization", Config.getVmsToken());
            // Only a connect timeout of 5000 ms is set on the request.
            httpsConnection.setConnectTimeout(5000);
            //允许输出流
            httpsConnection.setDoOutput(true);
            //允许输入流
            httpsConnection.setDoInput(true);
            //不允许使用缓存
            httpsConnection.setUseCaches(false);
            httpsConnection.connect();
            OutputStream os = httpsConnection.getOutputStream();
            os.write(params.toString().getBytes()); //传入参数
            os.flush();
            os.close();
            // Non-200 responses and replies with any code other than 1000 leave the session
            // unchanged.
            if (httpsConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream response = httpsConnection.getInputStream();
                String read = readStream(response);
                JSONObject responseUrl = new JSONObject(read);
                if(responseUrl.optInt("code") == 1000){
                    EcmClient.getInstance().logout();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logError(TAG,e.getMessage());
        }

    }

    private boolean isConfActive(String id) {
        // Compares with TextUtils.equals, so entries and the lookup ID are matched by content.
        for (String s : activeConfIds) {
            if (TextUtils.equals(s, id))
                return true;
        }
        return false;
    }

    private void removeActiveConfId(String id) {
        // Removes through the iterator, the form that does not break the loop while the set
        // changes.
        Iterator<String> iterator = activeConfIds.iterator();
        while(iterator.hasNext()) {
            String v = iterator.next();
            if(v.equals(id)) {
                iterator.remove();
            }
        }
    }

    private void trackConfId(SubscribeMessage message) {
        if (message == null || !(message.getInfo() instanceof ConfInfo)) {
            return;
        }

        final ConfInfo business = (ConfInfo) message.getInfo();

        // Only status-0 conferences with a non-empty ID are recorded; the set ignores an ID that
        // is already present.
        if(business.getStatus()==0){
            if(TextUtils.isEmpty(business.getId())){
                return;
            } else {
                activeConfIds.add(business.getId());
            }
        }

    }


    /**
     * Removes any earlier listeners first, so calling this again after another login leaves one
     * listener per event. Both events post their handling to the main thread.
     */
    private void registerKickCallbacks() {

        // Clearing first keeps the handles from being overwritten while old listeners stay
        // registered.
        removeKickCallbacks();
        kickedRemover = FlutterBoost.instance().addEventListener("kickedOfflineByOtherClient", new EventListener() {
            @Override
            public void onEvent(String event, Map<String, Object> eventData) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleLoginInvalid();
                    }
                });
            }
        });

        blockedRemover = FlutterBoost.instance().addEventListener("connUserBlocked", new EventListener() {
            @Override
            public void onEvent(String event, Map<String, Object> eventData) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAccountDisabled();
                    }
                });
            }
        });
    }

    private void removeKickCallbacks() {
        if (kickedRemover != null) {
            kickedRemover.remove();
            kickedRemover = null;
        }
        if (blockedRemover != null) {
            blockedRemover.remove();
            blockedRemover = null;
        }
    }

    /**
     * Same logout-then-dialog flow as handleLoginInvalid, with a fixed account-disabled message
     * shown whether logout succeeds or fails.
     */
    private void showAccountDisabled() {
        UserSession.logout(new app.callback.ResultCallback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                showReloginDialog("您的帐号已被禁用！");
            }

            @Override
            public void onError(UlinkError error) {
                showReloginDialog("您的帐号已被禁用！");
            }
        });

    }

    /**
     * 检查升级
     */
    private void checkAppUpdate() {
        // The replace call binds to the literal only, giving
        // ".../admin/ecm/versionAll?type=ANDROID" after the VMS base URL.
        String url = Config.getVmsUrl() + "/admin/ecm/versionAll?type={TYPE}".replace("{TYPE}", "ANDROID");
        HttpClient2.get()
                .url(url)
                .responseType(new TypeToken<Result<List<UpdateInfo>>>(){}.getType())
                .typedParser(new TypedJsonParser())
                .build().enqueue(new ResultCallback<Result<List<UpdateInfo>>>() {

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        fetchUndoAgreements();
                    }

                    @Override
                    public void onSuccess(Result<List<UpdateInfo>> responseInfo) {
                        // Only the first UpdateInfo in the list is used. An empty or missing list
                        // and a failed request both move on to the agreement check.
                        if (responseInfo != null && responseInfo.getData() != null && !responseInfo.getData().isEmpty()) {
                            showUpdateDialog(MeetingService.this, responseInfo.getData().get(0));
                        } else {
                            LogUtils.logError(TAG, "responseInfo为空");
                            fetchUndoAgreements();
                        }
                    }
                });
    }


}

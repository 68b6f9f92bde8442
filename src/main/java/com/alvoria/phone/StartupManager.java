/*
 * Drives app startup as a chain of asynchronous steps: privacy consent, then SDK setup, then an
 * update check, then token validation, ending in either the login screen or the main screen. start
 * records the launching activity and begins the chain. Each step's network callback decides the
 * next step, so the order is fixed by the callbacks rather than by the calling code. The stored
 * context and authCallback are shared by every step, and authCallback learns the token outcome.
 * The class also relays network-type changes to the Flutter side.
 */
package com.alvoria.phone;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

import api.model.Result;
import api.model.UpdateInfo;
import api.model.UserLoginRes;

import com.alvoria.phone.activity.AgreementDetailActivity;
import com.alvoria.phone.activity.DialogActivity;
import com.alvoria.phone.activity.LoginActivity;
import com.alvoria.phone.activity.MainActivity;
import com.alvoria.phone.activity.SettingsActivity;
import com.alvoria.phone.flutter.FlutterBridge;
import com.alvoria.phone.model.Agreement;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.service.MeetingService;
import com.alvoria.phone.utils.ActivityLifecycleHelper;
import com.alvoria.phone.utils.AppUpdater;
import com.alvoria.phone.utils.CrashHandler;
import com.alvoria.phone.utils.DeviceIdUtil;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.view.NormalDialog;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.callback.StringListener;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.NetworkChangeDetector;
import org.webrtc.NetworkMonitor;

/**
 * A lazily created singleton, so every startup step and network notification works on the same
 * context and callback fields.
 */
public class StartupManager implements NetworkMonitor.NetworkObserver {
    private static final String TAG = "g";
    private static StartupManager instance;

    /**
     * Replaced on every start or attach call; dialogs, toasts and navigation all launch from
     * whichever activity was passed last.
     */
    private Context context;
    private Application application;
    /**
     * Set only by start; attach leaves it as it was, so a chain that reaches checkToken or
     * refreshToken needs start to have run first.
     */
    private StringListener authCallback;
    /**
     * Static, so the once-only SDK setup guard is shared by all instances and lasts for the life
     * of the process unless reset clears it.
     */
    private static boolean initialized;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private StartupManager() {
    }

    /**
     * Not synchronized; the instance is created on the first call.
     */
    public static StartupManager getInstance() {
        if (instance == null) {
            instance = new StartupManager();
        }
        return instance;
    }


    /**
     * Stores the activity and callback before the consent check, because every later step reads
     * these fields.
     */
    public void start(Activity activity, StringListener authCallback) {
        this.context = activity;
        this.application = activity.getApplication();
        this.authCallback = authCallback;

        // 检测隐私协议
        checkPrivacyAgreement();
    }

    /**
     * Only clears the guard, so the next initSdks call runs the SDK setup again; it does not undo
     * setup that already ran.
     */
    public void reset() {
        if (initialized) {
            initialized = false;
        }
    }

    /**
     * Runs only the SDK setup, with none of the consent, update or token steps; the guard keeps it
     * from initializing twice.
     */
    public void attach(Activity activity) {
        this.context = activity;
        this.application = activity.getApplication();
        initSdks();
    }

    @Override
    public void onConnectionTypeChanged(NetworkChangeDetector.ConnectionType connectionType) {
        // Maps the connection type to the status code sent to Flutter: any cellular generation
        // gives 2, Wi-Fi 3, no connection 1 (with a toast), and anything else, such as an unknown
        // type, gives 0.
        int sdkType;
        switch (connectionType) {
            case CONNECTION_2G:
            case CONNECTION_3G:
            case CONNECTION_4G:
            case CONNECTION_5G:
                sdkType = 2;
                break;
            case CONNECTION_WIFI:
                sdkType = 3;
                break;
            case CONNECTION_NONE:
                ToastUtils.showOnContext(context, "当前网络不可用，请检查你的网络设置", Gravity.CENTER, Toast.LENGTH_LONG);
                sdkType = 1;
                break;
            default:
                sdkType = 0;
                break;
        }
        // Copied into an effectively final local so that the anonymous Runnable can capture it.
        int status = sdkType;

        // Posting to mainHandler makes sendToFlutter run on the main looper, whatever thread
        // delivered the change.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    FlutterBridge.sendToFlutter(new JSONObject()
                            .put("operation", "httpStatusChange")
                            .put("data", new JSONObject()
                                    .put("status", status)
                            )
                            .toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void checkPrivacyAgreement() {
        LogUtils.logDebug(TAG, "检测隐私协议");

        // The flag is written only when the user taps agree in the agreement dialog. Until then,
        // the bundled privacy text is shown instead of asking the server.
        boolean agreement = MmkvStore.getBoolean("agree_agreement", false);
        if (agreement) {
            LogUtils.logDebug(TAG, "查询隐私协议");
            queryUnsignedAgreements();
        } else {
            LogUtils.logDebug(TAG, "显示本地隐私协议");

            // Loads the HTML text named after the agreement type, so the asset file name must
            // match that type string exactly.
            String content = readAssetText(String.format("%s.html", "隐私协议"));
            LogUtils.logDebug(TAG, "隐私协议内容\n" + content);

            Agreement localPrivacy = new Agreement();
            localPrivacy.setAgreementType("隐私协议");
            localPrivacy.setInfo(content);
            // Marked active so that showAgreementDialog keeps it in the link text; entries with
            // isActive 0 are skipped there.
            localPrivacy.setIsActive(1);

            List<Agreement> localAgreements = new ArrayList<>();
            localAgreements.add(localPrivacy);
            showAgreementDialog(localAgreements);
        }
    }

    /**
     * Every outcome except a needed update falls through to checkToken: a failed request, a null
     * result and an empty list all continue the chain.
     */
    private void checkAppUpdate() {
        String uri = Config.getVmsUrl() + "/admin/ecm/versionAll?type={TYPE}";
        uri = uri.replace("{TYPE}", "ANDROID");
        com.mideto.base.http.HttpClient2.get()
                .url(uri)
                .type(new TypeToken<Result<List<UpdateInfo>>>() {
                }.getType())
                .parser(new TypedJsonParser<>())
                .build().enqueue(new ResultCallback<Result<List<UpdateInfo>>>() {
            @Override
            public void onFailure(int code, String msg) {
                checkToken();
            }

            @Override
            public void onSuccess(Result<List<UpdateInfo>> result) {
                if (result == null || result.getData() == null || result.getData().isEmpty()) {
                    checkToken();
                } else {
                    // Only the first entry of the returned list is compared with the installed
                    // version code.
                    UpdateInfo updateInfo = result.getData().get(0);
                    LogUtils.logDebug(TAG, "检测升级：当前版本=" + AppUpdater.getVersionCode(context) + ", 服务器版本=" + updateInfo.getCode());
                    if (AppUpdater.needsUpdate(context, updateInfo.getCode())) {
                        showUpdateDialog(context, updateInfo);
                    } else {
                        checkToken();
                    }
                }
            }
        });
    }


    /**
     * An expired or missing token still reports onSuccess with an empty string to authCallback
     * before opening the login screen. Refreshing is the only path that can report onFailure.
     */
    private void checkToken() {
        LogUtils.logDebug(TAG, "检测TOKEN");
        if (isTokenExpired()) {
            LogUtils.logDebug(TAG, "TOKEN过期");
            authCallback.onSuccess("");
            goToLogin();
        } else {
            LogUtils.logDebug(TAG, "TOKEN未过期");
            refreshToken();
        }
    }

    private boolean isTokenExpired() {
        String accessToken = MmkvStore.getString("sp_token", "");
        long expireTime = MmkvStore.getLong("sp_expire_time", 0L);
        // Expired when there is no stored token or when the stored expiry, in epoch milliseconds,
        // is not in the future. A missing expiry defaults to 0 and so always counts as expired.
        return accessToken.isEmpty() || expireTime <= System.currentTimeMillis();
    }

    private void refreshToken() {
        LogUtils.logDebug(TAG, "刷新TOKEN");
        String url = Config.getVmsUrl() + "/admin/api/v2/auth/refreshToken";
        // The current stored token is sent as the Authorization header, and the server answers
        // with a fresh login result.
        com.mideto.base.http.HttpClient2.get()
                .url(url)
                .showError(true)
                .header("Authorization", MmkvStore.getString("sp_token", ""))
                .type(new TypeToken<Result<UserLoginRes>>() {
                }.getType())
                .parser(new TypedJsonParser<>())
                .build().enqueue(new ResultCallback<Result<UserLoginRes>>() {
            @Override
            public void onFailure(int code, String msg) {
                LogUtils.logDebug(TAG, "刷新TOKEN失败");
                authCallback.onFailure(code, msg);
                showNetworkErrorDialog();
            }

            @Override
            public void onSuccess(Result<UserLoginRes> result) {
                // A null result shows the retry dialog without calling authCallback.
                if (result == null) {
                    LogUtils.logDebug(TAG, "刷新TOKEN失败");
                    showNetworkErrorDialog();
                    return;
                }
                // Code 0 means success. The session is saved before the meeting service starts,
                // because startMeetingService reads terminal credentials from the store.
                if (result.getCode() == 0) {
                    LogUtils.logDebug(TAG, "刷新TOKEN成功");
                    UserSession.saveLoginResult(result);
                    startMeetingService();
                    goToMain();
                    authCallback.onSuccess("");
                } else {
                    LogUtils.logDebug(TAG, "刷新TOKEN失败");
                    authCallback.onFailure(result.getCode(), result.getMessage());
                    showNetworkErrorDialog();
                }
            }
        });
    }

    /**
     * Runs its body at most once until reset. It is called only after consent has been recorded,
     * or when the server reports no pending agreement.
     */
    private void initSdks() {
        if (!initialized) {
            initialized = true;
            LogUtils.logDebug(TAG, "初始化隐私协议同意之后才能初始化的相关代码");

            FlutterBridge.init(application);

            CrashHandler.getInstance().register();
            CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", true);

            // 开启组件日志
            UMConfigure.setLogEnabled(true);
            UMConfigure.init(context, "YOUR_UMENG_APP_KEY", "ulink", UMConfigure.DEVICE_TYPE_PHONE, "");

            // 微信文件共享使用的 FileProvider
            PlatformConfig.setWXFileProvider(context.getPackageName() + ".fileprovider");
            PlatformConfig.setWXWorkFileProvider(context.getPackageName() + ".fileprovider");
        }
    }

    /**
     * Builds the consent dialog. The listener is registered under the same key that is later sent
     * as dialog_event_key, and it is registered before the activity starts so that it is in place
     * when the dialog is created.
     */
    private void showAgreementDialog(final List<Agreement> agreements) {
        DialogActivity.addListener("AgreementDialog", new DialogActivity.DialogListenerAdapter() {

            @Override
            public void onNoClick(View view, final DialogActivity dialog) {
                super.onNoClick(view, dialog);
                // Declining only shows a toast; the dialog stays open and the startup chain does
                // not move on until the user agrees.
                ToastUtils.showOnActivity(dialog, "需要获得您的同意才能继续使用", Gravity.CENTER, Toast.LENGTH_LONG);
            }

            @Override
            public void onDialogCreate(DialogActivity dialog) {
                super.onDialogCreate(dialog);

                View view = dialog.getContentView();

                String template = context.getString(R.string.agreementTemplate);

                TextView textView = view.findViewById(R.id.tv_content);

                StringBuilder sb = new StringBuilder();
                // Joins active agreement titles as bracketed names separated by a bar, for example
                // two active types A and BC give 《A》|《BC》.
                for (Agreement agreement : agreements) {
                    if (agreement.getIsActive() == 0) {
                        continue;
                    }
                    if (sb.length() > 0) {
                        sb.append("|");
                    }
                    sb.append("《").append(agreement.getAgreementType()).append("》");
                }

                String text = String.format(template, sb.toString());
                SpannableStringBuilder ssb = new SpannableStringBuilder(text);

                // Span offsets are counted from the template, so the links line up only when the
                // %s placeholder comes right after the template's first space.
                int start = template.indexOf(" ") + 1;
                for (final Agreement agreement : agreements) {
                    // 只为显示在文本中的协议设置链接
                    if (agreement.getIsActive() == 0) {
                        continue;
                    }
                    ClickableSpan cs = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent intent = new Intent(dialog, AgreementDetailActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("AGREEMENT", agreement);
                            context.startActivity(intent);
                        }
                    };
                    // Each span covers the title plus its two bracket characters, then skips the
                    // one-character bar. With the template text "x %s" and the titles A and BC,
                    // start is 2, the first span is [2,5), the next start is 6 and the second span
                    // is [6,10).
                    int end = start + agreement.getAgreementType().length() + 2;
                    // Both spans use the same exclusive range, so the clickable area and the blue
                    // colour cover exactly the bracketed title.
                    ssb.setSpan(cs, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#3E90F1")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start = end + 1;
                }

                if (textView != null) {
                    // 设置超链接可点击
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(ssb);
                }
            }

            @Override
            public void onYesClick(View view, DialogActivity dialog) {
                super.onYesClick(view, dialog);

                LogUtils.logDebug(TAG, "同意隐私协议");

                // Saved before initSdks and checkAppUpdate, so a later launch goes to the server
                // agreement query instead of the bundled text.
                MmkvStore.putBoolean("agree_agreement", true);

                initSdks();
                checkAppUpdate();

                dialog.finish();
            }
        });

        Intent intent = new Intent(context, DialogActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("dialog_title", "协议与政策");
        intent.putExtra("dialog_yes", "同意");
        intent.putExtra("dialog_no", "取消");
        intent.putExtra("dialog_content", R.layout.layout_agreement_content);
        intent.putExtra("dialog_event_key", "AgreementDialog");
        context.startActivity(intent);
    }

    /**
     * Fills an update dialog with the version and an HTML change log. On confirmation it swaps the
     * buttons for a progress bar and starts a download that reports back through the lifecycle
     * helper.
     */
    private void showUpdateDialog(final Context context, final UpdateInfo updateInfo) {
        DialogActivity.addListener("UpdateDialog", new DialogActivity.DialogListenerAdapter() {

            TextView versionView;
            WebView changelogView;
            LinearLayout downloadLayout;
            ProgressBar progressBar;
            // Created in onDialogCreate and tied to the dialog's lifecycle; it is resumed and
            // destroyed along with the dialog and carries the download progress listener.
            ActivityLifecycleHelper helper;

            @Override
            public void onDialogDestroy(DialogActivity dialog) {
                super.onDialogDestroy(dialog);
                if (helper != null) {
                    helper.onDestroy();
                }
            }

            @Override
            public void onNoClick(View view, final DialogActivity dialog) {
                super.onNoClick(view, dialog);
                // Skipping the update continues the startup chain with token validation, just as
                // when no update is needed.
                checkToken();
                dialog.finish();
            }

            @Override
            public void onDialogCreate(final DialogActivity dialog) {
                super.onDialogCreate(dialog);
                helper = new ActivityLifecycleHelper(dialog);
                versionView = dialog.getContentView().findViewById(R.id.tv_update_version);
                changelogView = dialog.getContentView().findViewById(R.id.tv_changelog);
                downloadLayout = dialog.getContentView().findViewById(R.id.ll_download);
                progressBar = dialog.getContentView().findViewById(R.id.pb_download);

                String versionText = dialog.getString(R.string.version) + updateInfo.getVersion() + "\n" + dialog.getString(R.string.update_log) + "\n";
                versionView.setText(versionText);
                List<String> updateInfos = updateInfo.getUpdateInfo();
                if (updateInfos != null && updateInfos.size() > 0) {
                    WebSettings settings = changelogView.getSettings();
                    settings.setJavaScriptEnabled(true);
                    //设置不能缩放
                    settings.setSupportZoom(false);
                    settings.setBuiltInZoomControls(false);
                    settings.setDisplayZoomControls(false);
                    StringBuilder sb = new StringBuilder();
                    // When there is more than one entry, a <br> follows every entry, the last one
                    // included; a single entry gets no break.
                    for (String info : updateInfos) {
                        sb.append(info);
                        if (updateInfos.size() > 1) {
                            sb.append("<br>");
                        }
                    }
                    // Loaded as in-memory HTML with no base URL, so the server's update text is
                    // shown as markup rather than as plain text.
                    changelogView.loadDataWithBaseURL(null,
                            sb.toString()
                            , "text/html", "utf-8", null);
                }
            }

            @Override
            public void onDialogResume(DialogActivity dialog) {
                super.onDialogResume(dialog);
                if (helper != null) {
                    helper.resume();
                }
            }

            @Override
            public void onYesClick(View view, final DialogActivity dialog) {
                super.onYesClick(view, dialog);
                // A missing address keeps the dialog's buttons.
                if (TextUtils.isEmpty(updateInfo.getDownload())) {
                    ToastUtils.show(dialog, "下载地址错误");
                    return;
                }
                dialog.hideViews();
                changelogView.setVisibility(View.GONE);
                versionView.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);

                // Progress reports arrive through the helper and are routed to updateProgress with
                // this dialog.
                helper.setProgressListener((current, total) -> updateProgress(dialog, current, total));

                AppUpdater.downloadWithPermission(updateInfo.getDownload(), progressBar, dialog, helper);

            }

            // A total of 0 is ignored. When current equals total the dialog closes; otherwise the
            // percentage is truncated, for example 512 of 2048 gives 25.
            private void updateProgress(final DialogActivity dialog, final int current, final int total) {
                if (total != 0) {
                    if (current == total) {
                        dialog.finish();
                    } else {
                        int progress = (int) (current * 1.0 / (total * 1.0) * 100.0);
                        // Posted to the progress bar so that the view is updated on its UI thread,
                        // whichever thread reported the progress.
                        progressBar.post(() -> setProgress(progress));
                    }
                }
            }

            private void setProgress(final int progress) {
                progressBar.setProgress(progress);
            }
        });

        Intent intent = new Intent(context, DialogActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("dialog_title", context.getString(R.string.title_app_update));
        intent.putExtra("dialog_yes", context.getString(R.string.update_confirm));
        intent.putExtra("dialog_no", context.getString(R.string.update_remind_me));
        intent.putExtra("dialog_content", R.layout.dialog_app_update);
        // An update flag of 1 hides the decline button, so the user cannot take the path that
        // leads on to checkToken.
        intent.putExtra("dialog_hide_no_button", updateInfo.getIsupdate() == 1);
        intent.putExtra("dialog_event_key", "UpdateDialog");
        context.startActivity(intent);
    }

    /**
     * The dialog cannot be cancelled, so the user must either retry the refresh or open the
     * settings screen.
     */
    private void showNetworkErrorDialog() {
        new NormalDialog(context)
                .setTitle(context.getString(R.string.prompt))
                .setContent("数据处理异常，请点击重试，或修改服务器设置")
                .setDialogCancelable(false)
                .setYesOnclickListener("重试", (view, dialog) -> onRetryClick(view, dialog))
                .setNoOnclickListener("去设置", (view, dialog) -> openSettings(view, dialog))
                .show();
    }

    private void startMeetingService() {
        Intent intent = new Intent(context, MeetingService.class);
        String ecmTerminalName = MmkvStore.getString("sp_ecm_terminal_name", "");
        String authUser = MmkvStore.getString("sp_auth_user", "");
        String authPwd = MmkvStore.getString("sp_auth_pwd", "");
        // With no stored terminal name, a device-id-based temporary name is used and no
        // credentials are passed; the stored user and password are sent only together with a
        // stored terminal name.
        if (TextUtils.isEmpty(ecmTerminalName)) {
            intent.putExtra("TerminalName", DeviceIdUtil.getDeviceId(context) + "-androidtemp");
        } else {
            intent.putExtra("TerminalName", ecmTerminalName);
            intent.putExtra("AuthUser", authUser);
            intent.putExtra("AuthPwd", authPwd);
        }
        startServiceCompat(intent);
    }

    private void startServiceCompat(Intent intent) {
        // From API 26, a service started in the background must go through startForegroundService,
        // and the service is then expected to call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    private void goToLogin() {
        LogUtils.logDebug(TAG, "跳转到登录页面");
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    private void goToMain() {
        LogUtils.logDebug(TAG, "跳转到主页");
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("NormalBoot", true);
        context.startActivity(intent);
    }

    /**
     * Lines are concatenated with their line breaks removed. On an IOException, whatever was read
     * before the failure is returned, which is an empty string if the file could not be opened.
     */
    private String readAssetText(String fileName) {
        StringBuilder sb = new StringBuilder();

        AssetManager assetManager = context.getAssets();
        // 读取文件内容
        try {
            InputStream inputStream = assetManager.open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * True only if the list is non-null and at least one entry has isActive equal to 1; a null or
     * empty list means there is nothing to sign.
     */
    private boolean hasActiveAgreement(List<Agreement> agreements) {
        if (agreements == null) {
            return false;
        }
        for (Agreement agreement : agreements) {
            if (agreement.getIsActive() == 1) {
                return true;
            }
        }
        return false;
    }

    private void queryUnsignedAgreements() {
        JSONObject para = new JSONObject();
        try {
            // If putting the device id fails, the exception is printed and the request goes out
            // with an empty JSON object.
            para.put("deviceString", DeviceIdUtil.getDeviceId(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String uri = Config.getVmsUrl() + "/admin/ecm/getUnDoAgreement";
        com.mideto.base.http.HttpClient2.post()
                .url(uri)
                .body(para.toString())
                .showError(true)
                .parser(new TypedJsonParser<>())
                .type(new TypeToken<Result<List<Agreement>>>() {
                }.getType())
                .build().enqueue(new ResultCallback<Result<List<Agreement>>>() {
            // A failed query does not block startup: SDK setup and the update check go ahead as
            // though there were no pending agreements.
            @Override
            public void onFailure(int code, String msg) {
                LogUtils.logError(TAG, "获取协议与政策失败：" + msg);
                initSdks();
                checkAppUpdate();
            }

            @Override
            public void onSuccess(Result<List<Agreement>> result) {
                if (result != null && hasActiveAgreement(result.getData())) {
                    LogUtils.logDebug(TAG, "显示服务器隐私协议");
                    showAgreementDialog(result.getData());
                } else {
                    LogUtils.logDebug(TAG, "检测版本更新");
                    initSdks();
                    checkAppUpdate();
                }
            }
        });

    }

    /**
     * Each retry reissues the token refresh, so the error dialog can reappear until a refresh
     * succeeds or the user opens the settings screen.
     */
    private void onRetryClick(View view, Dialog dialog) {
        dialog.dismiss();
        refreshToken();
    }

    private void openSettings(View view, Dialog dialog) {
        Intent intent = new Intent(context, SettingsActivity.class);
        // Opens the settings screen with this extra set; the error dialog is not dismissed here.
        intent.putExtra("register_user", true);
        context.startActivity(intent);
    }
}

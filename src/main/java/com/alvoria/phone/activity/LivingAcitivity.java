/*
 * Hosts a live-stream viewing screen for the conference id passed in the launching intent. It
 * loads the live details, then uses the ECM binding and the live's login, authorization and
 * pre-register flags to pick one of four paths: play, verify a stored live token, redirect to a
 * login screen, or redirect to a registration screen. Starting a session builds a playable stream
 * URL for LivingVideoFragment, joins the ECM live as a viewer, binds its chat group, registers the
 * screen-off and play-control receivers, and reports watch time every five seconds. The fields
 * confId, liveInfo and needReconnect link the HTTP callbacks, EventBus handlers and lifecycle
 * methods. ECM reconnects rejoin the live, ISP changes refetch the stream, rotation toggles full
 * screen, and backgrounding shows a media notification whose button broadcasts back to toggle
 * playback.
 */
package com.alvoria.phone.activity;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import api.model.Result;

import butterknife.BindView;

import cm.model.UlinkError;

import com.alvoria.phone.fragment.InteractiveFragment;
import com.alvoria.phone.fragment.LivingVideoFragment;
import com.alvoria.phone.fragment.ShareFragment;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.EcmConnectionState;
import com.alvoria.phone.model.NetworkState;
import com.alvoria.phone.utils.AutoRotateListener;
import com.alvoria.phone.utils.DensityUtils;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.NotificationHelper;
import com.alvoria.phone.utils.PageTrack;
import com.alvoria.phone.utils.RelayTaskHandler;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.view.BaseHeaderView;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.alvoria.phone.view.NormalDialog;
import com.alvoria.phone.view.checkinview.CheckInView;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.listener.ResultListener;
import com.mideto.base.http.listener.StringListener;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.base.json.JsonUtils;
import com.mideto.base.crypto.Md5Util;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.socialize.UMShareAPI;

import app.callback.ResultCallback;

import ecm.EcmClient;
import ecm.model.ConfInfo;
import ecm.model.LiveInfo;
import ecm.model.LiveOperator;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 直播界面
 */
@PageTrack
public class LivingAcitivity extends BaseActivity implements LivingVideoFragment.PlayStateListener {

    private static final String TAG = LivingAcitivity.class.getSimpleName();

    //视频fragment
    private LivingVideoFragment livingVideoFragment;

    //直播信息fragment
    private InteractiveFragment interactiveFragment;
    /**
     * Created and enabled in initView and disabled in onDestroy, so onDestroy relies on initView
     * having run.
     */
    private AutoRotateListener orientationListener;

    /**
     * Hidden by enterFullScreen and shown again by exitFullScreen, giving the video the whole
     * screen in landscape.
     */
    @BindView(R.id.living_interactive_container)
    FrameLayout livingInteractiveContainer;

    @BindView(R.id.living_video_container)
    FrameLayout flLivingVideoContainer;

    @BindView(R.id.header)
    BaseHeaderView baseHeaderView;

    /**
     * Read from the "ulink_confid" extra in initData before any request. It keys the live details
     * request, ECM join and leave, chat group binding, the stored live token and the stream name.
     */
    private String confId;
    /**
     * Null until queryLiveInfo succeeds, and later replaced by LIVE_INFO operator pushes for this
     * live. isLiveOngoing and showScreenOffNotification check it for null before use.
     */
    private LiveInfo liveInfo;
    /**
     * Rebuilt on every queryLiveUrl response; an empty result finishes the activity instead of
     * showing video.
     */
    private String playUrl;

    /**
     * Set when ECM is not connected at session start or when a non-200 connection state arrives.
     * The next 200 state in onEcmStatus clears it and performs the deferred join.
     */
    private boolean needReconnect;
    /**
     * Stays null when recording control is on or no session started, which is why stopWatchTimer
     * checks it.
     */
    private Timer watchTimer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_living;
    }

    @Override
    public boolean isRapidClickBlocked() {
        return false;
    }

    @Override
    public void initData() {
        // confId must be set here first, because loadSignInOption and the live details request
        // both build their requests from it.
        confId = getIntent().getStringExtra("ulink_confid");
        // Runs alongside the live details request and acts only for ECM-bound users.
        loadSignInOption();
        queryLiveInfo(confId, new ResultCallback<LiveInfo>() {
            @Override
            public void onError(UlinkError ulinkError) {
                // Any failure, including cancelling the loading dialog, shows the message and
                // closes the screen.
                ToastUtils.show(LivingAcitivity.this, ulinkError.errorMessage);
                finish();
            }

            @Override
            public void onSuccess(LiveInfo liveInfo) {
                LivingAcitivity.this.liveInfo = liveInfo;

                // Bound users are checked against the authorized list, where an empty list lets
                // everyone watch.
                if (UserSession.isEcmBound()) {
                    //判断是否有权限观看
                    if (LivingAcitivity.this.liveInfo.getAuthorizedList().isEmpty() ||
                            LivingAcitivity.this.liveInfo.getAuthorizedList().contains(UserSession.getUserId())) {
                        // Clears the guest name stored by checkLiveRegister so a name from an
                        // earlier guest viewing is not kept.
                        MmkvStore.putString("live_tmp_user_name", "");
                        // liveInfo is already assigned above, which startLiveSession,
                        // setupLiveHeader and startWatchTimer all read.
                        startLiveSession();
                        setupLiveHeader();

                        startWatchTimer();
                    } else {
                        ToastUtils.show(LivingAcitivity.this, "暂无权限观看");
                        finish();
                    }
                } else {
                    // Both flags count as on only when equal to 1; any other value is treated as
                    // off.
                    boolean preRegister = liveInfo.getIsPreRegister() == 1;
                    boolean loginNeed = liveInfo.getIsLoginNeed() == 1;
                    //不需要登录，不限制观看人
                    if (!loginNeed && liveInfo.getAuthorizedList().isEmpty()) {
                        // Pre-registered lives go through checkLiveToken, then checkLiveRegister,
                        // and only then start the session or redirect.
                        if (preRegister) {
                            checkLiveToken();
                            return;
                        }
                        //加入会议
                        startLiveSession();
                        setupLiveHeader();

                        startWatchTimer();
                    } else {
                        // Login is required or viewers are restricted. The join request is stashed
                        // with RelayTaskHandler as type "join_live" with the conf id and live
                        // user, then the user is sent to login.
                        Intent intent = new Intent();
                        intent.putExtra("relay_task_type", "join_live");
                        intent.putExtra("relay_task_data", confId);
                        intent.putExtra("ulink_live_user", getLiveUser());
                        RelayTaskHandler.stash(intent);
                        gotoLogin();
                    }
                }
            }
        });
    }

    @Override
    public void initView() {
        // Uses the header as the immersion title bar and keeps the screen on for the whole
        // playback.
        ImmersionBar.with(this).titleBar(baseHeaderView).statusBarDarkFont(true).init();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        orientationListener = new AutoRotateListener(this);
        orientationListener.enable();

        baseHeaderView.setOnHeaderClickListener(new BaseHeaderView.OnHeaderClickListener() {
            @Override
            public void onOptionTextClick(View view) {

            }

            // Option 2 is the sign-in icon shown by loadSignInOption or a LIVE_INFO update; it
            // opens CheckInView for this conference.
            @Override
            public void onOption2Click(View view) {
                CheckInView checkInView = new CheckInView(LivingAcitivity.this);
                checkInView.setConferenceId(confId).show();
            }

            // The share icon is set only in setupLiveHeader, after liveInfo is known, so liveInfo
            // is non-null when this fires.
            @Override
            public void onOption1Click(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("URL", liveInfo.getUrl());
                bundle.putString("TITLE", liveInfo.getSubject());
                bundle.putString("DESC", liveInfo.getSponsor());

                ShareFragment shareFragment = new ShareFragment();
                shareFragment.setArguments(bundle);
                shareFragment.show(getSupportFragmentManager(), "ShareFragment");
            }

            @Override
            public void onBackClick(View view) {
                confirmExit();
            }
        });
        // Enables touch delegation and attaches a GroupTouchDelegate to the layout root, the first
        // child of android.R.id.content.
        setTouchDelegateEnabled(true);
        new GroupTouchDelegate((ViewGroup)((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to UMShareAPI so share flows opened from ShareFragment receive
        // their results.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.logDebug(TAG, "onConfigurationChanged:" + newConfig.getLayoutDirection());
        // Landscape hides the header and goes full screen; every other orientation restores the
        // header and the 16:9 video area.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideHeader();
            enterFullScreen();
        } else {
            showHeader();
            exitFullScreen();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        orientationListener.disable();
        stopWatchTimer();
        // Leaves the ECM live only under the same ongoing check used for joining, so lives that
        // never started are not left.
        if (isLiveOngoing()) {
            leaveEcmConference(confId);
        }
        // Unbinds the chat group unconditionally, even when no session was started.
        EcmClient.getInstance().unbindChatGroup(confId);
        // Receivers are null until startLiveSession registers them, so the checks stop
        // unregistering receivers that were never registered.
        if (screenOffReceiver != null) {
            unregisterReceiver(screenOffReceiver);
        }
        if (liveControlReceiver != null) {
            unregisterReceiver(liveControlReceiver);
        }
        if (mediaNotifier != null) {
            // Removes the media notification, which uses id 3, the same id given to
            // NotificationHelper.
            mediaNotifier.cancel(3);
        }
    }

    /**
     * Sticky, so the last connection state is delivered as soon as this activity subscribes. Any
     * code other than 200 marks a rejoin as needed. The next 200 clears the flag and, if the live
     * is ongoing, joins the conference once and binds the chat group. This also covers the case
     * where ECM was not connected when
     * startLiveSession ran.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEcmStatus(EcmConnectionState connectionState) {
        if (200 == connectionState.getCode()) {
            LogUtils.logInfo(TAG, "ECM重连成功");
            LogUtils.logDebug(TAG, "isp = " + MmkvStore.getString("isp_name",""));
            if (needReconnect) {
                needReconnect = false;
                if (isLiveOngoing()) {
                    joinEcmConference(confId);
                    EcmClient.getInstance().bindChatGroup(confId);
                }
            }
        } else {
            needReconnect = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void networkChanged(NetworkState netState) {
        LogUtils.logDebug(TAG, "networkChanged:" + JsonUtils.toJson(netState));
        // A new network state of -1 is ignored entirely.
        if (netState.getNewNetState() == -1) {
            return;
        }
        // Only an ISP change refetches the stream address, which rebuilds the video fragment
        // through showVideoFragment; an unchanged ISP does nothing.
        if (!netState.getNewISP().equals(netState.getOldISP())) {
            LogUtils.logDebug(TAG, "直播时，ISP发生变化：" + netState.getOldISP() + "-->" + netState.getNewISP());
            queryLiveUrl();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the same confirmation as the header back button, and returning true
        // consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出提示
     */
    public void confirmExit() {
        // Confirm dismisses and finishes through exitLive, leaving teardown to onDestroy; cancel
        // only dismisses.
        NormalDialog normalDialog = new NormalDialog(this);
        normalDialog.setTitle(getString(R.string.prompt))
                .setContent(getString(R.string.confirm_exit_live))
                .setYesOnclickListener(getString(R.string.dialog_confirm), (view, dialog)
                        -> exitLive(view, dialog))
                .setNoOnclickListener(getString(R.string.dialog_cancel), (view, dialog)
                        -> dialog.dismiss())
                .show();
    }

    /**
     * True between onResume and onStop; onPlayStateChanged uses it to refresh the notification
     * only while the screen is in the background.
     */
    private boolean resumed;
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Returning to the foreground removes the notification shown in onStop.
        if (mediaNotifier != null) {
            mediaNotifier.cancel(3);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
        // Going to the background shows the media notification with the current play state.
        showScreenOffNotification();
    }

    /**
     * Created lazily by the first showScreenOffNotification call with id 3 and reused afterwards.
     */
    private NotificationHelper mediaNotifier;
    private ScreenOffReceiver screenOffReceiver;
    private LiveControllReceiver liveControlReceiver;

    /**
     * Builds the media notification and replaces the previous one each time. It returns early
     * before the live details are known, so nothing is shown for a screen that never loaded.
     */
    public void showScreenOffNotification() {
        if (liveInfo == null) {
            return;
        }
        // Tapping the notification reopens this activity. FLAG_IMMUTABLE is required for
        // PendingIntents on newer Android versions.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 999,
                new Intent(this, LivingAcitivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        RemoteViews remoteViews = new RemoteViews(getPackageName(),
                R.layout.layout_living_screen_off);

        // The broadcast is limited to this package, and it carries a packageName extra that
        // LiveControllReceiver checks before acting.
        Intent intent = new Intent("LivePlay");
        intent.putExtra("packageName", getPackageName());
        intent.setPackage(getPackageName());
        PendingIntent playAction = PendingIntent.getBroadcast(this, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        remoteViews.setOnClickPendingIntent(R.id.iv_play, playAction);
        remoteViews.setTextViewText(R.id.tv_meeting_title, liveInfo.getSubject());
        remoteViews.setTextViewText(R.id.tv_meeting_time, liveInfo.getSponsor());
        // The button icon follows the current state: the pause icon while playing, the play icon
        // otherwise.
        remoteViews.setImageViewResource(R.id.iv_play, isVideoPlaying() ?
                R.drawable.ic_live_pause : R.drawable.ic_live_play);

        if (mediaNotifier == null) {
            mediaNotifier = new NotificationHelper(this, 3, "MediaControl");
        }
        mediaNotifier.showCustomView(remoteViews, pendingIntent, R.mipmap.ic_logo,
                "会议锁屏通知",false, false, false);
    }

    /**
     * Reacts only to LIVE_INFO operations for this live, replacing liveInfo and posting the header
     * and fragment updates with runOnUiThread.
     */
    @Override
    public void onLiveOperator(LiveOperator liveOperator) {
        super.onLiveOperator(liveOperator);
        if (liveOperator.getData() instanceof LiveInfo &&
                liveOperator.getOperate() == LiveOperator.OperatorType.LIVE_INFO &&
                TextUtils.equals(confId, liveOperator.getLive_id())) {
            liveInfo = (LiveInfo) liveOperator.getData();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null parameter config leaves the sign-in option as it was.
                    if (liveInfo.getParametersConfig() != null) {
                        if (liveInfo.getParametersConfig().isOpenSignIn()) {
                            baseHeaderView.setOption2(R.drawable.ic_sign_in);
                        } else {
                            baseHeaderView.hideOption2();
                        }
                    }
                    if (livingVideoFragment != null) {
                        livingVideoFragment.updateLiveInfo(liveInfo);
                    }
                    baseHeaderView.setTitle(liveInfo.getSubject());
                }
            });
        }
    }

    /**
     * 查询直播信息
     */
    private void queryLiveInfo(String confId, ResultCallback<LiveInfo> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", confId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = Config.getVmsUrl() + "/admin/api/v2/associated/getLiveDetail";
        // The loading dialog uses the same tag, so cancelling it reports an error through
        // onTagCancel.
        HttpClient2.post().url(url).tag("queryLiveInfoAndJoin")
                .jsonBody(params.toString()).withToken(true)
                .genericResultType(new TypeToken<Result<LiveInfo>>() {
                }.getType()).parser(new TypedJsonParser<>()).build()
                .enqueue(new ResultListener<Result<LiveInfo>>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        callback.onError(new UlinkError(code, "获取直播信息失败：" + msg));
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(LivingAcitivity.this,
                                getString(R.string.loading), "queryLiveInfoAndJoin",
                                new LoadingProgressDialog.TagCancelListener() {
                                    @Override
                                    public void onTagCancel(String tag) {
                                        // Cancelling reports code 0 with a cancelled message, and
                                        // initData's error path then finishes the screen.
                                        callback.onError(new UlinkError(0, "已取消"));
                                    }
                                });
                    }

                    @Override
                    public void onResult(Result<LiveInfo> result) {
                        // Code 0 with data succeeds; code 0 without data and any other code both
                        // become errors with a message.
                        if (result.getCode().intValue() == 0) {
                            if (result.getData() == null) {
                                callback.onError(new UlinkError(0, "直播信息为空"));
                            } else {
                                callback.onSuccess(result.getData());
                            }
                        } else {
                            callback.onError(new UlinkError(result.getCode().intValue(),
                                    "获取直播信息失败：" + result.getMessage()));
                        }
                    }
                });
    }

    /**
     * 查询直播流url，传递给视频播放fragment
     */
    private void queryLiveUrl() {
        //请求直播流地址
        String url = Config.getVmsUrl() + "/admin/ecm/live";
        // Fetches the stream domain configuration; any failure closes the screen.
        HttpClient2.get().url(url).tag("queryLiveUrl")
                .withToken(true).build().enqueue(new StringListener() {
            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.show(LivingAcitivity.this, "获取直播地址失败：" + msg);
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
                LoadingProgressDialog.showLoading(LivingAcitivity.this,
                        getString(R.string.loading), "queryLiveUrl");
            }

            @Override
            public void onResponse(String result) {
                // An empty URL means no usable entry was found, so the screen closes instead of
                // showing a player.
                playUrl = buildPlayUrl(result, confId);
                if (TextUtils.isEmpty(playUrl)) {
                    ToastUtils.show(LivingAcitivity.this, "获取直播地址为空！");
                    finish();
                } else {
                    showVideoFragment();
                }
            }
        });
    }

    /**
     * Reads the "domain" field as a JSON array and walks it in order, using only entries whose
     * "palt" is "android" in any case. The first usable entry decides the URL; no match or a parse
     * error returns "".
     */
    private String buildPlayUrl(String result, String confId) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray domainJsonArray = new JSONArray(jsonObject.optString("domain"));
            for (int i = 0; i < domainJsonArray.length(); i++) {
                JSONObject obj = domainJsonArray.getJSONObject(i);
                if (!"android".equalsIgnoreCase(obj.optString("palt"))) {
                    continue;
                }

                // Missing fields default to 0 for sourcePlatform and to "" for the strings.
                int sourcePlatform = obj.optInt("sourcePlatform");
                String type = obj.optString("type");
                String url = obj.optString("url");
                String pre = obj.optString("pre");
                String suffix = obj.optString("suffix");
                String key = obj.optString("key");
                String appName = obj.optString("appName");

                // For this platform the stream name is confId plus an extension. For example,
                // confId "123" gives "123.flv" for flv, "123_hd.m3u8" for m3u8 with suffix "_hd",
                // and "123" for rtmp.
                if (sourcePlatform == 2) {
                    String streamName = confId;
                    switch (type) {
                        case "flv":
                            streamName += ".flv";
                            break;
                        case "m3u8":
                            streamName += suffix + ".m3u8";
                            break;
                        case "rtmp":
                            break;
                        default:
                            streamName = null;
                            break;
                    }

                    // Current time in seconds as lowercase hex; for example, 4096 seconds gives
                    // "1000".
                    String timeHexStr = Long.toHexString(System.currentTimeMillis() / 1000L);
                    // The MD5 input is key, appName and the stream name plus the time hex. For
                    // example, key "k", appName "live", stream "123.flv" and time "1000" give
                    // "k/live/123.flv1000".
                    String content = String.format("%s/%s/%s%s", key, appName, streamName, timeHexStr);
                    String token = Md5Util.md5(content);
                    // The hash and time hex go into the LCKey and LCTime query parameters of the
                    // final address.
                    url = String.format("%s/%s/%s?LCKey=%s&LCTime=%s",
                            url, appName, streamName, token, timeHexStr);
                    url = url.replaceAll("(?<!:)//", "/");
                    return url;
                }

                //rtmp: url + pre + suffix + confId
                //flv: url + pre + confId + suffix + .flv
                //m3u8: url + pre + confId + suffix + .m3u8
                switch (type) {
                    case "flv":
                        url = String.format("%s%s%s%s.flv", url, pre, confId, suffix);
                        break;
                    case "m3u8":
                        url = String.format("%s%s%s%s.m3u8", url, pre, confId, suffix);
                        break;
                    case "rtmp":
                        url = String.format("%s%s%s%s", url, pre, suffix, confId);
                        break;
                    // An unknown type skips this entry and tries the next Android entry.
                    default:
                        continue;
                }
                return url;
            }
        } catch (JSONException e) {
            // A malformed body is logged, and the method falls through to return "".
            LogUtils.logError(TAG, e.getLocalizedMessage());
        }
        return "";
    }

    private void registerReceivers() {
        screenOffReceiver = new ScreenOffReceiver();
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        liveControlReceiver = new LiveControllReceiver();
        // On Android 13 and later the receiver is registered as not exported, so only broadcasts
        // from this app reach it; the notification's broadcast targets this package to match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(liveControlReceiver, new IntentFilter("LivePlay"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(liveControlReceiver, new IntentFilter("LivePlay"));
        }
    }

    /**
     * Turning the screen off refreshes the media notification so it reflects the current play
     * state.
     */
    public class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.logDebug(TAG, "onReceive: " + intent.getAction());
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                showScreenOffNotification();
            }
        }
    }

    /**
     * Toggles playback only for "LivePlay" broadcasts whose packageName extra equals this app's
     * package.
     */
    public class LiveControllReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.logDebug(TAG, "LiveControllReceiver");
            if (intent != null) {
                String packageName = intent.getStringExtra("packageName");
                if (getPackageName().equals(packageName)) {
                    if (intent.getAction() != null) {
                        switch (intent.getAction()) {
                            case "LivePlay":
                                if (livingVideoFragment != null) {
                                    livingVideoFragment.togglePlayPause();
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports not playing when no video fragment exists yet.
     */
    private boolean isVideoPlaying() {
        if (livingVideoFragment != null) {
            return livingVideoFragment.isPlaying();
        }
        return false;
    }

    /**
     * 进入全屏，隐藏互动区域和状态栏
     */
    public void enterFullScreen() {
        livingInteractiveContainer.setVisibility(View.GONE);
        ViewGroup.LayoutParams layoutParams = flLivingVideoContainer.getLayoutParams();
        // The video fills the screen while the interactive area is gone.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        flLivingVideoContainer.setLayoutParams(layoutParams);

        // Hides the status bar while full screen.
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init();
    }

    /**
     * 退出全屏，显示互动区域和状态栏
     */
    public void exitFullScreen() {
        // Keeps a 16:9 video area across the screen width. For example, 1080 px wide gives 9720 /
        // 16 = 607 px after integer division.
        int height = DensityUtils.getScreenWidth(this) * 9 / 16;
        ViewGroup.LayoutParams layoutParams = flLivingVideoContainer.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = height;
        flLivingVideoContainer.setLayoutParams(layoutParams);
        livingInteractiveContainer.setVisibility(View.VISIBLE);

        // Shows the bars again when leaving full screen.
        ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR).init();
    }

    /**
     * Replaces any previous video fragment with a new one for the current playUrl. The commits
     * allow state loss because this runs from network callbacks that may arrive after the state is
     * saved.
     */
    private void showVideoFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("living_url", playUrl);
        bundle.putParcelable("live_info", liveInfo);
        // Passes recording control as a boolean, true only when the flag is 1.
        bundle.putBoolean("replay_controll_enable", liveInfo.getIsRecordControl() == 1);
        if (livingVideoFragment != null && livingVideoFragment.isAdded()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(livingVideoFragment).commitAllowingStateLoss();
        }
        livingVideoFragment = new LivingVideoFragment();
        livingVideoFragment.setArguments(bundle);
        livingVideoFragment.setPlayStateListener(this);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.living_video_container, livingVideoFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        if (!resumed) {
            showScreenOffNotification();
        }
    }

    /**
     * Bound users get their session name. Guests get the name stored by checkLiveRegister, or "游客"
     * plus the last four digits of the stored phone number, e.g. "98765" gives "游客8765"; shorter
     * numbers give "游客" alone.
     */
    private String getViewerName() {
        if (UserSession.isEcmBound()) {
            return UserSession.getUlinkName();
        } else {
            String phoneNumber = "";
            if (TextUtils.isEmpty(MmkvStore.getString("live_tmp_user_name", ""))) {
                phoneNumber = MmkvStore.getString("phone_number", "");
                return "游客" + (phoneNumber.length() >= 4 ? phoneNumber.substring(phoneNumber.length() - 4) : "");
            } else {
                return MmkvStore.getString("live_tmp_user_name", "");
            }
        }
    }

    /**
     * Forwarded unchanged to the ECM join, the interactive fragment, and the login and
     * registration redirects.
     */
    private String getLiveUser() {
        return getIntent().getStringExtra("ulink_live_user");
    }

    /**
     * 加入ecm会议，成为观看者
     */
    private void joinEcmConference(String confId) {
        // The view type is "ulink" for bound users and "live" for guests; the location defaults to
        // "" when none is stored.
        String viewerName = getViewerName();
        String userLocation = MmkvStore.getString("user_location", "");
        String viewType = UserSession.isEcmBound() ? "ulink" : "live";
        String liveUser = getLiveUser();

        EcmClient.getInstance().joinLive(confId, viewerName, userLocation, viewType, liveUser);
    }

    private void leaveEcmConference(String confId) {
        EcmClient.getInstance().leaveLive(confId);
    }

    /**
     * Maximum play progress in whole seconds, e.g. 12345 ms gives 12; reports 0 without a video
     * fragment.
     */
    private int getPlayedSeconds() {
        return livingVideoFragment != null ? livingVideoFragment.getMaxPlayProgress() / 1000 : 0;
    }

    private void reportWatchTime(String confId) {
        // Sends the played seconds as an ECM keepalive for this conference.
        EcmClient.getInstance().sendKeepalive(confId, getPlayedSeconds());
    }

    /**
     * Requests conference info only for ECM-bound users and shows the sign-in icon when openSignIn
     * is true; failures are ignored.
     */
    private void loadSignInOption() {
        if (UserSession.isEcmBound()) {
            String url = Config.getVmsUrl() + "/admin/api/v2/conference/getConferenceInfo/" + confId;
            HttpClient2.get().url(url).resultType(new TypeToken<Result<ConfInfo>>() {
            }.getType()).converter(new TypedJsonParser<>())
                    .withToken(true).build().enqueue(new ResultListener<Result<ConfInfo>>() {
                @Override
                public void onFailure(int code, String msg) {
                }

                @Override
                public void onResult(Result<ConfInfo> result) {
                    if (result.getData() != null && result.getData().getParametersConfigObj().
                            optBoolean("openSignIn")) {
                        baseHeaderView.setOption2(R.drawable.ic_sign_in);
                    }
                }
            });
        }
    }

    /**
     * When recording control is on, the progress bar can be dragged, so watch time is not
     * reported. Otherwise a report is sent at once and then every 5000 ms on the Timer thread.
     */
    private void startWatchTimer() {
        if (liveInfo.getIsRecordControl() == 1) {
            LogUtils.logDebug(TAG, "进度条可拖动，不需要统计观看时间");
            return;
        }
        watchTimer = new Timer();
        watchTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                reportWatchTime(confId);
            }
        }, 0, 5000);
    }

    /**
     * Cancels the timer if one was started; called from onDestroy.
     */
    private void stopWatchTimer() {
        if (watchTimer != null) {
            watchTimer.cancel();
        }
    }

    /**
     * 校验直播token
     */
    private void checkLiveToken() {
        // The token is stored per conference under "live_token_" plus confId; with none stored,
        // the user goes straight to phone-code login.
        String liveToken = MmkvStore.getString("live_token_" + confId, "");

        if (liveToken.isEmpty()) {
            gotoPhoneCodeLogin();
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("token", liveToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = Config.getVmsUrl() + "/admin/api/v2/associated/checkLiveToken";
        String tag = "checkLiveToken";
        HttpClient2.post().url(url).tag(tag)
                .jsonBody(params.toString()).withToken(true).build()
                .enqueue(new StringListener() {
                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtils.show(LivingAcitivity.this, "身份验证失败：" + msg);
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
                        LoadingProgressDialog.showLoading(LivingAcitivity.this,
                                getString(R.string.loading), "checkLiveToken");
                    }

                    @Override
                    public void onResponse(String body) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            int code = jsonObject.optInt("code", -1);
                            // Code 0 with data stores the returned token and continues to
                            // checkLiveRegister; any other code, or -1 when the code is missing,
                            // goes to phone-code login.
                            if (code == 0) {
                                JSONObject data = jsonObject.optJSONObject("data");
                                if (data != null) {
                                    String token = data.optString("token");
                                    MmkvStore.putString("live_token_" + confId, token);
                                    checkLiveRegister();
                                }
                            } else {
                                gotoPhoneCodeLogin();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 实名注册方式
     */
    private void checkLiveRegister() {
        // Sends the stored live token with confId as destId.
        JSONObject params = new JSONObject();
        try {
            params.put("token", MmkvStore.getString("live_token_" + confId, ""));
            params.put("destId", confId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = Config.getVmsUrl() + "/admin/api/v2/associated/checkLiveRegister";
        HttpClient2.post().url(url).jsonBody(params.toString()).withToken(true).resultType(Result.class)
                .parser(new TypedJsonParser<>()).build()
                .enqueue(new ResultListener<Result>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        // A failed request shows the message and closes the screen.
                        ToastUtils.show(LivingAcitivity.this, msg);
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
                        LoadingProgressDialog.showLoading(LivingAcitivity.this,
                                getString(R.string.loading));
                    }

                    @Override
                    public void onResult(Result result) {
                        // message 字段返回 用户名称
                        MmkvStore.putString("live_tmp_user_name", result.getMessage());
                        if (result.getCode().intValue() == 1) {
                            //返回1表示用户已经预注册，可以进入会议
                            startLiveSession();
                            setupLiveHeader();
                            startWatchTimer();
                        } else {
                            //没有预注册
                            gotoPreRegister();
                        }
                    }
                });
    }

    /**
     * Only dismisses and finishes; leaving the live and releasing resources happen in onDestroy.
     */
    private void exitLive(View view, Dialog dialog) {
        dialog.dismiss();
        finish();
    }

    /**
     * 开始直播会话
     */
    private void startLiveSession() {
        // Fetches the stream address asynchronously, while the ECM join below runs immediately
        // when connected.
        queryLiveUrl();
        if (EcmClient.getInstance().isConnected()) {
            LogUtils.logDebug(TAG, "isp = " + MmkvStore.getString("isp_name", ""));
            if (isLiveOngoing()) {
                joinEcmConference(confId);
                EcmClient.getInstance().bindChatGroup(confId);
            }
        } else {
            // Without a connection, the join is deferred until onEcmStatus receives a 200 state.
            needReconnect = true;
        }
        // Registers both receivers, which onDestroy unregisters.
        registerReceivers();
    }

    /**
     * 初始化appbar
     */
    private void setupLiveHeader() {
        baseHeaderView.setOption1(R.drawable.ic_share);
        baseHeaderView.setTitle(liveInfo.getSubject());
        // Sets header visibility from the current orientation, since onConfigurationChanged fires
        // only when the orientation changes.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            showHeader();
        } else {
            hideHeader();
        }
        showInteractiveFragment(liveInfo);
    }

    /**
     * Treats status values 0, 1 and 10 as ongoing, and a null liveInfo as not ongoing; this gates
     * both joining and leaving.
     */
    private boolean isLiveOngoing() {
        return liveInfo != null && (liveInfo.getStatus() == 0 ||
                liveInfo.getStatus() == 1 ||
                liveInfo.getStatus() == 10);
    }

    /**
     * 显示信息页面
     */
    private void showInteractiveFragment(LiveInfo liveInfo) {
        // The fragment is created once, so later calls keep the first instance and its original
        // arguments.
        if (interactiveFragment == null) {
            interactiveFragment = new InteractiveFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("live_info", liveInfo);
            bundle.putString("ulink_confid", liveInfo.getId());
            bundle.putString("ulink_live_user", getLiveUser());
            interactiveFragment.setArguments(bundle);
            switchFragment(interactiveFragment, R.id.living_interactive_container);
        }
    }

    private void showHeader() {
        baseHeaderView.setVisibility(View.VISIBLE);
    }

    /**
     * 跳转预注册页面
     */
    private void gotoPreRegister() {
        // Hands liveInfo and the live user to the registration screen and closes this one.
        Intent intent = new Intent(LivingAcitivity.this, PreRegisterActivity.class);
        intent.putExtra("live_info", liveInfo);
        intent.putExtra("ulink_live_user", getLiveUser());
        startActivity(intent);
        finish();
    }

    /**
     * 跳转登陆页面
     */
    private void gotoLogin() {
        // Starts login without extras, because the join request was already stashed by initData.
        ToastUtils.show(this, "仅允许登录用户观看");
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);

        finish();
    }

    /**
     * Hands liveInfo and the live user to the phone-code screen and closes this one.
     */
    private void gotoPhoneCodeLogin() {
        Intent intent = new Intent(this, PhoneCodeActivity.class);
        intent.putExtra("live_info", liveInfo);
        intent.putExtra("ulink_live_user", getLiveUser());
        startActivity(intent);
        finish();
    }

    private void hideHeader() {
        baseHeaderView.setVisibility(View.GONE);
    }


}

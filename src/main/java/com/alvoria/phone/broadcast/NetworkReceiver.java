/*
 * Tracks network connectivity and the ISP name that the server reports. Each broadcast records the
 * new state in the shared NetworkState, posts it on EventBus and, unless the state is -1, queues
 * fetchIsp on a single background thread. fetchIsp waits, queries getISP, and when the name
 * differs from the stored "isp_name" it saves the name, posts NetworkState again and starts
 * MeetingService with stored credentials. The same NetworkState object is changed and posted each
 * time, so subscribers read its current values, not a snapshot.
 */
package com.alvoria.phone.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.NetworkState;
import com.alvoria.phone.service.MeetingService;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.NetworkUtils;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.StringListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络状态监听器
 */
public class NetworkReceiver extends BroadcastReceiver {

    /**
     * A single thread makes queued fetches, including their sleeps, run one after another.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private Context context;

    private NetworkState networkState;

    public NetworkReceiver(Context context) {
        this.context = context;
        networkState = new NetworkState();
        // Seeds the old state from the current network and both ISP fields from the stored name,
        // so the first broadcast compares against real values.
        networkState.setOldNetState(NetworkUtils.getNetState(context));
        networkState.setOldISP(MmkvStore.getString("isp_name", ""));
        networkState.setNewISP(networkState.getOldISP());
        LogUtils.logDebug("NetworkReceiver", "当前网络状态为：" + networkState.getOldNetState() + ", ISP为：" + networkState.getOldISP());
    }

    /**
     * 判断ISP是否发生切换了
     */
    private void fetchIsp() {
        LogUtils.logDebug("NetworkReceiver", "延迟五秒获取ISP");
        // This runs on the executor thread, so the 4000 ms sleep delays this fetch and any queued
        // behind it, not the broadcast itself.
        SystemClock.sleep(4000);
        // Cancels any earlier getISP request still in flight, so only the latest one can report a
        // change.
        HttpClient2.cancel("getISP");
        HttpClient2.get()
                .timeout(60000)
                .url(Config.getVmsUrl() + "/admin/ecm/getISP")
                .tag("getISP")
                .build()
                .enqueue(new StringListener() {
                    @Override
                    public void onResponse(String ret) {
                        try {
                            JSONObject jsonObject = new JSONObject(ret);
                            // optString turns a numeric code into text as well, so a code of
                            // either "100" or 100 counts as success.
                            if ("100".equals(jsonObject.optString("code"))) {
                                String ispName = jsonObject.optString("ispName");
                                // Compares against the persisted name, not networkState, so a
                                // change already saved by an earlier response is not reported
                                // twice.
                                String oldISP = MmkvStore.getString("isp_name", "");
                                if (!oldISP.equals(ispName)) {
                                    LogUtils.logInfo("NetworkReceiver", "isp发生改变：old=" + oldISP + ", new=" + ispName);
                                    networkState.setOldISP(oldISP);
                                    networkState.setNewISP(ispName);
                                    MmkvStore.putString("isp_name", ispName);
                                    EventBus.getDefault().post(networkState);
                                    Intent intent = new Intent(context, MeetingService.class);
                                    intent.putExtra("TerminalName", MmkvStore.getString("sp_ecm_terminal_name", ""));
                                    intent.putExtra("AuthUser", MmkvStore.getString("sp_auth_user", ""));
                                    intent.putExtra("AuthPwd", MmkvStore.getString("sp_auth_pwd", ""));
                                    // The service is started again with the stored terminal name
                                    // and auth values each time the ISP changes.
                                    startMeetingService(intent);
                                    networkState.setOldISP(networkState.getNewISP());
                                }
                            } else {
                                LogUtils.logError("NetworkReceiver", "判断ISP状态失败：" + jsonObject.toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        LogUtils.logError("NetworkReceiver", "判断ISP状态失败：" + msg);
                    }
                });
    }

    private void startMeetingService(Intent intent) {
        if (this.context != null) {
            // From API 26 (O) on, startForegroundService is used for this start; earlier versions
            // use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.context.startForegroundService(intent);
            } else {
                this.context.startService(intent);
            }
        }
    }

    private void fetchIspIfConnected() {
        // A state of -1 from getNetState skips the ISP fetch; any other value queues one.
        if (networkState.getNewNetState() != -1) {
            executor.execute(this::fetchIsp);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int state = NetworkUtils.getNetState(context);
        LogUtils.logDebug("NetworkReceiver", "网络状态改变为：" + state);
        networkState.setNewNetState(state);
        EventBus.getDefault().post(networkState);
        fetchIspIfConnected();
        networkState.setOldNetState(state);
    }
}

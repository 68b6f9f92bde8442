/*
 * Tracks which audio output a call uses, routes sound there through AudioRouteUtils, and shows the
 * choice in a toggle icon and an optional listener. initData picks the starting output: wired
 * headset first, then Bluetooth, then the configured default. It then registers a receiver whose
 * plug and Bluetooth events move the route as devices come and go. Tapping the icon opens a
 * chooser dialog when an external device is present, and otherwise flips between speaker and
 * earpiece. currentOutput is the shared state: switchOutput sets it, the handlers read it, and
 * onResume re-applies it after the fragment was stopped.
 */
package com.alvoria.phone.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvoria.phone.utils.AudioRouteUtils;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.view.BottomDialog;
import com.mideto.ulink.poc.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AudioSwitchFragment extends BaseFragment {


    private static final String TAG = AudioSwitchFragment.class.getName();

    @BindView(R.id.iv_audio_switch)
    ImageView ivAudioSwitch;

    private AudioOutputType currentOutput;
    /**
     * Output used when no headset is available, set from the arguments in initViews; only EARPIECE
     * and SPEAKER change the route in fallbackToDefaultOutput.
     */
    private AudioOutputType defaultOutput = AudioOutputType.SPEAKER;

    private BottomDialog outputDialog;
    private HeadsetPlugReceiver headsetReceiver;
    /**
     * A single worker thread, so delayed Bluetooth re-routing tasks run one at a time in the order
     * they arrive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private AudioOutputListener outputListener;
    /**
     * Set in onStop so that onResume can tell a return to the foreground from the first resume.
     */
    private boolean wasStopped = false;


    public enum AudioOutputType {
        /**
         * The codes match the declaration order, and initViews indexes values() by position, so
         * argument 2 means SPEAKER.
         */
        BLUETOOCH(0), HEADSET(1), SPEAKER(2), EARPIECE(3);
        int code;

        AudioOutputType(int code) {
            this.code = code;
        }
    }

    private void onOutputItemClick(View itemView, String itemSemantic) {
        AudioOutputType newOutput = null;

        switch (itemView.getId()) {
            case R.id.tv_earpiece:
                AudioRouteUtils.switchToEarpiece(activity);
                newOutput = AudioOutputType.EARPIECE;
                break;
            case R.id.tv_wire_headset:
                // With Bluetooth connected, the speaker route is applied before the earpiece
                // route; the wired headset itself gets no separate route call.
                if (AudioRouteUtils.isBluetoothConnected(activity)) {
                    AudioRouteUtils.switchToSpeaker(activity);
                }
                AudioRouteUtils.switchToEarpiece(activity);
                newOutput = AudioOutputType.HEADSET;
                break;
            case R.id.tv_speaker:
                AudioRouteUtils.switchToSpeaker(activity);
                newOutput = AudioOutputType.SPEAKER;
                break;
            case R.id.tv_bluetooch:
                AudioRouteUtils.switchToBluetooth(activity);
                newOutput = AudioOutputType.BLUETOOCH;
                break;
        }
        if (newOutput != null) {
            switchOutput(newOutput);
        }
        // The dialog closes after any tap, even one on an item with no matching id.
        outputDialog.dismiss();
    }


    private void updateOutputIcon(AudioOutputType output) {
        if (outputListener != null) {
            // The listener receives the field as read when this posted update runs, while the icon
            // uses the value captured by switchOutput.
            outputListener.onOutputChanged(currentOutput);
        }
        switch (output) {
            case EARPIECE:
                ivAudioSwitch.setImageResource(R.drawable.ic_earpiece_audio_switch);
                break;
            case HEADSET:
                ivAudioSwitch.setImageResource(R.drawable.ic_headset_audio_switch);
                break;
            case SPEAKER:
                ivAudioSwitch.setImageResource(R.drawable.ic_speaker_audio_switch);
                break;
            case BLUETOOCH:
                ivAudioSwitch.setImageResource(R.drawable.ic_bluetooth_audio_switch);
                break;
        }
    }

    private void updateDialogItems(boolean bluetoothAvailable, boolean wireHeadsetAvailable, String btDeviceName) {
        outputDialog.showItem(R.id.tv_bluetooch, bluetoothAvailable);
        outputDialog.showItem(R.id.tv_wire_headset, wireHeadsetAvailable);
        // The earpiece option is offered only when neither Bluetooth nor a wired headset is
        // present.
        outputDialog.showItem(R.id.tv_earpiece, !bluetoothAvailable && !wireHeadsetAvailable);
        // An empty or null device name falls back to a generic label.
        outputDialog.changeItemText(R.id.tv_bluetooch, TextUtils.isEmpty(btDeviceName) ? getString(R.string.unknow_bluetooth) : btDeviceName);
    }

    private void registerHeadsetReceiver() {
        LogUtils.logDebug(TAG, "注册Headset的广播监听");
        headsetReceiver = new HeadsetPlugReceiver();

        IntentFilter intentFilter = new IntentFilter();
        //跟headset相关
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        //跟蓝牙耳机连接相关
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        //跟线耳机是否可以使用相关
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // ACTION_HEADSET_PLUG is a sticky broadcast, so the receiver also gets the latest plug
        // state soon after registering; onDestroy undoes this through unregisterHeadsetReceiver.
        activity.registerReceiver(headsetReceiver, intentFilter);
    }

    private void showOutputDialog() {
        // The dialog is built once and reused; its items are refreshed from the current device
        // state on every show.
        if (outputDialog == null) {
            outputDialog = new BottomDialog(activity, R.layout.dialog_audio_switch);
            outputDialog.setOnItemClickListener((itemView, itemSemantic) -> {
                onOutputItemClick(itemView, itemSemantic);
            });
        }
        refreshDialogItems();

        outputDialog.show();
    }

    private void unregisterHeadsetReceiver() {
        if (headsetReceiver != null) {
            LogUtils.logDebug(TAG, "取消Headset的广播监听");
            activity.unregisterReceiver(headsetReceiver);
        }
        // Pairs with AudioRouteUtils.start in initViews and runs even when no receiver was
        // registered.
        AudioRouteUtils.stop(activity, null);
    }

    private void switchOutput(AudioOutputType output) {
        this.currentOutput = output;
        // The field changes at once so later events see it; only the icon update is deferred
        // through postRunnable.
        postRunnable(() -> updateOutputIcon(output));
    }

    class HeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.logDebug("HeadsetPlugReceiver", "action: " + intent.toString());
            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                if (intent.hasExtra("state")) {
                    // The plug broadcast's state extra is 0 when a headset is unplugged and 1 when
                    // one is plugged in; any other value changes nothing.
                    int state = intent.getIntExtra("state", 0);
                    if (state == 0) {
                        //拔出
                        if (AudioRouteUtils.isBluetoothConnected(context)) {
                            LogUtils.logDebug("HeadsetPlugReceiver", "onReceive: 有线耳机拔出，切换到蓝牙");
                            AudioRouteUtils.switchToBluetooth(context);
                            switchOutput(AudioOutputType.BLUETOOCH);
                        } else {
                            LogUtils.logDebug("HeadsetPlugReceiver", "onReceive: 有线耳机拔出，切换到默认");
                            fallbackToDefaultOutput();
                        }
                    } else if (state == 1) {
                        /*耳机插入*/
                        LogUtils.logDebug("HeadsetPlugReceiver", "onReceive: 有线耳机插入");
                        AudioRouteUtils.switchToEarpiece(context);
                        switchOutput(AudioOutputType.HEADSET);
                    }
                }

            } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // This value is only logged; the switch below uses the state extra of the
                // broadcast.
                int a2dp = adapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
                LogUtils.logDebug("HeadsetPlugReceiver", "onReceive: profileConnectionState = " + a2dp);
                int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
                switch (state) {
                    case BluetoothHeadset.STATE_CONNECTING: {
                        LogUtils.logDebug("HeadsetPlugReceiver", "onReceive: 无线耳机连接中...");
                    }
                    break;
                    case BluetoothHeadset.STATE_CONNECTED: {
                        LogUtils.logDebug("HeadsetPlugReceiver", "onReceive: 无线耳机连接");

                        // Routes to Bluetooth at once, then queues a second attempt one second
                        // later if the fragment is still added and Bluetooth is still connected.
                        // Both conditions are checked before the sleep, not after it.
                        AudioRouteUtils.switchToBluetooth(context);
                        switchOutput(AudioOutputType.BLUETOOCH);

                        executor.execute(() -> {
                            //延迟后再次切换到蓝牙
                            if (isAdded() && AudioRouteUtils.isBluetoothConnected(context)) {
                                SystemClock.sleep(1000);
                                AudioRouteUtils.switchToBluetooth(context);
                            }
                        });
                    }
                    break;
                    case BluetoothHeadset.STATE_DISCONNECTING: {
                        LogUtils.logDebug("HeadsetPlugReceiver", "onReceive: 无线耳机断开连接中...");
                    }
                    break;
                    case BluetoothProfile.STATE_DISCONNECTED: {
                        LogUtils.logDebug("HeadsetPlugReceiver", "onReceive: 无线耳机断开");
                        // When Bluetooth drops, a plugged-in wired headset takes priority over the
                        // default output.
                        if (AudioRouteUtils.isWiredHeadsetOn(context)) {
                            AudioRouteUtils.switchToEarpiece(context);
                            switchOutput(AudioOutputType.HEADSET);
                        } else {
                            fallbackToDefaultOutput();
                        }
                    }
                    break;
                }
            } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                //耳机断开
                fallbackToDefaultOutput();
            }
            // Runs after every broadcast, including states that change nothing, so an open chooser
            // shows the current devices.
            refreshDialogItems();
        }

    }


    /**
     * 刷新弹窗的数据
     */
    private void refreshDialogItems() {
        // Device state is read on the caller's thread and only the dialog update is posted;
        // nothing is posted before the dialog exists.
        boolean bluetoothAvailable = AudioRouteUtils.isBluetoothConnected(activity);
        boolean wireHeadsetAvailable = AudioRouteUtils.isWiredHeadsetOn(activity);
        String btDeviceName = AudioRouteUtils.getBluetoothName(activity);
        if (outputDialog != null) {
            postRunnable(() -> updateDialogItems(bluetoothAvailable, wireHeadsetAvailable, btDeviceName));
        }
    }

    protected void fallbackToDefaultOutput() {
        // Only EARPIECE and SPEAKER are handled; a default of HEADSET or BLUETOOCH leaves both the
        // route and currentOutput as they were.
        switch (defaultOutput) {
            case EARPIECE:
                AudioRouteUtils.switchToEarpiece(activity);
                switchOutput(AudioOutputType.EARPIECE);
                break;
            case SPEAKER:
                AudioRouteUtils.switchToSpeaker(activity);
                switchOutput(AudioOutputType.SPEAKER);
                break;
            default:
                break;
        }
    }

    @Override
    public void initData() {
        boolean bluetoothAvailable = AudioRouteUtils.isBluetoothConnected(activity);
        // The wired case records the state without a route call, unlike the Bluetooth and default
        // cases.
        if (AudioRouteUtils.isWiredHeadsetOn(activity)) {
            LogUtils.logDebug(TAG, "使用有线耳机");
            switchOutput(AudioOutputType.HEADSET);
        } else if (!bluetoothAvailable) {
            LogUtils.logDebug(TAG, "使用默认音频输出： " + defaultOutput);
            fallbackToDefaultOutput();
        } else {
            LogUtils.logDebug(TAG, "使用蓝牙耳机");
            AudioRouteUtils.switchToBluetooth(activity);
            switchOutput(AudioOutputType.BLUETOOCH);
        }
        registerHeadsetReceiver();
    }

    @OnClick(R.id.iv_audio_switch)
    public void onAudioSwitchClick() {
        boolean bluetoothAvailable = AudioRouteUtils.isBluetoothConnected(activity);
        boolean wireHeadsetAvailable = AudioRouteUtils.isWiredHeadsetOn(activity);

        if (bluetoothAvailable || wireHeadsetAvailable) {
            showOutputDialog();
        } else {
            // Without external devices the icon toggles: from SPEAKER to earpiece, and from any
            // other value, including none yet, to speaker.
            if (AudioOutputType.SPEAKER == currentOutput) {
                AudioRouteUtils.switchToEarpiece(activity);
                switchOutput(AudioOutputType.EARPIECE);
                ToastUtils.show(activity, getString(R.string.switch_to_handset));
            } else {
                AudioRouteUtils.switchToSpeaker(activity);
                switchOutput(AudioOutputType.SPEAKER);
                ToastUtils.show(activity, getString(R.string.switch_to_speaker));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The dialog is refitted to the new window size after rotation or another configuration
        // change.
        if (outputDialog != null)
            outputDialog.fitWindows();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (outputDialog != null) {
            outputDialog.dismiss();
            outputDialog = null;
        }
        // The dialog is closed before the receiver is removed, and the routing helper is stopped
        // along with the receiver.
        unregisterHeadsetReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Until onStop has run once, this re-check is skipped.
        if (!wasStopped) {
            return;
        }
        //再显示时，当前使用的耳机设备可能不同，重新配置为合适的可用输出
        LogUtils.logDebug(TAG, "重新可见");
        wasStopped = false;
        boolean bluetoothAvailable = AudioRouteUtils.isBluetoothConnected(activity);
        boolean wireHeadsetAvailable = AudioRouteUtils.isWiredHeadsetOn(activity);

        switch (currentOutput) {
            // Earpiece and speaker are re-applied to the route without calling switchOutput, so
            // the icon and the listener are left as they are.
            case EARPIECE:
                LogUtils.logDebug(TAG, "使用听筒");
                AudioRouteUtils.switchToEarpiece(activity);
                break;
            case SPEAKER:
                LogUtils.logDebug(TAG, "使用扬声器");
                AudioRouteUtils.switchToSpeaker(activity);
                break;
            // A remembered headset falls back to Bluetooth and then to the default; a remembered
            // Bluetooth device falls back to the wired headset and then to the default.
            case HEADSET:
                if (wireHeadsetAvailable) {
                    LogUtils.logDebug(TAG, "使用有线耳机");
                    switchOutput(AudioOutputType.HEADSET);
                } else if (bluetoothAvailable) {
                    LogUtils.logDebug(TAG, "使用蓝牙耳机");
                    AudioRouteUtils.switchToBluetooth(activity);
                    switchOutput(AudioOutputType.BLUETOOCH);
                } else {
                    LogUtils.logDebug(TAG, "使用默认音频输出： " + defaultOutput);
                    fallbackToDefaultOutput();
                }
                break;
            case BLUETOOCH:
                if (bluetoothAvailable) {
                    LogUtils.logDebug(TAG, "使用蓝牙耳机");
                    AudioRouteUtils.switchToBluetooth(activity);
                    switchOutput(AudioOutputType.BLUETOOCH);
                } else if (wireHeadsetAvailable) {
                    LogUtils.logDebug(TAG, "使用有线耳机");
                    switchOutput(AudioOutputType.HEADSET);
                } else {
                    LogUtils.logDebug(TAG, "使用默认音频输出： " + defaultOutput);
                    fallbackToDefaultOutput();
                }
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        wasStopped = true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_audio_switch;
    }

    @Override
    public void initViews() {
        AudioRouteUtils.init(activity);
        AudioRouteUtils.start(activity, null);
        if (getArguments() != null) {
            int outputIndex = getArguments().getInt("default_audio_source", 2);
            // The index must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
            defaultOutput = AudioOutputType.values()[outputIndex];
        }
    }

    public void setOutputListener(AudioOutputListener outputListener) {
        // Optional; once set, it is called on each icon update.
        this.outputListener = outputListener;
    }

    public interface AudioOutputListener {
        /**
         * Receives the output that is current when the posted icon update runs.
         */
        void onOutputChanged(AudioOutputType output);
    }
}

/*
 * Switches the audio route when a wired headset is plugged or unplugged, when the Bluetooth
 * headset connection changes, or when audio is about to become noisy. Each route change runs on
 * this receiver's own single-thread executor, so changes it queues are applied one at a time in
 * arrival order, after onReceive has returned.
 */
package com.alvoria.phone.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.alvoria.phone.utils.AudioRouteUtils;
import com.alvoria.phone.utils.LogUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 耳机插入、拔出接收器
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {

    /**
     * One thread per receiver instance serializes the route switches it queues.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_HEADSET_PLUG.equals(action)) { // 插拔耳机广播
            // Intents without a "state" extra, or with a state other than 0 or 1, change nothing.
            if (intent.hasExtra("state")) {
                int state = intent.getIntExtra("state", 0);
                switch (state) {
                    case 0:
                        // On unplug, audio falls back to a connected Bluetooth headset if there is
                        // one, and otherwise to the speaker.
                        if (AudioRouteUtils.isBluetoothHeadsetConnected(context)) {
                            executor.execute(() -> AudioRouteUtils.useBluetoothHeadset(context));
                        } else {
                            LogUtils.logDebug("HeadsetPlugReceiver", "onReceive: 有线耳机拔出");
                            executor.execute(() -> AudioRouteUtils.useSpeaker(context));
                        }
                        break;
                    case 1:
                        LogUtils.logDebug("HeadsetPlugReceiver", "onReceive: 有线耳机插入");
                        executor.execute(() -> AudioRouteUtils.useWiredHeadset(context));
                        break;
                }
            }
        } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) { // 无线耳机连接状态变化
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // Reads the adapter's current headset profile state rather than the intent extras;
            // states other than disconnected or connected change nothing.
            if (bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_DISCONNECTED) {
                LogUtils.logDebug("HeadsetPlugReceiver", "onReceive: 无线耳机断开");
                executor.execute(() -> AudioRouteUtils.useSpeaker(context));
            } else if (BluetoothProfile.STATE_CONNECTED == bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {
                LogUtils.logDebug("HeadsetPlugReceiver", "onReceive: 无线耳机连接");
                executor.execute(() -> AudioRouteUtils.useBluetoothHeadset(context));
            }
        } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) { // 音频输出即将变为外放
            // A becoming-noisy broadcast always routes to the speaker, whatever the current output
            // is.
            executor.execute(() -> AudioRouteUtils.useSpeaker(context));
        }
    }

}

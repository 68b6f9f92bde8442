package com.alvoria.phone.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

/**
 * Call audio routes through AudioManager: earpiece (or a plugged wired headset, which takes over
 * from the earpiece), speaker, Bluetooth headset (SCO). start/stop hold call audio focus; the
 * listener given to start or setListener hears focus changes.
 */
public class AudioRouteUtils {
    private static AudioManager.OnAudioFocusChangeListener listener;
    private static final AudioManager.OnAudioFocusChangeListener FOCUS = change -> {
        AudioManager.OnAudioFocusChangeListener l = listener;
        if (l != null) l.onAudioFocusChange(change);
    };

    private static AudioManager audio(Context context) {
        return (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /** Puts audio in communication mode, as calls need for the routes below. */
    public static void init(Context context) {
        audio(context).setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    public static void start(Context context, AudioManager.OnAudioFocusChangeListener l) {
        listener = l;
        audio(context).requestAudioFocus(FOCUS, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
    }

    public static void stop(Context context, AudioManager.OnAudioFocusChangeListener l) {
        AudioManager am = audio(context);
        am.abandonAudioFocus(FOCUS);
        am.stopBluetoothSco();
        am.setBluetoothScoOn(false);
        am.setSpeakerphoneOn(false);
        am.setMode(AudioManager.MODE_NORMAL);
        listener = l;
    }

    public static void setListener(Context context, AudioManager.OnAudioFocusChangeListener l) {
        listener = l;
    }

    public static void switchToEarpiece(Context context) {
        AudioManager am = audio(context);
        am.stopBluetoothSco();
        am.setBluetoothScoOn(false);
        am.setSpeakerphoneOn(false);
    }

    public static void switchToSpeaker(Context context) {
        AudioManager am = audio(context);
        am.stopBluetoothSco();
        am.setBluetoothScoOn(false);
        am.setSpeakerphoneOn(true);
    }

    public static void switchToBluetooth(Context context) {
        AudioManager am = audio(context);
        am.setSpeakerphoneOn(false);
        am.startBluetoothSco();
        am.setBluetoothScoOn(true);
    }

    public static boolean isBluetoothConnected(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled()
                && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
    }

    public static boolean isWiredHeadsetOn(Context context) {
        return audio(context).isWiredHeadsetOn();
    }

    /** Name of the connected Bluetooth output, or "" when there is none. */
    public static String getBluetoothName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (AudioDeviceInfo d : audio(context).getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                if (d.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || d.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                    return String.valueOf(d.getProductName());
                }
            }
        }
        return "";
    }

    // Other names the callers use for the same calls
    public static boolean isBluetoothHeadsetConnected(Context context) { return isBluetoothConnected(context); }
    public static void useBluetoothHeadset(Context context) { switchToBluetooth(context); }
    public static void useSpeaker(Context context) { switchToSpeaker(context); }
    public static void useWiredHeadset(Context context) { switchToEarpiece(context); }
}

/*
 * Plays incoming-call alerts three ways: a looping bundled sound through a SoundPool, the system
 * default ringtone, and a repeating vibration. One lazily created instance loads two raw sounds at
 * construction, and load completion sets a flag that playRing checks. If loading is still pending,
 * playRing swaps in a listener that starts the ring once its sound finishes loading. stop ends the
 * ringtone and vibration, while stopSound ends only the pooled stream, so callers stop each source
 * they started.
 */
package com.alvoria.phone.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.mideto.ulink.poc.R;

import java.util.HashMap;

public class CallAlertPlayer {

    private static final String tag = "j0";
    /**
     * Double-checked locking on this volatile field shares one instance, and the first caller's
     * context is kept for its lifetime.
     */
    private static volatile CallAlertPlayer instance;
    private final SoundPool soundPool;
    /**
     * Maps the fixed keys 1 (ring) and 2 (reject) to the sound ids returned by load.
     */
    private final HashMap<Integer, Integer> soundIds;
    /**
     * Set when any sound finishes loading, not per sound, so the reject sound completing first
     * also sets it.
     */
    private boolean soundLoaded;
    /**
     * Stream id from the last play call; 0 means nothing has started, which is also SoundPool's
     * failure result.
     */
    private int playingSoundId;
    private final Context context;
    private Ringtone ringtone;
    private Vibrator vibrator;

    private CallAlertPlayer(Context ctx) {
        this.context = ctx;
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_RING).build();
        soundPool = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(audioAttributes).build();
        soundIds = new HashMap<>();
        soundPool.setOnLoadCompleteListener((pool, soundId, status) -> onSoundLoaded(pool, soundId, status));
        soundIds.put(1, soundPool.load(ctx, R.raw.ring, 1));
        soundIds.put(2, soundPool.load(ctx, R.raw.reject, 1));
        LogUtils.logInfo(tag, "MediaSoundUtil init map = " + soundIds);
    }

    public static CallAlertPlayer getInstance(Context ctx) {
        if (instance == null) {
            synchronized (CallAlertPlayer.class) {
                if (instance == null) {
                    instance = new CallAlertPlayer(ctx);
                }
            }
        }

        return instance;
    }

    private void initVibrator() {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    private void onSoundLoaded(SoundPool pool, int soundId, int status) {
        LogUtils.logInfo(tag, "onLoadComplete " + soundId + "staus " + status);
        soundLoaded = true;
    }

    private void playRingOnLoad(SoundPool pool, int soundId, int status) {
        // This listener also fires for the reject sound. Only the ring's id starts playback, but
        // either id sets the loaded flag.
        if (soundId == soundIds.get(1)) {
            playSound(soundIds.get(1), true);
        }

        LogUtils.logInfo(tag, "playRingSound onLoadComplete " + soundId + "staus " + status);
        soundLoaded = true;
    }

    private int playSound(int soundId, boolean isLoop) {
        // Both channels play at 0.2 volume. A loop value of -1 repeats until stopped, and 0 plays
        // once.
        playingSoundId = soundPool.play(soundId, 0.2f, 0.2f, 1, isLoop ? -1 : 0, 1f);
        LogUtils.logInfo(tag, "playSoundId =  " + playingSoundId);
        return playingSoundId;
    }

    /**
     * 播放系统默认铃声并振动。
     */
    public void playRingtone() {
        Uri defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        LogUtils.logDebug(tag, "默认铃声Uri：" + defaultRingtoneUri);
        // Falls back to the generic default-ringtone URI when the actual setting is empty.
        if (defaultRingtoneUri == null) defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        // The Ringtone is created once and reused on later calls. If it is still playing, it is
        // stopped first so play restarts it.
        if (ringtone == null) {
            ringtone = RingtoneManager.getRingtone(context, defaultRingtoneUri);
            AudioAttributes aa = new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_RING).build();
            if (ringtone != null) ringtone.setAudioAttributes(aa);
        } else if (ringtone.isPlaying()) {
            ringtone.stop();
        }
        if (ringtone != null) {
            vibrate();
            ringtone.play();
        } else {
            LogUtils.logError(tag, "获取Ringtone为空");
        }
    }

    /**
     * 播放自定义铃声。
     */
    public void playRing() {
        // Stops the previous stream first so repeated calls don't stack loops.
        stopSound();
        LogUtils.logInfo(tag, "playRingSound " + playingSoundId + ",hasload " + soundLoaded);

        // 是否已加载声音文件
        if (!soundLoaded) {
            soundPool.setOnLoadCompleteListener((pool, soundId, status) -> playRingOnLoad(pool, soundId, status));
        } else {
            playSound(soundIds.get(1), true);
        }
    }

    public void vibrate() {
        if (vibrator == null) {
            initVibrator();
        }
        if (!vibrator.hasVibrator()) {
            LogUtils.logWarn(tag, "no vibrator");
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Timings alternate off and on (1000 ms off, 500 ms on, three times), and repeat index
            // 0 loops from the start until cancel. Before O there is a single 1000 ms buzz.
            VibrationEffect vibrationEffect = VibrationEffect.createWaveform(new long[]{1000, 500, 1000, 500, 1000, 500}, 0);
            vibrator.vibrate(vibrationEffect);
        } else {
            vibrator.vibrate(1000);
        }
    }

    public void stop() {
        cancelVibration();
        if (ringtone != null) ringtone.stop();
    }

    public void stopSound() {
        LogUtils.logInfo(tag, "stopPlay " + playingSoundId);
        if (playingSoundId != 0) {
            soundPool.stop(playingSoundId);
        }
    }

    public void cancelVibration() {
        if (vibrator != null) {
            vibrator.cancel();
            // Cleared so the next vibrate fetches the service again.
            vibrator = null;
        }
    }
}

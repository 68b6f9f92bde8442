/*
 * Builds and posts notifications under one id per instance, reusing a single
 * NotificationCompat.Builder across calls. On O and later, the constructors create either a
 * high-importance meeting channel keyed by the app uid, or a silent lock-screen channel keyed by
 * package name plus a suffix. Earlier versions set priority instead. Each show method fills the
 * builder through configure and posts, so every call replaces the earlier notification with the
 * same id.
 */
package com.alvoria.phone.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

public class NotificationHelper {
    private final NotificationManager notificationManager;
    private final int notificationId;
    private final NotificationCompat.Builder builder;
    private Notification lastNotification;
    private final Context context;

    /**
     * 创建会议通知渠道，一个NotificationHelper对象只对应一个通知id
     */
    public NotificationHelper(Context ctx, int notificationId) {
        this.notificationId = notificationId;
        this.context = ctx;
        // Left empty before O, where notifications have no channels.
        String channelId = "";
        notificationManager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ApplicationInfo info = ctx.getApplicationInfo();
            int uid = info.uid;
            // The uid gives one fixed meeting channel per install. Creating an existing channel
            // again does not change its importance, so edits to these settings won't reach devices
            // where it already exists.
            channelId = String.valueOf(uid);
            String description = "ULink会议通知";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, description, importance);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new NotificationCompat.Builder(ctx, channelId);
            builder.setCategory(Notification.CATEGORY_MESSAGE);
        } else {
            builder = new NotificationCompat.Builder(ctx, channelId);
            builder.setPriority(Notification.PRIORITY_HIGH);
        }
    }

    /**
     * 创建静默的锁屏控制通知渠道，渠道id为包名加上传入的后缀
     */
    public NotificationHelper(Context ctx, int notificationId, String lockScreenAction) {
        this.notificationId = notificationId;
        this.context = ctx;
        notificationManager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The suffix is appended with no separator, so each distinct suffix yields its own
            // silent channel.
            String channelId = ctx.getPackageName() + lockScreenAction;
            String description = "会议锁屏控制";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, description, importance);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(false);
            // A null channel sound keeps posts silent on O and later, where channel settings
            // override the builder's sound.
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new NotificationCompat.Builder(ctx, channelId);
            builder.setCategory(Notification.CATEGORY_MESSAGE);
        } else {
            String channelId = "";
            builder = new NotificationCompat.Builder(ctx, channelId);
            builder.setPriority(Notification.PRIORITY_HIGH);
            // Silences the sound before O, matching the silent channel.
            builder.setSound(null);
        }
    }

    private void postNotification() {
        lastNotification = builder.build();
        notificationManager.notify(notificationId, lastNotification);
    }

    private void configure(PendingIntent intent, int iconId, String tickerText, String title, String text,
                           boolean sound, boolean vibrate, boolean lights) {
        builder.setContentIntent(intent);
        builder.setSmallIcon(iconId);
        builder.setTicker(tickerText);
        builder.setContentTitle(title);
        builder.setContentText(text);
        // The timestamp is refreshed on each call, so a repost shows the latest time.
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        // Replaces the HIGH priority set in the constructor; on O and later the channel importance
        // governs instead.
        builder.setPriority(Notification.PRIORITY_MAX);
        // Flags are OR-ed, so sound plus vibrate gives DEFAULT_SOUND | DEFAULT_VIBRATE, and all
        // false gives 0 with no defaults.
        int defaults = 0;
        if (vibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (sound) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (lights) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }
        builder.setDefaults(defaults);
    }

    /**
     * 取消指定id的通知
     */
    public void cancel(int notificationId) {
        // Takes an explicit id, so it can cancel notifications other than this instance's.
        notificationManager.cancel(notificationId);
    }

    public void showCustomView(RemoteViews contentView, PendingIntent intent, int iconId, String tickerText,
                               boolean sound, boolean vibrate, boolean lights) {
        // Title and text are null because the custom layout supplies the visible content.
        configure(intent, iconId, tickerText, null, null, sound, vibrate, lights);

        lastNotification = builder.build();
        // Assigned after build, so the custom layout replaces the standard content view of the
        // posted notification.
        lastNotification.contentView = contentView;
        notificationManager.notify(notificationId, lastNotification);
    }

    /**
     * 显示一个大文本通知,创建Notification对象，并发送
     */
    public void show(PendingIntent intent, int iconId, String tickerText, String title, String text, boolean sound,
                     boolean vibrate, boolean lights) {
        // Below API 16 the plain path is taken instead of the expanded big-text style.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            showCompat(intent, iconId, tickerText, title, text, sound, vibrate, lights);
        } else {
            configure(intent, iconId, tickerText, title, text, sound, vibrate, lights);
            // The expanded view shows the full text, while the collapsed view keeps the title and
            // text set by configure.
            lastNotification = new NotificationCompat.BigTextStyle(builder).bigText(text).build();
            notificationManager.notify(notificationId, lastNotification);
        }
    }

    /**
     * 向下兼容,用于16以下版本请调用此方法
     */
    public void showCompat(PendingIntent intent, int iconId, String tickerText, String title,
                           String text, boolean sound, boolean vibrate, boolean lights) {
        configure(intent, iconId, tickerText, title, text, sound, vibrate, lights);
        postNotification();
    }
}

/*
 * Shows a draggable floating window while a meeting runs in the background or shares the screen,
 * driven by sticky MeetingBackgroundModel events. onCreate adds the window and then registers with
 * EventBus. Each event either updates the label and timer, or stops the service when neither
 * background nor sharing is set. Dragging moves the window, releasing it snaps it to the left or
 * right edge, and a quick release opens the activity matching the stored call type. onDestroy
 * removes the sticky event, unregisters and takes the window down.
 */
package com.alvoria.phone.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Chronometer;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alvoria.phone.activity.ConferenceActivity;
import com.alvoria.phone.activity.SFUMeetingActivity;
import com.alvoria.phone.activity.SipCallActivity;
import com.alvoria.phone.activity.SipConferenceActivity;
import com.alvoria.phone.activity.UlinkCallActivity;
import com.alvoria.phone.model.MeetingBackgroundModel;
import com.alvoria.phone.utils.LogUtils;
import com.mideto.base.json.JsonUtils;
import com.mideto.ulink.poc.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 会议在后台或屏幕共享时显示的悬浮窗
 */
public class ScreenSharingOverlayService extends Service {
    private WindowManager windowManager;

    private LayoutParams layoutParams;
    private View overlayView;
    /**
     * Subtracted from y while dragging; stays 0 if the system dimension cannot be found.
     */
    private int statusBarHeight;
    private float touchSlop;
    /**
     * Wall-clock time of the last ACTION_DOWN, used to detect a release within 100 ms.
     */
    private long lastTouchTime;
    /**
     * Down position relative to the view, compared in isTap against later moves.
     */
    private float touchDownX;
    private float touchDownY;

    /**
     * Real display size; its width is the boundary for edge snapping, and it is refreshed on
     * configuration changes.
     */
    private Point screenSize;
    private ProgressBar progressBar;
    private TextView labelView;
    private Chronometer chronometer;
    private boolean longTouch;
    /**
     * Last model received; it decides which activity a tap opens, and null means a tap opens
     * nothing.
     */
    private MeetingBackgroundModel backgroundModel;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The screen size is re-read so snapping uses the new width after rotation; a broadcast
        // then reports landscape and the package name.
        Display display = windowManager.getDefaultDisplay();
        display.getRealSize(screenSize);
        Intent intent = new Intent("onConfigurationChanged");
        intent.putExtra("land", newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        intent.putExtra("packageName", getPackageName());
        sendBroadcast(intent);
        LogUtils.logDebug("test", "onConfigurationChanged");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The window is built before registering, so a sticky model delivered on registration
        // finds the views already bound.
        initOverlayView();
        EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroy() {
        // Removing the sticky model keeps a later instance of this service from receiving the old
        // state on registration.
        EventBus.getDefault().removeStickyEvent(MeetingBackgroundModel.class);
        EventBus.getDefault().unregister(this);
        if (windowManager != null && overlayView != null) {
            windowManager.removeView(overlayView);
        }
        super.onDestroy();
    }

    private void initOverlayView() {
        // Status-bar height is read from the system dimension; the lookup returns 0 when the
        // resource is missing.
        int statusBarHeightResId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeightResId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(statusBarHeightResId);
        }
        ViewConfiguration viewConfiguration = ViewConfiguration.get(this);
        touchSlop = viewConfiguration.getScaledTouchSlop();
        screenSize = new Point();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getRealSize(screenSize);
        int type;
        // The overlay window type depends on the API level: TYPE_APPLICATION_OVERLAY from Android
        // O, TYPE_SYSTEM_ERROR before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = LayoutParams.TYPE_SYSTEM_ERROR;
        }
        layoutParams = new LayoutParams(type, LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With not-focusable and not-touch-modal set, touches outside the small window and key
        // input go to whatever lies beneath.
        int flags = layoutParams.flags | LayoutParams.FLAG_NOT_FOCUSABLE |
                LayoutParams.FLAG_NOT_TOUCH_MODAL |
                LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        layoutParams.flags = flags;
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        // Top-start gravity makes x and y plain offsets from the top-left corner, which the drag
        // and snap math relies on.
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.windowAnimations = android.R.style.Animation_Toast;
        overlayView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_float_screen_sharing, null);
        labelView = overlayView.findViewById(R.id.tv_label);
        progressBar = overlayView.findViewById(R.id.pb_meeting_background_progress);
        chronometer = overlayView.findViewById(R.id.chro_chat_time);
        overlayView.setOnTouchListener(touchListener);
        windowManager.addView(overlayView, layoutParams);
    }

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            LogUtils.logDebug("test", "mIsLongTouch: " + longTouch);
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = motionEvent.getX();
                    touchDownY = motionEvent.getY();
                    lastTouchTime = System.currentTimeMillis();
                    overlayView.setBackgroundResource(R.drawable.chat_overlay_bg_full);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves within touch slop of the down point are ignored, so small jitter does
                    // not shift the window.
                    if (isTap(motionEvent)) {
                        break;
                    }
                    // Centres the window on the finger. For example, with raw (500,800), a 200x100
                    // view and a 60 px status bar, x = 400 and y = 690.
                    layoutParams.x = (int) (motionEvent.getRawX() - overlayView.getWidth() / 2);
                    layoutParams.y = (int) (motionEvent.getRawY() - overlayView.getHeight() / 2 - statusBarHeight);
                    windowManager.updateViewLayout(overlayView, layoutParams);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // 松手后贴靠到最近的屏幕边缘
                    if (layoutParams.x >= screenSize.x / 2) {
                        layoutParams.x = screenSize.x;
                        windowManager.updateViewLayout(overlayView, layoutParams);
                        overlayView.setBackgroundResource(R.drawable.chat_overlay_bg_right);
                    } else {
                        layoutParams.x = 0;
                        windowManager.updateViewLayout(overlayView, layoutParams);
                        overlayView.setBackgroundResource(R.drawable.chat_overlay_bg_left);
                    }
                    // Measured from ACTION_DOWN, so a very quick drag released within 100 ms also
                    // opens the meeting.
                    if (System.currentTimeMillis() - lastTouchTime < 100) {
                        openMeetingActivity();
                    }
                    break;
            }
            // Returning true consumes every event, so the view keeps receiving the moves and the
            // release.
            return true;
        }
    };

    private void openMeetingActivity() {
        Intent returnToMeetingIntent = null;
        // Default flags reuse an existing top instance; the SIP and SFU conference cases drop
        // SINGLE_TOP.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        if (backgroundModel != null) {
            switch (backgroundModel.getVideoChatType()) {
                //呼叫
                case P2P:
                    returnToMeetingIntent = new Intent(this, UlinkCallActivity.class);
                    break;
                //sip呼叫
                case SIP_P2P:
                    returnToMeetingIntent = new Intent(this, SipCallActivity.class);
                    break;

                // ulink会议
                case ULINK_MCU_CONF:
                    // The MCU conference case starts its activity itself with NEW_TASK, broadcasts
                    // StopScreenSharing and returns early.
                    returnToMeetingIntent = new Intent(this, ConferenceActivity.class);
                    returnToMeetingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(returnToMeetingIntent);
                    Intent intent = new Intent();
                    intent.setAction("StopScreenSharing");
                    sendBroadcast(intent);
                    return;
                //sip会议
                case SIP_CONF:
                    returnToMeetingIntent = new Intent(this, SipConferenceActivity.class);
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK;
                    break;

                // ulink_sfu_会议
                case ULINK_SFU_CONF:
                    returnToMeetingIntent = new Intent(this, SFUMeetingActivity.class);
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK;
                    break;
            }
        }
        if (returnToMeetingIntent != null) {
            returnToMeetingIntent.setFlags(flags);
            startActivity(returnToMeetingIntent);
        }
    }

    private boolean isTap(MotionEvent motionEvent) {
        // Both axes must stay under touch slop, measured in view coordinates from the down point.
        float currentTouchX = motionEvent.getX();
        float currentTouchY = motionEvent.getY();
        return Math.abs(currentTouchX - touchDownX) < touchSlop &&
                Math.abs(currentTouchY - touchDownY) < touchSlop;
    }

    private void showLabel(String labelStatus) {
        // Showing the label hides the progress bar.
        if (labelView != null) {
            labelView.setVisibility(View.VISIBLE);
            labelView.setText(labelStatus);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void updateTimer(long chatTime) {
        if (chronometer != null) {
            // Zero resets the base to now and stops the chronometer, so it shows zero. Otherwise
            // chatTime is used as the base, which Chronometer reads on the elapsedRealtime clock.
            if (chatTime == 0) {
                chronometer.stop();
                chronometer.setBase(SystemClock.elapsedRealtime());
                chronometer.setVisibility(View.VISIBLE);
            } else {
                chronometer.setVisibility(View.VISIBLE);
                chronometer.setBase(chatTime);
                chronometer.start();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Nothing is read from the start intent; the content arrives only through EventBus.
        return super.onStartCommand(intent, flags, startId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMeetingBackgroundStatusChanged(MeetingBackgroundModel model) {
        LogUtils.logDebug("onMeetingBackgroundStatusChanged", JsonUtils.toJson(model));
        // The model is stored before branching, so a later tap still knows the call type.
        this.backgroundModel = model;
        if (model.isMeetingBackground() || model.isSharingBackground()) {
            showLabel(model.getLabel());
            updateTimer(model.getTime());
        } else {
            stopSelf();
        }
    }
}

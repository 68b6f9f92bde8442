/*
 * Manages one loading dialog for the whole app, held in the static sDialog. showLoading either
 * updates the visible dialog's text and cancel setting, or builds and shows a new one and starts a
 * 60-second countdown. In the countdown's last half second the spinner becomes a timeout warning,
 * then the dialog closes. A showLoading call with a tag makes the dialog cancelable and records
 * the tag. When the user cancels, onCancel cancels the HTTP requests for each recorded tag,
 * notifies the tag's listener and clears the record. stopLoading clears the tags and dismisses the
 * dialog.
 */
package com.alvoria.phone.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvoria.phone.utils.LogUtils;
import com.mideto.base.http.HttpClient2;
import com.mideto.ulink.poc.R;

import java.util.HashMap;
import java.util.Map;

public class LoadingProgressDialog extends Dialog implements DialogInterface.OnCancelListener {

    private static final String TAG = "LoadingProgressDialog";

    /**
     * The single current dialog. It is set only by showLoading, cleared only by stopLoading when
     * it is showing, and read by the timer callbacks.
     */
    private static volatile LoadingProgressDialog sDialog = null;
    private static final long DURATION = 60000;
    /**
     * Maps each tag to its listener, which may be null. Every access locks this map, because the
     * static methods and onCancel may reach it from different places.
     */
    private static final Map<String, TagCancelListener> tagList = new HashMap<>();
    private static CountDownTimer timer = null;

    public LoadingProgressDialog(Context context) {
        super(context);
    }

    /**
     * An empty or null message keeps the layout's default text instead of clearing it.
     */
    protected LoadingProgressDialog(Context context, CharSequence string) {
        super(context, R.style.LoadingProgressDialog);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading_progress, null);

        TextView tv_message = view.findViewById(R.id.tv_message);
        if (!TextUtils.isEmpty(string)) {
            tv_message.setText(string);
        }

        addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setOnCancelListener(this);
    }

    /**
     * Null or empty tags are dropped; a repeated tag replaces the listener stored for it.
     */
    private static void addTag(String tag, TagCancelListener listener) {
        if (!TextUtils.isEmpty(tag)) {
            synchronized (tagList) {
                tagList.put(tag, listener);
            }
        }
    }

    /**
     * Any earlier timer is cancelled first, so only one countdown runs. It is started only when a
     * new dialog is created, so updating a showing dialog does not restart the 60 s.
     */
    private static synchronized void countDownAutoClose(long duration) {

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        timer = new CountDownTimer(duration, 500) {
            @Override
            public void onTick(long millisUntilFinished) {

                // If the dialog was dismissed or replaced by null, the countdown stops itself, so
                // it never touches a stale dialog.
                if (sDialog == null || !sDialog.isShowing()) {
                    timer.cancel();
                    return;
                }
                // Ticks come every 500 ms, so only the final tick (500 ms or less left, about 59.5
                // s after the start) swaps the spinner for the warning icon and the timeout text.
                if (millisUntilFinished <= 500) {
                    TextView tvMessage = sDialog.findViewById(R.id.tv_message);
                    ImageView ivWarning = sDialog.findViewById(R.id.iv_warning);
                    ProgressBar progressBar = sDialog.findViewById(R.id.progress);

                    progressBar.setVisibility(View.GONE);
                    ivWarning.setVisibility(View.VISIBLE);

                    tvMessage.setText(R.string.timeout);
                }

            }

            @Override
            public void onFinish() {
                timer.cancel();
                dismissDialog();
            }
        };

        timer.start();

    }

    /**
     * Any exception from dismissing, including a null sDialog, is printed rather than thrown.
     */
    private static void dismissDialog() {
        try {
            sDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否加载中
     */
    public synchronized static boolean isDialogShowing() {
        return sDialog != null && sDialog.isShowing();
    }

    public synchronized static LoadingProgressDialog showLoading(Activity context) {
        return showLoading(context, "loading...");
    }

    /**
     * 显示加载等待动画
     */
    public synchronized static LoadingProgressDialog showLoading(Activity context, CharSequence msg) {
        return showLoading(context, msg, null);
    }

    /**
     * Only a non-empty tag makes the dialog cancelable, and that choice is also applied to a
     * dialog that is already showing. Tags from earlier calls stay recorded until a cancel or
     * stopLoading.
     */
    public synchronized static LoadingProgressDialog showLoading(Activity context, CharSequence msg, String tag) {

        boolean cancelable = false;
        if (!TextUtils.isEmpty(tag)) {
            cancelable = true;
            addTag(tag, null);
        }

        if (sDialog != null && sDialog.isShowing()) {
            TextView tv_message = sDialog.findViewById(R.id.tv_message);
            tv_message.setText(msg);
            sDialog.setCancelable(cancelable);
            sDialog.setCanceledOnTouchOutside(false);
        } else {
            countDownAutoClose(DURATION);
            sDialog = new LoadingProgressDialog(context, msg);
            sDialog.setCancelable(cancelable);
            sDialog.setCanceledOnTouchOutside(false);
            // The dialog is shown only while the activity is alive. Even if it is not shown,
            // sDialog keeps the new instance, so the return value is non-null while
            // isDialogShowing stays false.
            if (sDialog != null && !sDialog.isShowing() && !context.isDestroyed() && !context.isFinishing()) {
                try {
                    sDialog.show();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return sDialog;
    }

    /**
     * Same flow as the three-argument overload, but this one stores the caller's listener for the
     * tag, so onCancel can call it back.
     */
    public synchronized static LoadingProgressDialog showLoading(Activity context, CharSequence msg, String tag, TagCancelListener listener) {

        boolean cancelable = false;
        if (!TextUtils.isEmpty(tag)) {
            cancelable = true;
            addTag(tag, listener);
        }

        if (sDialog != null && sDialog.isShowing()) {
            TextView tv_message = sDialog.findViewById(R.id.tv_message);
            tv_message.setText(msg);
            sDialog.setCancelable(cancelable);
            sDialog.setCanceledOnTouchOutside(false);
        } else {
            countDownAutoClose(DURATION);
            sDialog = new LoadingProgressDialog(context, msg);
            sDialog.setCancelable(cancelable);
            sDialog.setCanceledOnTouchOutside(false);
            if (sDialog != null && !sDialog.isShowing() && !context.isDestroyed() && !context.isFinishing()) {
                try {
                    sDialog.show();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        return sDialog;
    }

    /**
     * 停止加载等待动画
     */
    public synchronized static void stopLoading() {
        // Tags are cleared even when no dialog is showing, so a later cancel will not cancel
        // requests from an earlier, finished load.
        synchronized (tagList) {
            tagList.clear();
        }
        if (sDialog != null && sDialog.isShowing()) {
            // The dialog's context is a wrapper around the activity it was built with. If that
            // activity is finishing or destroyed, dismiss is skipped, but the reference is still
            // dropped.
            ContextWrapper cw = (ContextWrapper) sDialog.getContext();
            Context baseContext = cw.getBaseContext();
            if (baseContext instanceof Activity) {
                Activity act = (Activity) baseContext;
                if (!act.isFinishing() && !act.isDestroyed()) {
                    dismissDialog();
                }
            } else {
                dismissDialog();
            }
            sDialog = null;
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        synchronized (tagList) {
            // Listener callbacks run while the tagList lock is held, so a listener must not block
            // on code that waits for this lock.
            for (String tag : tagList.keySet()) {
                LogUtils.logDebug(TAG, "取消tag：" + tag);
                HttpClient2.cancelByTag(tag);

                TagCancelListener listener = tagList.get(tag);
                if (listener != null) {
                    listener.onTagCancel(tag);
                }
            }
            tagList.clear();
        }
    }

    public interface TagCancelListener {
        void onTagCancel(String tag);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Refers to the static sDialog rather than this, relying on showLoading having assigned it
        // before show triggers onCreate.
        sDialog.setCanceledOnTouchOutside(false);
    }

}

/*
 * Holds one pending relay intent and later turns it into a screen: joining a meeting, opening a
 * sign-in web page, or watching a live stream. stash stores the intent in a static slot, replacing
 * any earlier one. resume dispatches it once with the given context and clears the slot, or only
 * logs when nothing is pending. dispatch reads "relay_task_type" and routes to a handler, and each
 * handler reads its payload from "relay_task_data".
 */
package com.alvoria.phone.utils;

import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.alvoria.phone.activity.ConfInfoActivity;
import com.alvoria.phone.activity.LivingAcitivity;
import com.alvoria.phone.activity.WebActivity;
import com.alvoria.phone.view.NormalDialog;
import com.mideto.ulink.poc.R;

import ecm.model.ConfInfo;

/**
 * 接续任务数据处理类
 */
public class RelayTaskHandler {

    private static final String tag = "h0";

    /**
     * A single static slot, so a second stash before resume drops the first task.
     */
    private static RelayTaskHandler pending = null;

    private final Intent relayIntent;

    /**
     * 处理接续任务数据的私有构造方法
     *
     * @param relayIntent 接续任务数据,构造RelayTaskHandler对象就代表有接续任务数据
     */
    private RelayTaskHandler(Intent relayIntent) {
        this.relayIntent = relayIntent;
    }

    public static void stash(Intent relayIntent) {
        pending = new RelayTaskHandler(relayIntent);
    }

    public static void resume(Context ctx) {
        if (pending != null) {
            pending.dispatch(ctx);
            // Cleared after dispatch, so a stashed task runs at most once per stash.
            pending = null;
        } else {
            LogUtils.logDebug(tag, "没有需要接续处理的任务");
        }
    }

    /**
     * 按接续任务类型分发处理
     */
    public void dispatch(Context context) {
        // Covers a null intent passed to stash.
        if (relayIntent == null) {
            LogUtils.logDebug(tag, "处理接续任务数据为空");
            return;
        }
        String relayTaskType = relayIntent.getStringExtra("relay_task_type");
        // Unknown or missing types fall through with no action and no log.
        if ("join_meeting".equals(relayTaskType)) {
            // 处理接入会议任务
            joinMeeting(context);
        } else if ("sign_in".equals(relayTaskType)) {
            // 处理签到接续任务
            openSignIn(context);
        } else if ("join_live".equals(relayTaskType)) {
            // 处理视频直播接续任务
            startLiving(context);
        }
    }

    /**
     * 处理直播的接续任务
     */
    private void startLiving(Context ctx) {
        String beOperatedLiveConfId = relayIntent.getStringExtra("relay_task_data");
        // The live user extra is forwarded under the same key it was read from.
        String beOperatedLiveUserTerminal = relayIntent.getStringExtra("ulink_live_user");
        Intent livingIntent = new Intent(ctx, LivingAcitivity.class);
        livingIntent.putExtra("ulink_confid", beOperatedLiveConfId);
        livingIntent.putExtra("ulink_live_user", beOperatedLiveUserTerminal);
        ctx.startActivity(livingIntent);
    }

    /**
     * 处理接入会议的接续任务
     */
    private void joinMeeting(Context ctx) {
        ConfInfo confInfo = relayIntent.getParcelableExtra("relay_task_data");
        if (confInfo == null) {
            LogUtils.logWarn(tag, "处理入会接续任务数据为空");
            return;
        }
        // Meetings without a PIN open directly; otherwise the user must type the matching PIN in a
        // dialog first.
        if (TextUtils.isEmpty(confInfo.getPin())) {
            openConfInfo(ctx, confInfo);
        } else {
            new NormalDialog(ctx).setTitle(ctx.getString(R.string.title_password))
                    .setContent(R.layout.dialog_password).setLimitWidth(true)
                    .setOnCreateListener((view, dialog) -> {
                        // A stored positive "pwd_length" caps the input length; 0 or an absent
                        // value leaves it unlimited.
                        int pwd_length = MmkvStore.getInt("pwd_length", 0);
                        if (pwd_length > 0) {
                            EditText et = view.findViewById(R.id.et_password);
                            InputFilter lengthfilter = new InputFilter.LengthFilter(pwd_length);
                            et.setFilters(new InputFilter[]{lengthfilter});
                        }
                    }).setYesOnclickListener(ctx.getString(R.string.confirm), (view, dialog) -> {
                        EditText et = view.findViewById(R.id.et_password);
                        String pin = et.getText().toString();
                        // Compared as exact strings. On a mismatch the dialog stays open and shows
                        // a toast, so the user can retry.
                        if (TextUtils.equals(pin, confInfo.getPin())) {
                            // 关闭密码输入框
                            dialog.dismiss();
                            openConfInfo(ctx, confInfo);
                        } else {
                            ToastUtils.show(ctx, "密码不正确", Gravity.CENTER, Toast.LENGTH_LONG);
                        }
                    }).setNoOnclickListener(ctx.getString(R.string.cancel), (view, dialog) -> dialog.dismiss()).show();
        }
    }

    /**
     * 处理会议签到的接续任务
     */
    private void openSignIn(Context ctx) {
        String signStr = relayIntent.getStringExtra("relay_task_data");
        // Joined with "&", so "a?b=1" and stored id 42 become "a?b=1&userid=42". Without a stored
        // id the parameter is empty.
        String signUrl = signStr + "&userid=" + MmkvStore.getString("sp_userid", "");
        Intent signIntent = new Intent(ctx, WebActivity.class);
        signIntent.putExtra("url", signUrl);
        signIntent.putExtra("show_header_bar", true);
        ctx.startActivity(signIntent);
    }

    private void openConfInfo(Context ctx, ConfInfo confInfo) {
        Intent intent = new Intent(ctx, ConfInfoActivity.class);
        // Passes the number, id and PIN individually, and also the whole ConfInfo parcel.
        intent.putExtra("ulink_meeting_number", confInfo.getConfNum());
        intent.putExtra("ulink_confid", confInfo.getId());
        intent.putExtra("ulink_meeting_passowrd", confInfo.getPin());
        intent.putExtra("ConfInfo", confInfo);
        ctx.startActivity(intent);
    }
}

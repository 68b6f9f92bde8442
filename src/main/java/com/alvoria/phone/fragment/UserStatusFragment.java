/*
 * Lets the user pick one of four presence states, shows a check mark beside the current one, and
 * sends the choice to the IM server. initViews reads the current status code from the
 * "user_status" argument, and initData then shows the matching check. A click on any of the four
 * rows moves the check and posts the new code. The server base URL and the token come from
 * MmkvStore. A failed post is reported by a toast, and a successful one does nothing further.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.ImageView;

import api.model.Result;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.ToastUtils;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.ulink.poc.R;

import org.json.JSONException;
import org.json.JSONObject;

public class UserStatusFragment extends BaseFragment {
    private static final String TAG = UserStatusFragment.class.getSimpleName();
    @BindView(R.id.iv_online_check)
    ImageView ivOnlineCheck;
    @BindView(R.id.iv_offline_check)
    ImageView ivOfflineCheck;
    @BindView(R.id.iv_not_disturb_check)
    ImageView ivNotDisturbCheck;
    @BindView(R.id.iv_invisibility_check)
    ImageView ivInvisibilityCheck;
    /**
     * Status code kept as a string, "0" to "3"; it stays empty when no argument was given.
     */
    private String status = "";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_status;
    }

    @Override
    public void initViews() {
        if (getArguments() != null) {
            status = getArguments().getString("user_status", "");
        }
    }

    @Override
    public void initData() {
        // Only the check for the stored code is made visible, and the others keep their layout
        // visibility. An empty or unknown code shows no check.
        switch (status) {
            case "0":
                ivOnlineCheck.setVisibility(View.VISIBLE);
                break;
            case "1":
                ivOfflineCheck.setVisibility(View.VISIBLE);
                break;
            case "2":
                ivNotDisturbCheck.setVisibility(View.VISIBLE);
                break;
            case "3":
                ivInvisibilityCheck.setVisibility(View.VISIBLE);

                break;
            default:
                break;
        }
    }

    @OnClick({R.id.rl_online, R.id.rl_offline, R.id.rl_not_disturb, R.id.rl_invisibility})
    public void clickUserStatus(View v) {
        // With no IM server URL stored, nothing changes on screen or on the server.
        String url = MmkvStore.getString("im_api_server", "");
        if (url.isEmpty()) {
            LogUtils.logWarn(TAG, "im url为空");
            return;
        }
        // 0 online, 1 offline, 2 do not disturb, 3 invisible
        int userStatus = 0;
        // Each case hides three checks and shows the clicked one, so one check is visible
        // afterwards. The online row keeps the starting code 0; tapping the do-not-disturb row,
        // for example, shows its check and sends 2.
        switch (v.getId()) {
            case R.id.rl_online:
                ivOfflineCheck.setVisibility(View.GONE);
                ivNotDisturbCheck.setVisibility(View.GONE);
                ivInvisibilityCheck.setVisibility(View.GONE);
                ivOnlineCheck.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_offline:
                ivOnlineCheck.setVisibility(View.GONE);
                ivOfflineCheck.setVisibility(View.VISIBLE);
                ivNotDisturbCheck.setVisibility(View.GONE);
                ivInvisibilityCheck.setVisibility(View.GONE);
                userStatus = 1;
                break;
            case R.id.rl_not_disturb:
                ivOnlineCheck.setVisibility(View.GONE);
                ivOfflineCheck.setVisibility(View.GONE);
                ivNotDisturbCheck.setVisibility(View.VISIBLE);
                ivInvisibilityCheck.setVisibility(View.GONE);
                userStatus = 2;
                break;
            case R.id.rl_invisibility:
                ivOnlineCheck.setVisibility(View.GONE);
                ivOfflineCheck.setVisibility(View.GONE);
                ivNotDisturbCheck.setVisibility(View.GONE);
                ivInvisibilityCheck.setVisibility(View.VISIBLE);
                userStatus = 3;
                break;
            default:
                break;
        }
        // The log label matches the request tag set below.
        HttpClient2.log("updateImUserOnlineStatus");
        JSONObject jsonRequest = new JSONObject();
        // put with a literal key and an int does not fail here; the catch exists only because
        // JSONException is checked.
        try {
            jsonRequest.put("imUserOnlineStatus", userStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Posts the body {"imUserOnlineStatus": code} to the updateImUserOnlineStatus path on the
        // stored server, with the stored IM token as a parameter (empty when none is stored). The
        // Result<Void> reply is parsed and then ignored on success.
        HttpClient2.getInstance()
                .post(url + "/im-biz/api/user/updateImUserOnlineStatus")
                .addParam("imToken", MmkvStore.getString("im_token", ""))
                .setBody(jsonRequest)
                .setTag("updateImUserOnlineStatus")
                .setCache(true)
                .setParser(new TypedJsonParser<>())
                .build()
                .execute(new ResultCallback<Result<Void>>() {
                    @Override
                    public void onSuccess(Result<Void> response) {

                    }

                    @Override
                    public void onError(int statusCode, String errorMessage) {
                        // Shows the error text as a toast. The check mark has already moved and is
                        // not put back.
                        ToastUtils.show(activity, errorMessage);
                    }
                });
    }

}

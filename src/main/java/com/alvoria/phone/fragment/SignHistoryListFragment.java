/*
 * Shows a full-screen dialog with two tabbed pages listing a conference's participants who have
 * signed in and who have not, filled by two POST requests to the VMS admin API. All wiring happens
 * in initListeners: the header, the sign-in button, the pager and tabs, both loads, and then a
 * live sign-in observer. Both requests write into one shared SignInListAdapter, and each redraws
 * only its own page, 0 or 1. Live sign-in events for the same conference add users to the adapter
 * without a reload. onDestroy removes the observer and cancels both requests by tag.
 */
package com.alvoria.phone.fragment;

import android.text.TextUtils;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import api.model.Result;

import conference.listener.ExtendedConferenceAdapter;
import conference.listener.ExtendedConferenceListener;

import com.alvoria.phone.adapter.SignInListAdapter;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.SignInUser;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.view.BaseHeaderView;
import com.alvoria.phone.view.checkinview.CheckInView;
import com.alvoria.phone.view.recyclerview.XRecyclerView;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.ulink.poc.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;

import ecm.EcmClient;
import ecm.model.SignInEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SignHistoryListFragment extends BaseFullDialogFragment {
    // 参会者数据适配器
    private SignInListAdapter adapter;
    // 选项卡标题
    private final String[] tabTitles = new String[]{"已签到", "未签到"};
    /**
     * Sent as the body of both requests and compared with the conference id of each live sign-in
     * event.
     */
    private final String conferenceId;
    /**
     * Passed unchanged to CheckInView; nothing in this class assigns totalTime or countdownTime
     * any value other than 0.
     */
    private long totalTime = 0;
    private long countdownTime = 0;

    public SignHistoryListFragment(String conferenceId) {
        this.conferenceId = conferenceId;
        totalTime = 0;
        countdownTime = 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sign_history_list;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {
        BaseHeaderView headerView = contentView.findViewById(R.id.header);
        ImmersionBar.with(this).titleBar(headerView).statusBarDarkFont(true).init();
        headerView.setTitle("签到");
        headerView.setOnHeaderClickListener(new BaseHeaderView.OnHeaderClickListener() {
            @Override
            public void onOption2Click(View view) {

            }

            @Override
            public void onOption1Click(View view) {

            }

            @Override
            public void onBackClick(View view) {
                dismiss();
            }

            @Override
            public void onOptionTextClick(View view) {

            }
        });
        // Dismisses this list before opening the check-in view, so the two are not shown together;
        // the check-in view gets the same conference id.
        contentView.findViewById(R.id.tv_sign_in_now).setOnClickListener(v -> {
            dismiss();
            new CheckInView(getContext()).setConferenceId(conferenceId).setTotalTime(totalTime).setCountdownTime(countdownTime).show();
        });
        TabLayout tabLayout = contentView.findViewById(R.id.tl_sign_in);
        ViewPager2 viewPager2 = contentView.findViewById(R.id.vp_sign_in);
        adapter = new SignInListAdapter(new ArrayList<>());
        // A pull-to-refresh on either page reloads both lists, and each request's onFinish calls
        // refreshComplete on that same refresh view.
        adapter.setOnRefreshListener(new SignInListAdapter.OnRefreshListener() {
            @Override
            public void onRefresh(XRecyclerView refreshView) {
                loadSignedInUsers(refreshView);
                loadUnsignedInUsers(refreshView);
            }
        });
        // Swiping is turned off, so pages change only when a tab is tapped. An offscreen limit of
        // 2 keeps both pages built.
        viewPager2.setUserInputEnabled(false);
        viewPager2.setAdapter(adapter);
        viewPager2.setOffscreenPageLimit(2);
        // The mediator calls applyTabTitle once for each page position, 0 and 1, to label the
        // tabs.
        new com.google.android.material.tabs.TabLayoutMediator(tabLayout, viewPager2, this::applyTabTitle).attach();
        // Both loads start after the adapter is assigned, because their callbacks write into it. A
        // null refresh view means there is no pull-to-refresh indicator to end.
        loadSignedInUsers(null);
        loadUnsignedInUsers(null);
        // Registered last, so every sign-in event arrives after the adapter exists; the observer
        // is removed again in onDestroy.
        EcmClient.getInstance().addObserver(eventListener);
    }

    // 使用选项卡标题数据设置Tab
    private void applyTabTitle(TabLayout.Tab tab, int position) {
        tab.setText(tabTitles[position]);
    }

    private void loadSignedInUsers(XRecyclerView refreshView) {
        // If putting conferenceId fails, the exception is only printed and the request is still
        // sent, with an empty JSON object as its body.
        JSONObject param = new JSONObject();
        try {
            param.put("conferenceId", conferenceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The tag lets onDestroy cancel this request by name; the response is parsed into a Result
        // whose data is a list of SignInUser.
        HttpClient2.getInstance()
                .url(Config.getVmsUrl() + "/admin/api/v2/associated/getSignedInUsers")
                .body(param.toString())
                .tag("getSignedInUsers")
                .json(true)
                .header("Authorization", Config.getVmsToken())
                .responseType(new TypeToken<Result<List<SignInUser>>>() {
                }.getType())
                .parser(new TypedJsonParser<>())
                .build()
                .enqueue(new ResultCallback<Result<List<SignInUser>>>() {
                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.show(getContext(), msg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Ends the pull-to-refresh indicator only when the load came from a
                        // refresh; initial loads pass null.
                        if (refreshView != null) refreshView.refreshComplete();
                    }

                    @Override
                    public void onSuccess(Result<List<SignInUser>> result) {
                        // A code of 0 is the only success case. Any other code shows the server's
                        // message as a toast and leaves the list unchanged.
                        if (result.getCode() == 0) {
                            // Replaces the signed-in data and redraws page 0 only.
                            adapter.items = result.getData();
                            adapter.notifyItemChanged(0);
                        } else {
                            ToastUtils.show(getContext(), result.getMessage());
                        }
                    }
                });

    }

    /**
     * Builds the same request as loadSignedInUsers but against the unsigned endpoint; its result
     * goes through setUsers and redraws page 1 only.
     */
    private void loadUnsignedInUsers(XRecyclerView refreshView) {
        JSONObject param = new JSONObject();
        try {
            param.put("conferenceId", conferenceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2.getInstance()
                .url(Config.getVmsUrl() + "/admin/api/v2/associated/getUnSignedInUsers")
                .tag("getUnSignedInUsers")
                .body(param.toString())
                .json(true)
                .header("Authorization", Config.getVmsToken())
                .responseType(new TypeToken<Result<List<SignInUser>>>() {
                }.getType())
                .parser(new TypedJsonParser<>())
                .build()
                .enqueue(new ResultCallback<Result<List<SignInUser>>>() {
                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.show(getContext(), msg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (refreshView != null) refreshView.refreshComplete();
                    }

                    @Override
                    public void onSuccess(Result<List<SignInUser>> result) {
                        if (result.getCode() == 0) {
                            adapter.setUsers(result.getData());
                            adapter.notifyItemChanged(1);
                        } else {
                            ToastUtils.show(getContext(), result.getMessage());
                        }
                    }
                });
    }

    /**
     * Handles only events whose conference id matches this dialog's, and among those only the
     * action "hasSomeoneSignedIn", compared case-insensitively; all other actions are ignored.
     */
    private final ExtendedConferenceListener eventListener = new ExtendedConferenceAdapter() {
        @Override
        public void onSignIn(SignInEvent signInEvent) {
            if (!TextUtils.equals(conferenceId, signInEvent.getConfId())) return;
            // 签到
            if ("hasSomeoneSignedIn".equalsIgnoreCase(signInEvent.getAction())) {
                // Builds a user from the event's user id and name and hands it to addUser; the
                // adapter decides where the user is shown.
                adapter.addUser(new SignInUser(signInEvent.getUserId(), signInEvent.getUserName()));
            }
        }
    };

    /**
     * Stops live updates, then cancels both loads by the tags they were built with.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EcmClient.getInstance().removeObserver(eventListener);
        HttpClient2.cancel("getSignedInUsers");
        HttpClient2.cancel("getUnSignedInUsers");
    }
}

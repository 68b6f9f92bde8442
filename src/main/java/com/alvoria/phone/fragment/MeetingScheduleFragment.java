/*
 * Lists the user's conferences for one category, chosen by the "type" argument, with
 * pull-to-refresh and paging. A first load or refresh requests page 1 and replaces the adapter's
 * items, while load-more requests the page after the last one the server reported and appends the
 * results. Each request shows a loading dialog until it finishes, and a successful response turns
 * load-more off once the adapter holds at least the server's record count.
 */
package com.alvoria.phone.fragment;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.model.ConferenceRes;
import api.model.Result;

import butterknife.BindView;

import com.alvoria.phone.activity.ConfInfoActivity;
import com.alvoria.phone.adapter.ConferenceAdapter;
import com.alvoria.phone.adapter.ConferenceScheduleAdapter;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.alvoria.phone.view.recyclerview.MRecyclerView;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;

import ecm.model.ConfInfo;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reuses ConferenceAdapter's click listener interface, which the schedule adapter calls through
 * setListener.
 */
public class MeetingScheduleFragment extends BaseFragment implements ConferenceAdapter.ConferenceClickListener {

    private static final String TAG = "MeetingScheduleFragment";
    /**
     * Both this and type come from the fragment arguments in initViews and stay null without
     * arguments; a null type falls into the non-living branch everywhere.
     */
    private String userId;
    private String type;
    @BindView(R.id.rv_meeting)
    MRecyclerView rvMeeting;
    /**
     * Holds the last page number the server reported. onLoadMore requests the page after it.
     */
    private int currentPage = 1;

    private ConferenceScheduleAdapter conferenceAdapter;

    @Override
    public void initData() {

    }

    /**
     * 添加，用于加载更多
     */
    private void appendConferences(List<ConfInfo> conferences) {
        // Appends only to an existing adapter; with no adapter yet, the page is dropped.
        if (rvMeeting == null) {
            return;
        }
        if (conferenceAdapter != null) {
            conferenceAdapter.addItems(conferences);
        }
    }

    private void loadConferences() {
        // "living" asks for statuses "0" and "1" sorted ascending; any other type asks for "10"
        // sorted descending.
        if ("living".equals(type)) {
            requestConferences(false, userId, 1, 50, "0", "1");
        } else {
            requestConferences(false, userId, 1, 50, "10");
        }
    }

    /**
     * append decides whether the page is added to or replaces the list; the varargs statuses
     * become the statusList array.
     */
    private void requestConferences(boolean append, String userId, int pageNum, int pageSize, String... status) {
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("page", pageNum);
            requestBody.put("rows", pageSize);
            // org.json's put removes the key for a null value, so with no arguments the request
            // carries no userId.
            requestBody.put("userId", userId);
            requestBody.put("sort", "living".equals(type) ? "asc" : "desc");
            requestBody.put("statusList", new JSONArray(Arrays.asList(status)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2.post()
                .url(Config.getVmsUrl() + "/admin/api/v2/conference/getConferenceInfo")
                .addHeader("Authorization", Config.getVmsToken())
                .tag("getConferenceInfo")
                .jsonObject(requestBody)
                .abortIfTagExist(true)
                .type(new TypeToken<Result<ConferenceRes>>() {
                }.getType())
                .parser(new TypedJsonParser<Result<ConferenceRes>>())
                .build()
                .enqueue(new ResultCallback<Result<ConferenceRes>>() {
                    @Override
                    public void onError(int code, String message) {
                        // Errors only show a toast; the list and currentPage stay as they were.
                        ToastUtils.showToast(getActivity(), message);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Closes the dialog opened in onStart and stops the list's refresh and
                        // load indicators.
                        LoadingProgressDialog.stopLoading();
                        if (rvMeeting != null) {
                            rvMeeting.refreshComplete();
                            rvMeeting.loadComplete();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(getActivity(), getString(R.string.loading), "getConferenceInfo");
                    }

                    @Override
                    public void onSuccess(Result<ConferenceRes> result) {
                        if (result.getCode() == 0) {
                            // currentPage follows the server, so after a refresh it becomes the
                            // page reported for that page-1 request.
                            currentPage = result.getData().getCurrentPage();
                            List<ConfInfo> conferences = result.getData().getConferences();
                            if (append) {
                                // An empty page adds nothing.
                                if (conferences.size() > 0) {
                                    appendConferences(conferences);
                                }
                            } else {
                                showConferences(conferences);
                            }
                            // 已全部加载时不再加载更多
                            if (conferenceAdapter != null && rvMeeting != null
                                    && conferenceAdapter.getItems() != null
                                    && result.getData().getRecord() <= conferenceAdapter.getItems().size()) {
                                // Example: with a record count of 120 and 50 rows per page, the
                                // adapter holds 50, then 100, then 120 items, and only the third
                                // response turns load-more off.
                                rvMeeting.setNoMore(true);
                            }
                        } else {
                            ToastUtils.showToast(getActivity(), result.getMessage());
                        }
                    }
                });
    }

    private void showConferences(List<ConfInfo> conferences) {
        if (rvMeeting == null || getContext() == null) {
            return;
        }
        // The first result builds the adapter, layout and refresh listener; later non-append
        // results replace all items.
        if (conferenceAdapter == null) {
            conferenceAdapter = new ConferenceScheduleAdapter(conferences);
            conferenceAdapter.setListener(this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            rvMeeting.setLayoutManager(layoutManager);
            rvMeeting.setAdapter(conferenceAdapter);
            rvMeeting.setOnRefreshListener(new MRecyclerView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadConferences();
                }

                @Override
                public void onLoadMore() {
                    // The stored page only moves when the server reports it, so a failed request
                    // asks for the same page again.
                    loadMoreConferences(currentPage + 1, 50);
                }
            });
        } else {
            conferenceAdapter.setItems(conferences);
        }
    }



    private void loadMoreConferences(int pageNum, int pageSize) {
        if ("living".equals(type)) {
            requestConferences(true, userId, pageNum, pageSize, "0", "1");
        } else {
            requestConferences(true, userId, pageNum, pageSize, "10");
        }
    }

    @Override
    public void onItemClick(View view, ConfInfo conf) {
        Intent intent = new Intent(getActivity(), ConfInfoActivity.class);
        intent.putExtra("ulink_meeting_number", conf.getConfNum());
        // Unlike the today list, the detail screen here also gets the stored name and email and no
        // auto_join_meeting flag.
        intent.putExtra("ulink_name", MmkvStore.getString("ulink_name", ""));
        intent.putExtra("ulink_email", MmkvStore.getString("ulink_email", ""));
        intent.putExtra("ulink_confid", conf.getId());
        intent.putExtra("ulink_meeting_passowrd", conf.getPin());
        intent.putExtra("ConfInfo", conf);
        startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_meeting_schedule;
    }

    @Override
    public void initViews() {
        if (getArguments() != null) {
            userId = getArguments().getString("user_id");
            type = getArguments().getString("type");
            LogUtils.logDebug(TAG, "type = " + type);
        }
        loadConferences();
    }
}

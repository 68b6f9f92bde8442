/*
 * Searches live sessions by subject as the user types and opens the one tapped. Each text change
 * records keyword and, unless the text is empty, posts a page-1 query. Responses are parsed by
 * hand from JSON; showLives replaces the adapter and appendLives adds a further page to the
 * existing one. page tracks the last loaded page and changes only on accepted responses. Replies
 * whose subject no longer equals keyword are dropped, so a late reply to older text cannot
 * overwrite the current list.
 */
package com.alvoria.phone.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnTextChanged;

import com.alvoria.phone.adapter.LiveListAdapter;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.alvoria.phone.view.recyclerview.MRecyclerView;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.StringListener;
import com.mideto.base.json.JsonUtils;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;

import ecm.model.LiveInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchLiveActivity extends BaseHeadActivity {

    @BindView(R.id.et_live_search)
    EditText etSearch;

    @BindView(R.id.rv_live_list)
    MRecyclerView rvLiveList;

    /**
     * 0 until the first accepted result; set to 1 on a fresh search and raised by one for each
     * appended page.
     */
    private int page;
    private int pageSize = 10;
    private String keyword;

    /**
     * With no adapter yet, this falls back to showLives. Otherwise rows are added only when the
     * adapter is a BaseRecyclerAdapter, and nothing happens for any other adapter type.
     */
    private void appendLives(List<LiveInfo> allLives) {
        if (allLives == null) return;
        if (rvLiveList.getAdapter() == null) {
            showLives(allLives);
        } else {
            if (rvLiveList.getAdapter() instanceof BaseRecyclerAdapter) {
                ((BaseRecyclerAdapter<LiveInfo, ?>) rvLiveList.getAdapter()).addItems(allLives);
            }
        }

    }

    /**
     * Each call builds a new adapter, layout manager and refresh listener, so the list restarts
     * from its first row.
     */
    private void showLives(List<LiveInfo> allLives) {
        if (allLives == null) return;

        BaseRecyclerAdapter<LiveInfo, ?> adapter = new LiveListAdapter(allLives);
        adapter.setItemListener(new BaseRecyclerAdapter.ItemClickListener<LiveInfo>() {
            @Override
            public void onItemClick(View view, LiveInfo obj, int position) {
                openLive(obj.getId());
            }

            @Override
            public boolean onItemLongClick(View view, LiveInfo obj, int position) {
                return false;
            }
        });
        rvLiveList.setAdapter(adapter);
        rvLiveList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rvLiveList.setOnRefreshListener(new MRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1 and replaces the list.
                searchLives(keyword, 1, pageSize, false);
            }

            @Override
            public void onLoadMore() {
                // Asks for the page after the last loaded one: after pages 1 and 2, page is 2, so
                // page 3 is requested and appended.
                searchLives(keyword, page + 1, pageSize, true);
            }
        });
    }

    private void searchLives(String subject, int page, int pageSize, boolean isMore) {
        JSONObject param = new JSONObject();

        try {
            param.put("subject", subject);
            param.put("page", page);
            param.put("rows", pageSize);
            param.put("status", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body is sent as the JSON object's string form.
        HttpClient2.post()
                .url(Config.getVmsUrl() + "/admin/api/v2/associated/getLiveList")
                .header("Authorization", Config.getVmsToken())
                .body(param.toString())
                .mainThread(true)
                .build()
                .enqueue(new StringListener() {
                    @Override
                    public void onError(int error, String errorMessage) {

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // After unbind, rvLiveList is null and there is nothing to update.
                        if (rvLiveList == null) return;
                        rvLiveList.refreshComplete();
                        // Both the refresh and load-more indicators are stopped, whichever one
                        // started this request.
                        rvLiveList.loadComplete();
                    }

                    @Override
                    public void onResponse(String body) {
                        // subject is the text this request was made for. Example: the user types
                        // "ab" then "abc", and the reply for "ab" arrives after keyword became
                        // "abc", so that reply is ignored.
                        if (rvLiveList == null || !TextUtils.equals(subject, keyword)) return;
                        try {
                            JSONObject root = new JSONObject(body);
                            // optInt gives 0 when code is absent, so a body without code still
                            // passes if data.data is an array; any other body leaves the list as
                            // it is.
                            if (root.optInt("code") == 0 && root.optJSONObject("data") != null && root.optJSONObject("data").optJSONArray("data") != null) {
                                JSONArray lives = root.optJSONObject("data").optJSONArray("data");
                                Type type = new TypeToken<List<LiveInfo>>() {
                                }.getType();

                                if (isMore) {
                                    // page is raised before the rows are added, so it always names
                                    // the last page fetched.
                                    SearchLiveActivity.this.page++;
                                    appendLives(JsonUtils.fromJson(lives.toString(), type));
                                } else {
                                    // A fresh search resets the page count, so the next load-more
                                    // asks for page 2.
                                    SearchLiveActivity.this.page = 1;
                                    showLives(JsonUtils.fromJson(lives.toString(), type));
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void openLive(String confId) {
        Intent it = new Intent(SearchLiveActivity.this, LivingAcitivity.class);
        // The live id travels under the "ulink_confid" extra.
        it.putExtra("ulink_confid", confId);
        startActivity(it);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_live;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        super.initView();

        setTitleText(getString(R.string.search_live));

        etSearch.requestFocus();
    }

    @OnTextChanged(value = R.id.et_live_search, callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void onLiveInputChanged(CharSequence s, int start, int before, int count) {
        keyword = s.toString();
        if (TextUtils.isEmpty(s)) {
            // Clearing the text shows an empty list without a request; keyword is now empty, so
            // pending replies fail the check in onResponse.
            showLives(new ArrayList<>());
        } else {
            // Every new text starts a page-1 search that replaces the list.
            searchLives(s.toString(), 1, pageSize, false);
        }
    }
}

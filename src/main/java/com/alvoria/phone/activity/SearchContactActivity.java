/*
 * Searches users by name as the user types and shows the matches in a pull-to-refresh list. A
 * non-empty query starts the list's refresh, and the refresh listener sends the search request. An
 * empty query clears the list. Results are marked with the starred contacts held in
 * ContactFragment.starredTargets, and tapping a user opens UserInfoActivity for that user.
 */
package com.alvoria.phone.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;

import api.model.Result;
import api.model.User;
import api.model.UsersRes;

import butterknife.BindView;
import butterknife.OnTextChanged;

import com.alvoria.phone.adapter.UserAdapter;
import com.alvoria.phone.fragment.ContactFragment;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.alvoria.phone.view.recyclerview.XRecyclerView;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchContactActivity extends BaseHeadActivity implements BaseRecyclerAdapter.ItemClickListener<User> {

    private static final String TAG = SearchContactActivity.class.getSimpleName();

    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.rv_person)
    XRecyclerView rvPerson;

    /**
     * The latest query text is stored here so the refresh listener can search with it.
     */
    private String searchKeyword;
    private UserAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_contact;
    }

    @Override
    public void initView() {
        super.initView();
        setTitleText(getString(R.string.contacts));

        // An empty list is shown first so the adapter and list setup exist before the first search
        // result arrives.
        updateContactList(new ArrayList<>());
        etSearch.requestFocus();
    }

    @Override
    public void initData() {

    }

    /**
     * 刷新联系人列表
     *
     * @param users 联系人列表
     */
    private void updateContactList(List<User> users) {
        if (rvPerson == null) return;
        if (adapter == null) {
            adapter = new UserAdapter(users);
            adapter.setItemListener(this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rvPerson.setLayoutManager(layoutManager);
            rvPerson.setAdapter(adapter);
            // Paging is off, because every search asks only for page 1 with 50 rows and onLoadMore
            // does nothing.
            rvPerson.setLoadingMoreEnabled(false);
            rvPerson.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                    searchUsers(searchKeyword, "", 1, 50);
                }

                @Override
                public void onLoadMore() {

                }
            });
        } else {
            adapter.setData(users);
        }
    }

    /**
     * Builds the JSON query and posts it with the stored VMS token. On success it shows the
     * returned rows, and on error it clears the list. If building the JSON throws, the request is
     * still sent with the fields set before the failure.
     */
    private void searchUsers(String userName, String orgId, int page, int rows) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", page);
            jsonObject.put("rows", rows);

            jsonObject.put("name", userName);
            jsonObject.put("orgId", orgId);
            jsonObject.put("isactive", 1);

            jsonObject.put("isAddressBook", 1);
            // The org-scope flag is 1 only when the session holds the contact:ShowOrgScope
            // permission, and 0 otherwise.
            jsonObject.put("isNeedOrgScope", UserSession.hasPermission("contact:ShowOrgScope") ? 1 : 0);
            jsonObject.put("isShowChildUser", 1);

            // resBody asks the server to return only the id, name and organization fields of each
            // user.
            JSONObject resBody = new JSONObject();
            resBody.put("id", 1);
            resBody.put("name", 1);
            resBody.put("organization", 1);
            jsonObject.put("resBody", resBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Type type = new TypeToken<Result<UsersRes>>() {
        }.getType();

        HttpClient2.post()
                .url(Config.getVmsUrl() + "/admin/api/v2/associated/getUserByQuery")
                .header("Authorization", Config.getVmsToken())
                .tag("getUser")
                .cancelable(true)
                .body(jsonObject)
                .responseType(type)
                .parser(new TypedJsonParser<Result<UsersRes>>())
                .build().enqueue(new ResultCallback<Result<UsersRes>>() {
                    @Override
                    public void onSuccess(Result<UsersRes> res) {
                        if (0 == res.getCode()) {
                            // Star marks are applied after the new rows are set, so the fresh rows
                            // also show the starred state.
                            updateContactList(res.getData().getRows());
                            adapter.refreshStarStatus(ContactFragment.starredTargets);
                        } else {
                            ToastUtils.show(SearchContactActivity.this, res.getMessage());
                        }
                    }

                    @Override
                    public void onError(int code, String err) {
                        ToastUtils.show(SearchContactActivity.this, err);
                        updateContactList(new ArrayList<>());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The null check covers responses that arrive after the views are unbound.
                        // Both indicators are stopped whatever the outcome.
                        if (rvPerson != null) {
                            rvPerson.refreshComplete();
                            rvPerson.loadMoreComplete();
                        }
                    }
                });
    }

    @OnTextChanged(R.id.et_search)
    public void onLiveInputChanged(CharSequence s, int start, int before, int count) {
        searchKeyword = s.toString();
        // Clearing the field ends any refresh in progress and empties the list without a request.
        if (TextUtils.isEmpty(s)) {
            rvPerson.refreshComplete();
            updateContactList(new ArrayList<>());
        } else {
            rvPerson.refresh();
        }
    }

    @Override
    public void onItemClick(View view, User data, int pos) {
        Intent intent = new Intent(this, UserInfoActivity.class);
        intent.putExtra("User", data);
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(View view, User data, int pos) {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (adapter != null) {
            // The star marks are read again from the shared starredTargets each time the screen
            // becomes visible.
            adapter.refreshStarStatus(ContactFragment.starredTargets);
        }
    }
}

/*
 * Lets the user search the address book by name, tick or untick people, and put the ticked list
 * into the result intent. Typed text reaches onLiveInputChanged, which stores keyword and asks the
 * list to refresh. The refresh listener calls searchUsers, which posts a query; on success
 * markSelected flags rows already chosen, and showUsers displays them. selectedUsers is the shared
 * state: initData seeds it from the launching intent, onItemClick edits it, markSelected reads it
 * on every result, and finishWithResult copies it when the user goes back.
 */
package com.alvoria.phone.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.model.Result;

import butterknife.BindView;
import butterknife.OnTextChanged;

import com.alvoria.phone.adapter.UserSelectorAdapter;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.UserSelector;
import com.alvoria.phone.model.UsersSelectorRes;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.alvoria.phone.view.recyclerview.XRecyclerView;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchContactSelectorActivity extends BaseHeadActivity implements BaseRecyclerAdapter.ItemClickListener<UserSelector> {

    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.rv_person)
    XRecyclerView rvPerson;

    /**
     * Created on the first showUsers call and reused afterwards, so later results only replace its
     * data.
     */
    private UserSelectorAdapter adapter;
    /**
     * Last text typed; the refresh listener reads it, so a pull-to-refresh repeats the current
     * search.
     */
    private String keyword;
    /**
     * Never null once initData has run, because a missing intent extra is replaced by an empty
     * list.
     */
    private List<UserSelector> selectedUsers;

    private void showUsers(List<UserSelector> users) {

        // Network callbacks can arrive after unbind has cleared rvPerson, so nothing is drawn
        // then.
        if (rvPerson == null) return;

        // Adapter, layout manager and loading listener are set up only once; every later call just
        // swaps the data.
        if (adapter == null) {
            adapter = new UserSelectorAdapter(users);
            adapter.setItemListener(this);

            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(RecyclerView.VERTICAL);
            rvPerson.setLayoutManager(manager);
            rvPerson.setAdapter(adapter);
            // Load-more is off, and each search asks only for page 1 with 50 rows, so at most 50
            // matches are shown.
            rvPerson.setLoadingMoreEnabled(false);
            // 加上上下拉刷新的监听
            rvPerson.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                    // Searches across all organisations (empty orgId) for the stored keyword,
                    // first page of 50 rows.
                    searchUsers(keyword, "", 1, 50);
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
     * Builds the JSON query, posts it with the VMS token, and routes the outcome to showUsers or a
     * toast; all callbacks run on the main thread.
     */
    private void searchUsers(String key, String orgId, int page, int pageSize) {

        JSONObject param = new JSONObject();

        try {

            param.put("page", page);
            param.put("rows", pageSize);
            param.put("name", key);
            param.put("orgId", orgId);
            param.put("isactive", 1);
            param.put("isAddressBook", 1);
            // The flag is 1 only when the session holds the "contact:ShowOrgScope" permission,
            // otherwise 0.
            param.put("isNeedOrgScope", UserSession.hasPermission("contact:ShowOrgScope") ? 1 : 0);
            param.put("isShowChildUser", 1);
            // Names the user fields to return, each set to 1.
            param.put("resBody", new JSONObject()
                    .put("name", 1)
                    .put("organization", 1)
                    .put("id", 1)
                    .put("email", 1)
                    .put("mobilephone", 1)
                    .put("loginName", 1)
                    .put("priority", 1));

        } catch (JSONException e) {
            // A failure is only logged; the request is still sent with whatever fields were added
            // before it.
            e.printStackTrace();
        }

        // The anonymous subclass keeps the generic type Result<UsersSelectorRes> available at
        // runtime, so the parser can build that exact type.
        TypeToken<Result<UsersSelectorRes>> type = new TypeToken<Result<UsersSelectorRes>>() {
        };
        // mainThread(true) lets the callbacks below touch views directly.
        HttpClient2.post()
                .url(Config.getVmsUrl() + "/admin/api/v2/associated/getUserByQuery")
                .header("Authorization", Config.getVmsToken())
                .tag("getUser")
                .mainThread(true)
                .jsonBody(param)
                .responseType(type.getType())
                .parser(new TypedJsonParser<>())
                .build()
                .enqueue(new ResultCallback<Result<UsersSelectorRes>>() {
                    @Override
                    public void onError(int error, String errorMessage) {
                        ToastUtils.show(SearchContactSelectorActivity.this, errorMessage);
                        // On a transport error the list is cleared, so no stale results stay
                        // visible.
                        showUsers(new ArrayList<>());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();

                        // Stops the refresh spinner on success and on error alike; the null check
                        // covers an unbound view.
                        if (rvPerson != null) {
                            rvPerson.refreshComplete();
                            rvPerson.loadMoreComplete();
                        }
                    }

                    @Override
                    public void onResult(Result<UsersSelectorRes> response) {

                        // A non-zero code, missing data or null rows shows the server message and
                        // leaves the current list unchanged.
                        if (response.getCode() != 0 || response.getData() == null || response.getData().getRows() == null) {
                            ToastUtils.show(SearchContactSelectorActivity.this, response.getMessage());
                            return;
                        }

                        showUsers(markSelected(response.getData().getRows()));
                    }
                });
    }

    /**
     * Mutates and returns the same list. Each row is reset first, then flagged if any selected
     * user has the same id, inheriting that user's canUnSelect. Example: rows A, B, C with
     * selectedUsers holding B flag only B. The cost is rows × selected.
     */
    private List<UserSelector> markSelected(List<UserSelector> allUsers) {
        for (UserSelector user : allUsers) {
            user.setSelected(false);
            for (UserSelector selectedUser : selectedUsers) {
                if (selectedUser.getId().equals(user.getId())) {
                    user.setSelected(true);
                    user.setCanUnSelect(selectedUser.isCanUnSelect()); // 继承勾选状态
                }
            }
        }
        return allUsers;
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        // The list is copied so the extra does not share the live selectedUsers list.
        intent.putExtra("result", new ArrayList<>(selectedUsers));
        // Only sets the result with code RESULT_CANCELED; closing the screen is left to the
        // caller's back handling.
        setResult(RESULT_CANCELED, intent);
    }

    @Override
    protected void onBackClick() {
        // The result is set before the base back handling runs.
        finishWithResult();
        super.onBackClick();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_contact;
    }

    @Override
    public void initData() {
        selectedUsers = getIntent().getParcelableArrayListExtra("users_selected");
        if (selectedUsers == null) {
            selectedUsers = new ArrayList<>();
        }
    }

    @Override
    public void initView() {
        super.initView();
        setTitleText(getString(R.string.participants));
        // An empty first call creates the adapter and loading listener before any typing, so the
        // first refresh already has a listener.
        showUsers(new ArrayList<>());
        etSearch.requestFocus();
    }

    @OnTextChanged(value = R.id.et_search, callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void onLiveInputChanged(CharSequence s, int start, int before, int count) {
        keyword = s.toString();
        // Cleared text stops any running refresh and empties the list without a request.
        if (TextUtils.isEmpty(s)) {
            rvPerson.refreshComplete();
            showUsers(new ArrayList<>());
        } else {
            // No request is sent here directly; the search comes from the onRefresh listener
            // installed in showUsers, which reads keyword.
            rvPerson.refresh();
        }

    }


    /**
     * The row's radio button, not obj, holds the current state: it is flipped, then obj is added
     * when it was unchecked, or every entry with the same id is removed when it was checked.
     */
    @Override
    public void onItemClick(View view, UserSelector obj, int position) {
        RadioButton rb = view.findViewById(R.id.rb_select);
        // Rows without an rb_select view ignore clicks.
        if (rb == null) return;

        boolean selected = rb.isChecked();

        rb.setChecked(!selected);

        if (!selected) {
            LogUtils.logDebug("SearchContactSelectorActivity", "添加：" + obj.getName());
            selectedUsers.add(obj);
        } else {
            LogUtils.logDebug("SearchContactSelectorActivity", "移除：" + obj.getName());
            // Removal goes through the iterator so entries can be deleted while looping without a
            // ConcurrentModificationException.
            for (Iterator<UserSelector> iterator = selectedUsers.iterator(); iterator.hasNext(); ) {
                UserSelector u = iterator.next();
                if (u.getId().equals(obj.getId())) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(View view, UserSelector obj, int position) {
        // Long clicks are not consumed.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key sets the result too, then the base class still handles the
            // key.
            finishWithResult();
        }

        return super.onKeyDown(keyCode, event);
    }
}

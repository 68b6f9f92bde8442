/*
 * Shows one level of an organization tree as two lists, child organizations above and member users
 * below, so the user can pick people. initViews works out this level's node id from the arguments,
 * from the first role's managed id at the root, or from a root-organization request when there are
 * no roles, and then starts the organization and user queries. Their callbacks feed
 * showOrganizations and showUsers, which build each adapter on the first reply and only swap its
 * data after that. User rows are marked from the selection set before display, and taps on either
 * list go to the host through OnSelectorActionListener.
 */
package com.alvoria.phone.fragment;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.model.FosungRole;
import api.model.Organization;
import api.model.Result;

import butterknife.BindView;

import com.alvoria.phone.adapter.OrganizationAdapter;
import com.alvoria.phone.adapter.UserSelectorAdapter;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.UserSelector;
import com.alvoria.phone.model.UsersSelectorRes;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.alvoria.phone.view.recyclerview.XRecyclerView;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance handles one tree level and is itself the item-click listener of the user list.
 */
public class ContactListSelectorFragment extends BaseFragment implements BaseRecyclerAdapter.ItemClickListener<UserSelector> {

    private OrganizationAdapter orgAdapter;
    private UserSelectorAdapter userAdapter;
    /**
     * Users of this level as last loaded: replaced on a fresh load and extended by each load-more
     * page.
     */
    private List<UserSelector> users;

    /**
     * Page number from the last user reply; load-more asks for the page after it.
     */
    private int currentPage = 1;
    /**
     * Node id used by both queries and by refresh; starts empty, then comes from the arguments,
     * the first role or the root-organization reply.
     */
    private String parentId = "";

    /**
     * Entries whose ids mark rows as selected in markSelected; built from the users_selected
     * argument or replaced through setSelectedUsers.
     */
    private LinkedHashSet<UserSelector> selectedUsers;

    @BindView(R.id.rv_org)
    XRecyclerView rvOrg;
    @BindView(R.id.rv_person)
    XRecyclerView rvPerson;

    /**
     * Receives organization and user taps; set by the host before the fragment is added.
     */
    private ContactListSelectorFragment.OnSelectorActionListener listener;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_contact_list_selector;
    }

    @Override
    public void initViews() {
        users = new ArrayList<>();
        // Without arguments only an empty selection set is made and parentId stays empty.
        if (getArguments() == null) {
            selectedUsers = new LinkedHashSet<>();
        } else {
            parentId = getArguments().getString("PARENT_ID");
            ArrayList<UserSelector> temp = getArguments().getParcelableArrayList("users_selected");
            if (temp != null) {
                selectedUsers = new LinkedHashSet<UserSelector>(temp);
            }
        }
        // The loading dialogs are shown only while attached, because getString and getActivity
        // need a host.
        if (isAdded())
        {
            LoadingProgressDialog.showLoading(getActivity(), getString(R.string.loading),  "getOrganization");
            LoadingProgressDialog.showLoading(getActivity(), getString(R.string.loading),  "getUser");
        }

        String orgId;
        // At the root the first role's managed id becomes parentId so refresh and paging reuse it;
        // with no roles the root organization is fetched first and its reply starts both queries,
        // hence the early return.
        if (isRootLevel()){
            List<FosungRole> roles = UserSession.getRoles();
            if (roles == null || roles.isEmpty()){
                loadRootOrganization();
                return;
            }
            orgId = roles.get(0).getManageId();
            parentId = orgId;
        } else {
            orgId = parentId;
        }
        // Organizations are asked for one level below orgId; users start at page 1 with 50 rows
        // and replace any current list.
        loadOrganizations(orgId, 1, "next");
        loadUsers(parentId, 1, 50, false);
    }

    /**
     * Adds a load-more page to the existing adapter; does nothing once the view is gone or if no
     * first page has built the adapter yet.
     */
    private void appendUsers(List<UserSelector> result) {
        if (rvPerson == null) return;
        if (userAdapter != null)
            userAdapter.addItems(result);
    }

    /**
     * An empty or null list hides the organization list and hands pull-to-refresh to the person
     * list; a non-empty list shows it, keeps refresh on the organization list and hides the person
     * list while it holds no users. The first call builds the adapter, layout manager and refresh
     * listener; later calls only replace the data.
     */
    private void showOrganizations(List<Organization> orgList) {
        if (rvOrg == null) {
            return;
        }
        if (orgList == null || orgList.isEmpty()){
            rvOrg.setVisibility(View.GONE);
            rvPerson.setPullRefreshEnabled(true);
        } else {
            // Checks userAdapter first: if no user reply has arrived yet, the person list is left
            // as it is and showUsers decides later.
            if (userAdapter != null && userAdapter.items.size() == 0) {
                rvPerson.setVisibility(View.GONE);
            }
            rvOrg.setVisibility(View.VISIBLE);
            rvPerson.setPullRefreshEnabled(false);
        }
        if (orgAdapter == null) {
            orgAdapter = new OrganizationAdapter(orgList);
            // Organization taps are passed on unchanged, so the host decides how to open the next
            // level.
            orgAdapter.setItemListener(new BaseRecyclerAdapter.ItemClickListener<Organization>() {
                @Override
                public void onItemClick(View view, Organization data, int position) {
                    if (listener != null) {
                        listener.onOrganizationClick(view, data, position);
                    }
                }

                @Override
                public boolean onItemLongClick(View view, Organization data, int position) {
                    return false;
                }
            });
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            rvOrg.setLayoutManager(linearLayoutManager);
            rvOrg.setAdapter(orgAdapter);
            // Pull-to-refresh on the organization list reloads both lists from page 1.
            rvOrg.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                    //查询组织和用户
                    loadOrganizations(parentId, 1, "next");
                    loadUsers(parentId,  1, 50, false);
                }

                // Left empty because initData turns load-more off for this list.
                @Override
                public void onLoadMore() {
                }
            });
        } else {
            orgAdapter.setData(orgList);
        }


    }

    /**
     * Mirrors showOrganizations: an empty user result hides the person list only when
     * organizations are shown, so a level with neither still shows the person list. The first call
     * builds the adapter with this fragment as its click listener; later calls replace its data.
     */
    private void showUsers(List<UserSelector> userList) {
        if (rvPerson == null) return;
        if (userList == null || userList.size() == 0) {
            if (orgAdapter != null && orgAdapter.items.size() > 0) {
                rvPerson.setVisibility(View.GONE);
            }
        } else {
            rvPerson.setVisibility(View.VISIBLE);
        }
        if (userAdapter == null) {
            userAdapter = new UserSelectorAdapter(userList);
            userAdapter.setItemListener(this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            rvPerson.setLayoutManager(linearLayoutManager);
            rvPerson.setAdapter(userAdapter);
            // Refresh on the person list reloads both lists; load-more asks for the next page and
            // appends it.
            rvPerson.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                    loadOrganizations(parentId, 1, "next");
                    loadUsers(parentId,  1, 50, false);
                }

                @Override
                public void onLoadMore() {
                    // Example: after a reply with current page 2, load-more requests page 3 with
                    // 50 rows and appends it.
                    loadUsers(parentId,  currentPage + 1, 50, true);
                }
            });
        } else {
            userAdapter.setData(userList);
        }
    }

    /**
     * True when the manager that added this fragment holds exactly one back-stack entry, which is
     * the first level the host pushes.
     */
    private boolean isRootLevel() {
        return getParentFragmentManager().getBackStackEntryCount() == 1;
    }

    /**
     * Cancels any pending organization request by its tag so only the latest reply reaches
     * showOrganizations, then posts the query. The flags ask for active address-book
     * organizations, with org scope only when the user holds the contact:ShowOrgScope permission.
     * A non-zero result code shows the server message and leaves the list as it is; a transport
     * failure shows the message and clears the list.
     */
    private void loadOrganizations(String parentId, int returnLevel, String queryType) {
        HttpClient2.cancelTag("getOrganization");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isNeedOrgScope", UserSession.hasPermission("contact:ShowOrgScope") ? 1 : 0);
            jsonObject.put("nodeId", parentId);
            jsonObject.put("returnLevel", returnLevel);
            jsonObject.put("queryType", queryType);
            jsonObject.put("isactive", 1);
            jsonObject.put("isAddressBook", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2.postJson().url( Config.getVmsUrl() + "/admin/api/v2/associated/getOrgByQuery")
                .addHeader("Authorization", Config.getVmsToken())
                .tag("getOrganization")
                .cancelable(true)
                .json(jsonObject)
                .resultType(new TypeToken<Result<List<Organization>>>() {
                }.getType())
                .resultParser(new TypedJsonParser<>())
                .build()
                .enqueue(new ResultCallback<Result<List<Organization>>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(activity, getString(R.string.loading));
                    }

                    @Override
                    public void onSuccess(Result<List<Organization>> result) {
                        if (result.getCode() == 0) {
                            showOrganizations(result.getData());
                        } else {
                            ToastUtils.showToast(getContext(), result.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        ToastUtils.showToast(getContext(), message);
                        showOrganizations(new ArrayList<>());
                    }
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                        if (rvOrg != null) {
                            rvOrg.refreshComplete();
                            rvOrg.loadMoreComplete();
                        }
                    }
                });
    }

    /**
     * Called only at the root when the user has no roles. On success the root's id becomes
     * parentId, or an empty string when the reply has no data, and both queries start; on error
     * the loading dialog is stopped here, since no further request will do it.
     */
    private void loadRootOrganization() {
        HttpClient2.get().url( Config.getVmsUrl() + "/admin/api/v2/associated/getRootOrg")
                .addHeader("Authorization", Config.getVmsToken())
                .tag("getRootOrg")
                .cancelable(true)
                .responseType(new TypeToken<Result<Organization>>() {
                }.getType())
                .responseParser(new TypedJsonParser<>())
                .build()
                .enqueue(new ResultCallback<Result<Organization>>() {
                    @Override
                    public void onSuccess(Result<Organization> result) {
                        if (result.getCode() == 0) {
                            parentId = result.getData() == null? "" : result.getData().getId();
                            //查询组织和用户
                            loadOrganizations(parentId, 1, "next");
                            loadUsers(parentId,  1, 50, false);
                        } else {
                            LoadingProgressDialog.stopLoading();
                            ToastUtils.showMessage(activity, result.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        LoadingProgressDialog.stopLoading();
                        ToastUtils.showMessage(activity, message);
                    }
                });
    }

    /**
     * Cancels the previous user request, then asks for one page of active address-book users under
     * parentId, including users of child organizations. resBody lists the fields wanted back, each
     * set to 1. With append true the page is added to users and the adapter; with false it
     * replaces users and the list.
     */
    private void loadUsers(String parentId, int page, int rows, boolean append) {
        HttpClient2.cancelTag("getUser");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", page);
            jsonObject.put("rows", rows);
            jsonObject.put("orgId", parentId);
            jsonObject.put("isactive", 1);
            jsonObject.put("isAddressBook", 1);
            jsonObject.put("isNeedOrgScope", UserSession.hasPermission("contact:ShowOrgScope")  ? 1 : 0);
            jsonObject.put("isShowChildUser", 1);

            JSONObject resBody = new JSONObject();
            resBody.put("name", 1);
            resBody.put("organization", 1);
            resBody.put("id", 1);
            resBody.put("email", 1);
            resBody.put("mobilephone", 1);
            resBody.put("loginName", 1);
            resBody.put("priority", 1);

            jsonObject.put("resBody", resBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient2.postJson().url( Config.getVmsUrl() + "/admin/api/v2/associated/getUserByQuery")
                .addHeader("Authorization", Config.getVmsToken())
                .tag("getUser")
                .cancelable(true)
                .json(jsonObject)
                .resultType(new TypeToken<Result<UsersSelectorRes>>() {
                }.getType())
                .resultParser(new TypedJsonParser<>())
                .build()
                .enqueue(new ResultCallback<Result<UsersSelectorRes>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(activity, getString(R.string.loading));
                    }

                    @Override
                    public void onSuccess(Result<UsersSelectorRes> result) {
                        if (result.getCode() == 0) {
                            // Each row's selected flag is recomputed from selectedUsers before
                            // display, and currentPage follows the page the server reports.
                            List<UserSelector> temp = markSelected(result.getData().getRows());
                            currentPage = result.getData().getCurrentPage();
                            if (append) {
                                users.addAll(temp);
                                appendUsers(temp);
                            } else {
                                users = temp;
                                showUsers(users);
                            }
                        } else {
                            ToastUtils.showToast(getContext(), result.getMessage());
                        }

                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // On failure the current list stays as it is; only the message is shown.
                        ToastUtils.showToast(getContext(), message);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                        if (rvPerson != null) {
                            rvPerson.refreshComplete();
                            rvPerson.loadMoreComplete();
                        }
                    }
                });
    }

    /**
     * Clears and then sets each row's selected flag by matching its id against selectedUsers,
     * copying canUnSelect from the stored entry. Cost is rows times selected entries; for example
     * 50 rows and 10 selections take at most 500 id comparisons. Rows are changed in place and the
     * same list is returned.
     */
    private List<UserSelector> markSelected(List<UserSelector> rows) {
        for (UserSelector user: rows) {
            user.setSelected(false);
            for (UserSelector item : selectedUsers) {
                if (item.getId().equals(user.getId())) {
                    user.setSelected(true);
                    user.setCanUnSelect(item.isCanUnSelect());
                    break;
                }
            }
        }
        return rows;
    }

    /**
     * The organization list never pages; the person list starts without pull-to-refresh, which
     * showOrganizations turns on only when a level has no organizations.
     */
    @Override
    public void initData() {
        rvOrg.setLoadingMoreEnabled(false);
        rvPerson.setPullRefreshEnabled(false);
    }

    @Override
    public void onItemClick(View view, UserSelector data, int position) {
        if (listener != null) {
            listener.onUserClick(view, data, position);
        }
    }

    @Override
    public boolean onItemLongClick(View view, UserSelector data, int position) {
        return false;
    }

    /**
     * Passes save to the adapter's setAllSelected and returns its list; before any users have
     * loaded it returns an empty list.
     */
    public List<UserSelector> getAllUsers(boolean save) {
        if (userAdapter != null)
            return userAdapter.setAllSelected(save);
        else
            return new ArrayList<>();
    }

    public void setListener(ContactListSelectorFragment.OnSelectorActionListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the set used by markSelected and, once the user list exists, passes it to the
     * adapter's restoreSelection so visible rows follow it.
     */
    public void setSelectedUsers(LinkedHashSet<UserSelector> selectedUsers) {
        this.selectedUsers = selectedUsers;
        if (userAdapter != null) {
            userAdapter.restoreSelection(selectedUsers);
        }
    }

    /**
     * Cancels the tagged requests so their callbacks no longer update this fragment's lists.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        HttpClient2.cancelTag("getOrganization");
        HttpClient2.cancelTag("getUser");
        HttpClient2.cancelTag("getRootOrg");
    }

    /**
     * Implemented by the host to receive taps from both lists.
     */
    public interface OnSelectorActionListener {
        void onOrganizationClick(View view, Organization data, int position);
        void onUserClick(View view, UserSelector data, int position);

    }
}

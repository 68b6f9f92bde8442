/*
 * Shows one level of an organization tree: a list of sub-organizations on top and a paged list of
 * users below, both inside one scroll view. initViews picks the node id and starts
 * loadOrganization and loadUsers; their network callbacks feed showOrganizations and showUsers,
 * which build each adapter on the first call and only swap its data after that. Tapping a plain
 * organization pushes a new instance of this fragment for that node, while the special items open
 * Flutter pages or the role dialog. currentOrgId, currentPage and showChildUser are shared by
 * every request path, and star marks are shared with other screens through the static
 * ContactFragment.starredTargets.
 */
package com.alvoria.phone.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import api.model.FosungRole;
import api.model.Organization;
import api.model.Result;
import api.model.User;
import api.model.UsersRes;

import butterknife.BindView;

import com.alvoria.phone.activity.MyFlutterBoostActivity;
import com.alvoria.phone.activity.UserInfoActivity;
import com.alvoria.phone.adapter.FosungRoleAdapter;
import com.alvoria.phone.adapter.OrganizationAdapter;
import com.alvoria.phone.adapter.UserAdapter;
import com.alvoria.phone.im.identity.ImKey;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.GroupApplyNotify;
import com.alvoria.phone.utils.AppFeatureUtil;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.PageTrack;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.view.ListBottomDialog;
import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.alvoria.phone.view.recyclerview.XRecyclerView;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.callback.StringListener;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;

import com.idlefish.flutterboost.FlutterBoost;

import io.flutter.embedding.android.FlutterActivityLaunchConfigs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances stack in the fl_contacts_contaner container, one per tree level, and the parent
 * fragment manager's back stack count tells the root level apart.
 */
@PageTrack
public class ContactListFragment extends BaseFragment {

    /**
     * These four views are set and cleared by ContactListFragment_ViewBinding, so async callbacks
     * that arrive after unbind can see them as null.
     */
    @BindView(R.id.rv_org)
    XRecyclerView rvOrg;
    @BindView(R.id.rv_person)
    XRecyclerView rvPerson;
    @BindView(R.id.nsv_list)
    NestedScrollView nsvList;
    @BindView(R.id.split_line)
    View splitLine;

    /**
     * Null until the first organization response reaches showOrganizations, and calls such as
     * onBackToTop use it without a check.
     */
    private OrganizationAdapter organizationAdapter;
    /**
     * Null until the first user page reaches showUsers; appendUsers drops rows while it is still
     * null.
     */
    private UserAdapter userAdapter;

    /**
     * 1-based index of the last user page shown. onLoadMore increments it before the request, a
     * failed load-more decrements it again, and a successful response overwrites it with the
     * server's currentPage.
     */
    private int currentPage = 1;
    /**
     * Id of the node this instance shows; user responses requested for any other id are ignored.
     */
    private String currentOrgId = "";
    //每页加载的条目数
    private final int pageSize = 50;
    /**
     * Three states: -1 means not yet known, 1 means the dictionary value was "true" (any case),
     * and 0 means any other value. It stays -1 if the lookup fails, so loadUsers asks the
     * dictionary again on the next call.
     */
    private int showChildUser = -1;

    /**
     * Last count taken from a GroupApplyNotify; it is kept here so it can be applied once the
     * organization adapter exists.
     */
    private int applyCount;


    /**
     * Adds a load-more page to the current rows, then fetches star marks again so that the new
     * rows get marked too.
     */
    private void appendUsers(List<User> users) {
        //销毁时iv等控件被回收，会导致空指针异常
        if (rvPerson == null){
            return;
        }
        if (userAdapter != null) {
            userAdapter.addItems(users);
            loadStarUsers();
        }
    }

    /**
     * Builds the local items that go before the server's organizations. Types 1 to 3 are added
     * only at the root level when chat is available, and type 4 is added once, for the first
     * selected role, because of the break. For example, at root with chat on and a selected role,
     * the list holds 4 items; without chat it holds only the role item.
     */
    private List<Organization> buildOrganizations() {
        List<Organization> list = new ArrayList<>();
        if (AppFeatureUtil.isChatAvailable() && isRootLevel()) {
            Organization group = new Organization(1);
            Organization applies = new Organization(2);
            Organization staffs = new Organization(3);
            staffs.setShow("false");    //原生不展示该项
            list.add(group);
            list.add(applies);
            list.add(staffs);
        }
        List<FosungRole> roles = UserSession.getRoles();
        if (roles != null) {
            for (FosungRole role : roles) {
                if (role.isSelected()) {
                    Organization full = new Organization(4);
                    full.setId(role.getManageId());
                    // For example, a manage name "Sales" and a role description "Admin" give
                    // "Sales-Admin".
                    full.setName(String.format("%s-%s", role.getManageName(), role.getRoleDescription()));
                    full.setLeafNode(true);
                    list.add(full);
                    break;
                }
            }
        }
        return list;
    }

    /**
     * Each check below only sets GONE, and nothing in this code makes the line visible again.
     */
    private void updateSplitLine() {
        //以下情况需要隐藏分割线：
        //1. 组织列表为空时
        //2. 组织列表只有三个原生功能项时
        //3. 用户列表为空时
        if (organizationAdapter != null && (organizationAdapter.getItemCount() == 0 || organizationAdapter.getItemCount() == 3)) {
            splitLine.setVisibility(View.GONE);
        }
        if (userAdapter != null && userAdapter.getItemCount() == 0) {
            splitLine.setVisibility(View.GONE);
        }
    }

    /**
     * With no organizations, pull-to-refresh moves to the user list; with some, the organization
     * list owns it and the user list's refresh is turned off.
     */
    private void showOrganizations(List<Organization> organizations) {
        //销毁时iv等控件被回收，会导致空指针异常
        if (rvOrg == null){
            return;
        }

        if (organizations == null || organizations.isEmpty()) {
            rvOrg.setVisibility(View.GONE);
            rvPerson.setPullRefreshEnabled(true);
        } else {
            //用户列表为空时隐藏用户列表
            if (userAdapter != null && userAdapter.items.size() == 0) {
                rvPerson.setVisibility(View.GONE);
            }
            rvOrg.setVisibility(View.VISIBLE);
            rvPerson.setPullRefreshEnabled(false);
        }

        // The first call wires the click handling, layout manager and refresh listener once; later
        // calls only replace the items.
        if (organizationAdapter == null) {
            organizationAdapter = new OrganizationAdapter(organizations);
            organizationAdapter.setItemListener(new BaseRecyclerAdapter.ItemClickListener<Organization>() {
                @Override
                public void onItemClick(View view, Organization organization, int pos) {
                    // Types 1 to 4 are the local items from buildOrganizations, and any other type
                    // is a real node.
                    if (organization.getType() == 1) {
                        //星标联系人
                        Map<String, Object> map = new HashMap<>();
                        map.put("pageFor", "addressBook");
                        // The intent is built on, and started from, the activity FlutterBoost
                        // reports as current, and it reuses a cached engine that outlives the
                        // activity.
                        Intent intent = new FlutterBoostActivity.CachedEngineIntentBuilder(MyFlutterBoostActivity.class)
                                .backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.opaque)
                                .destroyEngineWithActivity(false)
                                .url("page_deptStarContact")
                                .urlParams(map)
                                .build(FlutterBoost.instance().currentActivity());
                        FlutterBoost.instance().currentActivity().startActivity(intent);
                    } else if (organization.getType() == 2) {
                        //我的群组
                        Map<String, Object> map = new HashMap<>();
                        map.put("pageFor", "addressBook");
                        Intent intent = new FlutterBoostActivity.CachedEngineIntentBuilder(MyFlutterBoostActivity.class)
                                .backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.opaque)
                                .destroyEngineWithActivity(false)
                                .url("page_deptMyGroup")
                                .urlParams(map)
                                .build(FlutterBoost.instance().currentActivity());
                        FlutterBoost.instance().currentActivity().startActivity(intent);
                    } else if (organization.getType() == 3) {
                        //入群申请
                        Intent intent = new FlutterBoostActivity.CachedEngineIntentBuilder(MyFlutterBoostActivity.class)
                                .backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.opaque)
                                .destroyEngineWithActivity(false)
                                .url("page_deptApplyJoin")
                                .build(FlutterBoost.instance().currentActivity());
                        FlutterBoost.instance().currentActivity().startActivity(intent);
                    } else if (organization.getType() == 4) {
                        showRoleDialog();
                    } else {
                        // Pushes a child level for the tapped node, passing its id as PARENT_ID;
                        // commitAllowingStateLoss lets the commit go through even after the state
                        // has been saved.
                        Fragment fragment = new ContactListFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("PARENT_ID", organization.getId());
                        fragment.setArguments(bundle);
                        getParentFragmentManager().beginTransaction()
                                .add(R.id.fl_contacts_contaner, fragment)
                                .addToBackStack("ContactFragment")
                                .commitAllowingStateLoss();
                    }
                }

                @Override
                public boolean onItemLongClick(View view, Organization organization, int pos) {
                    return false;
                }
            });
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rvOrg.setLayoutManager(linearLayoutManager);
            rvOrg.setAdapter(organizationAdapter);
            rvOrg.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                    LogUtils.logDebug("ContactFragment", "刷新组织架构和用户信息");
                    loadOrganization(currentOrgId,1, "next");
                    loadUsers(currentOrgId, 1, pageSize, false);
                }

                @Override
                public void onLoadMore() {

                }
            });
            //显示入群申请人数
            if (isRootLevel()) {
                organizationAdapter.updateShowState(applyCount);
            }
        } else {
            organizationAdapter.setData(organizations);
        }
    }

    /**
     * Lets the user switch the active role. Picking the role that is already selected only closes
     * the dialog. Any other pick marks exactly the roles whose roleId matches as selected, moves
     * currentOrgId to that role's manage id and reloads both lists, so buildOrganizations then
     * shows the new role's item.
     */
    private void showRoleDialog() {
        List<FosungRole> roles = UserSession.getRoles();
        FosungRoleAdapter adapter = new FosungRoleAdapter(roles);
        ListBottomDialog dialog = new ListBottomDialog(activity, adapter);
        dialog.setDialogTitle("选择权限");
        dialog.setOnItemClickListener(new ListBottomDialog.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, Object o, int position) {
                dialog.dismiss();
                FosungRole selected = (FosungRole) o;
                if (selected.isSelected()) {
                    return;
                }
                for (FosungRole role : UserSession.getRoles()) {
                    role.setSelected(TextUtils.equals(selected.getRoleId(), role.getRoleId()));
                }
                currentOrgId = selected.getManageId();
                loadOrganization(currentOrgId,1, "next");
                loadUsers(currentOrgId, 1, pageSize, false);
            }
        });
        dialog.show();
    }

    /**
     * Replaces the user rows, building the adapter on the first call. An empty result hides the
     * list only when organizations are shown, so a leaf node with no users keeps its list visible.
     */
    private void showUsers(List<User> users) {
        //销毁时iv等控件被回收，会导致空指针异常
        if (rvPerson == null){
            return;
        }
        if (users == null || users.size() == 0) {
            if (organizationAdapter != null && organizationAdapter.items.size() > 0) {
                rvPerson.setVisibility(View.GONE);
            }
        } else {
            rvPerson.setVisibility(View.VISIBLE);
        }

        if (userAdapter == null) {
            userAdapter = new UserAdapter(users);
            userAdapter.setItemListener(new BaseRecyclerAdapter.ItemClickListener<User>() {
                @Override
                public void onItemClick(View view, User user, int pos) {
                    Intent intent = new Intent(activity, UserInfoActivity.class);
                    intent.putExtra("User", user);
                    startActivity(intent);
                }

                @Override
                public boolean onItemLongClick(View view, User user, int pos) {
                    return false;
                }
            });
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rvPerson.setLayoutManager(linearLayoutManager);
            rvPerson.setAdapter(userAdapter);
            rvPerson.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                    LogUtils.logDebug("ContactFragment", "刷新组织架构和用户信息");
                    loadOrganization(currentOrgId,1, "next");
                    loadUsers(currentOrgId, 1, pageSize, false);
                }

                @Override
                public void onLoadMore() {
                    // The page is incremented before the request; onError in requestUsers
                    // decrements it if the load-more fails.
                    loadUsers(currentOrgId, ++currentPage, pageSize, true);
                }
            });
        } else {
            userAdapter.setData(users);
        }

        //星标置空
        ContactFragment.starredTargets.clear();
        loadStarUsers();

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_contact_list;
    }

    /**
     * Finds the node to show: PARENT_ID for a child level, or, at root, the first role's manage id
     * (index 0, whether or not it is selected). At root with no roles, the root organization is
     * fetched first and loading continues from its callback.
     */
    @Override
    public void initViews() {
        if (getArguments() != null) {
            currentOrgId = getArguments().getString("PARENT_ID");
        }
        String orgId = currentOrgId;
        //根层级时优先加载第一个权限的企业信息
        if (isRootLevel()) {
            List<FosungRole> roles = UserSession.getRoles();
            if (roles == null || roles.isEmpty()) {
                loadRootOrganization();
                return;
            }
            FosungRole role = roles.get(0);
            orgId = role.getManageId();
            currentOrgId = orgId;
        }
        // orgId and currentOrgId hold the same value at this point, so both requests target one
        // node.
        loadOrganization(orgId,1, "next");
        loadUsers(currentOrgId, 1, pageSize, false);
    }

    @Override
    public void initData() {
        // The user list starts with refresh off; showOrganizations turns it on when there are no
        // organizations. Change animations are turned off so that items updated in place, such as
        // by updateShowState, do not cross-fade.
        rvPerson.setPullRefreshEnabled(false);
        rvOrg.setLoadingMoreEnabled(false);
        if (rvOrg.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) rvOrg.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        if (rvPerson.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) rvPerson.getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }

    /**
     * True only when getParentFragmentManager().getBackStackEntryCount() returns 1.
     */
    private boolean isRootLevel() {
        return getParentFragmentManager().getBackStackEntryCount() == 1;
    }

    /**
     * Cancels any pending request tagged getOrganization, then asks for the nodes one level (level
     * 1, "next") below id. Either outcome shows the local items from buildOrganizations: on
     * success they come first, followed by the server's list when the code is 0.
     */
    private void loadOrganization(String id,int level, String queryType) {
        HttpClient2.cancel("getOrganization");
        JSONObject object = new JSONObject();
        try {
            object.put("isNeedOrgScope", UserSession.hasPermission("contact:ShowOrgScope") ? 1 : 0);
            object.put("nodeId", id);
            object.put("returnLevel", level);
            object.put("queryType", queryType);
            object.put("isactive",1);
            object.put("isAddressBook",1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2.post().url(Config.getVmsUrl() + "/admin/api/v2/associated/getOrgByQuery")
                .header("Authorization", Config.getVmsToken())
                .tag("getOrganization")
                .cancelable(true)
                .jsonBody(object)
                .resultType(new TypeToken<Result<List<Organization>>>() {
                }.getType())
                .parser(new TypedJsonParser<>())
                .build()
                .enqueue(new ResultCallback<Result<List<Organization>>>() {
                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.show(activity, msg);
                        updateSplitLine();
                        List<Organization> organizations = buildOrganizations();
                        showOrganizations(organizations);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after every organization response: it scrolls back to the top and
                        // ends any refresh indicator on rvOrg.
                        nsvList.scrollTo(0, 0);
                        //销毁时iv等控件被回收，会导致空指针异常
                        if (rvOrg != null) {
                            rvOrg.refreshComplete();
                            rvOrg.loadMoreComplete();
                        }
                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                    }

                    @Override
                    public void onSuccess(Result<List<Organization>> organizationRes) {
                        // Wrapped in a new ArrayList so the server items can be appended to it.
                        List<Organization> organizations = new ArrayList<>(buildOrganizations());
                        if (organizationRes.getCode() == 0) {
                            organizations.addAll(organizationRes.getData());
                        } else {
                            ToastUtils.show(activity, organizationRes.getMessage());
                        }
                        updateSplitLine();
                        showOrganizations(organizations);
                    }
                });
    }

    /**
     * Used only at root when the session has no roles: it looks up the root node, makes it current
     * ("" when the data is null) and then loads that node's organizations and users.
     */
    private void loadRootOrganization() {
        HttpClient2.post().url(Config.getVmsUrl() + "/admin/api/v2/associated/getRootOrg")
                .header("Authorization", Config.getVmsToken())
                .tag("getRootOrg")
                .cancelable(true)
                .resultType(new TypeToken<Result<Organization>>() {
                }.getType())
                .parser(new TypedJsonParser<>())
                .build()
                .enqueue(new ResultCallback<Result<Organization>>() {
                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.show(activity, msg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (nsvList != null) {
                            nsvList.scrollTo(0, 0);
                        }
                    }

                    @Override
                    public void onSuccess(Result<Organization> organizationRes) {
                        if (organizationRes.getCode() == 0) {
                            currentOrgId = organizationRes.getData() != null ? organizationRes.getData().getId() : "";
                            loadOrganization(currentOrgId,1,"next");
                            loadUsers(currentOrgId, 1, pageSize, false);
                        } else {
                            ToastUtils.show(activity, organizationRes.getMessage());
                        }
                    }
                });
    }

    /**
     * Reads the show_child_user system setting into showChildUser, then calls listener on both
     * success and error, so the caller always goes on. For example, a value of "TRUE" gives 1, and
     * "false" or "yes" gives 0. A response with a different key or no data leaves the field
     * unchanged, and a missing "value" throws a JSONException that is caught, which also leaves
     * -1.
     */
    private void loadShowChildSetting(StringListener listener) {
        JSONObject object = new JSONObject();
        try {
            object.put("type", "SYSSETTING");
            object.put("dkey", "show_child_user");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2.post().url(Config.getVmsUrl() + "/admin/api/v2/dict/getDictionary")
                .header("Authorization", Config.getVmsToken())
                .jsonBody(object)
                .build()
                .enqueue(new StringListener() {
                    @Override
                    public void onError(int code, String msg) {
                        listener.onError(code, msg);
                    }

                    @Override
                    public void onSuccess(String json) {
                        try {
                            JSONObject data = new JSONObject(json).optJSONObject("data");
                            if (data != null && "show_child_user".equals(data.optString("key"))) {
                                String value = data.getString("value");
                                showChildUser = "true".equalsIgnoreCase(value) ? 1 : 0;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        listener.onSuccess(json);
                    }
                });
    }

    /**
     * Fetches the current user's starred contacts (page 1, up to 10000 rows) from the IM server
     * stored under im_api_server. It returns early when that address is empty. On success it marks
     * the rows in userAdapter and replaces the shared starredTargets list.
     */
    private void loadStarUsers() {
        String im_url = MmkvStore.getString("im_api_server", "");
        if (im_url.isEmpty()) {
            LogUtils.logWarn("ContactFragment", "im url为空");
            return;
        }

        JSONObject object = new JSONObject();
        try {
            object.put("page", 1);
            object.put("rows", 10000);
            object.put("srcLoginName", UserSession.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2.post().url(im_url + "/im-biz/api/userRelation/starList")
                .header("imToken", MmkvStore.getString("im_token", ""))
                .tag("getStarUsers")
                .cancelable(true)
                .jsonBody(object)
                .resultType(new TypeToken<Result<List<ImKey>>>() {
                }.getType())
                .parser(new TypedJsonParser<>())
                .build()
                .enqueue(new ResultCallback<Result<List<ImKey>>>() {
                    @Override
                    public void onError(int code, String msg) {
                        LogUtils.logDebug("ContactFragment", "加载星标联系人失败：" + msg);
                    }

                    @Override
                    public void onSuccess(Result<List<ImKey>> res) {
                        // A null data list leaves both the marks and the shared list as they were.
                        List<ImKey> users = res.getData();
                        if (users == null) {
                            return;
                        }
                        // Both callers reach this only once userAdapter exists: appendUsers checks
                        // it, and showUsers creates it.
                        userAdapter.refreshStarStatus(users);
                        ContactFragment.starredTargets.clear();
                        ContactFragment.starredTargets.addAll(users);
                    }
                });
    }

    /**
     * Makes sure the show-child setting has been fetched once before users are requested; whether
     * that lookup succeeds or fails, the same request follows.
     */
    private void loadUsers(String id, int pageIndex, int pageSize, boolean loadMore) {
        if (showChildUser == -1) {
            loadShowChildSetting(new StringListener() {
                @Override
                public void onError(int code, String msg) {
                    requestUsers(id, pageIndex, pageSize, loadMore);
                }

                @Override
                public void onSuccess(String s) {
                    requestUsers(id, pageIndex, pageSize, loadMore);
                }
            });
        } else {
            requestUsers(id, pageIndex, pageSize, loadMore);
        }
    }

    /**
     * Posts the user query for one page of node id. Results are applied only while id is still
     * currentOrgId: a first page replaces the rows through showUsers, and a load-more page is
     * appended.
     */
    private void requestUsers(String id, int pageIndex, int pageSize, boolean loadMore) {
        JSONObject object = new JSONObject();
        try {
            object.put("page", pageIndex);
            object.put("rows", pageSize);
            object.put("orgId", id);
            object.put("isactive",1);
            object.put("isAddressBook",1);
            object.put("isNeedOrgScope", UserSession.hasPermission("contact:ShowOrgScope") ? 1 : 0);
            // While the setting is unknown, null is passed, which removes the key so the field is
            // left out of the body.
            object.put("isShowChildUser", showChildUser == -1 ? null : showChildUser);
            // resBody lists the fields wanted back in each user row, each set to 1.
            JSONObject resBody = new JSONObject();
            resBody.put("id", 1);
            resBody.put("name", 1);
            resBody.put("organization", 1);
            object.put("resBody", resBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2.post().url(Config.getVmsUrl() + "/admin/api/v2/associated/getUserByQuery")
                .header("Authorization", Config.getVmsToken())
                .tag("getUser")
                .cancelable(true)
                .jsonBody(object)
                .resultType(new TypeToken<Result<UsersRes>>() {
                }.getType())
                .parser(new TypedJsonParser<>())
                .build()
                .enqueue(new ResultCallback<Result<UsersRes>>() {
                    @Override
                    public void onError(int code, String msg) {
                        // Drops errors from a node the user has since left.
                        if (!TextUtils.equals(id, currentOrgId)) {
                            return;
                        }
                        // An empty list is shown when a first page fails, so showUsers still runs and
                        // hides the list when organizations are present. A failed load-more keeps the
                        // loaded rows.
                        ToastUtils.show(activity, msg);
                        if (loadMore) {
                            currentPage--;
                        } else {
                            showUsers(new ArrayList<>());
                            updateSplitLine();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        //销毁时iv等控件被回收，会导致空指针异常
                        if (rvPerson != null) {
                            rvPerson.refreshComplete();
                            rvPerson.loadMoreComplete();
                        }
                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                    }

                    @Override
                    public void onSuccess(Result<UsersRes> userRes) {
                        // For example, if the role is switched from node A to node B while A's
                        // page is in flight, A's response has id A, which no longer equals
                        // currentOrgId, so it is ignored.
                        if (!TextUtils.equals(id, currentOrgId)) {
                            return;
                        }
                        if (userRes.getCode() == 0) {
                            // The server's page number is taken as the new currentPage, so later
                            // load-more requests continue from it.
                            currentPage = userRes.getData().getCurrentPage();
                            if (loadMore) {
                                appendUsers(userRes.getData().getRows());
                            } else {
                                showUsers(userRes.getData().getRows());
                                updateSplitLine();
                            }
                        } else {
                            ToastUtils.show(activity, userRes.getMessage());
                        }
                    }
                });
    }


    /**
     * Applies the apply count again at root and the shared star marks to the users. Both adapters
     * must already exist, because neither is null-checked here.
     */
    public void onBackToTop() {
        LogUtils.logDebug("ContactFragment","fragment 回到栈顶");
        if (isRootLevel()) {
            organizationAdapter.updateShowState(applyCount);
        }
        userAdapter.refreshStarStatus(ContactFragment.starredTargets);
    }

    /**
     * Cancels every request tag this code uses, plus addStar and cancelStar, so no callback runs
     * against a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        HttpClient2.cancel("getOrganization");
        HttpClient2.cancel("getRootOrg");
        HttpClient2.cancel("getUser");
        HttpClient2.cancel("getStarUsers");
        HttpClient2.cancel("addStar");
        HttpClient2.cancel("cancelStar");
        super.onDestroy();
    }

    /**
     * starredTargets is static and rewritten by loadStarUsers in any instance, so the marks are
     * applied again each time this fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (userAdapter != null) {
            LogUtils.logDebug("ContactFragment","更新：" + com.mideto.base.json.JsonUtils.toJson(ContactFragment.starredTargets));
            userAdapter.refreshStarStatus(ContactFragment.starredTargets);
        }
    }

    /**
     * A sticky EventBus event delivered on the main thread, so the last count posted reaches a
     * subscriber that registers later. Levels below the root ignore it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void receiveGroupApply(GroupApplyNotify notify) {
        if (isRootLevel()) {
            applyCount = notify.getCount();
            //投递到列表的消息队列中再刷新
            rvOrg.post(new Runnable() {
                @Override
                public void run() {
                    if (organizationAdapter != null) {
                        organizationAdapter.updateShowState(applyCount);
                    }
                }
            });
        }
    }
}

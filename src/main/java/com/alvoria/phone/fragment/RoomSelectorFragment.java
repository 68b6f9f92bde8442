/*
 * Lets the user pick meeting rooms by walking an organization tree and a paged room list, then
 * hands the chosen rooms back to the host activity. initViews seeds the selection and booking
 * window from the arguments and fires the first organization and room requests; initData wires the
 * search box and the back key. Organization responses set the navigation state (currentNodeId,
 * parentOrgId, currentOrgId, isRootLevel) that refresh, drill-down and goUpperLevel read. Room
 * responses fill or extend the list and remember the last query so load-more can repeat it.
 * selectedRooms is the shared selection: taps and select-all change it, markSelected copies it
 * onto new rows, and confirmSelect returns it.
 */
package com.alvoria.phone.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.model.Organization;
import api.model.Result;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.alvoria.phone.activity.BaseActivity;
import com.alvoria.phone.adapter.OrganizationAdapter;
import com.alvoria.phone.adapter.RoomSelectorAdapter2;
import com.alvoria.phone.model.CloudRoomSelector;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.RoomSelectorRes;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.view.CustomSearchEditText;
import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.alvoria.phone.view.recyclerview.XRecyclerView;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomSelectorFragment extends BaseFragment implements
        BaseRecyclerAdapter.ItemClickListener<CloudRoomSelector> {
    @BindView(R.id.rv_org)
    XRecyclerView rvOrg;
    @BindView(R.id.rv_person)
    XRecyclerView rvPerson;
    @BindView(R.id.rb_select_all)
    RadioButton rbSelectAll;
    @BindView(R.id.tv_count)
    TextView tvCount;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.et_search)
    CustomSearchEditText etSearch;

    /**
     * The current selection. initViews and selectAll replace it with a new set, so no other object
     * should keep a reference to it. Adding relies on the HashSet equality of CloudRoomSelector,
     * while markSelected and removal in onItemClick compare by getId.
     */
    private HashSet<CloudRoomSelector> selectedRooms;
    private OrganizationAdapter orgAdapter;
    private RoomSelectorAdapter2 personAdapter;
    /**
     * Every row of the current room query, including appended pages; selectAll picks from this
     * list, so it must stay in step with what personAdapter shows.
     */
    private List<CloudRoomSelector> rooms;
    /**
     * True when the last organization response had no nodes or its first node's getRoot() was
     * false. Then the back arrow is hidden, goUpperLevel does nothing and onBackKey lets the key
     * through.
     */
    private boolean isRootLevel = true;
    /**
     * Booking window taken from the arguments and sent with every room query; 0 when there are no
     * arguments.
     */
    private long startTime = 0L;
    private long endTime = 0L;
    /**
     * Page of the latest room request; a fresh query resets it and load-more increments it first.
     */
    private int pageNum = 1;
    /**
     * Parent and id of the first node in the latest organization response; goUpperLevel uses them
     * to load the level above.
     */
    private String parentOrgId = "";
    /**
     * Node whose children and rooms are on screen; refresh and the return from a room-only view
     * reload it.
     */
    private String currentNodeId = "";
    private String currentOrgId = "";
    /**
     * Name and org filter of the last non-paging room query, reused by onLoadMore so later pages
     * continue the same search.
     */
    private String queryName = null;
    private String queryOrgId = "";

    @Override
    public void initData() {
        // Each list keeps one gesture: rooms page with load-more and have no pull refresh;
        // organizations refresh and do not load more.
        rvPerson.setPullRefreshEnabled(false);
        rvOrg.setLoadingMoreEnabled(false);
        updateSelectedCount();
        etSearch.setOnSearchListener(new CustomSearchEditText.OnSearchListener() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Every text change starts a fresh name search across all organizations (empty
                // orgId), page 1 with 50 rows. isPaging is false, so the name is stored for
                // load-more.
                queryRooms(text.toString(), "",
                        startTime, endTime, 1, 50, false);
            }

            @Override
            public void onClear() {
                // Clearing brings back the org list, which may have been hidden by a drill-down,
                // and reloads the top level as initViews does.
                rvOrg.setVisibility(View.VISIBLE);
                requestOrganizations("", 1, "next");
                requestRooms("", startTime, endTime, 1, 50, false);
            }
        });
        // The hardware back key reaches onBackKey only when the host is a BaseActivity.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setKeyDownListener(
                    (keyCode, event) -> onBackKey(keyCode, event));
        }
    }

    /**
     * 追加数据
     */
    private void appendPersons(List<CloudRoomSelector> rooms) {
        // Views are nulled on unbind, so late network callbacks stop here.
        if (rvPerson == null) return;
        if (null != personAdapter) {
            personAdapter.addItems(rooms);
        }
    }

    /**
     * 填充部门列表
     */
    private void showOrganizations(List<Organization> organizationList) {
        if (rvOrg == null) return;
        // The first response builds the adapter and its listeners once; later responses only swap
        // the data.
        if (orgAdapter == null) {
            orgAdapter = new OrganizationAdapter(organizationList);
            orgAdapter.setItemListener(new BaseRecyclerAdapter.ItemClickListener<Organization>() {
                @Override
                public void onItemClick(View view, Organization organization, int position) {
                    // A node whose getLeafNode() is true becomes currentNodeId, and both its child
                    // nodes and its rooms load. Any other node hides the org list and shows only
                    // its rooms; goUpperLevel shows the list again.
                    if (organization.getLeafNode()) {
                        currentNodeId = organization.getId();
                        requestOrganizations(currentNodeId, 1, "next");
                        requestRooms(currentNodeId, startTime, endTime, 1, 50, false);
                    } else {
                        rvOrg.setVisibility(View.GONE);
                        requestRooms(organization.getId(), startTime, endTime, 1, 50, false);
                    }
                }

                @Override
                public boolean onItemLongClick(View view, Organization item, int position) {
                    return false;
                }
            });
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            rvOrg.setLayoutManager(layoutManager);
            rvOrg.setAdapter(orgAdapter);
            rvOrg.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh reloads the children and the first room page of the current
                    // node.
                    requestOrganizations(currentNodeId, 1, "next");
                    requestRooms(currentNodeId, startTime, endTime, 1, 50, false);
                }

                // Load-more is switched off for this list in initData.
                @Override
                public void onLoadMore() {

                }
            });
        } else {
            orgAdapter.setData(organizationList);
        }
    }

    /**
     * 填充会议室列表
     */
    private void showPersons(List<CloudRoomSelector> persons) {
        if (rvPerson == null) return;
        if (null == personAdapter) {//初次填充适配器数据
            personAdapter = new RoomSelectorAdapter2(persons);
            // Room taps are handled by this fragment's onItemClick.
            personAdapter.setItemListener(this);
            // 创建线性布局
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            //设置为垂直布局，这也是默认的
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            rvPerson.setLayoutManager(layoutManager);
            rvPerson.setAdapter(personAdapter);
            rvPerson.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                    requestOrganizations(currentNodeId, 1, "next");
                    requestRooms(currentNodeId, startTime, endTime, 1, 50, false);
                }

                @Override
                public void onLoadMore() {
                    // Repeats the stored search with pageNum incremented first. For example, after
                    // page 1 it asks for page 2 with isPaging true, so queryName and queryOrgId
                    // are kept.
                    queryRooms(queryName, queryOrgId, startTime, endTime, ++pageNum, 50, true);
                }
            });
        } else {//刷新数据
            personAdapter.setData(persons);
        }
    }

    /**
     * Null or empty busy info counts as free; selectAll only takes free rooms.
     */
    private boolean hasBusyInfo(CloudRoomSelector room) {
        return room.getBusyInfo() != null && room.getBusyInfo().size() > 0;
    }

    /**
     * Tries to go up one level. The requests are asynchronous, so the return value reflects
     * isRootLevel before they answer: back is consumed while not at root and left to the activity
     * at root.
     */
    private boolean onBackKey(int keyCode, KeyEvent keyEvent) {
        goUpperLevel();
        return !isRootLevel;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_room_selector;
    }

    /**
     * 根据组织id和层级查询组织节点
     */
    private void requestOrganizations(String nodeId, int returnLevel, String queryType) {
        JSONObject params = new JSONObject();
        try {
            // 1 when the user holds the "contact:ShowOrgScope" permission, else 0.
            params.put("isNeedOrgScope", UserSession.hasPermission("contact:ShowOrgScope") ? 1 : 0);
            params.put("nodeId", nodeId);
            params.put("returnLevel", returnLevel);
            params.put("queryType", queryType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = Config.getVmsUrl() + "/admin/api/v2/associated/getOrgByQuery";
        // The tag lets onDestroy cancel this request.
        HttpClient2.getInstance().url(url).addHeader("Authorization", Config.getVmsToken())
                .tag("getOrganization")
                .useJson(true)
                .jsonParams(params)
                .resultType(new TypeToken<Result<List<Organization>>>() {
                }.getType())
                .parser(new TypedJsonParser<Result<List<Organization>>>())
                .build().enqueue(new ResultCallback<Result<List<Organization>>>() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                ToastUtils.showError(getContext(), errorMessage);
            }

            @Override
            public void onSuccess(Result<List<Organization>> result) {
                if (result.getCode() == 0) {
                    // A null or empty node list counts as root: the back arrow hides and
                    // showOrganizations is not called, so the previous nodes stay listed.
                    isRootLevel = result.getData() == null || result.getData().isEmpty();
                    if (isRootLevel) {
                        if (ivBack != null) ivBack.setVisibility(View.GONE);
                    } else {
                        Organization organization = result.getData().get(0);
                        // When going up ("pre"), the upper level becomes the current node, so
                        // refresh reloads it.
                        if ("pre".equals(queryType)) {
                            currentNodeId = organization.getParentId();
                        }
                        parentOrgId = organization.getParentId();
                        currentOrgId = organization.getId();
                        // Overrides the value from the line above with the first node's getRoot()
                        // flag.
                        isRootLevel = !organization.getRoot();
                        if (ivBack != null) ivBack.setVisibility(isRootLevel ? View.GONE : View.VISIBLE);
                        showOrganizations(result.getData());
                    }

                } else {
                    ToastUtils.showError(getContext(), result.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops both indicators on success and failure alike; the view is null after
                // unbind.
                if (rvOrg != null) {
                    rvOrg.refreshComplete();
                    rvOrg.loadMoreComplete();
                }
            }
        });
    }

    /**
     * 根据组织Id和时间查询该组织下的会议室
     */
    private void requestRooms(String orgId, long startTime, long endTime, int page, int rows,
                              boolean isPaging) {
        // A null name makes this a query by organization only.
        queryRooms(null, orgId, startTime, endTime, page, rows, isPaging);
    }

    /**
     * 根据会议室名/组织id和时间查询会议室
     */
    private void queryRooms(String roomName, String orgId, long startTime, long endTime, int page,
                            int rows, boolean isPaging) {
        // Only fresh queries reset the paging state; paging calls leave the stored query as it is.
        if (!isPaging) {
            pageNum = page;
            queryName = roomName;
            queryOrgId = orgId;
        }
        JSONObject params = new JSONObject();
        try {
            // Android's JSONObject.put removes the key when the value is null, so an org-only
            // query sends no name.
            params.put("name", roomName);
            params.put("page", page);
            params.put("rows", rows);
            params.put("orgId", orgId);
            params.put("startTime", startTime);
            params.put("endTime", endTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = Config.getVmsUrl() + "/admin/api/v2/associated/getRoom";

        HttpClient2.getInstance().url(url).addHeader("Authorization", Config.getVmsToken())
                .tag("getRoom")
                .useJson(true)
                .jsonParams(params)
                .resultType(new TypeToken<Result<RoomSelectorRes>>() {
                }.getType())
                .parser(new TypedJsonParser<Result<RoomSelectorRes>>())
                .build().enqueue(new ResultCallback<Result<RoomSelectorRes>>() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // A failed page is asked for again by the next load-more.
                if (isPaging) pageNum--;
                ToastUtils.showError(getContext(), errorMessage);
            }

            @Override
            public void onSuccess(Result<RoomSelectorRes> result) {
                if (result.getCode() == 0) {
                    List<CloudRoomSelector> temp = result.getData().getRows();
                    if (!isPaging) {
                        // A fresh result replaces both rooms and the adapter data; markSelected
                        // first ticks rows that are already in selectedRooms.
                        rooms = markSelected(temp);
                        showPersons(rooms);
                    } else {
                        // An empty page adds nothing and only shows the no-more message.
                        if (temp.size() != 0) {
                            markSelected(temp);
                            // Added to rooms as well as the adapter so that selectAll also covers
                            // appended pages.
                            rooms.addAll(temp);
                            appendPersons(temp);
                        } else {
                            ToastUtils.showMessage(getActivity(),
                                    getStringSafely(R.string.no_more));
                        }
                    }
                } else {
                    ToastUtils.showError(getContext(), result.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (rvPerson != null) {
                    rvPerson.loadMoreComplete();
                }
            }
        });
    }

    /**
     * 对选中状态进行标记
     */
    private List<CloudRoomSelector> markSelected(List<CloudRoomSelector> temp) {
        // Mutates the rows in place and returns the same list. Each row is compared by id with
        // every selected room, so the cost is rows × selection. TextUtils.equals treats two null
        // ids as equal.
        for (CloudRoomSelector room : temp) {
            room.setSelected(false);
            for (CloudRoomSelector selectedRoom :
                    selectedRooms) {
                if (TextUtils.equals(selectedRoom.getId(), room.getId()))
                    room.setSelected(true);
            }
        }
        return temp;
    }

    /**
     * 更新已选中数量
     */
    private void updateSelectedCount() {
        // selectedRooms is null until initViews creates it; in that case the count shows 0.
        if (selectedRooms != null) {
            tvCount.setText(String.format(
                    getStringSafely(R.string.selected_room_count),
                    selectedRooms.size()));
        } else {
            tvCount.setText(String.format(
                    getStringSafely(R.string.selected_room_count),
                    0));
        }
    }

    /**
     * 把选中会议室返回给上一个Activity
     */
    private void returnSelection() {
        if (getActivity() != null) {
            Intent resultIntent = new Intent();
            // The selection goes back as a list under "result" with result code 2.
            ArrayList<CloudRoomSelector> tempMembers = new ArrayList<>(selectedRooms);
            resultIntent.putExtra("result", tempMembers);
            getActivity().setResult(2, resultIntent);
        }
    }

    @OnClick(R.id.btn_confirm)
    public void confirmSelect() {
        returnSelection();
        // setResult runs before finish so that the result reaches the caller.
        if (getActivity() != null) getActivity().finish();
    }

    @Override
    public void onItemClick(View itemView, CloudRoomSelector room, int position) {
        // The row's radio button holds the checked state; the tap toggles it and the selection
        // follows. A row without rb_select is ignored.
        RadioButton rbSelector = itemView.findViewById(R.id.rb_select);
        if (rbSelector == null) return;
        boolean checked = rbSelector.isChecked();
        rbSelector.setChecked(!checked);
        if (!checked) {//选中
            LogUtils.logDebug("ContactFragment", "添加：" + room.getName());
            selectedRooms.add(room);
        } else {//移除
            LogUtils.logDebug("ContactFragment", "移除：" + room.getName());
            HashSet<CloudRoomSelector> tempRooms = selectedRooms;
            // Removes every entry with the same id through the iterator, which avoids concurrent
            // modification. Entries from the arguments may be objects other than the tapped row.
            for (Iterator<CloudRoomSelector> iterator = tempRooms.iterator();
                 iterator.hasNext(); ) {
                CloudRoomSelector selectedRoom = iterator.next();
                if (selectedRoom.getId().equals(room.getId())) {
                    iterator.remove();
                }
            }
        }
        updateSelectedCount();
    }

    @Override
    public boolean onItemLongClick(View itemView, CloudRoomSelector room, int position) {
        return false;
    }

    @Override
    public void initViews() {
        // The Bundle keys "start_time" and "end_time" carry the booking times.
        rooms = new ArrayList<>();
        selectedRooms = new HashSet<>();
        if (getArguments() != null) {
            ArrayList<CloudRoomSelector> temp = getArguments()
                    .getParcelableArrayList("room_selected");
            // getLong gives 0 when a key is absent.
            startTime = getArguments().getLong("start_time");
            endTime = getArguments().getLong("end_time");
            if (temp != null) {
                // Rooms passed in under "room_selected" seed the selection; markSelected later
                // ticks them by id.
                selectedRooms = new HashSet<>(temp);
                for (CloudRoomSelector roomSelector :
                        temp) {
                    LogUtils.logDebug("ContactFragment", "选中的会议室：" + roomSelector.getName());
                }
            }
        } else {
            selectedRooms = new HashSet<>();
        }
        // Initial load: top-level nodes (empty nodeId) and page 1 of rooms for all organizations.
        requestOrganizations("", 1, "next");
        requestRooms("", startTime, endTime, 1, 50, false);
    }

    @OnClick(R.id.iv_back)
    public void goUpperLevel() {
        if (!isRootLevel) {
            // If a drill-down hid the org list, this only shows it again and reloads the current
            // node's rooms. Otherwise it loads the parent's rooms and asks for the "pre" level of
            // currentOrgId; that response resets currentNodeId.
            if (rvOrg.getVisibility() == View.GONE) {
                rvOrg.setVisibility(View.VISIBLE);
                requestRooms(currentNodeId, startTime, endTime, 1, 50, false);
            } else {
                requestRooms(parentOrgId, startTime, endTime, 1, 50, false);
                requestOrganizations(currentOrgId, 1, "pre");
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending requests by the tags set in requestOrganizations and queryRooms.
        HttpClient2.cancel("getOrganization");
        HttpClient2.cancel("getRoom");
    }

    /**
     * 选中全部无忙碌信息的会议室.
     */
    @OnClick(R.id.tv_select_all)
    public void selectAll() {
        // Works as a toggle. Clearing empties the selection, including preselected rooms that are
        // not in rooms. Selecting replaces the selection with the free rows of rooms: for example,
        // 50 rows with 3 busy gives a count of 47, and earlier picks outside the list are dropped.
        if (rbSelectAll.isChecked()) {
            rbSelectAll.setChecked(false);
            selectedRooms = new HashSet<>();
            if (null != personAdapter) {
                personAdapter.setAllSelected(false);
            }
        } else {
            rbSelectAll.setChecked(true);
            selectedRooms = new HashSet<>();
            for (CloudRoomSelector roomSelector : rooms) {
                if (!hasBusyInfo(roomSelector)) {
                    selectedRooms.add(roomSelector);
                }
            }
            if (null != personAdapter) {
                personAdapter.setAllSelected(true);
            }
        }
        updateSelectedCount();
    }

    @OnTouch(R.id.rb_select_all)
    public boolean touchSelectAllRadioButton(MotionEvent event) {
        // selectAll runs once per touch, on ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_UP) selectAll();
        // Consumed, so the radio button's own click does not check it again after selectAll.
        return true;
    }

}

/*
 * Lets the user pick a cloud room account from a paged, searchable list fetched from the VMS
 * server, then hands the pick back to the hosting activity. initViews reads the booking window,
 * the account type and any earlier pick from the arguments, then loads page 1. queryAccounts posts
 * the filter as JSON, and its callback either replaces the list through showAccounts or appends to
 * it through appendAccounts, marking the current pick each time. The fields currentPage and
 * currentQuery carry paging and search state from a first-page query to later load-more calls.
 * Tapping a free room selects it, tapping a busy room shows who holds it, and the confirm button
 * returns the pick as the activity result.
 */
package com.alvoria.phone.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.model.CloudRoom;
import api.model.Result;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvoria.phone.adapter.RoomSelectorAdapter;
import com.alvoria.phone.model.CloudRoomSelector;
import com.alvoria.phone.model.CloudRoomSelectorRes;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.utils.DateUtils;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.view.CustomSearchEditText;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.alvoria.phone.view.NormalDialog;
import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.alvoria.phone.view.recyclerview.MRecyclerView;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSelectorFragment extends BaseFragment implements BaseRecyclerAdapter.ItemClickListener<CloudRoomSelector> {

    @BindView(R.id.rv_accounts)
    MRecyclerView rvAccounts;
    @BindView(R.id.et_search)
    CustomSearchEditText etSearch;
    @BindView(R.id.group_confirm)
    Group confirmViews;

    /**
     * The room picked so far, first from the arguments and then from taps. markSelected highlights
     * it and confirm returns it; it stays null if none was passed and none was tapped.
     */
    private CloudRoomSelector selectedAccount;
    /**
     * Sent as "type" in each query; 0 also means no user id is sent, as set in initViews.
     */
    private int accountType;
    private long startTime;  //预约开始时间
    private long endTime;    //结束时间
    /**
     * Sets both the adapter's multi-select flag and whether the confirm group is shown; without
     * arguments it keeps Java's default of false.
     */
    private boolean chooseEnable;
    private String userId;

    /**
     * Page of the last loaded result. Load-more increments it before the request, an error steps
     * it back, and a successful response overwrites it with the server's page number.
     */
    private int currentPage = 1;
    private RoomSelectorAdapter adapter;
    /**
     * Search text of the last first-page query, reused by load-more.
     */
    private String currentQuery;

    /**
     * 显示帐号列表
     */
    private void showAccounts(List<CloudRoomSelector> accounts) {
        // Views are null once the bindings are cleared, so a response that arrives after that is
        // dropped.
        if (rvAccounts == null) {
            return;
        }

        // The adapter, layout manager and refresh listener are set up only on the first call;
        // later calls just swap the rows.
        if (adapter == null) {
            adapter = new RoomSelectorAdapter(accounts);
            adapter.setMultiSelect(chooseEnable);
            adapter.setItemListener(AccountSelectorFragment.this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            rvAccounts.setLayoutManager(layoutManager);
            rvAccounts.setAdapter(adapter);
            rvAccounts.setOnRefreshListener(new MRecyclerView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh reloads page 1 with no name filter, which also resets
                    // currentQuery to null.
                    requestAccounts(accountType, startTime, endTime, 1, 50, false);
                }

                @Override
                public void onLoadMore() {
                    // The pre-increment moves the field to the next page before the request, for
                    // example from 1 to 2, and the remembered search text keeps later pages
                    // matching the first.
                    queryAccounts(currentQuery, accountType, startTime, endTime, ++currentPage, 50, true);
                }
            });

        } else {
            adapter.setData(accounts);
        }
    }

    /**
     * 将帐号列表追加到列表后面
     */
    private void appendAccounts(List<CloudRoomSelector> accounts) {
        if (rvAccounts == null) {
            return;
        }

        // Rows are appended only after showAccounts has created the adapter; before that they are
        // dropped.
        if (adapter != null) {
            adapter.addItems(accounts);
        }
    }


    private void requestAccounts(int type, long startTime, long endTime, int currentPage, int pageSize, boolean isLoadMore) {
        queryAccounts(null, type, startTime, endTime, currentPage, pageSize, isLoadMore);
    }

    private void queryAccounts(String account, int type, long startTime, long endTime, int currentPage, int pageSize, boolean isLoadMore) {
        // Only a first-page query records its search text, so load-more reuses that text and never
        // overwrites it.
        if (!isLoadMore) {
            currentQuery = account;
        }
        JSONObject object = new JSONObject();
        try {
            // Android's JSONObject.put removes the key when the value is null, so a null name or
            // userid is left out of the body.
            object.put("name", account);
            object.put("type", type);
            object.put("startTime", startTime);
            object.put("endTime", endTime);
            object.put("page", currentPage);
            object.put("rows", pageSize);
            object.put("userid", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2.getInstance()
                .url(Config.getVmsUrl() + "/admin/api/v2/cloudRoom/getCloudRoom")
                .addHeader("Authorization", Config.getVmsToken())
                .tag("queryCloudRoom")
                .showLoading(true)
                .jsonBody(object)
                .responseType(new TypeToken<Result<CloudRoomSelectorRes>>() {
                }.getType())
                .parser(new TypedJsonParser<>())
                .build()
                .enqueue(new ResultCallback<Result<CloudRoomSelectorRes>>() {
                    @Override
                    public void onError(int code, String msg) {
                        // An error empties the list, except during load-more, where the rows
                        // already loaded stay and the page counter steps back.
                        ToastUtils.show(activity, msg);
                        if (isLoadMore) {
                            // Uses the page this call asked for, minus one. A failed request for
                            // page 2 leaves the counter at 1, so the next load-more asks for page
                            // 2 again.
                            AccountSelectorFragment.this.currentPage = currentPage - 1;
                        } else {
                            showAccounts(new ArrayList<>());
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // Runs after either outcome and clears the loading dialog and both the
                        // refresh and load-more spinners.
                        LoadingProgressDialog.stopLoading();
                        if (rvAccounts != null) {
                            rvAccounts.refreshComplete();
                            rvAccounts.loadComplete();
                        }
                    }

                    @Override
                    public void onResult(Result<CloudRoomSelectorRes> res) {
                        // A code of 0 marks success; any other code shows the server's message and
                        // leaves the list and the page counter unchanged.
                        if (res.getCode() == 0) {

                            List<CloudRoomSelector> roomAccounts = res.getData().getCloudRooms();
                            if (isLoadMore) {
                                // An empty load-more page means the end of the list; the counter
                                // below is still set from the response.
                                if (roomAccounts.size() == 0) {
                                    ToastUtils.show(activity, getStringSafely(R.string.no_more));
                                } else {
                                    appendAccounts(markSelected(roomAccounts));
                                }
                            } else {
                                showAccounts(markSelected(roomAccounts));
                            }

                            // The server's page number becomes the base for the next load-more, so
                            // the counter follows the response rather than the local increment
                            // alone.
                            AccountSelectorFragment.this.currentPage = res.getData().getCurrentPage();
                        } else {
                            ToastUtils.show(activity, res.getMessage());
                        }
                    }
                });

    }

    /**
     * Flags a row as selected only when its id equals the pick's id and clears every other row;
     * with no pick, every row is cleared. For example, with a pick of id 7, a page of ids 5, 7, 9
     * becomes false, true, false. The list is changed in place and the same list is returned.
     */
    private List<CloudRoomSelector> markSelected(List<CloudRoomSelector> roomAccounts) {
        for (CloudRoomSelector roomAccount : roomAccounts) {
            roomAccount.setSelected(selectedAccount != null && selectedAccount.getId().equals(roomAccount.getId()));
        }
        return roomAccounts;
    }

    private void returnSelection() {
        if (getActivity() != null) {
            Intent intent = new Intent();
            // selectedAccount may be null if nothing was chosen; result code 1 equals
            // Activity.RESULT_FIRST_USER.
            intent.putExtra("result", selectedAccount);
            getActivity().setResult(1, intent);
        }
    }

    @OnClick(R.id.btn_confirm)
    public void confirmSelect() {
        // The result has to be set before finish, or the caller would not receive it.
        returnSelection();
        if (getActivity() != null) {
            getActivity().finish();
        }

    }

    @Override
    public void initData() {

        confirmViews.setVisibility(chooseEnable ? View.VISIBLE : View.GONE);
        etSearch.setOnSearchListener(new CustomSearchEditText.OnSearchListener() {
            @Override
            public void onClear() {
                requestAccounts(accountType, startTime, endTime, 1, 50, false);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change sends a new page-1 query with that text, replaces the list and
                // records the text for later load-more calls.
                queryAccounts(s.toString(), accountType, startTime, endTime, 1, 50, false);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_enterprice_selector;
    }

    @Override
    public void initViews() {
        if (getArguments() != null) {
            selectedAccount = (CloudRoomSelector) getArguments().getParcelable("account_selected");
            accountType = getArguments().getInt("account_type", 0);
            startTime = getArguments().getLong("start_time", 0);
            endTime = getArguments().getLong("end_time", 0);
            // When the arguments exist but lack this key, choosing defaults to enabled; missing
            // times default to 0.
            chooseEnable = getArguments().getBoolean("choose_enable", true);
            // Type 0 sends no user id; any other type sends the id stored under sp_userid.
            userId = accountType == 0 ? null : MmkvStore.getString("sp_userid", "");
        }
        // The first load is unfiltered and asks for page 1 with 50 rows.
        requestAccounts(accountType, startTime, endTime, 1, 50, false);
    }

    @Override
    public void onItemClick(View view, CloudRoomSelector data, int position) {
        // A room with busy entries cannot be selected. Only its first entry is shown in a details
        // dialog, and the current pick is kept.
        if (data.getBusyInfo() != null && data.getBusyInfo().size() > 0) {
            CloudRoom.BusyInfo busyInfo = data.getBusyInfo().get(0);
            NormalDialog accountOccupancyDialog = new NormalDialog(activity)
                    .setTitle(getStringSafely(R.string.meeting_occupancy_details))
                    .setContent(R.layout.dialog_account_occupancy_detail)
                    .noButtonHide(true)
                    .setLimitWidth(false)
                    .setOnCreateListener(new NormalDialog.OnCreateListener() {
                        @Override
                        public void onDialogCreated(View view, Dialog dialog) {
                            TextView tvMeetingTitle = dialog.findViewById(R.id.tv_meeting_title);
                            TextView tvMeetingStartTime = dialog.findViewById(R.id.tv_meeting_start_time);
                            TextView tvMeetingEndTime = dialog.findViewById(R.id.tv_meeting_end_time);
                            TextView tvBookingUser = dialog.findViewById(R.id.tv_booking_user);
                            TextView tvBookingUserEmail = dialog.findViewById(R.id.tv_booking_user_email);
                            TextView tvBookingUserPhone = dialog.findViewById(R.id.tv_booking_user_phone);

                            tvMeetingTitle.setText(busyInfo.getDescription());
                            tvMeetingStartTime.setText(DateUtils.formatDate(busyInfo.getStartTime(), "yyyy-MM-dd HH:mm"));
                            tvMeetingEndTime.setText(DateUtils.formatDate(busyInfo.getEndTime(), "yyyy-MM-dd HH:mm"));
                            tvBookingUser.setText(busyInfo.getUserName());
                            tvBookingUserEmail.setText(busyInfo.getUserEmail());
                            tvBookingUserPhone.setText(busyInfo.getUserMobilephone());
                        }
                    }).setYesOnclickListener(getStringSafely(R.string.dialog_confirm), (view1, dialog) -> {
                        dialog.dismiss();
                    });
            accountOccupancyDialog.show();

        } else {
            // A free room becomes the pick: its radio button is checked at once, and the adapter
            // is told so it can update the other rows.
            selectedAccount = data;
            RadioButton rbSelect = view.findViewById(R.id.rb_select);
            if (rbSelect != null) {
                rbSelect.setChecked(true);
            }
            adapter.selectRoom(selectedAccount);
        }

    }

    @Override
    public boolean onItemLongClick(View view, CloudRoomSelector data, int position) {
        // Returning false leaves long presses unconsumed.
        return false;
    }
}

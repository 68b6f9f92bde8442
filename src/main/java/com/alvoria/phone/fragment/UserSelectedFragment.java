/*
 * Shows the users passed in the "users_selected" argument in a vertical list that can be reordered
 * by dragging. On confirm, it returns the adapter's current list to the calling activity as the
 * "result" extra and finishes that activity. initData builds the adapter from the list that
 * initViews read, so it relies on initViews having run first. The adapter holds the list shown and
 * also listens to the drag callback.
 */
package com.alvoria.phone.fragment;

import android.content.Intent;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvoria.phone.adapter.UserSelectorAdapter2;
import com.alvoria.phone.model.UserSelector;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.view.recyclerview.DragItemCallback;
import com.mideto.ulink.poc.R;

import java.util.ArrayList;

public class UserSelectedFragment extends BaseFragment {
    @BindView(R.id.rv_user_list)
    RecyclerView rvUserList;
    private ArrayList<UserSelector> initialUsers;

    private UserSelectorAdapter2 adapter;


    /**
     * The adapter is made the drag callback's listener. The ItemTouchHelper is attached only after
     * the layout manager and adapter are set on the list.
     */
    private void setupRecyclerView(ArrayList<UserSelector> users) {
        adapter = new UserSelectorAdapter2(users);

        DragItemCallback dragItemCallback = new DragItemCallback();
        dragItemCallback.setListener(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(dragItemCallback);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        rvUserList.setLayoutManager(linearLayoutManager);
        rvUserList.setAdapter(adapter);

        itemTouchHelper.attachToRecyclerView(rvUserList);

    }

    @Override
    public void initData() {
        setupRecyclerView(initialUsers);
    }

    @OnClick(R.id.btn_confirm)
    public void confirm() {
        // When the fragment is not attached to an activity, neither the result nor finish happens.
        if (getActivity() != null) {
            setResultData();
            getActivity().finish();
        }
    }

    private void setResultData() {
        if (getActivity() != null) {
            Intent intent = new Intent();

            LogUtils.logDebug("test", "updateResultData: " + adapter.getUsers().size());

            intent.putExtra("result", adapter != null ? adapter.getUsers() : null);
            // The result code is 0, the value of Activity.RESULT_CANCELED. The list travels in the
            // "result" extra, or null goes in its place when no adapter was built.
            getActivity().setResult(0, intent);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_users_selected;
    }

    @Override
    public void initViews() {
        // With no arguments the list falls back to empty. If there are arguments but no
        // "users_selected" key, getParcelableArrayList returns null.
        initialUsers = getArguments() != null ? getArguments().getParcelableArrayList("users_selected") : new ArrayList<>();
    }
}

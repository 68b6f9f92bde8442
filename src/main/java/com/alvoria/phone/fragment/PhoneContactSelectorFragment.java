/*
 * Lets the user look up other users by phone number and builds a selection set that is returned to
 * the hosting activity. initViews seeds selectedUsers from the "users_selected" argument list. The
 * search action checks the number and queries one user by telephone, and the result is marked
 * against selectedUsers before the list shows it. Tapping a row flips its radio button, adds or
 * removes the user, and refreshes the count label. Confirm puts the whole set under "result" and
 * finishes the activity.
 */
package com.alvoria.phone.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import api.model.Result;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.alvoria.phone.adapter.UserSelectorAdapter;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.UserSelector;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.alvoria.phone.view.recyclerview.XRecyclerView;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据手机号添加用户
 */
public class PhoneContactSelectorFragment extends BaseFragment implements BaseRecyclerAdapter.ItemClickListener<UserSelector> {

    @BindView(R.id.tv_count)
    TextView tvCount;
    @BindView(R.id.rv_person)
    XRecyclerView rvUser;

    /**
     * Created on the first result and reused afterwards.
     */
    private UserSelectorAdapter adapter;
    // 已选择的联系人，每次点击返回的结果都包括了此集合中的内容
    private LinkedHashSet<UserSelector> selectedUsers;
    // 移动/联通/电信手机号码正则
    private final String phonePattern = "((\\+86|0086)?\\s*)((134[0-8]\\d{7})|"
            + "(((13([0-3]|[5-9]))|(14[5-9])|15([0-3]|[5-9])|(16(2|[5-7]))|17([0-3]|[5-8])|18[0-9]|19(1|[8-9]))\\d{8})|"
            + "(14(0|1|4)0\\d{7})|(1740([0-5]|[6-9]|[10-12])\\d{7}))";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_phone_contact_selector;
    }

    @Override
    public void initViews() {
        // With no arguments at all, the selection also starts empty.
        if (getArguments() == null) {
            selectedUsers = new LinkedHashSet<>();
        } else {
            ArrayList<UserSelector> list = getArguments().getParcelableArrayList("users_selected");
            // With arguments present but no users_selected list, selectedUsers starts empty.
            if (list != null) {
                selectedUsers = new LinkedHashSet<>(list);
            } else {
                selectedUsers = new LinkedHashSet<>();
            }
        }
    }

    @Override
    public void initData() {
        updateCountText();
    }

    private void showUsers(List<UserSelector> users) {
        // The first result creates the adapter and sets up the list once, with pull-refresh and
        // load-more turned off; later results only replace the data.
        if (adapter == null) {
            adapter = new UserSelectorAdapter(users);
            adapter.setItemListener(this);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rvUser.setLayoutManager(linearLayoutManager);
            rvUser.setAdapter(adapter);
            rvUser.setPullRefreshEnabled(false);
            rvUser.setLoadingMoreEnabled(false);
        } else {
            adapter.setData(users);
        }
    }

    public boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        return Pattern.matches(phonePattern, phone);
    }

    private void queryUserByPhone(String phone) {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("telephone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // TypeToken keeps the generic type Result<UserSelector> for the parser.
        Type returnType = new TypeToken<Result<UserSelector>>() {
        }.getType();
        HttpClient2.newRequest().url(Config.getVmsUrl() + "/admin/api/v2/associated/queryUserByTelephone")
                .json(true)
                .body(requestJson)
                .header("Authorization", Config.getVmsToken())
                .responseType(returnType)
                .parser(new TypedJsonParser<Result<UserSelector>>())
                .build()
                .enqueue(new ResultCallback<Result<UserSelector>>() {
                    @Override
                    public void onSuccess(Result<UserSelector> result) {
                        if (result.getCode() == 0) {
                            // A success with null data gives an empty list, so the display clears
                            // instead of keeping the previous result.
                            List<UserSelector> list = new ArrayList<>();
                            if (result.getData() != null) {
                                list.add(result.getData());
                            }
                            // Marks in place, so the returned list is not needed.
                            markSelected(list);

                            showUsers(list);
                        } else {
                            ToastUtils.show(activity, result.getMessage());
                        }
                    }

                    // Unlike a non-zero code, a transport error shows no toast.
                    @Override
                    public void onError(int code, String message) {
                        showUsers(new ArrayList<UserSelector>()); // 显示空结果
                    }
                });
    }

    // 把已经选中的标记出来
    private List<UserSelector> markSelected(List<UserSelector> userSelectors) {
        // Each flag is reset before the search, so no stale mark survives, and canUnSelect is
        // copied from the stored entry. For example, if a stored user with id 7 has canUnSelect
        // false, a fetched user with id 7 comes back selected and locked.
        for (UserSelector userSelector : userSelectors) {
            userSelector.setSelected(false);
            for (UserSelector selectedUser : selectedUsers) {
                if (selectedUser.getId().equals(userSelector.getId())) {
                    userSelector.setSelected(true);
                    userSelector.setCanUnSelect(selectedUser.isCanUnSelect());
                    break;
                }
            }
        }
        return userSelectors;
    }

    @Override
    public void onItemClick(View view, UserSelector user, int position) {
        // Rows with no rb_select view are ignored.
        RadioButton radioButton = view.findViewById(R.id.rb_select);
        if (radioButton == null) {
            return;
        }

        boolean isChecked = radioButton.isChecked();
        // The radio button is flipped directly on the row view; the adapter is not notified.
        radioButton.setChecked(!isChecked); // 点击后改变当前的状态
        if (!isChecked) {
            LogUtils.logDebug("ContactFragment", "添加：" + user.getName());
            selectedUsers.add(user);
        } else if (user.isCanUnSelect()) {
            // 不能直接 selectedUsers.remove(user)，因为应该是相同id进行匹配
            LogUtils.logDebug("ContactFragment", "移除：" + user.getName());
            // The loop has no break, so every stored entry with the same id is removed, not only
            // the first.
            for (Iterator<UserSelector> iterator = selectedUsers.iterator(); iterator.hasNext(); ) {
                UserSelector next = iterator.next();
                if (next.getId().equals(user.getId())) {
                    iterator.remove();
                }
            }
        }
        updateCountText();
    }

    @Override
    public boolean onItemLongClick(View view, UserSelector userSelector, int position) {
        return false;
    }

    private void updateCountText() {
        // Falls back to 0 while selectedUsers is still unset; selected_count is formatted with one
        // integer.
        if (selectedUsers != null) {
            tvCount.setText(String.format(getString(R.string.selected_count), selectedUsers.size()));
        } else {
            tvCount.setText(String.format(getString(R.string.selected_count), 0));
        }
    }

    @OnEditorAction(R.id.et_search)
    public boolean onEditorAction(EditText editText, int actionId, KeyEvent event) {
        // Only the search action triggers a lookup, but every action returns true, so all of them
        // count as handled.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String phone = editText.getText().toString();
            if (isValidPhone(phone)) {
                queryUserByPhone(phone);
            } else {
                ToastUtils.show(activity, "号码不正确");
            }
        }
        return true;
    }

    @OnClick(R.id.btn_confirm)
    public void confirmSelect() {
        // The result is set before finish so that it is in place when the activity closes.
        returnResult();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void returnResult() {
        if (getActivity() == null) {
            return;
        }
        // 把结果返回
        Intent intent = new Intent();
        // Copies the set into an ArrayList in insertion order.
        intent.putExtra("result", new ArrayList<>(selectedUsers));
        getActivity().setResult(Activity.RESULT_CANCELED, intent);
    }
}

/*
 * Hosts a stack of ContactListSelectorFragment levels in a child container and keeps the selected
 * users for all of them in one ordered set. initData registers the back key and a back-stack
 * listener, then adds the root level; tapping an organization pushes a new level tagged with the
 * stack depth, and back or the back arrow pops one. After each stack change, search result or
 * select-all the set is handed to the visible level and the count is redrawn. Confirm puts the set
 * into the activity result and the listener, then finishes the activity.
 */
package com.alvoria.phone.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import api.model.Organization;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTouch;

import com.alvoria.phone.activity.BaseActivity;
import com.alvoria.phone.activity.SearchContactSelectorActivity;
import com.alvoria.phone.model.UserSelector;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.MmkvStore;
import com.mideto.ulink.poc.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public class ContactSelectorFragment extends BaseFragment implements
        ContactListSelectorFragment.OnSelectorActionListener, FragmentManager.OnBackStackChangedListener {

    /**
     * Selections across all levels in insertion order; starts from the users_selected argument or
     * empty.
     */
    private LinkedHashSet<UserSelector> selectedUsers;

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_count)
    TextView tvCount;
    @BindView(R.id.rb_select_all)
    RadioButton rbSelectAll;
    private OnSelectionConfirmedListener listener;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_contact_selector;
    }

    @Override
    public void initViews() {
        if (getArguments() == null) {
            selectedUsers = new LinkedHashSet<>();
        } else {
            ArrayList<UserSelector> temp = getArguments().getParcelableArrayList("users_selected");
            if (temp != null) {
                selectedUsers = new LinkedHashSet<UserSelector>(temp);
            } else {
                selectedUsers = new LinkedHashSet<>();
            }
        }
    }

    /**
     * Only a BaseActivity host can route key presses here; any other host keeps its own back
     * handling.
     */
    private void registerBackKeyListener() {
        if (getActivity() instanceof BaseActivity)
            ((BaseActivity) getActivity()).setKeyDownListener((keyCode, event) -> {
                return ContactSelectorFragment.this.onBackKey(keyCode, event);
            });
    }

    /**
     * Levels are tagged ContactFragment plus the stack depth at the time they were added, so depth
     * minus one names the top level. Example: after the root and one organization push the count
     * is 2 and tag ContactFragment1 is looked up. Returns null when no fragment has that tag.
     */
    private Fragment findContactFragment() {
        Fragment old = null;
        LogUtils.logDebug("ContactFragment", "find fragment by tag: " + "ContactFragment" + (getChildFragmentManager().getBackStackEntryCount() - 1));
        old = getChildFragmentManager().findFragmentByTag("ContactFragment" + (getChildFragmentManager().getBackStackEntryCount() - 1));

        return old;
    }

    /**
     * Reports back as handled only when more than one level is stacked; at the root it returns
     * false so the activity handles it, and goUpperLevel does nothing there.
     */
    private boolean onBackKey(final int keyCode, KeyEvent event) {
        boolean result = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (getChildFragmentManager().getBackStackEntryCount() > 1) {
                result = true;
            }
            goUpperLevel();
        }
        return result;
    }

    /**
     * Each level gets its node id and the original users_selected argument list;
     * onBackStackChanged then gives it the live set. The tag uses the depth before the commit, so
     * the root level is ContactFragment0.
     */
    private void addContactFragment(String parentId) {
        ContactListSelectorFragment fragment = new ContactListSelectorFragment();
        Bundle args = new Bundle();
        args.putString("PARENT_ID", parentId);
        if (getArguments() != null) {
            args.putParcelableArrayList("users_selected", getArguments().getParcelableArrayList("users_selected"));
        }
        fragment.setArguments(args);
        fragment.setListener(this);
        LogUtils.logDebug("ContactFragment", "add fragment with tag: " + "ContactFragment" + (getChildFragmentManager().getBackStackEntryCount()));
        getChildFragmentManager().beginTransaction()
                .add(R.id.fl_contacts_selector_container, fragment, "ContactFragment" + (getChildFragmentManager().getBackStackEntryCount()))
                .addToBackStack("ContactFragment")
                .commit();
    }

    @Override
    public void initData() {
        // Listeners are registered before the root level is added, so that first stack change
        // already sets the back arrow and the selection.
        registerBackKeyListener();
        getChildFragmentManager().addOnBackStackChangedListener(this);
        addContactFragment("");
        updateSelectedCount();
    }
    private void updateSelectedCount() {
        if (selectedUsers != null) {
            tvCount.setText(String.format(getString(R.string.selected_count), selectedUsers.size()));
        } else {
            tvCount.setText(String.format(getString(R.string.selected_count), 0));
        }
    }

    @OnClick(R.id.btn_confirm)
    public void confirmSelect() {
        submitResult();

        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Never pops the root level.
     */
    @OnClick(R.id.iv_back)
    public void goUpperLevel(){
        if (getChildFragmentManager().getBackStackEntryCount() > 1)
            getChildFragmentManager().popBackStack();
    }

    @Override
    public void onOrganizationClick(View view, Organization data, int position) {
        addContactFragment(data.getId());
    }

    /**
     * A reply with data and result code RESULT_CANCELED replaces the selection with its result
     * list, the same code and extra name submitResult uses; the new set goes to the top level and
     * the count is redrawn.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED && data != null) {
            selectedUsers = new LinkedHashSet<>(data.getParcelableArrayListExtra("result"));
            ((ContactListSelectorFragment)findContactFragment()).setSelectedUsers(selectedUsers);
            updateSelectedCount();
        }
    }

    /**
     * Runs after each push or pop: shows the back arrow only above the root and gives the new top
     * level the current set, so its rows reflect choices made on other levels.
     */
    @Override
    public void onBackStackChanged() { // 监控fragment栈改变
        LogUtils.logDebug("ContactFragment","onBackStackChanged: "+getChildFragmentManager().getFragments().size());

        ivBack.setVisibility(getChildFragmentManager().getBackStackEntryCount() > 1 ? View.VISIBLE : View.GONE);
        ContactListSelectorFragment currentFragment = (ContactListSelectorFragment) findContactFragment();
        currentFragment.setSelectedUsers(selectedUsers);

    }

    /**
     * Focusing the search field opens the search screen instead of taking typing; clearing focus
     * first lets the next tap focus it again. The current selection travels as users_selected.
     */
    @OnFocusChange(R.id.et_search)
    public void searchSelected(EditText text, boolean hasFocus) {
        if (hasFocus) {
            text.clearFocus();
            Intent intent = new Intent(activity, SearchContactSelectorActivity.class);
            intent.putExtra("users_selected", new ArrayList(selectedUsers) );
            startActivityForResult(intent, Activity.RESULT_CANCELED);
        }
    }

    /**
     * selectAll runs once per touch, on the up event.
     */
    @OnTouch(R.id.rb_select_all)
    public boolean touchSelectAllRadioButton(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) selectAll();
        // Consumed, so the radio button's own click does not check it again after selectAll.
        return true;
    }
    /**
     * The radio button's state picks the direction. Unchecking keeps only entries whose login name
     * equals the one stored under sp_auth_user or that cannot be unselected, then calls
     * getAllUsers(false) on the visible level. Checking adds what getAllUsers(true) returns.
     * Example: three selected, one with the stored login and one that cannot be unselected; after
     * unchecking two remain.
     */
    @OnClick(R.id.tv_select_all)
    public void selectAll() {
        boolean isChecked = rbSelectAll.isChecked();
        ContactListSelectorFragment currentFragment = (ContactListSelectorFragment) findContactFragment();

        if (isChecked) {
            rbSelectAll.setChecked(false);
            LinkedHashSet<UserSelector> temp = new LinkedHashSet<>();
            String loginName = MmkvStore.getString("sp_auth_user", "");
            for (UserSelector userSelector : selectedUsers) {
                if (loginName.equals(userSelector.getLoginName()) || !userSelector.isCanUnSelect()) {
                    temp.add(userSelector);
                }
            }
            // Kept as the same set object: the visible level marks rows from it.
            selectedUsers.retainAll(temp);
            if (currentFragment != null) currentFragment.getAllUsers(false);
        }else {
            rbSelectAll.setChecked(true);
            List<UserSelector> allUser;
            if (currentFragment != null) {
                allUser = currentFragment.getAllUsers(true);
            } else {
                allUser = new ArrayList<>();
            }
            LogUtils.logDebug("ContactFragment", "allUser size=" + allUser.size());
            selectedUsers.addAll(allUser);
        }
        updateSelectedCount();
    }
    @Override
    public void onUserClick(View view, UserSelector data, int position) {
        // The row's radio button is flipped by hand; a row without one is ignored.
        RadioButton rb = view.findViewById(R.id.rb_select);
        if (rb == null) return;
        boolean isChecked = rb.isChecked();
        rb.setChecked(!isChecked);
        if (!isChecked) {
            LogUtils.logDebug("ContactFragment", "添加：" + data.getName());
            selectedUsers.add(data);
        } else if (data.isCanUnSelect()) {
            LogUtils.logDebug("ContactFragment", "移除：" + data.getName());
            Iterator<UserSelector> iterator = selectedUsers.iterator();
            while (iterator.hasNext( )) {
                UserSelector user = iterator.next();
                if (user.getId().equals(data.getId())) {
                    iterator.remove();
                }
            }
        }
        updateSelectedCount();
    }

    /**
     * Stores the set as the result extra with RESULT_CANCELED, the pair onActivityResult reads,
     * then notifies the listener.
     */
    private void submitResult() {
        if (getActivity() != null) {
            Intent intent = new Intent();
            intent.putExtra("result", new ArrayList(selectedUsers));
            getActivity().setResult(Activity.RESULT_CANCELED, intent);
        }
        if (listener != null) {
            listener.onSelectionConfirmed(selectedUsers);
        }
    }
    public interface OnSelectionConfirmedListener {
        void onSelectionConfirmed(HashSet<UserSelector> selectedUsers);
    }
}

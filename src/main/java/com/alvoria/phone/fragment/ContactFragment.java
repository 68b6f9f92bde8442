/*
 * Hosts a stack of contact list fragments inside fl_contacts_contaner, starting with one
 * ContactListFragment pushed onto the child back stack in initData. The on-screen back arrow and
 * the hardware back key both go through goUpperLevel, which pops only while more than one entry
 * exists. After a pop, onBackStackChanged shows or hides the arrow and tells the new topmost
 * ContactListFragment to refresh. A FlutterBoost "setUserStar" listener keeps the static
 * starredTargets list in step with star changes and is removed in onDestroy. Focusing the search
 * field opens SearchContactActivity.
 */
package com.alvoria.phone.fragment;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.alvoria.phone.activity.BaseActivity;
import com.alvoria.phone.activity.SearchContactActivity;
import com.alvoria.phone.im.identity.ImKey;
import com.mideto.ulink.poc.R;

import com.idlefish.flutterboost.EventListener;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.ListenerRemover;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContactFragment extends BaseFragment implements FragmentManager.OnBackStackChangedListener {

    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    /**
     * Static, so it is shared by every instance and outlives any one fragment. The copy-on-write
     * list lets iterations see a snapshot while the event listener adds or removes entries.
     */
    public static List<ImKey> starredTargets = new CopyOnWriteArrayList<>();
    /**
     * Holds the previous back stack size so onBackStackChanged can tell a pop from a push.
     */
    private int lastBackStackCount;
    private ListenerRemover userStarSubscription;

    private void registerBackKeyListener() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setKeyDownListener((keyCode, event) ->
                onBackKeyPressed(keyCode, event)
            );
        }
    }

    private void expandBackTouchArea() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).addTouchTarget(ivBack, 50, 50, 50, 50);
        }
    }

    /**
     * Consumes the key only when a level can be popped. For example, with 3 entries it returns
     * true and pops to 2. With 1 entry goUpperLevel does nothing and false lets the activity
     * handle back itself.
     */
    private boolean onBackKeyPressed(int keyCode, KeyEvent event) {
        if (!isVisible()) return false;
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getChildFragmentManager().getBackStackEntryCount() > 1) {
                handled = true;
            }
            goUpperLevel();
        }
        return handled;
    }

    @Override
    public void initData() {
        expandBackTouchArea();
        registerBackKeyListener();
        // Registered before the first push, so the initial commit reports a count of 1, which
        // hides the arrow.
        getChildFragmentManager().addOnBackStackChangedListener(this);
        // The root list is itself a back stack entry, so a count of 1 means top level and every
        // check uses > 1.
        getChildFragmentManager().beginTransaction().add(R.id.fl_contacts_contaner, new ContactListFragment()).addToBackStack("ContactFragment").commitAllowingStateLoss();
    }

    @OnClick(R.id.iv_back)
    public void goUpperLevel() {
        // Never pops the root entry, which would leave the container empty.
        if (getChildFragmentManager().getBackStackEntryCount() > 1) {
            getChildFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (userStarSubscription != null) {
            userStarSubscription.remove();
        }
    }

    @Override
    public void onBackStackChanged() {
        int backStackCount = getChildFragmentManager().getBackStackEntryCount();
        // True only when the stack shrank, for example 3 to 2.
        boolean dec = backStackCount < lastBackStackCount;
        lastBackStackCount = backStackCount;
        ivBack.setVisibility(backStackCount > 1 ? View.VISIBLE : View.GONE);
        // Returning to a shallower level: let the now topmost list refresh itself
        if (dec) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            // The last element of getFragments is taken as the topmost child.
            Fragment lastFragment = fragments.get(fragments.size() - 1);
            if (lastFragment instanceof ContactListFragment) {
                ((ContactListFragment) lastFragment).onBackToTop();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_contact;
    }

    @Override
    public void initViews() {
        // The returned remover is kept so onDestroy can unsubscribe.
        userStarSubscription = FlutterBoost.instance().addEventListener("setUserStar", new EventListener() {
            @Override
            public void onEvent(String event, Map<String, Object> arguments) {
                String targetId = (String) arguments.get("targetId");
                Boolean starred = (Boolean) arguments.get("value");
                // Membership is tested with a freshly built ImKey, so it depends on ImKey's
                // equality.
                boolean isStarred = starredTargets.contains(new ImKey(targetId));
                if (targetId != null && starred != null) {
                    // Adds only when the target is absent and removes only when it is present, so
                    // the list holds no duplicates.
                    if (starred && !isStarred) {
                        starredTargets.add(new ImKey(targetId));
                    } else if (!starred && isStarred) {
                        starredTargets.remove(new ImKey(targetId));
                    }
                }
            }
        });
    }

    @OnFocusChange(R.id.et_search)
    public void searchSelected(EditText editText, boolean selected) {
        if (selected) {
            // Dropping focus right away lets the next tap fire a new focus change and open the
            // search screen again.
            editText.clearFocus();
            startActivity(new Intent(activity, SearchContactActivity.class));
        }
    }
}

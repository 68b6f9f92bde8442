/*
 * Hosts the main tab screen. It builds a bottom TabLayout and a ViewPager2 of fragments from the
 * tab names in the user's permissions, keeps tab selection and page position in step, and drives
 * the toolbar's avatar, presence dot and offline or disconnected hints. initData records the
 * instance, registers a receiver that switches tabs by name, and loads user info, the menu and
 * several server dictionary settings that are cached in key-value storage. FlutterBoost events
 * drive the chat unread badge, the presence colour and the group-application dot, while EventBus
 * delivers update, connection, network and presence notices. A second back press within two
 * seconds sends this activity an exit intent, and onNewIntent then stops the services and
 * finishes.
 */
package com.alvoria.phone.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import api.model.UpdateInfo;
import api.model.User;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvoria.phone.StartupManager;
import com.alvoria.phone.adapter.FragmentTabAdapter;
import com.alvoria.phone.fragment.ContactFragment;
import com.alvoria.phone.fragment.LiveListFragment;
import com.alvoria.phone.fragment.MeFragment;
import com.alvoria.phone.fragment.MeetingFragment;
import com.alvoria.phone.fragment.MyFlutterBoostFragment;
import com.alvoria.phone.fragment.OAFragment;
import com.alvoria.phone.fragment.RoomFragment;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.EcmConnectionState;
import com.alvoria.phone.model.GroupApplyNotify;
import com.alvoria.phone.model.MenuViewModel;
import com.alvoria.phone.model.NetworkState;
import com.alvoria.phone.model.UserStatusNotify;
import com.alvoria.phone.model.WaterMarkConfig;
import com.alvoria.phone.service.CMServer;
import com.alvoria.phone.service.MeetingService;
import com.alvoria.phone.utils.ActivityLifecycleHelper;
import com.alvoria.phone.utils.AppFeatureUtil;
import com.alvoria.phone.utils.AppUpdater;
import com.alvoria.phone.utils.ImageUtil;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.NetworkUtils;
import com.alvoria.phone.utils.NumberUtils;
import com.alvoria.phone.utils.PageTrack;
import com.alvoria.phone.utils.RelayTaskHandler;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.view.NormalDialog;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.StringListener;
import com.mideto.base.json.JsonUtils;
import com.mideto.base.log.AppLogger;
import com.mideto.ulink.poc.R;
import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;

import app.ui.popup.ArrowPopupWindow;

import com.idlefish.flutterboost.EventListener;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.ListenerRemover;

import ecm.EcmClient;

import io.flutter.embedding.android.FlutterActivityLaunchConfigs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面
 */
@PageTrack
public class MainActivity extends BaseActivity {
    /**
     * Holds one page per menu entry. Page i matches tab i because setupTabs adds the fragment and
     * the tab for every name in tabNames inside the same loop iteration.
     */
    @BindView(R.id.vp_container)
    ViewPager2 vpContainer;
    @BindView(R.id.iv_header)
    ImageView ivHeader;
    /**
     * Presence dot over the avatar. It is tinted through getStatusColor by Flutter status events,
     * sticky UserStatusNotify posts and ECM connection states.
     */
    @BindView(R.id.iv_im_status_dot)
    ImageView ivImStatusDot;

    @BindView(R.id.tl_navigation)
    TabLayout tlNavigation;
    /**
     * Banner shown while the network is unavailable. setNoNetworkTipsVisible refuses to show it
     * while the "me" tab is current.
     */
    @BindView(R.id.layout_no_network_tips)
    View noNetworkTips;
    @BindView(R.id.base_tool_bar)
    View toolbar;
    @BindView(R.id.base_toolbar_options)
    View toolbarOptions;
    /**
     * Hint shown while the IM client is not connected. Like the network banner, it is kept hidden
     * on the "me" tab.
     */
    @BindView(R.id.tv_im_status_desc)
    TextView tvImStatusDesc;
    /**
     * Set in initData to the most recently initialised MainActivity, so other code can reach the
     * running screen through this class.
     */
    public static MainActivity instance;
    /**
     * Created in initData and paused and resumed with the activity. The null checks in onPause and
     * onResume cover the time before initData has run.
     */
    private ActivityLifecycleHelper lifecycleHelper;
    /**
     * Menu entries in display order. Index i is both tab i and page i, so every position-based
     * lookup in the listeners and the receiver reads this list.
     */
    private ArrayList<MenuViewModel> menuItems;
    /**
     * Tab keys matched against the permission strings. The icon and label arrays are parallel to
     * this one, so index 5 ("me") pairs ic_user, ic_user_selected and R.string.mine.
     */
    private final String[] tabNames = {"conf", "contact", "workspace", "room", "liveroom", "me","chat"};
    private final int[] normalIcons = {R.drawable.ic_meeting, R.drawable.ic_contacts, R.drawable.ic_developing,
            R.drawable.ic_developing, R.drawable.ic_live_room, R.drawable.ic_user,R.drawable.ic_message};
    private final int[] selectedIcons = {R.drawable.ic_meeting_selected, R.drawable.ic_contacts_selected,
            R.drawable.ic_developing_selected, R.drawable.ic_developing_selected, R.drawable.ic_live_room_selected,
            R.drawable.ic_user_selected,R.drawable.ic_message_selected};
    private final int[] tabLabelRes = {R.string.meeting, R.string.contacts, R.string.work, R.string.work, R.string.live_room,
            R.string.mine,R.string.message};
    private final int[] tabLabelResAlt = {R.string.meeting, R.string.contacts, R.string.work, R.string.work, R.string.live_room,
            R.string.mine,R.string.message};
    /**
     * Name of the page currently shown. onPageSelected sets it, and it stays null until the first
     * page selection. The visibility setters read it to keep both hints hidden on "me".
     */
    private String currentTabName;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * is always more than 2000 ms later and only shows the toast.
     */
    private long lastBackPressTime;
    /**
     * FlutterBoost listener handles, assigned only when the menu contains "chat". onDestroy
     * removes each one that is non-null.
     */
    private ListenerRemover unreadCountListener;
    private ListenerRemover userStatusListener;
    private ListenerRemover groupApplyListener;

    /**
     * Restores the normal icon and label of a tab that lost selection. The tab position indexes
     * menuItems, so the tabs must have been built from the current menuItems list.
     */
    private void resetUnselectedTab(TabLayout.Tab tab) {
        if (tab == null) return;
        View tabView = tab.getCustomView();
        int position = tab.getPosition();
        if (tabView != null) {
            ImageView icon = tabView.findViewById(R.id.icon);
            TextView label = tabView.findViewById(R.id.text1);
            icon.setImageBitmap(ImageUtil.getResourceBitmap(MainActivity.this, menuItems.get(position).getNormalIcon()));
            label.setText(menuItems.get(position).getLabel());
        }
    }

    /**
     * Counterpart of resetUnselectedTab that applies the selected icon. It is called by the tab
     * listener, by the switch-tab receiver and once for tab 0 at the end of setupTabs.
     */
    private void applySelectedTab(TabLayout.Tab tab) {
        if (tab == null) return;
        View tabView = tab.getCustomView();
        int position = tab.getPosition();
        if (tabView != null) {
            ImageView icon = tabView.findViewById(R.id.icon);
            TextView label = tabView.findViewById(R.id.text1);
            icon.setImageBitmap(ImageUtil.getResourceBitmap(MainActivity.this, menuItems.get(position).getSelectedIcon()));
            label.setText(menuItems.get(position).getLabel());
        }
    }

    /**
     * Prompts only when notifications are disabled for the app. Nothing records a refusal, so each
     * call of loadInitialData while notifications stay off shows the dialog again.
     */
    private void showNotificationPermissionDialog() {
        final NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        final boolean bPermission = manager.areNotificationsEnabled();
        // The confirm button dismisses the dialog and opens the system settings through
        // onNotificationSettingsClick. The refuse button only dismisses it.
        if (!bPermission) {
            new NormalDialog(this)
                    .setTitle(getString(R.string.prompt))
                    .setContent("为了能及时接收到会议开始提醒，请打开通知开关。")
                    .setYesOnclickListener("进入设置",
                            (view, dialog) ->
                                    onNotificationSettingsClick(view,dialog)).setNoOnclickListener("拒绝",
                            (view, dialog) ->
                                    dialog.dismiss()).show();
        }
    }

    /**
     * Resets startup state and logs out of the ECM client first. It then sends MainActivity an
     * intent with "exit" true, which onNewIntent handles by stopping both services and finishing.
     */
    private void exitApp() {
        StartupManager.getInstance().reset();
        EcmClient.getInstance().logout();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("exit", true);
        startActivity(intent);
    }

    /**
     * Inflates one navigation item with no parent, so no layout params come from the TabLayout.
     * The view starts with the normal icon, and the same layout holds the tv_subscript badge and
     * the iv_red_dot used by the FlutterBoost listeners.
     */
    private View createTabView(MenuViewModel model) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_navigation_item, null);
        TextView tabName = view.findViewById(R.id.text1);
        ImageView tabIcon = view.findViewById(R.id.icon);
        tabName.setText(model.getLabel());
        tabIcon.setImageResource(model.getNormalIcon());
        return view;
    }

    /**
     * Maps a presence code string to a dot colour. Codes "0" to "3" each have their own colour,
     * while "4", null, empty or any other code share the colour used for empty. For example,
     * Integer status 2 becomes "2" and then #F35449.
     */
    private int getStatusColor(String onlineStatus) {
        if (TextUtils.isEmpty(onlineStatus)) {
            return Color.parseColor("#CDCDCD");
        }
        switch (onlineStatus) {
            case "0": {
                return Color.parseColor("#1EE55A");
            }
            case "1": {
                return Color.parseColor("#EEA43C");
            }
            case "2": {
                return Color.parseColor("#F35449");
            }
            case "3": {
                return Color.parseColor("#807F7F");
            }
            case "4":
            default:
                return Color.parseColor("#CDCDCD");
        }
    }


    /**
     * Text counterpart of getStatusColor. Only "0" to "3" get a label, and every other code,
     * including "4", yields an empty string.
     */
    private String getStatusText(String onlineStatus) {
        if (TextUtils.isEmpty(onlineStatus)) {
            return "";
        }
        switch (onlineStatus) {
            case "0": {
                return "在线";
            }
            case "1": {
                return "离开";
            }
            case "2": {
                return "请勿打扰";
            }
            case "3": {
                return "隐身";
            }
        }
        return "";
    }


    /**
     * Fallback menu with the single "me" entry, built from index 5 of the parallel arrays with
     * sort value 1. It replaces menuItems before building tabs, so position lookups see the
     * one-entry list.
     */
    private void setDefaultMenu() {
        menuItems = new ArrayList<>();
        menuItems.add(new MenuViewModel(tabNames[5],
                getString(tabLabelRes[5]), selectedIcons[5], normalIcons[5], 1));
        setupTabs(menuItems);
    }

    /**
     * MeetingService starts only when the login screen set JumpFromLogin. loadUserInfo runs before
     * loadMenu, so the header already carries the User tag that the chat presence listener
     * updates.
     */
    private void loadInitialData() {
        if (getIntent().getBooleanExtra("JumpFromLogin", false)) {
            startMeetingService();
        }
        loadUserInfo();
        loadMenu();
        loadConfigs();
        RelayTaskHandler.resume(this);
        showNotificationPermissionDialog();
    }

    /**
     * Null permissions fall back to the default "me" menu. Otherwise each known tab name found in
     * the permission list becomes an entry whose sort value is its position in that list, so the
     * server's order decides the tab order.
     */
    private void loadMenu() {
        List<String> permissions = UserSession.getPermissions();
        if (permissions == null) {
            setDefaultMenu();
        } else {
            menuItems = new ArrayList<>();
            for (int i = 0; i < tabNames.length; i++) {
                String tabName = tabNames[i];
                // Names in the permissions that are not in tabNames are ignored. A duplicate name
                // counts at its first position, and an empty list yields no entries, which
                // setupTabs answers with a toast and the default menu.
                int index = permissions.indexOf(tabName);
                if (index != -1) {
                    MenuViewModel model = new MenuViewModel();
                    model.setName(tabName);
                    model.setLabel(getString(tabLabelRes[i]));
                    model.setNormalIcon(normalIcons[i]);
                    model.setSelectedIcon(selectedIcons[i]);
                    model.setSort(index);
                    menuItems.add(model);
                }
            }
            // Ascending by permission position. For example, permissions ["me","conf"] give conf
            // sort 1 and me sort 0, so the tabs read me, conf. Subtraction cannot overflow because
            // both values are non-negative list indexes.
            Collections.sort(menuItems, new Comparator<MenuViewModel>() {
                @Override
                public int compare(MenuViewModel o1, MenuViewModel o2) {
                    return o1.getSort() - o2.getSort();
                }
            });
            // Chat is dropped when the feature is unavailable, even if it was granted. The break
            // right after remove ends the for-each before the changed list is iterated again,
            // which would otherwise throw ConcurrentModificationException.
            if (!AppFeatureUtil.isChatAvailable()) {
                for (MenuViewModel menuItem : menuItems) {
                    if ("chat".equals(menuItem.getName())) {
                        menuItems.remove(menuItem);
                        break;
                    }
                }
            }
            setupTabs(menuItems);
        }
    }

    /**
     * The User stored as the header tag is the shared record that the presence handlers update and
     * that openUserSettings reads. The avatar load is posted to run on a later main-thread turn.
     */
    private void loadUserInfo() {
        User user = UserSession.getCurrentUser();
        if (user != null) {
            ivHeader.setTag(user);
            ivHeader.post(new Runnable() {
                @Override
                public void run() {
                    ImageUtil.loadRoundedAvatar(ivHeader, user.getPhotoPath(), user.getName());
                }
            });
        }
        // The dot is hidden only when ecm_binding is false and chat is unavailable. An unset
        // ecm_binding counts as true here, unlike in onEcmStatus, where it defaults to false.
        if (!MmkvStore.getBoolean("ecm_binding", true) && !AppFeatureUtil.isChatAvailable()) {
            ivImStatusDot.setVisibility(View.GONE);
        } else {
            ivImStatusDot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates a fragment and a tab for each menu entry in order, so tab, page and menus index line
     * up. With no tabs it falls back to the default menu and returns before any adapter or
     * listener is installed.
     */
    private void setupTabs(ArrayList<MenuViewModel> menus) {
        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager(), getLifecycle());
        for (MenuViewModel model : menus) {
            Fragment fragment = null;
            String name = model.getName();
            switch (name) {
                case "conf": {
                    fragment = new MeetingFragment();
                    adapter.addFragment(fragment);
                }
                break;

                case "contact": {
                    fragment = new ContactFragment();
                    adapter.addFragment(fragment);
                }
                break;
                case "workspace": {
                    fragment = new OAFragment();
                    adapter.addFragment(fragment);
                }
                break;
                case "room":{
                    fragment=new RoomFragment();
                    adapter.addFragment(fragment);
                }
                break;
                case "liveroom":{
                    fragment=new LiveListFragment();
                    adapter.addFragment(fragment);
                }
                break;
                case "me": {
                    fragment = new MeFragment();
                    adapter.addFragment(fragment);
                }
                break;
                case "chat": {
                    // The unread count arrives as a String under "count" and is parsed with a
                    // default of 0. For example, "120" shows "99+", "7" shows "7", and "0" or
                    // unparseable text hides the badge. The chat tab is located by name because
                    // its position depends on the sort.
                    unreadCountListener = FlutterBoost.instance().addEventListener("getTotalUnreadCount", new EventListener() {
                        @Override
                        public void onEvent(String key, Map<String, Object> args) {
                            LogUtils.logDebug("MainActivity", "key: " + key + ", args: " + JsonUtils.toJson(args));
                            Object count = args.get("count");
                            if (count instanceof String) {
                                int unreadCount = NumberUtils.parseInt((String) count, 0);
                                for (int i = 0; i < menus.size(); i++) {
                                    if ("chat".equals(menus.get(i).getName())) {
                                        TabLayout.Tab tab = tlNavigation.getTabAt(i);
                                        TextView subscriptView = tab.getCustomView().findViewById(R.id.tv_subscript);
                                        if (unreadCount > 0) {
                                            subscriptView.setText(unreadCount > 99 ? "99+" : String.valueOf(unreadCount));
                                            subscriptView.setVisibility(View.VISIBLE);
                                        } else {
                                            subscriptView.setVisibility(View.GONE);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    });
                    // The status arrives as an Integer. The listener tints the dot, writes the
                    // code into the tagged User so the settings popup shows it, and posts a sticky
                    // UserStatusNotify so later subscribers, including receiveUserStatus here, get
                    // the latest value.
                    userStatusListener = FlutterBoost.instance().addEventListener("serviceUserStatusChange", new EventListener() {
                        @Override
                        public void onEvent(String key, Map<String, Object> args) {
                            Object status = args.get("status");
                            if (status instanceof Integer) {
                                LogUtils.logDebug("MainActivity", "serviceUserStatusChange：" + status);
                                ivImStatusDot.setColorFilter(getStatusColor(String.valueOf(status)));
                                Object tag = ivHeader.getTag();
                                if (tag instanceof User) {
                                    User user = (User) tag;
                                    user.setOnlineStatus(String.valueOf(status));
                                    ivHeader.setTag(tag);
                                }
                                EventBus.getDefault().postSticky(new UserStatusNotify((Integer) status));
                            }
                        }
                    });
                    // Shows the contact tab's red dot when the Integer count is above 0. The
                    // sticky GroupApplyNotify is posted inside the loop, so it goes out only when
                    // a contact tab exists.
                    groupApplyListener = FlutterBoost.instance().addEventListener("groupApplyNotify", new EventListener() {
                        @Override
                        public void onEvent(String key, Map<String, Object> args) {
                            Object count = args.get("count");
                            if (count instanceof Integer) {
                                for (int i = 0; i < menus.size(); i++) {
                                    if ("contact".equals(menus.get(i).getName())) {
                                        TabLayout.Tab tab = tlNavigation.getTabAt(i);
                                        ImageView ivRedDot = tab.getCustomView().findViewById(R.id.iv_red_dot);
                                        ivRedDot.setVisibility((int) count > 0 ? View.VISIBLE : View.GONE);
                                        EventBus.getDefault().postSticky(new GroupApplyNotify((Integer) count));
                                        break;
                                    }
                                }
                            }
                        }
                    });
                    // Flutter page "home" is hosted in a fragment, and the engine is kept alive
                    // when the fragment is destroyed.
                    fragment = new MyFlutterBoostFragment.Builder().destroyEngineWithFragment(false).url("home").build();
                    adapter.addFragment(fragment);
                }
                break;
                default: {

                }
                break;
            }
            // A tab is added for every entry, including names that reach the empty default case.
            // Names from loadMenu all come from tabNames, which each have a fragment case.
            TabLayout.Tab tab = tlNavigation.newTab().setCustomView(createTabView(model));
            tlNavigation.addTab(tab);
        }
        // The fallback calls setupTabs again with the one-entry "me" menu, which always adds a
        // tab, so it runs at most once more.
        if(tlNavigation.getTabCount()==0){
            ToastUtils.show(this, "获取菜单为空");
            setDefaultMenu();
            return;
        }
        vpContainer.setAdapter(adapter);
        // Keeps pages within five positions of the current one created, so with at most seven tabs
        // most fragments survive tab switches.
        vpContainer.setOffscreenPageLimit(5);


        // Handles the tab-to-page direction. Selecting a tab applies the selected look and jumps
        // to the page without animation, and unselecting restores the normal look.
        tlNavigation.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                LogUtils.logDebug("MainActivity", "onTabReselected:" + tab.getPosition());
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                LogUtils.logDebug("MainActivity", "onTabSelected:" + tab.getPosition());
                applySelectedTab(tab);
                vpContainer.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                LogUtils.logDebug("MainActivity", "onTabUnselected:" + tab.getPosition());
                resetUnselectedTab(tab);
            }
        });
        // Handles the page-to-tab direction. A swipe or programmatic page change selects the
        // matching tab, records currentTabName and sets the toolbar, swipe and hint visibility for
        // that tab.
        vpContainer.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Guards against a page position with no menu entry or no tab. getTabAt would
                // return null in those cases.
                if(position<menus.size()){
                    if(position>=tlNavigation.getTabCount()){
                        return;
                    }
                    TabLayout.Tab tab = tlNavigation.getTabAt(position);
                    // Selecting an already selected tab only fires onTabReselected, so the jump
                    // from onTabSelected does not loop back here.
                    tab.select();
                    currentTabName = menus.get(position).getName();
                    // Toolbar visibility and swipe are both set more than once on this path. The
                    // later checks win: swipe follows the chat/workspace check, and the toolbar
                    // follows the "me" check, which keeps it hidden on workspace.
                    if("workspace".equals(currentTabName)){
                        toolbar.setVisibility(View.GONE);
                        vpContainer.setUserInputEnabled(false);
                    }else{
                        toolbar.setVisibility(View.VISIBLE);
                        vpContainer.setUserInputEnabled(true);
                    }
                    if("chat".equals(currentTabName) || "workspace".equals(currentTabName)){
                        vpContainer.setUserInputEnabled(false);
                    }else{
                        vpContainer.setUserInputEnabled(true);
                    }
                    if ("me".equals(currentTabName)) {
                        toolbar.setVisibility(View.GONE);
                        setNoNetworkTipsVisible(false);
                        setImStatusDescVisible(false);
                    } else {
                        toolbar.setVisibility("workspace".equals(currentTabName) ? View.GONE : View.VISIBLE);
                        // Off the "me" tab, both hints are re-evaluated from the current network
                        // and IM state, because the setters skip showing them while "me" is
                        // current.
                        setNoNetworkTipsVisible(!NetworkUtils.isNetworkAvailable(MainActivity.this));
                        setImStatusDescVisible(!EcmClient.getInstance().isConnected());
                    }
                }
            }
        });
        // TabLayout selects the first tab as it is added, before this listener existed, so tab 0's
        // selected look is applied here by hand.
        applySelectedTab(tlNavigation.getTabAt(0));
    }

    /**
     * Closes the prompt before leaving for the system settings screen.
     */
    private void onNotificationSettingsClick(View view, Dialog dialog) {
        dialog.dismiss();
        openNotificationSettings();
    }

    /**
     * On Android O and above the intent gets the package and channel extras. The action and the
     * app_package and app_uid extras are then set on every version, so newer devices receive both
     * sets of extras.
     */
    private void openNotificationSettings() {
        try {
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                intent.putExtra("android.intent.extra.CHANNEL_ID", "" + getApplicationInfo().uid);
            }
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", "" + getApplicationInfo().uid);
            startActivity(intent);
        } catch (Exception exception) {
            exception.printStackTrace();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        }
    }


    /**
     * Stores app_state_show_config as true only when data.value is exactly "true". Any other value
     * or a JSON error stores false, and a network failure leaves the previous value in place.
     */
    private void fetchShowConfig() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", "APP_STATE_SHOW_CONFIG");
            json.put("dkey", "state_show_config");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // All the dictionary fetches post a type and dkey body to the same endpoint with the VMS
        // token. Their callbacks arrive asynchronously and in no fixed order.
        HttpClient2.getInstance()
                .newRequest(Config.getVmsUrl() + "/admin/api/v2/dict/getDictionary")
                .addHeader("Authorization", Config.getVmsToken())
                .jsonBody(json)
                .post()
                .enqueue(new StringListener() {
                    @Override
                    public void onFailure(int error, String msg) {
                        LogUtils.logError("MainActivity", "查询会议类型失败：" + msg);
                    }

                    @Override
                    public void onSuccess(String res) {
                        try {
                            JSONObject object = new JSONObject(res);
                            String value = object.getJSONObject("data").getString("value");
                            if ("true".equals(value)) {
                                //显示
                                MmkvStore.putBoolean("app_state_show_config", true);
                            } else {
                                //隐藏
                                MmkvStore.putBoolean("app_state_show_config", false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            //隐藏
                            MmkvStore.putBoolean("app_state_show_config", false);
                        }
                    }
                });
    }

    /**
     * Fires five independent dictionary requests back to back. None of them waits for or reads the
     * result of another.
     */
    private void loadConfigs() {
        fetchWatermarkConfig();
        fetchConfType();
        fetchPasswordLength();
        fetchShowConfig();
        fetchP2pType();
    }

    /*
     * 获取会议类型配置
     */
    private void fetchConfType() {
        // An empty dkey asks for the whole CONFTYPE dictionary. Each item of the data array is
        // stored as a string under its own key, so the server decides the stored keys.
        JSONObject json = new JSONObject();
        try {
            json.put("type", "CONFTYPE");
            json.put("dkey", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2.getInstance()
                .newRequest(Config.getVmsUrl() + "/admin/api/v2/dict/getDictionary")
                .addHeader("Authorization", Config.getVmsToken())
                .jsonBody(json)
                .post()
                .enqueue(new StringListener() {
                    @Override
                    public void onFailure(int error, String msg) {
                        LogUtils.logError("MainActivity", "查询会议类型失败：" + msg);
                    }

                    @Override
                    public void onSuccess(String res) {
                        try {
                            JSONObject object = new JSONObject(res);
                            // A missing or non-array data field stores nothing. optString turns a
                            // missing key or value into an empty string.
                            JSONArray values = object.optJSONArray("data");
                            if (values != null) {
                                for (int i = 0; i < values.length(); i++) {
                                    JSONObject jsonItem = (JSONObject) values.get(i);
                                    MmkvStore.putString(jsonItem.optString("key"), jsonItem.optString("value"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /*
     * 获取点对点接口的类型
     */
    private void fetchP2pType() {
        // Stores data.value under p2p_type. A missing data object or value throws JSONException,
        // which removes the key so no earlier value lingers. A network failure keeps the old
        // value.
        JSONObject json = new JSONObject();
        try {
            json.put("type", "SYSSETTING");
            json.put("dkey", "p2pType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2.getInstance()
                .newRequest(Config.getVmsUrl() + "/admin/api/v2/dict/getDictionary")
                .addHeader("Authorization", Config.getVmsToken())
                .jsonBody(json)
                .post()
                .enqueue(new StringListener() {
                    @Override
                    public void onFailure(int error, String msg) {
                        LogUtils.logError("MainActivity", "查询点对点类型失败：" + msg);
                    }

                    @Override
                    public void onSuccess(String res) {
                        try {
                            JSONObject object = new JSONObject(res);
                            String value = object.getJSONObject("data").getString("value");
                            MmkvStore.putString("p2p_type", value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            MmkvStore.remove("p2p_type");
                        }
                    }
                });
    }

    /*
     * 获取会议密码长度配置
     */
    private void fetchPasswordLength() {
        // Writes pwd_length only when data.key is "passwordLength". A missing value defaults to
        // "0", so "6" stores 6, while a JSON error or a NumberFormatException from the parse
        // stores 0.
        JSONObject json = new JSONObject();
        try {
            json.put("type", "CONFCONFIG");
            json.put("dkey", "passwordLength");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2.getInstance()
                .newRequest(Config.getVmsUrl() + "/admin/api/v2/dict/getDictionary")
                .addHeader("Authorization", Config.getVmsToken())
                .jsonBody(json)
                .post()
                .enqueue(new StringListener() {
                    @Override
                    public void onFailure(int error, String msg) {
                        LogUtils.logError("MainActivity", "查询密码长度失败：" + msg);
                    }

                    @Override
                    public void onSuccess(String res) {
                        try {
                            JSONObject object = new JSONObject(res);
                            JSONObject data = object.optJSONObject("data");
                            if (data != null) {
                                if ("passwordLength".equals(data.optString("key"))) {
                                    String value = data.optString("value", "0");
                                    int pwdLength = NumberUtils.parseInt(value);
                                    MmkvStore.putInt("pwd_length", pwdLength);
                                }
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            MmkvStore.putInt("pwd_length", 0);
                        } catch (NumberFormatException ex) {
                            MmkvStore.putInt("pwd_length", 0);
                        }

                    }
                });
    }

    /*
     * 获取水印配置
     */
    private void fetchWatermarkConfig() {
        // data.value is itself JSON text that is parsed into WaterMarkConfig. The config is cached
        // as a parcelable and posted non-sticky on EventBus, so only registered subscribers hear
        // the change. Failures keep the cached config.
        JSONObject json = new JSONObject();
        try {
            json.put("type", "APPFUNCTIONS");
            json.put("dkey", "watermark");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2.getInstance()
                .newRequest(Config.getVmsUrl() + "/admin/api/v2/dict/getDictionary")
                .addHeader("Authorization", Config.getVmsToken())
                .jsonBody(json)
                .post()
                .enqueue(new StringListener() {
                    @Override
                    public void onFailure(int error, String msg) {
                    }

                    @Override
                    public void onSuccess(String res) {
                        try {
                            JSONObject object = new JSONObject(res);
                            JSONObject data = object.optJSONObject("data");
                            if (data != null) {
                                String key = data.optString("key");
                                if ("watermark".equals(key)) {
                                    String value = data.getString("value");
                                    WaterMarkConfig config = JsonUtils.fromJson(value, WaterMarkConfig.class);
                                    MmkvStore.putParcelable("watermark_config", config);
                                    EventBus.getDefault().post(config);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Handles the "switchTab" broadcast carrying a TabName extra. It finds the entry with that
     * name, styles its tab and moves the pager, and onPageSelected then selects the tab. An
     * unknown name changes nothing.
     */
    class SwitchTabReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String tabName = intent.getStringExtra("TabName");
            LogUtils.logDebug("MainActivity", "切换TAB：" + tabName);
            for (int i = 0; i < menuItems.size(); i++) {
                if (menuItems.get(i).getName().equals(tabName)) {
                    // Stops when the views are not bound yet or when there are fewer tabs than
                    // menu entries, because getTabAt would otherwise return null.
                    if (tlNavigation == null || i >= tlNavigation.getTabCount()) {
                        break;
                    }
                    TabLayout.Tab tab = tlNavigation.getTabAt(i);
                    applySelectedTab(tab);
                    vpContainer.setCurrentItem(tab.getPosition(), false);
                }
            }
        }
    }

    /**
     * On Android 13 and above the receiver is registered as not exported, so apps other than this
     * one cannot deliver "switchTab" to it.
     */
    private void registerSwitchTabReceiver() {
        SwitchTabReceiver switchTabReceiver = new SwitchTabReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("switchTab");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(switchTabReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(switchTabReceiver, filter);
        }
    }


    /**
     * Posts through runOnUiThread because the IM connection callbacks may arrive off the main
     * thread, and runOnUiThread runs the change at once when already on it. Showing the hint is
     * skipped on "me", while hiding it always happens.
     */
    private void setImStatusDescVisible(boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    if ("me".equals(currentTabName)) {
                        return;
                    }
                    tvImStatusDesc.setVisibility(View.VISIBLE);
                } else {
                    tvImStatusDesc.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onConnectionLost() {
        super.onConnectionLost();
        // A lost connection shows the disconnected hint, and onImConnected clears it.
        setImStatusDescVisible(true);
    }

    @Override
    public void onImConnected() {
        super.onImConnected();
        setImStatusDescVisible(false);
    }

    /**
     * A closed connection shows the disconnected hint, which stays visible until onImConnected
     * hides it.
     */
    @Override
    public void onImDisconnected() {
        super.onImDisconnected();
        setImStatusDescVisible(true);
    }

    @Override
    public void initView() {
        // Uses the toolbar as the title bar under the status bar, with dark status bar icons.
        ImmersionBar.with(this)
                .titleBar(R.id.base_tool_bar)
                .statusBarDarkFont(true)
                .init();
        // Must run after view binding, because it reads vpContainer's internal RecyclerView.
        reduceViewPagerSwipeSensitivity();
        setTouchDelegateEnabled(true);
        // Built over the first child of the content view, which is the root of activity_main.
        new GroupTouchDelegate((ViewGroup) (((ViewGroup) findViewById(android.R.id.content)).getChildAt(0)));
    }

    /**
     * Sticky, so an update notice posted before this subscriber registered is still delivered. The
     * update dialog then opens on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void checkUpdate(UpdateInfo updateInfo) {
        AppLogger.debug("MainActivity", "收到更新");
        AppUpdater.showUpdateDialog(this, updateInfo);
    }

    /**
     * Passes the stored terminal name and auth credentials to MeetingService as extras. Unset keys
     * become empty strings.
     */
    private void startMeetingService() {
        Intent intent = new Intent(this, MeetingService.class);
        String terminalName = MmkvStore.getString("sp_ecm_terminal_name", "");
        String authUser = MmkvStore.getString("sp_auth_user", "");
        String authPwd = MmkvStore.getString("sp_auth_pwd", "");

        intent.putExtra("TerminalName", terminalName);
        intent.putExtra("AuthUser", authUser);
        intent.putExtra("AuthPwd", authPwd);

        startServiceCompat(intent);
    }

    /**
     * From Android O on, a background start must go through startForegroundService, and the
     * service then has to call startForeground promptly.
     */
    private void startServiceCompat(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is treated as the overlay permission request. If overlays are still not
        // allowed on return, a toast says the meeting floating window cannot open.
        if ((requestCode == 1) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            if (!Settings.canDrawOverlays(this)) {
                ToastUtils.show(this, "权限授予失败，无法在会议中开启悬浮窗");
            }
        }
    }

    /**
     * Uses reflection to reach ViewPager2's private RecyclerView and multiply its touch slop by 5.
     * For example, a slop of 8 px becomes 40 px before a drag starts paging. If either field is
     * missing, the stack trace is printed and the default slop stays.
     */
    private void reduceViewPagerSwipeSensitivity() {
        try {
            Field recyclerViewField = ViewPager2.class.getDeclaredField("mRecyclerView");
            recyclerViewField.setAccessible(true);
            RecyclerView recyclerView = (RecyclerView) recyclerViewField.get(vpContainer);

            Field touchSlopField = RecyclerView.class.getDeclaredField("mTouchSlop");
            touchSlopField.setAccessible(true);
            int mTouchSlop = (int) touchSlopField.get(recyclerView);
            touchSlopField.set(recyclerView, mTouchSlop * 5);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the FlutterBoost listeners so engine events stop reaching this activity. They stay
     * null when the menu had no chat tab.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unreadCountListener != null) {
            unreadCountListener.remove();
        }
        if (userStatusListener != null) {
            userStatusListener.remove();
        }
        if (groupApplyListener != null) {
            groupApplyListener.remove();
        }
    }

    /**
     * Ignored when chat is available, because Flutter presence events drive the dot then.
     * Otherwise visibility follows ecm_binding, defaulting to false, and code 200 gets the "0"
     * colour while any other code gets the "4" colour.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEcmStatus(EcmConnectionState state) {
        if (AppFeatureUtil.isChatAvailable()) {
            return;
        }
        if (!MmkvStore.getBoolean("ecm_binding", false)) {
            ivImStatusDot.setVisibility(View.GONE);
        } else {
            ivImStatusDot.setVisibility(View.VISIBLE);
        }
        if (state.getCode().intValue() == 200) {
            ivImStatusDot.setColorFilter(getStatusColor("0"));
        } else {
            ivImStatusDot.setColorFilter(getStatusColor("4"));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initData() {
        // The instance is recorded first. The tab receiver must be registered before
        // loadInitialData builds the tabs it switches.
        instance = this;
        lifecycleHelper = new ActivityLifecycleHelper(this);
        registerSwitchTabReceiver();
        loadInitialData();
    }

    /**
     * Back first goes to dispatchKeyDown, which may consume it. For example, presses at 10000 and
     * 11500 ms differ by 1500, which is at most 2000, so the app exits. A second press at 13000
     * instead would only show the toast again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dispatchKeyDown(keyCode, event)) {
                return true;
            }
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastUtils.show(this, "再按一次退出程序");
                lastBackPressTime = System.currentTimeMillis();
            } else {
                // 退出App
                exitApp();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only a new state of -1 shows the banner, and any other value hides it. Main-thread delivery
     * lets the setter touch the view directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkStatus(NetworkState state) {
        setNoNetworkTipsVisible(state.getNewNetState() == -1);
    }

    /**
     * Unlike setImStatusDescVisible, this touches the view directly, so it must be called on the
     * main thread.
     */
    private void setNoNetworkTipsVisible(boolean visible) {
        if (visible) {
            if ("me".equals(currentTabName)) {
                return;
            }
            noNetworkTips.setVisibility(View.VISIBLE);
        } else {
            noNetworkTips.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // The exit extra from exitApp stops CMServer and MeetingService before finishing this
            // activity.
            if (intent.getBooleanExtra("exit", false)) {
                // 停止服务
                stopService(new Intent(this, CMServer.class));
                stopService(new Intent(this, MeetingService.class));
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (lifecycleHelper != null) {
            lifecycleHelper.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lifecycleHelper != null) {
            lifecycleHelper.resume();
        }

        // Both hints are re-evaluated on resume because network and IM state may have changed
        // while the activity was paused.
        setNoNetworkTipsVisible(!NetworkUtils.isNetworkAvailable(this));
        setImStatusDescVisible(!EcmClient.getInstance().isConnected());
    }

    /**
     * Opens the options popup on the toolbar button. The group creation entry and its divider
     * appear only when chat is available and the user holds chat:createGroup.
     */
    @OnClick(R.id.base_toolbar_options)
    public void openOptions() {
        final ArrowPopupWindow popupWindow = new ArrowPopupWindow(toolbarOptions, R.layout.layout_header_options) {
            @Override
            protected void onViewCreated(View contentView) {
                if (AppFeatureUtil.isChatAvailable() && UserSession.hasPermission("chat:createGroup")) {
                    contentView.findViewById(R.id.ll_group).setVisibility(View.VISIBLE);
                } else {
                    contentView.findViewById(R.id.split_line).setVisibility(View.GONE);
                    contentView.findViewById(R.id.ll_group).setVisibility(View.GONE);
                }
                // Scan opens ManualJoinActivity with the register_user and open_scanner flags set.
                contentView.findViewById(R.id.ll_scan).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissImmediately();
                        Intent intent = new Intent(MainActivity.this, ManualJoinActivity.class);
                        intent.putExtra("register_user", true);
                        intent.putExtra("open_scanner", true);
                        startActivity(intent);
                    }
                });
                contentView.findViewById(R.id.ll_group).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissImmediately();
                        // Opens the Flutter page_userSelect page with pageFor createGroup on the
                        // cached engine, started from FlutterBoost's current activity. The engine
                        // is not destroyed when that activity closes.
                        Map<String, Object> map = new HashMap<>();
                        map.put("pageFor", "createGroup");
                        FlutterBoostActivity.CachedEngineIntentBuilder builder =
                                new FlutterBoostActivity.CachedEngineIntentBuilder(MyFlutterBoostActivity.class)
                                        .backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.opaque)
                                        .destroyEngineWithActivity(false).url("page_userSelect").urlParams(map);
                        Intent intent = builder.build(FlutterBoost.instance().currentActivity());
                        FlutterBoost.instance().currentActivity().startActivity(intent);
                    }
                });
            }
        };
        popupWindow.setArrowGravity(257)
                .setArrowBackgroundColor(Color.WHITE)
                .setArrowShadowColor(Color.parseColor("#33000000"))
                .setArrowHeight(6)
                .setArrowRadius(4)
                .setArrowExtraOffsetX(-12)
                .setArrowExtraOffsetY(-10)
                .setArrowShadowSize(10)
                .setPositionFlags(Gravity.BOTTOM)
                .setOffsetX(10)
                .setOffsetY(-10)
                .setDimBackground(false)
                .setDismissible(true)
                .show();
    }

    @OnClick(R.id.iv_header)
    public void openUserSettings() {
        // The tag is set only in loadUserInfo, so with no current user the popup does not open.
        final User user = (User) ivHeader.getTag();
        if (user == null) {
            return;
        }
        ArrowPopupWindow popupWindow = new ArrowPopupWindow(ivHeader, R.layout.layout_user_settings) {
            @Override
            protected void onViewCreated(View contentView) {
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissImmediately();
                        Intent intent = new Intent(MainActivity.this, ContainerActivity.class);
                        intent.putExtra("content_type", 6);
                        // Reads the status from the User at click time, so the latest presence
                        // update reaches ContainerActivity with content type 6.
                        intent.putExtra("user_status", user.getOnlineStatus());
                        startActivity(intent);
                    }
                };
                // This local ivHeader is the popup's own avatar view and shadows the toolbar field
                // for the rest of onViewCreated.
                ImageView ivHeader = contentView.findViewById(R.id.iv_header);
                TextView tvUserName = contentView.findViewById(R.id.tv_user_name);
                TextView tvOrgName = contentView.findViewById(R.id.tv_org_name);
                TextView tvUserStatus = contentView.findViewById(R.id.tv_user_status);
                ImageView ivUserStatus = contentView.findViewById(R.id.iv_user_status);
                ImageView ivUserStatusMore = contentView.findViewById(R.id.iv_user_status_more);
                View splitLine = contentView.findViewById(R.id.split_line);
                // The status row appears only with chat. The label and colour come from the tagged
                // User's code, which the presence handlers keep up to date.
                if (AppFeatureUtil.isChatAvailable()) {
                    tvUserStatus.setText(getStatusText(user.getOnlineStatus()));
                    ivUserStatus.setColorFilter(getStatusColor(user.getOnlineStatus()));
                    ivUserStatusMore.setVisibility(View.VISIBLE);
                } else {
                    splitLine.setVisibility(View.GONE);
                    ivUserStatus.setVisibility(View.GONE);
                    tvUserStatus.setVisibility(View.GONE);
                    ivUserStatusMore.setVisibility(View.GONE);
                }
                ivUserStatus.setOnClickListener(listener);
                tvUserStatus.setOnClickListener(listener);
                ivUserStatusMore.setOnClickListener(listener);
                ivHeader.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageUtil.loadRoundedAvatar(ivHeader, user.getPhotoPath(), user.getName());
                    }
                });
                tvUserName.setText(user.getName());
                // A user without an organisation shows an empty organisation line.
                tvOrgName.setText(user.getOrganization() != null ? user.getOrganization().getName() : "");
            }
        };
        popupWindow.setArrowGravity(65)
                .setArrowBackgroundColor(Color.WHITE)
                .setArrowShadowColor(Color.parseColor("#33000000"))
                .setArrowHeight(6)
                .setArrowRadius(4)
                .setArrowExtraOffsetX(10)
                .setArrowExtraOffsetY(0)
                .setArrowShadowSize(10)
                .setPositionFlags(Gravity.BOTTOM)
                .setOffsetX(-10)
                .setOffsetY(0)
                .setDimBackground(false)
                .setDismissible(true)
                .show();

    }

    /**
     * Sticky, so the latest status posted by the Flutter listener or elsewhere is delivered on
     * registration. The dot colour changes only with chat, but the tagged User is updated and the
     * dot is made visible either way.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void receiveUserStatus(UserStatusNotify notify) {
        if (AppFeatureUtil.isChatAvailable()) {
            ivImStatusDot.setColorFilter(getStatusColor(String.valueOf(notify.getStatus())));
        }
        Object tag = ivHeader.getTag();
        if (tag instanceof User) {
            User user = (User) tag;
            user.setOnlineStatus(String.valueOf(notify.getStatus()));
            ivHeader.setTag(tag);
        }
        ivImStatusDot.setVisibility(View.VISIBLE);
    }
}

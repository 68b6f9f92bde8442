/*
 * Coordinates the soft keyboard and an emotion panel under one input box, plus a button that opens
 * an image picker. The builder setters store the activity's views. start() then builds the
 * selector strip and pager, hooks the keyboard listener and makes the window resize for the
 * keyboard, so the emotion layout, content view and edit text must be set before it. When
 * switching between keyboard and panel, the content view's height is pinned and released after a
 * delay, and the panel takes the last known keyboard height, so the content area keeps its size
 * across the swap. Registered PanelListeners are told of each show and hide.
 */
package com.alvoria.phone.view.emotionkeyboard.emotionkeyboardview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import sip.rtc.FastPermissions;

import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.SoftKeyBoardListener;
import com.alvoria.phone.view.emotion.adapter.EmotionAdapter;
import com.alvoria.phone.view.emotion.adapter.EmotionPagerAdapter;
import com.alvoria.phone.view.item.ChatToolItem;
import com.alvoria.phone.view.emoji.EmojiInputHelper;
import com.alvoria.phone.view.emotionkeyboard.fragment.EmotiomComplateFragment;
import com.alvoria.phone.view.emotionkeyboard.fragment.EmotionFragmentFactory;
import com.bumptech.glide.Glide;
import com.mideto.base.log.AppLogger;
import com.mideto.ulink.poc.R;
import com.gyf.immersionbar.ImmersionBar;
import com.yuyh.library.imgsel.common.ImageLoader;
import com.yuyh.library.imgsel.config.ISListConfig;
import com.yuyh.library.imgsel.utils.d_2;

import lib.image.selector.nav.ImageSelectorNav;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Switches between the soft keyboard and the emotion panel without the content area jumping. Build
 * it with with() and the setters, then call start().
 */
public class EmotionKeyboard {
    private static final String LOG_TAG = "EmotionKeyboard";

    /**
     * Called in registration order; a listener added twice is called twice.
     */
    private List<PanelListener> panelListeners;
    private AppCompatActivity activity;
    private EmotionLayout emotionLayout;
    private View contentView;
    private EditText editText;
    private InputMethodManager inputMethodManager;
    private ImageView emojiButton;
    private ImageView imageButton;
    private EmotionAdapter selectorAdapter;
    private Fragment fragment;
    private SharedPreferences prefs;
    /**
     * Set by onKeyboardShown; while it is still 0, getKeyboardHeight falls back to preferences.
     */
    private int keyboardHeight;
    /**
     * Changed only by the keyboard listener callbacks, so it lags behind showKeyboard and
     * hideKeyboard requests.
     */
    private boolean keyboardVisible;
    /**
     * Pages of the emotion pager; selector tab i shows page i.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private int currentPosition = 0;
    private boolean needCamera;

    private final String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
    /**
     * Checked in the permission callback so that only this request opens the picker.
     */
    private final int permissionRequestCode = 1;

    /**
     * Private, so instances come only from with().
     */
    private EmotionKeyboard() {
        this.panelListeners = new ArrayList<>();
    }

    /**
     * 隐藏表情面板
     *
     * @param keyboardIsShowing 是否显示键盘
     */
    private void hideEmotionPanel(boolean keyboardIsShowing) {
        // The early return keeps listeners from being notified when nothing was hidden.
        if (!isEmotionShown()) {
            return;
        }
        d_2.b(LOG_TAG, "隐藏表情");
        emotionLayout.setVisibility(View.GONE);
        if (keyboardIsShowing) {
            d_2.b(LOG_TAG, "显示键盘");
            showKeyboard();
        }
        for (PanelListener element : panelListeners) {
            // Both flags are computed after the panel is gone. The first is true only when no
            // keyboard was requested and none is visible. The second is true whenever the panel no
            // longer counts as shown, which is the usual case after GONE.
            element.onPanelHidden(
                    keyboardIsShowing || isKeyboardVisible() ? false : true,
                    isEmotionShown() ? false : true);
        }
    }


    /***
     * 隐藏键盘
     */
    private void hideKeyboard() {
        d_2.b(LOG_TAG, "隐藏键盘");
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /***
     * 键盘是否显示
     */
    private boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    /***
     * 锁定内容高度
     */
    private void lockContentHeight() {
        // Freezes the content at its current height with weight 0, so the window resize when the
        // keyboard or panel appears neither shrinks nor stretches it; unlockContentHeight restores
        // weight 1.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        params.height = contentView.getHeight();
        params.weight = 0.0F;
        d_2.b(LOG_TAG, "锁定内容高度: " + params.height);
    }

    /**
     * 图片选择代码
     */
    private void openImagePicker() {
        ISListConfig config = new ISListConfig.Builder()
                .multiSelect(true)
                .rememberSelected(false)
                .btnBgColor(Color.WHITE)
                .btnTextColor(Color.BLACK)
                .statusBarColor(activity.getResources().getColor(R.color.colorPrimary))
                .backResId(R.drawable.ic_back_white)
                .title("图片")
                .titleColor(Color.WHITE)
                .titleBgColor(activity.getResources().getColor(R.color.colorPrimary))
                .needCamera(needCamera)
                .maxNum(1)
                .build();
        // Opens from the fragment when one was set, otherwise from the activity, with request code
        // 0. maxNum 1 limits the choice to a single image even though multi-select is on.
        ImageSelectorNav.getInstance().open(fragment == null ? (Activity) activity : fragment, config, 0);
    }
    private void setupEmotionPager(ViewPager2 vpEmotionPager) {
        // Only one page is created here (factory type 1), so the selector gets one tab.
        fragments.add(
                (EmotiomComplateFragment) EmotionFragmentFactory.getInstance()
                        .createFragment(1)
        );

        EmotionPagerAdapter adapter = new EmotionPagerAdapter(
                activity.getSupportFragmentManager(),
                activity.getLifecycle(),
                fragments);
        vpEmotionPager.setAdapter(adapter);
        // Swiping is off, so pages change only through the selector's onItemClick.
        vpEmotionPager.setUserInputEnabled(false);

    }

    /***
     * 显示表情
     */
    private void showEmotionPanel() {
        // The height is read before the keyboard is hidden, so the panel takes the space the
        // keyboard filled; a keyboard last reported at 900 gives a 900-high panel.
        int keyboardHeight = getKeyboardHeight();
        hideKeyboard();
        emotionLayout.getLayoutParams().height = keyboardHeight;
        emotionLayout.setVisibility(View.VISIBLE);
        d_2.b(LOG_TAG, "显示表情：" + keyboardHeight);
        for (PanelListener element : panelListeners) {
            element.onPanelShown(keyboardHeight, isKeyboardVisible(), true);
        }
    }

    /**
     * 显示键盘
     */
    private void showKeyboard() {
        editText.requestFocus();
        // Posted so that showSoftInput runs in a later pass of the main loop, after the focus
        // request above.
        editText.post(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(editText, 0);
            }
        });
    }

    /***
     * 解锁内容高度
     */
    private void unlockContentHeight() {
        d_2.b(LOG_TAG, "释放被锁定的内容高度");
        // The 200 ms delay lets the keyboard or panel settle before the content may stretch again.
        // From setEditText's touch handler this is itself queued after 200 ms, about 400 ms in
        // total.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((LinearLayout.LayoutParams) contentView.getLayoutParams()).weight = 1.0F;
            }
        }, 200);
    }

    /**
     * 构造EmotionKeyboard
     * @param activity AppCompatActivity
     * @return EmotionKeyboard
     */
    public static EmotionKeyboard with(AppCompatActivity activity) {
        EmotionKeyboard p = new EmotionKeyboard();
        p.activity = activity;
        // The private preferences file named EmotionKeyboard is where getKeyboardHeight reads its
        // fallback height.
        p.inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        p.prefs = activity.getSharedPreferences("EmotionKeyboard", Context.MODE_PRIVATE);
        return p;
    }

    private void registerKeyboardListener() {
        SoftKeyBoardListener.attach(activity, new SoftKeyBoardListener.SoftKeyBoardCallback() {

            @Override
            public void onKeyboardHidden() {
                // The emoji button is marked selected, and both buttons disappear unless the panel
                // is open. Listeners get true as the first flag and, as the second, whether the
                // panel is closed.
                keyboardVisible = false;
                if (emojiButton != null) {
                    emojiButton.setSelected(true);
                    if (!isEmotionShown()) {
                        emojiButton.setVisibility(View.GONE);
                    }
                }
                if (imageButton != null && !isEmotionShown()) {
                    imageButton.setVisibility(View.GONE);
                }
                for (PanelListener element : panelListeners) {
                    element.onPanelHidden(true, isEmotionShown() ? false : true);
                }
            }

            @Override
            public void onKeyboardShown(int height) {
                // Recording the reported height is what lets showEmotionPanel size the panel to
                // match the keyboard.
                keyboardHeight = height;
                keyboardVisible = true;
                if (emojiButton != null) {
                    emojiButton.setSelected(false);
                    emojiButton.setVisibility(View.VISIBLE);
                }
                if (imageButton != null) {
                    imageButton.setVisibility(View.VISIBLE);
                }
                for (PanelListener element : panelListeners) {
                    element.onPanelShown(height, true, isEmotionShown());
                }
            }

        });
    }

    /**
     * 获取键盘的高度
     *
     * @return 键盘的高度
     */
    public int getKeyboardHeight() {
        // A zero or negative height falls back to "soft_input_height" in preferences, and to 787
        // when that key is absent.
        return keyboardHeight > 0
                ? keyboardHeight
                : prefs.getInt("soft_input_height", 787);
    }

    /***
     * 重置emotionKeybaord
     */
    public void reset() {
        // Hides both buttons, closes the panel without reopening the keyboard, then hides the
        // keyboard.
        if (emojiButton != null)
            emojiButton.setVisibility(View.GONE);
        if (imageButton != null)
            imageButton.setVisibility(View.GONE);
        hideEmotionPanel(false);
        hideKeyboard();
    }


    /**
     * 初始化表情选择栏和表情页
     */
    protected void initEmotionSelector() {
        RecyclerView rvEmotionSelector = emotionLayout.getEmotionSelector();
        ViewPager2 vpEmotionPager = emotionLayout.getEmotionPager();

        setupEmotionPager(vpEmotionPager);

        List<ChatToolItem> chatToolItems = new ArrayList<>();
        // One tab per page. The first uses the emoji icon and starts selected; later ones use the
        // plus icon and a title ending in their index.
        for(int i=0;i<fragments.size();i++){
            ChatToolItem chatToolItemVisibility;
            if(i==0){
                chatToolItemVisibility= new ChatToolItem();
                chatToolItemVisibility.icon = activity.getResources().getDrawable(R.drawable.ic_emoji);
                chatToolItemVisibility.title = "经典笑脸";
                chatToolItemVisibility.selected = true;
            }else{
                chatToolItemVisibility= new ChatToolItem();
                chatToolItemVisibility.icon = activity.getResources().getDrawable(R.drawable.ic_plus);
                chatToolItemVisibility.title = "其他笑脸"+i;
                chatToolItemVisibility.selected = false;

            }
            chatToolItems.add(chatToolItemVisibility);
        }
        // The selection is reset to tab 0 and stored in MmkvStore under CURRENT_POSITION_FLAG,
        // which is where onItemClick reads the previous tab.
        currentPosition = 0;
        MmkvStore.putInt("CURRENT_POSITION_FLAG", currentPosition);
        selectorAdapter = new EmotionAdapter(
                activity,
                chatToolItems
        );
        rvEmotionSelector.setHasFixedSize(true);
        rvEmotionSelector.setAdapter(selectorAdapter);
        rvEmotionSelector.setLayoutManager(
                new GridLayoutManager(activity, 1, RecyclerView.HORIZONTAL, false));
        selectorAdapter.setOnEmotionClickListener(new EmotionAdapter.OnEmotionClickListener() {
            @Override
            public void onItemLongClick(View v, int position, List<ChatToolItem> chatToolItems) {

            }

            @Override
            public void onItemClick(View v, int position, List<ChatToolItem> chatToolItems) {
                // Example: moving from tab 0 to tab 2 clears item 0, marks item 2, stores 2,
                // refreshes both rows and shows page 2. Clicking the current tab clears and
                // re-marks the same item, so it stays selected.
                int lastPosition = MmkvStore.getInt("CURRENT_POSITION_FLAG", 0);
                chatToolItems.get(lastPosition).selected = false;
                currentPosition = position;
                chatToolItems.get(currentPosition).selected = true;
                MmkvStore.putInt("CURRENT_POSITION_FLAG", currentPosition);
                selectorAdapter.notifyItemChanged(lastPosition);
                selectorAdapter.notifyItemChanged(currentPosition);
                // Passing false jumps to the page without a scroll animation.
                vpEmotionPager.setCurrentItem(position, false);
            }
        });
    }


    /***
     * 隐藏表情
     *
     * @return 表情面板原先是否显示
     */
    public boolean hideEmotionIfShown() {
        // Unlike hideEmotionPanel, this also hides both buttons; the return value tells the caller
        // whether anything was closed.
        if (isEmotionShown()) {
            hideEmotionPanel(false);
            if (emojiButton != null)
                emojiButton.setVisibility(View.GONE);
            if (imageButton != null)
                imageButton.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /***
     * 表情面板是否显示
     * @return 表情面板是否显示
     */
    public boolean isEmotionShown() {
        // View.isShown is true only when the layout and all its ancestors are visible, so a hidden
        // parent also counts as not shown; setEmotionLayout must come before any call.
        return emotionLayout.isShown();
    }

    /**
     * 是否需要显示照相机按钮
     * @param needCamera 是否需要显示照相机按钮
     * @return EmotionKeyboard
     */
    public EmotionKeyboard setNeedCamera(boolean needCamera) {
        this.needCamera = needCamera;
        return this;
    }

    /***
     * 设置fragment
     * @param fragment fragment
     * @return EmotionKeyboard
     */
    public EmotionKeyboard setFragment(Fragment fragment) {
        this.fragment = fragment;
        return this;
    }

    /***
     * 设置表情页布局
     * @param emotionLayout EmotionLayout
     * @return EmotionKeyboard
     */
    public EmotionKeyboard setEmotionLayout(EmotionLayout emotionLayout) {
        this.emotionLayout = emotionLayout;
        return this;
    }

    /***
     * 添加表情回调
     * @param listener PanelListener
     * @return EmotionKeyboard
     */
    public EmotionKeyboard addPanelListener(PanelListener listener) {
        this.panelListeners.add(listener);
        return this;
    }

    /***
     * 设置内容区域的View
     * @param contentView View
     * @return EmotionKeyboard
     */
    public EmotionKeyboard setContentView(View contentView) {
        this.contentView = contentView;
        return this;
    }

    /***
     * 设置编辑框
     * @param editText 输入框
     * @return EmotionKeyboard
     */
    public EmotionKeyboard setEditText(EditText editText) {
        this.editText = editText;
        this.editText.requestFocus();
        this.editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only when the finger lifts while the panel is open: pin the content, swap
                // the panel for the keyboard, then release the pin later. Returning false lets the
                // EditText still handle the touch itself, for example to place the cursor.
                if (event.getAction() == MotionEvent.ACTION_UP
                        && isEmotionShown()) {
                    d_2.b(LOG_TAG, "触摸输入框，显示键盘");
                    lockContentHeight();
                    hideEmotionPanel(true);
                    editText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            unlockContentHeight();
                        }
                    }, 200);
                }
                return false;
            }
        });
        return this;
    }

    /**
     * 触发按钮绑定
     * @param emojiButton 触发表情的ImageView
     * @return EmotionKeyboard
     */
    public EmotionKeyboard setEmojiButton(ImageView emojiButton) {
        this.emojiButton = emojiButton;
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Panel open: pin the content and switch to the keyboard. Panel closed and no
                // keyboard: just show the panel and return, since nothing was pinned. Panel closed
                // and keyboard up: pin, replace the keyboard with the panel, then release.
                if (isEmotionShown()) {
                    lockContentHeight(); // 锁定布局高度
                    hideEmotionPanel(true);  // 显示软件盘
                } else {
                    if (!isKeyboardVisible()) {
                        showEmotionPanel(); // 显示表情面板
                        return;
                    } else {
                        lockContentHeight();
                        showEmotionPanel();
                    }
                }
                unlockContentHeight(); // 解锁高度
            }
        });
        return this;
    }

    /**
     * 触发按钮绑定
     * @param imageButton 触发图片的ImageView
     * @return EmotionKeyboard
     */
    public EmotionKeyboard setImageButton(ImageView imageButton) {
        this.imageButton = imageButton;
        // Registers a Glide-backed loader on the ImageSelectorNav singleton, so it applies to
        // every picker opened through that instance.
        ImageSelectorNav.getInstance().setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, String path, ImageView imageView) {
                Glide.with(context).load(path).into(imageView);
            }
        });
        this.imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FastPermissions fastPermissions = new FastPermissions(activity);
                // Requests READ_EXTERNAL_STORAGE, showing a rationale. The picker opens only when
                // request code 1 comes back with every permission granted.
                fastPermissions.permissions(permission).callback(new FastPermissions.PermissionCallback() {
                    @Override
                    public void onResult(int requestCode, boolean isAllGranted, Map<String, Boolean> deniedMap) {
                        if (requestCode == permissionRequestCode && isAllGranted) {
                            openImagePicker();
                        }
                    }
                }).showRationale(true).request(permissionRequestCode);
            }
        });
        return this;
    }

    /**
     * 启动emotionKeyboard
     * @return EmotionKeyboard
     */
    public EmotionKeyboard start() {
        AppLogger.debug(LOG_TAG,     "手机导航栏高度：" + ImmersionBar.getNavigationBarHeight(activity));
        // Selector setup needs emotionLayout, and the EmojiInputHelper call and hideKeyboard need
        // editText, so the setters must run before start.
        initEmotionSelector();
        EmojiInputHelper.getInstance(activity).setEditText(editText);
        registerKeyboardListener();
        // ADJUST_RESIZE shrinks the window for the keyboard, which is why the content height is
        // pinned during swaps; STATE_HIDDEN and the hideKeyboard call keep the keyboard closed on
        // entry.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        hideKeyboard();
        return this;
    }

    /**
     * In onPanelShown, height is the keyboard or panel height; the two flags in both callbacks say
     * whether the keyboard and the emotion panel are involved.
     */
    public interface PanelListener {

        void onPanelShown(int height, boolean withKeyboardMode, boolean withEmotionMode);

        void onPanelHidden(boolean withKeyboardMode, boolean withEmotionMode);

    }
}

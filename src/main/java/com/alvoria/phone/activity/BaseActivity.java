/*
 * Gives every screen a shared base: the locale is chosen from stored preferences before the
 * context is attached, then onCreate inflates the subclass layout, may draw a watermark and block
 * screenshots, binds views, and calls initData before initView. The activity is added to the
 * EcmClient observer list in onCreate and onResume and removed in onPause and onDestroy. When the
 * runtime class reports PageTrack, it also registers with EventBus so that posted WaterMarkConfig
 * objects redraw the watermark. dispatchTouchEvent first offers each event to a delegate that
 * routes touches in padded regions to registered views, then drops an ACTION_DOWN that comes
 * within 200 ms of the previous one. The conference listener callbacks are empty, so subclasses
 * override only what they use.
 */
package com.alvoria.phone.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import api.model.UpdateInfo;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import conference.listener.ExtendedConferenceListener;

import com.alvoria.phone.model.WaterMarkConfig;
import com.alvoria.phone.utils.AppFeatureUtil;
import com.alvoria.phone.utils.DateUtils;
import com.alvoria.phone.utils.LanguageUtils;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.PageTrack;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.alvoria.phone.view.WatermarkBuilder;
import com.umeng.analytics.MobclickAgent;

import ecm.EcmClient;
import ecm.model.ChatMessage;
import ecm.model.ConfMessage;
import ecm.model.LiveOperator;
import ecm.model.LoginResponse;
import ecm.model.SignInEvent;
import ecm.model.SubscribeMessage;
import ecm.model.ViewCheckInfo;
import ecm.model.VoteMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@PageTrack
public abstract class BaseActivity extends AppCompatActivity implements ExtendedConferenceListener {
    /**
     * Static, so it is shared by every activity: a tap in one screen within 200 ms of a tap in
     * another still counts as rapid.
     */
    private static long lastClickTime;
    protected Unbinder unbinder;
    /**
     * Read only through dispatchKeyDown and cleared in onDestroy.
     */
    private KeyDownListener keyDownListener;
    /**
     * 事件传递代理
     */
    private boolean touchDelegateEnabled;
    /**
     * Created on the first addTouchTarget call and searched in list order by findTouchTarget.
     */
    private ArrayList<TouchTarget> touchTargets;
    /**
     * The target chosen at ACTION_DOWN, reused for the rest of the gesture and cleared only on
     * ACTION_CANCEL.
     */
    private TouchTarget activeTouchTarget;
    /**
     * touchSlop and delegateView are set only by the GroupTouchDelegate constructor; target bounds
     * are computed relative to delegateView.
     */
    private int touchSlop;
    /**
     * Reused buffer for delegateView's window position, so each search does not allocate.
     */
    private final int[] windowLocation = new int[2];
    private View delegateView;

    /**
     * 扩展按钮的点击区域,以像素为单位.
     * 主要还是依靠TouchDelegate这个来处理焦点的分发
     *
     * @param view  控件
     * @param pixel 点击区域
     */
    public static void expandTouchArea(final View view, final int pixel) {
        //必须运行在UI线程
        final View parent = (View) view.getParent();
        // Posting to the parent defers the work until after layout, so getHitRect returns real
        // bounds. For example, a 40x40 view at (10,10) with pixel 50 gets the hit rect
        // (-40,-40,100,100). The parent holds one touch delegate, so a later call on a sibling
        // replaces this one.
        parent.post(() -> {
            Rect bounds = new Rect();
            view.getHitRect(bounds);
            bounds.top -= pixel;
            bounds.bottom += pixel;
            bounds.left -= pixel;
            bounds.right += pixel;
            parent.setTouchDelegate(new TouchDelegate(bounds, view));
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        LogUtils.logDebug("BaseActivity", "attachBaseContext：" + this.getClass().getSimpleName());
        // Chinese is the default; US is used only when both the stored language and the stored
        // country match Locale.US, so empty or any other values fall back to CHINA.
        Locale systemLocale = Locale.CHINA;
        String sp_language = MmkvStore.getString("sp_language","");
        String sp_country = MmkvStore.getString("sp_country","");
        if(sp_language.equals(Locale.US.getLanguage())&&sp_country.equals(Locale.US.getCountry())) {
            systemLocale = Locale.US;
        }
        super.attachBaseContext(LanguageUtils.wrapContext(newBase,systemLocale));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before ButterKnife.bind so that the bound views exist; BaseHeadActivity
        // overrides setContentView to wrap the layout.
        setContentView(getLayoutId());
        WaterMarkConfig config = MmkvStore.getParcelable("watermark_config", WaterMarkConfig.class);
        // A watermark needs a stored config with isShow set and a non-empty user name; its text is
        // that name plus today's date as yyyy-MM-dd.
        if (config != null && config.isShow() && !TextUtils.isEmpty(UserSession.getUlinkName())) {
            String text = UserSession.getUlinkName() + " " + DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
            WatermarkBuilder.builder()
                    .text(text)
                    .degree(config.getDegree())
                    .color(Color.parseColor(config.getColor()))
                    .font(config.getFont())
                    .show(this);
        }
        //防止截屏，录屏
        if (!AppFeatureUtil.isScreenShotEnabled(this)) {
            // FLAG_SECURE keeps the window content out of screenshots and non-secure displays.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Binding comes before initData and initView so subclasses can use bound fields in both.
        unbinder = ButterKnife.bind(this);
        initData();
        initView();
        EcmClient.getInstance().addObserver(this);
        if (getClass().isAnnotationPresent(PageTrack.class)) {
            // EventBus throws if the same subscriber registers twice, hence the check.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The observer is also removed in onPause; this covers an activity destroyed without
        // passing through onResume again.
        EcmClient.getInstance().removeObserver(this);
        if (getClass().isAnnotationPresent(PageTrack.class)) {
            EventBus.getDefault().unregister(this);
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        // Drops the listener so it cannot be called after the activity is gone.
        keyDownListener = null;
    }

    public abstract int getLayoutId();

    public abstract void initData();

    public abstract void initView();

    /**
     * Returns true when less than 200 ms have passed since the previous call, and updates the
     * timestamp on every call, rapid or not. For example, with taps at 0, 150 and 400 ms, the
     * second is rapid (150) and the third is not (250).
     */
    public boolean isRapidClick() {
        long currentTimeMillis = System.currentTimeMillis();
        boolean flag = currentTimeMillis - lastClickTime < 200;
        lastClickTime = currentTimeMillis;
        return flag;
    }


    /**
     * Hook for subclasses: returning false lets rapid taps through. isRapidClick still runs first
     * in dispatchTouchEvent, so the timestamp keeps updating.
     */
    public boolean isRapidClickBlocked() {
        return true;
    }

    /**
     * With no listener this returns false, so callers fall back to their own back handling.
     */
    public boolean dispatchKeyDown(int keyCode, KeyEvent event) {
        if (keyDownListener != null) {
            return keyDownListener.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press is swallowed while the loading dialog reports that it is showing.
        if (LoadingProgressDialog.isDialogShowing()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // If the touch delegate consumes the event, it never reaches the normal view tree and the
        // rapid-click check is skipped.
        if (onTouchEvent(ev)) {
            return true;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isRapidClick() && isRapidClickBlocked()) {
                LogUtils.logDebug("BaseActivity", "快速点击");
                // Dropping the DOWN means no view receives the start of the gesture, so its later
                // events produce no click.
                return false;
            }

        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, so a paused activity gets no EcmClient callbacks until it resumes;
        // the MobclickAgent calls are paired the same way.
        EcmClient.getInstance().removeObserver(this);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.logDebug("BaseActivity", "onRestart：" + this.getClass().getSimpleName());

    }

    @Override
    protected void onResume() {
        super.onResume();
        EcmClient.getInstance().addObserver(this);
        MobclickAgent.onResume(this);
    }

    /**
     * Called on the main thread for each posted WaterMarkConfig; when isShow is false, nothing is
     * done here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWaterMark(WaterMarkConfig config) {
        if (config.isShow() && !TextUtils.isEmpty(UserSession.getUlinkName())) {
            String text = UserSession.getUlinkName() + " " + DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
            WatermarkBuilder.builder()
                    .text(text)
                    .degree(config.getDegree())
                    .color(Color.parseColor(config.getColor()))
                    .font(config.getFont())
                    .show(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchDelegateEnabled) {
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        // directHit stays true for DOWN and CANCEL. For MOVE, UP and pointer events it turns false
        // only when the point is outside both the padded bounds and the slop-expanded bounds.
        boolean directHit = true;
        TouchTarget touchTarget = null;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // On DOWN, the bounds of all targets are recomputed and a new active target is
                // chosen, which may be null.
                touchTarget = findTouchTarget(x, y, true);
                activeTouchTarget = touchTarget;
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                touchTarget = activeTouchTarget;
                if (touchTarget != null) {
                    if (!touchTarget.hitsBounds(x, y)) {
                        if (!touchTarget.hitsExpandedBounds(x, y)) {
                            directHit = false;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                touchTarget = activeTouchTarget;
                // CANCEL is still forwarded to the old target before the active target is cleared.
                activeTouchTarget = null;
                break;
        }
        if (touchTarget != null) {
            View tmpView = touchTarget.view.get();
            if (directHit) {
                // A hit is moved to the centre of the target, so the view sees a touch on itself
                // wherever the padded region was hit; a 100x40 view gets (50,20).
                event.setLocation(tmpView.getWidth() / 2.0F, tmpView.getHeight() / 2.0F);
            } else {
                //登记位置与实际级极大的偏差，期望不要被处理
                float deviation = -(touchSlop * 2);
                // With a touchSlop of 8, the event is placed at (-16,-16), more than one slop
                // outside the view, so the view treats the gesture as having left it.
                event.setLocation(deviation, deviation);
            }
            // The event's location has been changed in place, and the target's result decides
            // whether the activity consumes it.
            return tmpView.dispatchTouchEvent(event);
        }
        return false;

    }

    /**
     * 查找包含该坐标的第一个触摸目标；命中的目标不可见时返回null
     */
    private TouchTarget findTouchTarget(int x, int y, boolean recursive) {
        // The current active target is checked first against its stored bounds. If it is hit but
        // hidden, null is returned without trying the other targets.
        if (activeTouchTarget != null && activeTouchTarget.hitsBounds(x, y)) {
            if (activeTouchTarget.isVisible()) {
                return activeTouchTarget;
            }
            return null;
        }

        if (touchTargets == null || touchTargets.isEmpty()) {
            return null;
        }
        // The delegate's window position is read once per search, and each target's bounds are
        // made relative to it.
        delegateView.getLocationInWindow(windowLocation);
        // The first target in list order whose expanded bounds contain the point wins. A hidden
        // match also ends the search with null.
        for (TouchTarget touchTarget : touchTargets) {
            if (recursive) {
                touchTarget.updateBounds(windowLocation, touchSlop);
            }
            if (touchTarget.hitsExpandedBounds(x, y)) {
                if (touchTarget.isVisible()) {
                    return touchTarget;
                }
                return null;
            }
        }
        return null;
    }

    public void setTouchDelegateEnabled(boolean enabled) {
        this.touchDelegateEnabled = enabled;
    }

    /**
     * The padding is given in pixels per side; for example, (10,0,10,0) widens the view's area by
     * 10 px left and right. Re-adding a view keeps its TouchTarget but moves it to the end of the
     * list, after other targets.
     */
    public void addTouchTarget(View view, int left, int top, int right, int bottom) {
        if (touchTargets == null) {
            touchTargets = new ArrayList<>();
        }
        // Removing first means a view never has two entries in the list.
        TouchTarget target = removeTouchTarget(view);
        if (target != null) {
            target.padding.set(left, top, right, bottom);
        } else {
            target = new TouchTarget(view, new Rect(left, top, right, bottom));
        }
        touchTargets.add(target);
    }

    public TouchTarget removeTouchTarget(View view) {
        if (touchTargets == null || touchTargets.isEmpty()) {
            return null;
        }
        // After a removal, continue outer restarts the inner loop at the same index with a new
        // size, because the next element has shifted into that slot. For example, in [collected,
        // A, view] the collected entry is removed, A is checked at index 0, and view is removed
        // and returned at index 1.
        outer:
        for (int i = 0; true; ) {
            final int N = touchTargets.size();
            for (; i < N; i++) {
                final TouchTarget target = touchTargets.get(i);
                // Entries whose views have been garbage-collected are removed along the way.
                if (target.view.get() == null) {
                    touchTargets.remove(i);
                    continue outer;
                } else if (target.view.get() == view) {
                    return touchTargets.remove(i);
                }
            }
            return null;
        }
    }

    /**
     * Toggles the fragment: if it is not yet added, it is added and put on the back stack; if
     * hidden, it is shown; if visible, it is hidden. The result is true when the fragment ends up
     * visible. commitAllowingStateLoss lets the commit run after the state has been saved, at the
     * cost of losing the change on restore.
     */
    public boolean switchFragment(Fragment fragment, int id) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            fragmentTransaction.add(id, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commitAllowingStateLoss();

            return true;
        } else if (fragment.isHidden()) {
            fragmentTransaction.show(fragment).commitAllowingStateLoss();

            return true;
        } else {
            fragmentTransaction.hide(fragment).commitAllowingStateLoss();

            return false;

        }
    }

    public void setKeyDownListener(KeyDownListener keyDownListener) {
        this.keyDownListener = keyDownListener;
    }

    /**
     * Holds the view weakly so that registration does not keep it alive. bounds is the view
     * rectangle relative to delegateView grown by padding, and expandedBounds is bounds grown
     * further by touchSlop on each side.
     */
    static class TouchTarget {
        Rect padding;
        Rect bounds = new Rect();
        Rect expandedBounds = new Rect();
        WeakReference<View> view;
        int[] location = new int[2];

        public TouchTarget(View view, Rect padding) {
            this.view = new WeakReference<>(view);
            this.padding = padding;
        }

        /**
         * Returns false once the view has been collected, whatever the stored bounds.
         */
        boolean hitsBounds(int x, int y) {
            return view != null && view.get() != null && bounds.contains(x, y);
        }

        boolean isVisible() {
            return view.get() != null && view.get().getVisibility() == View.VISIBLE;
        }

        boolean hitsExpandedBounds(int x, int y) {
            return view != null && view.get() != null && expandedBounds.contains(x, y);
        }

        /**
         * 更新控件的边界.
         * 部分控件位置已经移动，所以要重新获取每个控件的边界，相对于delegateView
         *
         * @param windowLocation delegateView位置，相对于当前窗口，也就是实时位置
         * @param touchSlop      扩展边界的距离
         */
        void updateBounds(int windowLocation[], int touchSlop) {
            // Example: a 60x30 view at window position (100,200), with the delegate at (0,50),
            // padding (10,5,10,5) and slop 8, gives bounds (100,150,160,180), padded bounds
            // (90,145,170,185) and expandedBounds (82,137,178,193).
            if (view != null && view.get() != null) {
                View innerView = view.get();
                innerView.getLocationInWindow(location);
                bounds.set(innerView.getLeft(), innerView.getTop(), innerView.getRight(),
                        innerView.getBottom());
                bounds.offsetTo(
                        location[0] - windowLocation[0],
                        location[1] - windowLocation[1]);
                bounds.left -= padding.left;
                bounds.right += padding.right;
                bounds.top -= padding.top;
                bounds.bottom += padding.bottom;
                expandedBounds.set(bounds);
                expandedBounds.inset(-touchSlop, -touchSlop);
            }
        }


    }

    /**
     * 继承TouchDelegate，用以来动态配置焦点拦截
     */
    class GroupTouchDelegate extends TouchDelegate {
        /**
         * The empty Rect means the base TouchDelegate forwards nothing by itself; the routing is
         * done in the activity's onTouchEvent. As an inner class, the constructor sets the
         * activity's touchSlop and delegateView and replaces any delegate already set on the
         * container.
         */
        public GroupTouchDelegate(ViewGroup container) {
            super(new Rect(), container);
            touchSlop = ViewConfiguration.get(container.getContext()).getScaledTouchSlop();
            delegateView = container;
            container.setTouchDelegate(this);
        }
    }

    /**
     * Return true to consume the key; in BaseHeadActivity, false for back lets the activity
     * finish.
     */
    public interface KeyDownListener {
        boolean onKeyDown(int keyCode, KeyEvent event);
    }

    /**
     * The conference callbacks below do nothing here; subclasses override the ones they handle.
     */
    @Override
    public void onConnectionLost() {

    }

    @Override
    public void onLogin(LoginResponse event) {

    }

    @Override
    public void onImConnected() {

    }

    @Override
    public void onKicked() {

    }

    @Override
    public void onSignIn(SignInEvent event) {

    }

    @Override
    public void onUpdate(UpdateInfo event) {

    }

    @Override
    public void onConfMessage(ConfMessage event) {

    }

    @Override
    public void onImDisconnected() {

    }

    @Override
    public void onVote(VoteMessage event) {

    }

    @Override
    public void onSubscribe(SubscribeMessage message) {

    }

    @Override
    public void onUploadLogRequested(int logDays) {

    }

    @Override
    public void onChat(ChatMessage event) {

    }

    @Override
    public void onLiveOperator(LiveOperator event) {

    }

    @Override
    public void onViewCheck(ViewCheckInfo event) {

    }
}

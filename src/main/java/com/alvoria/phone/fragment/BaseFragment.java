/*
 * Base for the app's fragments, driving a fixed setup order in onCreateView: create a main-thread
 * Handler, inflate the subclass layout, bind views with ButterKnife, then call initViews, initData
 * and registerEventBus. EventBus registration applies only to subclasses annotated with PageTrack,
 * and it is undone in onDestroy. The lifecycle callbacks log the class name. Helpers post work to
 * the UI thread, read strings without failing when detached, and add, show or hide a child
 * fragment.
 */
package com.alvoria.phone.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.PageTrack;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {
    protected Activity activity;
    protected View rootView;
    protected Unbinder unbinder;

    /**
     * Bound to the main looper in onCreateView, so postRunnable can still reach the UI thread once
     * rootView and activity are both null.
     */
    private Handler handler;

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void initData();

    protected void registerEventBus() {
        // The isRegistered check matters because onCreateView can run again for the same instance,
        // and EventBus rejects a second registration of one subscriber.
        if (getClass().isAnnotationPresent(PageTrack.class) && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    protected void unregisterEventBus() {
        if (getClass().isAnnotationPresent(PageTrack.class) && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * getString needs an attached context; when the fragment is detached, an empty string is
     * returned instead.
     */
    protected String getStringSafely(int resId){
        if (isAdded()){
            return  getString(resId);
        }
        return "";
    }
    /**
     * task 在ui线程执行
     */
    protected void postRunnable(Runnable task) {
        // Tries the root view first, then the activity while still added, then the handler; if all
        // three are missing, the task is dropped.
        if (rootView != null) {
            rootView.post(task);
        } else if (activity != null && isAdded()) {
            activity.runOnUiThread(task);
        } else if (handler != null) {
            handler.post(task);
        }
    }


    /**
     * Toggles targetFragment in the container. The first call adds it and pushes a back-stack
     * entry, returning true. Later calls hide it (false) or show it (true). It returns false as
     * well when there is no fragment manager.
     */
    public boolean switchFragment(Fragment targetFragment, int containerId) {

        if (getFragmentManager() == null) {
            LogUtils.logError("Activity", "getFragmentManager is NULL");
            return false;
        }

        FragmentTransaction transaction = getFragmentManager().beginTransaction();



        if (!targetFragment.isAdded()) {
            transaction.add(containerId, targetFragment);
            transaction.addToBackStack(null);
            // Commits even after the state is saved, so this change may be lost if the activity is
            // restored.
            transaction.commitAllowingStateLoss();
            return true;
        } else if (targetFragment.isHidden()) {
            transaction.show(targetFragment).commitAllowingStateLoss();
            return true;
        } else {
            transaction.hide(targetFragment).commitAllowingStateLoss();
            return false;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for postRunnable's runOnUiThread fallback.
        this.activity = activity;
        LogUtils.logDebug("Activity", "onAttach：" + this.getClass().getSimpleName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logDebug("Activity", "onCreate：" + this.getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.logDebug("Activity", "onCreateView：" + this.getClass().getSimpleName());
        handler = new Handler(Looper.getMainLooper());
        rootView = inflater.inflate(getLayoutId(), container, false);
        // Binding comes before initViews and initData, so the subclass fields annotated for
        // binding are already filled when those run.
        unbinder = ButterKnife.bind(this, rootView);
        initViews();
        initData();
        // Registered last, so no event arrives before the views and data are set up.
        registerEventBus();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.logDebug("Activity", "onStart：" + this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.logDebug("Activity", "onResume: " + this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.logDebug("Activity", "onPause：" + this.getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.logDebug("Activity", "onStop：" + this.getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.logDebug("Activity", "onDestroyView：" + this.getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
        LogUtils.logDebug("Activity", "onDestroy：" + this.getClass().getSimpleName());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtils.logDebug("Activity", "onDetach：" + this.getClass().getSimpleName());
    }
}

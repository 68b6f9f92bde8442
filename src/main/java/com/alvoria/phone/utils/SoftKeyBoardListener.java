/*
 * Detects the soft keyboard opening and closing by measuring the visible display frame of an
 * activity's decor view on every global layout and comparing its height with a remembered
 * baseline. The constructor hooks up the layout listener and a lifecycle observer that unhooks
 * both on destroy, and attach pairs a new listener with a callback.
 */
package com.alvoria.phone.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import java.lang.ref.WeakReference;

public class SoftKeyBoardListener implements ViewTreeObserver.OnGlobalLayoutListener{

    private final View decorView;
    /**
     * Baseline size of the visible frame; a zero height means no layout has been measured yet.
     */
    private int lastHeight, lastWidth;
    private SoftKeyBoardCallback callback;
    /**
     * Used only to measure the navigation bar; once cleared, that height counts as zero.
     */
    private WeakReference<AppCompatActivity> activityRef;

    public interface SoftKeyBoardCallback {
        /**
         * 键盘已显示
         * @param height 键盘的高度
         */
        void onKeyboardShown(int height);

        /**
         * 键盘已隐藏
         */
        void onKeyboardHidden();

    }

    public SoftKeyBoardListener(AppCompatActivity activity) {
        activityRef = new WeakReference<>(activity);
        decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        activity.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            void onDestroy(LifecycleOwner owner) {
                activity.getLifecycle().removeObserver(this);
                decorView.getViewTreeObserver().removeOnGlobalLayoutListener(SoftKeyBoardListener.this);
            }
        });
    }

    private int getNavigationBarHeight(Activity activity){
        if(activity == null) return 0;
        return com.gyf.immersionbar.ImmersionBar.getNavigationBarHeight(activity);
    }

    public static void attach(AppCompatActivity activity, SoftKeyBoardCallback listener){
        // No reference is returned or kept; the instance stays reachable through the view tree
        // observer until the activity is destroyed.
        new SoftKeyBoardListener(activity).setCallback(listener);
    }

    private void setCallback(SoftKeyBoardCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        decorView.getWindowVisibleDisplayFrame(r);
        int currentHeight = r.height();
        int currentWidth = r.width();

        // The first layout only records the baseline.
        if(lastHeight == 0){
            lastHeight = currentHeight;
            lastWidth = currentWidth;
            return;
        }

        // A width change (resize or rotation) records a new baseline and fires no callback.
        if(currentWidth != lastWidth){
            lastHeight = currentHeight;
            lastWidth = currentWidth;
            return;
        }

        // Height changes of 200 pixels or less fall through without touching the baseline, so
        // later layouts are still compared against it.
        if(lastHeight == currentHeight) return;

        //高度减少，显示键盘
        if(lastHeight - currentHeight > 200 && currentWidth == lastWidth ){
            // The reported height is the drop minus the navigation bar: going from 2000 to 1200
            // with a 100-pixel bar reports 700.
            if(callback != null){
                // 减去虚拟键盘的高度
                callback.onKeyboardShown(
                    (lastHeight - currentHeight) - getNavigationBarHeight(activityRef.get()));
            }
            // The keyboard-open height becomes the baseline, so closing the keyboard later shows
            // up as a rise of more than 200.
            lastHeight = currentHeight;
            return;
        }

        //高度增大，键盘隐藏
        if(currentHeight - lastHeight > 200){
            if(callback != null){
                callback.onKeyboardHidden();
            }
            lastHeight = currentHeight;
        }
    }
}

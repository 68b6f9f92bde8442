/*
 * Shrinks an activity's first content child to the visible window height while the soft keyboard
 * is shown, and restores MATCH_PARENT once it hides. Each static attach call creates an instance
 * that registers a global-layout listener on that child. On every layout pass the listener
 * compares the visible display frame with the root view height, and acts only when the visible
 * height has changed.
 */
package com.alvoria.phone.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class KeyboardResizeHelper {

    private int lastVisibleHeight;
    private View contentView;
    private ViewGroup.LayoutParams layoutParams;
    /**
     * Pixels subtracted from the keyboard-up height.
     */
    private int offsetHeight = 0;

    private KeyboardResizeHelper(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this::adjustForKeyboard);

        // The cast requires the child's parent to be a FrameLayout. This same params object is
        // mutated later and applied by requestLayout.
        layoutParams = ((FrameLayout.LayoutParams) contentView.getLayoutParams());
    }

    private KeyboardResizeHelper(FrameLayout contentRoot) {
        contentView = contentRoot.getChildAt(0);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this::adjustForKeyboard);

        layoutParams = ((FrameLayout.LayoutParams) contentView.getLayoutParams());
    }

    /**
     * 给当前activity的根布局添加onGlobalLayoutListener监听
     */
    public static void attachToActivity(Activity activity) {
        new KeyboardResizeHelper(activity);
    }

    /**
     * 给FrameLayout添加onGlobalLayoutLister监听
     */
    public static void attachToLayout(FrameLayout contentRoot) {
        new KeyboardResizeHelper(contentRoot);
    }

    /**
     * 计算出来的 高度的单位是 px
     */
    private int visibleFrameHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return (r.height());
    }

    /**
     * 当键盘弹出隐藏的时候会 调整 content 的高度
     * 决定是不是要将contentView的height设置成键盘弹出后剩下的可见高度，进而改变布局
     */
    private void adjustForKeyboard() {
        // 获取当前可以看到的区域高度
        int visibleHeight = visibleFrameHeight();

        if (visibleHeight != lastVisibleHeight) {

            // 整个屏幕的高度，应该是固定不变的
            int rootViewHeight = contentView.getRootView().getHeight();
            // 屏幕高度和当前可看到的区域高度之差，即键盘高度
            int heightDifference = rootViewHeight - visibleHeight;

            // The keyboard counts as up when more than a quarter of the root height is hidden. For
            // example, with root 2000 px and visible 1200, the difference is 800, which is over
            // 500, so the height becomes 2000 - 800 - 0 = 1200.
            if (heightDifference > (rootViewHeight / 4)) {
                // the keyboard is up
                LogUtils.logDebug("AndroidBug5497Workaround", "键盘弹起");
                layoutParams.height = rootViewHeight - heightDifference - offsetHeight;
            } else {
                // the keyboard is probably just hidden.
                if (lastVisibleHeight != 0) {
                    LogUtils.logDebug("AndroidBug5497Workaround", "键盘隐藏:" + rootViewHeight);
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            }
            contentView.requestLayout();
            // Stored only after a change, so unchanged passes return without touching the layout.
            lastVisibleHeight = visibleHeight;
        }
    }

}

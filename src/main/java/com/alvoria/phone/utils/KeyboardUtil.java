/*
 * Hides the soft keyboard for whichever view has focus in the given activity, doing nothing when
 * there is no input manager, no focused view or no window token.
 */
package com.alvoria.phone.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {
    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(Activity activity) {
        // 获取当前焦点视图的输入法管理器
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // 隐藏键盘
        if (imm != null && activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

}

/*
 * A bottom-anchored dialog built from any layout resource. It inflates the layout, walks its view
 * tree and registers itself as the click listener of every TextView it finds. Each click is then
 * reported to one OnItemClickListener, together with the view's String tag. The width is set to
 * the display width minus 16dp with an 8dp bottom margin, both at creation and again in
 * fitWindows, which also scrolls a ScrollView root to its end after a delay. After construction,
 * items can be shown, hidden or relabeled by id.
 */
package com.alvoria.phone.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.alvoria.phone.utils.AppFeatureUtil;
import com.alvoria.phone.utils.DensityUtils;
import com.alvoria.phone.utils.LogUtils;
import com.mideto.ulink.poc.R;

import java.util.ArrayDeque;
import java.util.Deque;

public class BottomDialog extends Dialog implements View.OnClickListener {

    /**
     * Root of the inflated layout; every lookup by id searches from here.
     */
    private View view;
    private OnItemClickListener listener;

    public BottomDialog(@NonNull Context context, int viewId) {
        super(context, R.style.CustomDialog);
        initLayout(viewId);
    }

    private void initLayout(int viewId) {
        // Inflating with a null parent leaves the root without layout params. The
        // MarginLayoutParams cast below therefore relies on the params that setContentView gives
        // it, and must come after that call.
        view = LayoutInflater.from(getContext()).inflate(viewId, null);
        view.setClipToOutline(true);
        setContentView(view);
        // The deque works as a stack for an iterative depth-first walk. Only leaves that are
        // TextViews are handled; Button and EditText are TextView subclasses, so they get the
        // listener too.
        Deque<View> deque = new ArrayDeque<>();
        deque.addLast(view);
        while (!deque.isEmpty()) {
            View v = deque.getLast();
            deque.pollLast();
            if (v instanceof ViewGroup) {
                ViewGroup v1 = (ViewGroup) v;
                //反着压入栈，可以按原顺序从左到右遍历
                for (int i = v1.getChildCount() - 1; i >= 0; i--) {
                    deque.addLast(v1.getChildAt(i));
                }
            } else if (v instanceof TextView) {
                // Any click listener this TextView already had is replaced by the dialog.
                v.setOnClickListener(this);
                LogUtils.logInfo("visitView", v.toString());
            }
        }
        //固定宽
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // For example, a 1080px-wide display at density 3 gives 1080 - 48 = 1032px.
        layoutParams.width = getContext().getResources().getDisplayMetrics().widthPixels - DensityUtils.dpToPx(getContext(), 16);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.bottomMargin = DensityUtils.dpToPx(getContext(), 8);
        view.setLayoutParams(layoutParams);
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setWindowAnimations(R.style.BottomDialogAnimation);
            // When the feature check returns false, FLAG_SECURE keeps the window out of
            // screenshots and off non-secure displays.
            if (!AppFeatureUtil.isScreenShotEnabled(getContext())) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
    }

    /**
     * Acts only when the root itself is a ScrollView. fullScroll runs one second later, on the
     * view's message queue.
     */
    private void scrollViewBottom() {
        if (view instanceof ScrollView) {
            //延迟后滚动到底部
            view.postDelayed(() ->
                    ((ScrollView) view).fullScroll(ScrollView.FOCUS_DOWN), 1000);
        }
    }

    /**
     * Does nothing if the id is missing or does not belong to a TextView; the String overload
     * below works the same way.
     */
    public void changeItemText(@IdRes int id, @StringRes int strRes) {
        View view = this.view.findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(strRes);
        }
    }

    public void changeItemText(@IdRes int id, String strRes) {
        View view = this.view.findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(strRes);
        }
    }

    /**
     * Recomputes the fixed width and bottom margin from the current display metrics, then starts
     * the delayed scroll to the bottom.
     */
    public void fitWindows() {
        //固定宽
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.width = getContext().getResources().getDisplayMetrics().widthPixels - DensityUtils.dpToPx(getContext(), 16);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.bottomMargin = DensityUtils.dpToPx(getContext(), 8);
        view.setLayoutParams(layoutParams);
        scrollViewBottom();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // A null or non-String tag is passed as "", so the listener always receives a non-null
            // string.
            listener.onItemClick(v, v.getTag() instanceof String ? (String) v.getTag() : "");
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden item gives up its space; unknown ids are ignored.
     */
    public void showItem(@IdRes int id, boolean visible) {
        View view = this.view.findViewById(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, String tags);
    }
}

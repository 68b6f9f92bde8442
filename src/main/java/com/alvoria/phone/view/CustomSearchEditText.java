/*
 * A single-line search box. It draws a search icon on the left, sets the keyboard action to
 * search, and shows a clear icon on the right while the last edit inserted text. onTextChanged
 * adds and removes that right-hand icon. A touch listener treats a finger lift over the icon as a
 * clear request: it empties the text and calls OnSearchListener.onClear. Every text change is also
 * forwarded to the same optional listener.
 */
package com.alvoria.phone.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;

import com.alvoria.phone.utils.DensityUtils;
import com.mideto.ulink.poc.R;

public class CustomSearchEditText extends androidx.appcompat.widget.AppCompatEditText {

    private OnSearchListener listener;

    public CustomSearchEditText(Context context) {
        super(context);
        init();
    }

    public CustomSearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomSearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // setCompoundDrawables uses the bounds set below rather than the intrinsic size, so the
        // icon is drawn 16dp square.
        Drawable searchDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_search, getContext().getTheme());
        int widthHeight = DensityUtils.dpToPx(getContext(), 16);
        int paddingTopBottom = DensityUtils.dpToPx(getContext(), 15);
        int paddingLeftRight = DensityUtils.dpToPx(getContext(), 9);
        int paddingDrawable = DensityUtils.dpToPx(getContext(), 10);
        searchDrawable.setBounds(0, 0, widthHeight, widthHeight);
        setCompoundDrawables(searchDrawable, null, null, null);
        setCompoundDrawablePadding(paddingDrawable);
        // setPadding takes left, top, right, bottom, so the 15dp value goes to left and right and
        // the 9dp value to top and bottom.
        setPadding(paddingTopBottom, paddingLeftRight,
                paddingTopBottom, paddingLeftRight);
        setTextSize(14f);
        setHintTextColor(Color.parseColor("#8C8F98"));
        setHint(R.string.search);
        //搜索按钮
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        setBackgroundResource(R.drawable.shape_edittext_search);
        setMaxLines(1);
        //设置删除按钮
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a finger lift is checked; index 2 of getCompoundDrawables is the right-hand
                // drawable, and it is present only while the clear icon is shown.
                if (event.getAction() == MotionEvent.ACTION_UP) {//抬起时判断是否点在删除按钮上
                    if (getCompoundDrawables()[2] != null) {
                        // For example, with getRight() at 1000 and a 42px clear icon, a lift at
                        // raw x 960 counts as a tap on the icon, because 960 >= 958.
                        if (event.getRawX() >= (getRight() - getCompoundDrawables()[2].getBounds().width())) {

                            // setText("") itself calls onTextChanged with lengthAfter 0, which
                            // already drops the icon and notifies the listener. The line below
                            // does the same reset again, and returning true consumes the event.
                            setText("");
                            setCompoundDrawables(getCompoundDrawables()[0], null, null, null);
                            if (listener != null) {
                                listener.onClear();
                            }
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        //有输入内容时显示删除按钮
        if (lengthAfter == 0) {
            setCompoundDrawables(getCompoundDrawables()[0], null, null, null);
        } else {
            int widthHeight = DensityUtils.dpToPx(getContext(), 14);
            // A new drawable is fetched on every change and sized to 14dp; the null check only
            // guards setBounds.
            Drawable deleteDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_cancel_search, getContext().getTheme());
            if (deleteDrawable != null) {
                deleteDrawable.setBounds(0, 0, widthHeight, widthHeight);
            }
            setCompoundDrawables(getCompoundDrawables()[0], null, deleteDrawable, null);
        }
        // The listener is notified after the icon has been updated.
        if (listener != null) {
            listener.onTextChanged(text, start, lengthBefore, lengthAfter);
        }
    }

    public void setOnSearchListener(OnSearchListener listener) {
        this.listener = listener;
    }

    public interface OnSearchListener {
        void onClear();

        void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter);
    }
}

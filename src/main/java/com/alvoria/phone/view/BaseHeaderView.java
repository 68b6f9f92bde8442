/*
 * Builds a 44dp title bar with a back icon, two icon options and a text option around a title, and
 * routes taps on those four controls to one listener. Most show and hide methods change a
 * control's visibility, then queue a one-shot pre-draw pass that resizes the title from where the
 * right-hand controls ended up after layout. The aim is to keep equal space on both sides of the
 * title. All four controls share this view as their click handler, and onClick dispatches by view
 * id to the OnHeaderClickListener. OnHeaderClickAdapter lets callers override only the callbacks
 * they need.
 */
package com.alvoria.phone.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.OneShotPreDrawListener;

import com.alvoria.phone.utils.DensityUtils;
import com.mideto.base.log.AppLogger;
import com.mideto.ulink.poc.R;

public class BaseHeaderView extends FrameLayout implements View.OnClickListener {

    private TextView tvTitle;
    private ImageView ivBack, ivOption1, ivOption2;
    private TextView tvOption;
    /**
     * Stays null until setOnHeaderClickListener is called; while null, every click is ignored.
     */
    private OnHeaderClickListener listener;
    //title两侧预留的最小空间
    private final int leftRightPadding = 150;

    public BaseHeaderView(@NonNull Context context) {
        super(context);
        initView();
    }

    public BaseHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BaseHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public BaseHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        // Inflated without attaching so that addView can give it a fixed height: full width and
        // 44dp converted to pixels.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_base_header, this, false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dpToPx(getContext(), 44)
        );
        this.addView(view, layoutParams);
        tvTitle = view.findViewById(R.id.tv_title);
        ivBack = view.findViewById(R.id.iv_back);
        ivOption1 = view.findViewById(R.id.iv_option1);
        ivOption2 = view.findViewById(R.id.iv_option2);
        tvOption = view.findViewById(R.id.tv_option);

        // Registering this view on each control makes onClick the single entry point for all taps.
        ivBack.setOnClickListener(this);
        ivOption1.setOnClickListener(this);
        ivOption2.setOnClickListener(this);
        tvOption.setOnClickListener(this);
    }

    /**
     * 需要等所有控件都经过了一次measure、layout之后才能获取到它们占用的宽度，所以调用此方法的时机应该在设置了右侧控件情况之后再进行
     * (the setters run it before the next draw, once the header has been laid out)
     */
    private void measureTitleWidth() {
        //中间留空，两侧保持等宽，并且中间差值宽度能保留尽可能大
        int width;
        // The title width is derived from the screen width, not from this view's measured width.
        int screenWidth = DensityUtils.screenWidth(getContext());
        // Only the first visible control in the order option2, option1, option text decides the
        // width.
        if (ivOption2.getVisibility() == View.VISIBLE) {
            int i2Left = ivOption2.getLeft();
            // Mirrors the space right of the control onto the left and subtracts the padding, e.g.
            // screenWidth 1080 and left 900 give 900*2 - 1080 - 150 = 570.
            width = i2Left * 2 - screenWidth - leftRightPadding;
        } else if (ivOption1.getVisibility() == View.VISIBLE) {
            int i1Left = ivOption1.getLeft();
            width = i1Left * 2 - screenWidth - leftRightPadding;
        } else if (tvOption.getVisibility() == View.VISIBLE) {
            int otLeft = tvOption.getLeft();
            width = otLeft * 2 - screenWidth - leftRightPadding;
        } else {
            // With no right-hand control shown, the title takes the width right of the back icon,
            // e.g. 1080 - 120 - 150 = 810 when the icon's right edge is 120.
            width = screenWidth - ivBack.getRight() - leftRightPadding;
        }
        AppLogger.debug("sisyphus", "标题宽度：" + width);
        // Writing the width back through setLayoutParams requests a new layout, so the title is
        // resized before it is drawn.
        ViewGroup.LayoutParams layoutParams = tvTitle.getLayoutParams();
        layoutParams.width = width;
        tvTitle.setLayoutParams(layoutParams);
    }

    public void hideBack() {
        ivBack.setVisibility(GONE);
        // The listener fires once on the next pre-draw and then removes itself, so getLeft and
        // getRight already reflect the new visibility. Several calls before one draw each queue
        // their own pass.
        OneShotPreDrawListener.add(this, this::measureTitleWidth);
    }

    public void hideOption1() {
        ivOption1.setVisibility(GONE);
        OneShotPreDrawListener.add(this, this::measureTitleWidth);
    }

    public void hideOption2() {
        ivOption2.setVisibility(GONE);
        OneShotPreDrawListener.add(this, this::measureTitleWidth);
    }

    public void hideOptionText() {
        tvOption.setVisibility(GONE);
        OneShotPreDrawListener.add(this, this::measureTitleWidth);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, taps do nothing.
        if (listener == null) {
            return;
        }
        // Dispatch depends on the ids in layout_base_header; a click from any other view falls to
        // default and is dropped.
        switch (v.getId()) {
            case R.id.iv_back:
                listener.onBackClick(v);
                break;
            case R.id.iv_option1:
                listener.onOption1Click(v);
                break;
            case R.id.iv_option2:
                listener.onOption2Click(v);
                break;
            case R.id.tv_option:
                listener.onOptionTextClick(v);
                break;
            default:
                break;
        }
    }

    /**
     * Passing null turns click handling off.
     */
    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        this.listener = listener;
    }

    public void setBackIcon(@DrawableRes int resId) {
        ivBack.setImageResource(resId);
        ivBack.setVisibility(VISIBLE);
        OneShotPreDrawListener.add(this, this::measureTitleWidth);
    }

    public void setBackIcon(Drawable drawable) {
        ivBack.setImageDrawable(drawable);
        ivBack.setVisibility(VISIBLE);
        OneShotPreDrawListener.add(this, this::measureTitleWidth);
    }

    public void setOption1(@DrawableRes int resId) {
        ivOption1.setImageResource(resId);
        ivOption1.setVisibility(VISIBLE);
        OneShotPreDrawListener.add(this, this::measureTitleWidth);
    }

    public void setOption1(Drawable drawable) {
        ivOption1.setImageDrawable(drawable);
        ivOption1.setVisibility(VISIBLE);
    }

    public void setOption2(@DrawableRes int resId) {
        ivOption2.setImageResource(resId);
        ivOption2.setVisibility(VISIBLE);
        OneShotPreDrawListener.add(this, this::measureTitleWidth);
    }

    public void setOption2(Drawable drawable) {
        ivOption2.setImageDrawable(drawable);
        ivOption2.setVisibility(VISIBLE);
        OneShotPreDrawListener.add(this, this::measureTitleWidth);
    }

    public void setOptionText(String txt) {
        tvOption.setText(txt);
        tvOption.setVisibility(VISIBLE);
        OneShotPreDrawListener.add(this, this::measureTitleWidth);
    }

    /**
     * Only the text changes here; the title keeps the width set by the last measuring pass.
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * Each callback receives the tapped control itself.
     */
    public interface OnHeaderClickListener {

        void onOption2Click(View v);

        void onOption1Click(View v);

        void onBackClick(View v);

        void onOptionTextClick(View v);
    }

    /**
     * Every callback is an empty no-op, so a subclass overrides only the taps it handles.
     */
    public abstract static class OnHeaderClickAdapter implements OnHeaderClickListener {

        @Override
        public void onOption2Click(View v) {

        }

        @Override
        public void onOption1Click(View v) {

        }

        @Override
        public void onBackClick(View v) {

        }

        @Override
        public void onOptionTextClick(View v) {

        }
    }
}

/*
 * Wraps every subclass screen in a shared title bar. setContentView inflates the frame layout and
 * puts the subclass layout inside its base_content container, so the binding in BaseActivity finds
 * both bar and content views. initView sets up the status bar, wires the back and right buttons,
 * and widens the back button's hit area by 50 px; subclasses that call super.initView get all of
 * this. The back key and the back button take separate paths to finish.
 */
package com.alvoria.phone.activity;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import butterknife.BindView;

import com.mideto.base.log.AppLogger;
import com.mideto.ulink.poc.R;
import com.gyf.immersionbar.ImmersionBar;

public abstract class BaseHeadActivity extends BaseActivity {

    @BindView(R.id.base_tool_bar)
    ConstraintLayout toolbar;

    @BindView(R.id.base_toolbar_title)
    TextView tvTitle;

    @BindView(R.id.base_nav_right)
    TextView tvTitleRight;
    @BindView(R.id.base_nav_back)
    ImageView tvTitleBack;

    @BindView(R.id.view_split_line)
    View splitLine;

    /**
     * 给头部按钮添加点击事件
     */
    private void bindClickListeners() {
        tvTitleBack.setOnClickListener(this::onBackButtonClicked);
        tvTitleRight.setOnClickListener(this::onRightButtonClicked);
    }

    private void onBackButtonClicked(View v) {
        onBackClick();
    }

    private void onRightButtonClicked(View v) {
        onRightClick();
    }

    private void back() {
        finish();
    }

    /**
     * Override to change what the back button does; by default the activity finishes.
     */
    protected void onBackClick() {
        back();
    }

    protected void onRightClick() {
        AppLogger.debug("BaseHeadAcitvity", "onRightClick: 点击标题右边");
    }

    public void setTitleText(String title) {
        if (title != null && tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public void setRightIconRes(int resId) {
        Drawable drawable;
        // Both branches load the same resource; below Lollipop, ResourcesCompat applies the
        // activity theme.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            drawable = ContextCompat.getDrawable(this, resId);
        } else {
            drawable = ResourcesCompat.getDrawable(getResources(), resId, getTheme());
        }
        setRightIcon(drawable);
    }

    public void setRightIcon(Drawable icon) {
        if (icon != null) {
            // The icon is drawn as the background and the text cleared. setRightText reverses this
            // with a transparent background and a wrap_content width.
            tvTitleRight.setBackground(icon);
            tvTitleRight.setText("");
        }
    }

    public void setRightText(String text) {
        if (text != null) {
            tvTitleRight.setText(text);
            tvTitleRight.getLayoutParams().width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            tvTitleRight.setBackgroundResource(R.color.transparent);
        }
    }

    public void hideRightButton() {
        tvTitleRight.setVisibility(View.GONE);
    }

    public void hideSplitLine() {
        splitLine.setVisibility(View.GONE);
    }

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .titleBar(toolbar)
                .statusBarDarkFont(true)
                .init();
        bindClickListeners();
        // The back button gains 50 px on each side, applied once layout has run.
        expandTouchArea(tvTitleBack, 50);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never calls onBackClick: a KeyDownListener that returns true consumes it,
        // otherwise the activity finishes directly.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (dispatchKeyDown(keyCode, event)) {
                return true;
            } else {
                back();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The given layout id is ignored for the frame and inflated into base_content instead,
        // attached by View.inflate.
        super.setContentView(R.layout.activity_base_head);
        ViewGroup container = findViewById(R.id.base_content);
        View.inflate(this, layoutResID, container);
    }
}

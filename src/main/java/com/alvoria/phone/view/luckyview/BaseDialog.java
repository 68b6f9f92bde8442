/*
 * Full-screen base for the lottery dialogs. Each subclass supplies a layout through
 * getContentViewId, and onCreate calls initView to style the window and inflate that layout.
 * initView hides the navigation bar, re-applies the immersive flags whenever the system UI
 * visibility changes, sets the window animation and a transparent background, and then sets the
 * content view.
 */
package com.alvoria.phone.view.luckyview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.LayoutRes;

import com.mideto.ulink.poc.R;

/**
 * 抽奖 界面基类
 */
public abstract class BaseDialog extends Dialog {
	/**
	 * Uses the Dialog_Fullscreen style; GiftDialog, LuckyWheelDialog and WinnerListDialog all call
	 * this constructor.
	 */
	public BaseDialog(Context context) {
		super(context, R.style.Dialog_Fullscreen);
	}

	public BaseDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	protected BaseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		// When the system bars come back, for example after a swipe, this hides them again with
		// sticky immersive flags so the dialog stays full screen.
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			}
		});

		getWindow().setWindowAnimations(R.style.normalDialogWindowAnim);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Runs after the window is styled; because getContentViewId is abstract, this inflates the
		// subclass's layout.
		setContentView(getContentViewId());
	}

	/**
	 * 对话框布局id
	 */
	@LayoutRes
	public abstract int getContentViewId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set inside this call, so a subclass onCreate that calls super first can
		// use findViewById straight after.
		initView();
	}
}

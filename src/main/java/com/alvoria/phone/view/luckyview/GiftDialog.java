/*
 * Result dialog that reads the controller's LotteryResult and chooses the image, title and button
 * action from its code. A "0" result with draws left starts a one-second Timer: the button shows
 * the remaining seconds and, at zero, the dialog dismisses and reloads the config; tapping the
 * button does the same early. A "1" result either only closes or, when a log id exists, leads to
 * the user-info dialog. onStop cancels the timer.
 */
package com.alvoria.phone.view.luckyview;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvoria.phone.model.LotteryResult;
import com.alvoria.phone.utils.NumberUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.bumptech.glide.Glide;
import com.mideto.ulink.poc.R;

import java.util.Timer;

/**
 * 礼品 对话框
 */
public class GiftDialog extends BaseDialog {
	private Timer autoBackTimer;
	/**
	 * Seconds left before the automatic return; CountDownTask reads it and ButtonTextUpdater
	 * decrements it.
	 */
	int countTimeSeconds = 15;
	/**
	 * 对话框管理
	 */
	LuckyDrawController manager;

	public GiftDialog(Context context, LuckyDrawController manager) {
		super(context);
		this.manager = manager;
	}

	/**
	 * 结束倒计时
	 */
	final void stopCountDownTimer() {
		// Null until a countdown has been scheduled. A cancelled Timer cannot be reused, which is
		// why onCreate creates a new one.
		if (autoBackTimer != null) {
			autoBackTimer.cancel();
		}
	}

	@Override
	public int getContentViewId() {
		return R.layout.dialog_gift;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LotteryResult result = manager.getResult();
		if (result == null) {
			ToastUtils.show(getContext(),"中奖结果为空");
			return ;
		}
		ImageView imgGift = findViewById(R.id.iv_gift);
		TextView tvTitle = findViewById(R.id.tv_title);
		TextView tvAwardDescription = findViewById(R.id.tv_award_description);
		Button button = findViewById(R.id.btn_confirm);
		View.OnClickListener listener;
		if ("0".equals(result.getCode())) {
			imgGift.setVisibility(View.INVISIBLE);
			tvTitle.setText("太遗憾了");
			tvAwardDescription.setText("感谢您本次参与，下次再接再厉！");
			// leftTime is parsed with 0 as the fallback, so a missing or non-numeric value counts
			// as no draws left and gives a plain close button.
			if (NumberUtils.parseInt(result.getLeftTime(), 0) > 0) {
				button.setText("继续抽奖");
				listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						stopCountDownTimer();
						dismiss();
						manager.loadInitialConfig();
					}
				};
				stopCountDownTimer();
				autoBackTimer = new Timer();
				// The zero delay makes the first tick run at once. Starting from 15, the ticks
				// show 15, 14 … 1, and the tick about 15 seconds in finds 0 and closes the dialog.
				autoBackTimer.schedule(new CountDownTask(this,button), 0, 1000);

			} else {
				button.setText("关闭");//关闭对话框
				listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				};

			}
		} else {
			if ("1".equals(result.getCode())) {
				Glide.with(getContext()).load(result.getAwardUrl()).into(imgGift);
				imgGift.setVisibility(View.VISIBLE);
				tvTitle.setText("中奖啦");
				tvAwardDescription.setText("恭喜您获得 " + result.getAwardName());
			} else {
				// A code other than "0" or "1" leaves the layout's default views and sets no click
				// listener on the button.
				return;
			}
			if (TextUtils.isEmpty(result.getLogId())) {
				//LogId为空表示无需领取
				button.setText("关闭");//关闭对话框
				listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				};
			} else {
				button.setText("点击领取");
				listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						manager.showUserInfoDialog();
					}
				};
			}
		}
		button.setOnClickListener(listener);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the timer when the dialog stops, so it does not keep ticking once the dialog is
		// hidden.
		stopCountDownTimer();
	}
}

/*
 * Wheel-spin dialog. Tapping start disables the wheel and asks LuckyDrawController.fetchAward for
 * a result. Code "0" calls startRotate(2) and code "1" calls startRotate(1). When the rotation
 * ends, the dialog dismisses itself and the controller shows the gift dialog. Any other code shows
 * the server message and re-enables the wheel. The remaining-draws label is built from the
 * controller's LotteryAward when one exists.
 */
package com.alvoria.phone.view.luckyview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import api.model.Result;

import app.callback.ResultCallback;

import cm.model.UlinkError;

import com.alvoria.phone.model.LotteryAward;
import com.alvoria.phone.model.LotteryResult;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.NumberUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.view.luckyview.listener.RotateListener;
import com.alvoria.phone.view.luckyview.view.LuckyWheelView;
import com.mideto.ulink.poc.R;

/**
 * 大转盘抽奖 对话框
 */
public class LuckyWheelDialog extends BaseDialog {
	private static final String TAG = LuckyWheelDialog.class.getSimpleName();
	private LuckyDrawController manager;
	private LuckyWheelView luckyWheelView;
	private TextView tvRemainingTimes;

	public LuckyWheelDialog(Context context, LuckyDrawController manager) {
		super(context);
		this.manager = manager;
	}

	@Override
	public int getContentViewId() {
		return R.layout.dialog_lucky_wheel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		luckyWheelView = findViewById(R.id.lucky_wheel_view);
		tvRemainingTimes = findViewById(R.id.tv_remaining_times);
		findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		luckyWheelView.setRotateListener(new RotateListener() {

			@Override
			public void onRotating(ValueAnimator animation) {
			}

			@Override
			public void onRotateEnd(int position, String prizeTitle) {
				dismiss();
				manager.showGiftDialog();
				// Re-enabling here lets the wheel accept another start if this dialog is shown
				// again.
				luckyWheelView.setClickable(true);
			}

			@Override
			public void onStartClick(ImageView btnGo) {
				// Disabled before the request so that extra taps cannot start a second fetch while
				// one is pending. Errors and non-spinning codes re-enable it at once; codes "0"
				// and "1" leave it disabled until onRotateEnd.
				luckyWheelView.setClickable(false);
				LogUtils.logDebug(TAG, "点击开始抽奖");
				//抽奖
				manager.fetchAward(manager.getActivityId(), new ResultCallback<Result<LotteryResult>>() {
					@Override
					public void onError(UlinkError error) {
						ToastUtils.show(getContext(),error.errorMessage);
						luckyWheelView.setClickable(true);
					}

					@Override
					public void onSuccess(Result<LotteryResult> result) {
						LotteryResult data = result.getData();
						if ("0".equals(data.getCode())) {//谢谢参与
							// A loss notifies the listeners only when no draws remain, including a
							// missing or non-numeric leftTime. A win and code "-5" always notify.
							if (NumberUtils.parseInt(data.getLeftTime(), 0) <= 0) {
								manager.notifyListener(manager.getActivityId());
							}
							luckyWheelView.startRotate(2);
						} else if ("1".equals(data.getCode())) {//中奖
							manager.notifyListener(manager.getActivityId());
							luckyWheelView.startRotate(1);
						} else {
							if("-5".equals(data.getCode())){
								luckyWheelView.setClickable(true);
								manager.notifyListener(manager.getActivityId());
							}else {
								luckyWheelView.setClickable(true);
							}
							// The message comes from the outer Result, not from the LotteryResult
							// data.
							ToastUtils.show(getContext(),result.getMessage());
						}
					}
				});
			}
		});

		LotteryAward award = manager.getAward();
		// Without an award, the label keeps the text from its layout.
		if (award != null) {
			String text = String.format("您还有%s次抽奖机会", award.getLeftTime());
			SpannableString spannableString = new SpannableString(text);
			// With leftTime 3, the text becomes "您还有3次抽奖机会". The span runs from just after the
			// first "有" to the first "次", so only "3" is drawn 1.8 times larger.
			spannableString.setSpan(
					//放大剩余次数文字
					new RelativeSizeSpan(1.8f),
					text.indexOf("有") + 1,
					text.indexOf("次"),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvRemainingTimes.setText(spannableString);


		}
	}
}

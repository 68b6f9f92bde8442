/*
 * Lists lottery winners. The constructor stores the list. onCreate shows it in a vertical
 * MRecyclerView with refresh turned off, through WinnerListAdapter, which binds each entry's phone
 * and name into a layout_winner_list row. The close icon dismisses the dialog.
 */
package com.alvoria.phone.view.luckyview;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvoria.phone.model.LotteryWinner;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.alvoria.phone.view.recyclerview.BaseViewHolder;
import com.alvoria.phone.view.recyclerview.MRecyclerView;
import com.mideto.base.json.JsonUtils;
import com.mideto.ulink.poc.R;

import java.util.List;

/**
 * 中奖名单 对话框
 */
public class WinnerListDialog extends BaseDialog {
	/**
	 * Handed to the adapter unchanged; a null list shows zero rows because getItemCount returns 0.
	 */
	private List<LotteryWinner.WinnerSummary> winnerSummaryList;

	public WinnerListDialog(Context context, List<LotteryWinner.WinnerSummary> winnerSummaryList) {
		super(context);
		this.winnerSummaryList = winnerSummaryList;
	}

	@Override
	public int getContentViewId() {
		return R.layout.dialog_winner_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MRecyclerView winnerListRv = findViewById(R.id.rv_winner_list);
		winnerListRv.setRefresh(false);
		LinearLayoutManager manager = new LinearLayoutManager(getContext());
		manager.setOrientation(RecyclerView.VERTICAL);
		winnerListRv.setLayoutManager(manager);
		winnerListRv.setAdapter(new WinnerListAdapter(winnerSummaryList));
		findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	static class WinnerListAdapter extends BaseRecyclerAdapter<LotteryWinner.WinnerSummary, WinnerListAdapter.WinnerViewHolder> {
		public WinnerListAdapter(List<LotteryWinner.WinnerSummary> items) {
			super(items);
			// Serialises and logs the whole list each time an adapter is created.
			LogUtils.logDebug("WinnerAdapter", JsonUtils.toJson(items));
		}

		@Override
		public void onBindViewHolder(WinnerViewHolder holder, int position) {
			// The base binding runs first, then the row's two texts are overwritten.
			super.onBindViewHolder(holder, position);
			LogUtils.logDebug("WinnerAdapter", "onBindViewHolder: " + position);
			// RecyclerView binds only positions below getItemCount, so this line is never reached
			// with a null list.
			LotteryWinner.WinnerSummary winner = items.get(position);
			holder.phoneText.setText(winner.getPhone());
			holder.nameText.setText(winner.getName());
		}

		@Override
		public WinnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Inflated with attachToRoot set to false, because RecyclerView attaches rows itself.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_winner_list, parent, false);
			return new WinnerViewHolder(view);
		}

		static class WinnerViewHolder extends BaseViewHolder {
			TextView phoneText, nameText;

			public WinnerViewHolder(View itemView) {
				super(itemView);
				// The two text views are found once per holder and reused when the row is
				// recycled.
				phoneText = itemView.findViewById(R.id.tv_phone);
				nameText = itemView.findViewById(R.id.tv_name);
			}
		}

		@Override
		public int getItemCount() {
			// A null list yields 0 rows instead of a NullPointerException.
			return items != null ? items.size() : 0;
		}
	}
}

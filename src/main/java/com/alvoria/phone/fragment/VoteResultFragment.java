/*
 * Shows a read-only results page for one vote taken from the fragment arguments. initViews reads
 * the two pixel text sizes and the Vote parcel. initData must run after it: it finds the question
 * container and calls bindVote, which fills the header fields. bindVote then builds one white card
 * per question through addQuestions, addQuestionCard and appendQuestionTitle. Each card parses the
 * question's JSON content into choices and shows, for every choice, its vote count, its percentage
 * of the question's total and a matching progress bar.
 */
package com.alvoria.phone.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvoria.phone.model.Vote;
import com.alvoria.phone.model.VoteDetail;
import com.alvoria.phone.utils.DensityUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.mideto.ulink.poc.R;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteResultFragment extends BaseFragment {

	/**
	 * Set only in initViews from the "Vote" argument; it stays null when there are no arguments or
	 * no such parcel, and bindVote then leaves the screen.
	 */
	private Vote vote;

	/**
	 * Receives one card per question; it must be found in initData before bindVote runs, because
	 * addQuestionCard adds to it.
	 */
	private LinearLayout votesLayout;

	/**
	 * Pixel sizes from dimension resources; AbsoluteSizeSpan with a single argument treats its
	 * value as pixels, so no conversion is needed.
	 */
	private int titleTextSize;
	private int hintTextSize;

	/**
	 * Builds "index、subject" followed by an optional type suffix as one spanned string: the first
	 * part is dark, bold and at title size, and the suffix is grey, bold and at hint size.
	 */
	private void appendQuestionTitle(int index, LinearLayout layout, VoteDetail voteDetail){

		// Any type other than 1 or 2 leaves the suffix empty, so the three suffix spans cover zero
		// characters.
		String qesType = "";
		if(voteDetail.getQesType() == 1){
			qesType = "（单选）";
		}else if(voteDetail.getQesType() == 2){
			qesType = "（多选）";
		}

		// temp is kept apart because its length is the split point between the two span groups.
		// For example, index 3 and subject "Lunch" give "3、Lunch", 7 characters, so the spans run
		// 0–7 and 7–(7 + suffix length).
		String temp = String.format(Locale.CHINA, "%d、%s", index, voteDetail.getSubject());
		String title = String.format(Locale.CHINA, "%s%s", temp, qesType);
		SpannableString titleSpan = new SpannableString(title);
		titleSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		titleSpan.setSpan(new AbsoluteSizeSpan(titleTextSize), 0, temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		titleSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		titleSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), temp.length(), temp.length() + qesType.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		titleSpan.setSpan(new AbsoluteSizeSpan(hintTextSize), temp.length(), temp.length() + qesType.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		titleSpan.setSpan(new StyleSpan(Typeface.BOLD), temp.length(), temp.length() + qesType.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		TextView textView = new TextView(activity);
		textView.setText(titleSpan);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The left margin is 2 raw pixels, while the bottom margin is converted from dp.
		layoutParams.leftMargin = 2;
		layoutParams.bottomMargin = DensityUtils.dp2px(activity, 10.0f);
		layout.addView(textView, layoutParams);
	}

	/**
	 * The card is tagged with its VoteDetail, and its title is added before the choices. The card
	 * is added to votesLayout even when parsing fails; it then shows only the title.
	 */
	private void addQuestionCard(int index, VoteDetail voteDetail){

		LinearLayout layout = new LinearLayout(activity);
		layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		layout.setTag(voteDetail);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(DensityUtils.dp2px(activity, 16.0f), DensityUtils.dp2px(activity, 16.0f), DensityUtils.dp2px(activity, 16.0f), 0);
		appendQuestionTitle(index, layout, voteDetail);

		try {
			JSONArray array = new JSONArray(voteDetail.getContent());
			// A HashMap does not keep insertion order, so choices may be listed in a different
			// order from the JSON array. A repeated key keeps its last value, and a missing "key"
			// or "value" becomes an empty string through optString.
			Map<String, String> choices = new HashMap<>();
			for (int c = 0; c < array.length(); c++) {
				// Every array element must be a JSON object, or this cast throws; malformed JSON
				// text throws JSONException, which the catch below only logs.
				JSONObject choice = (JSONObject) array.get(c);
				choices.put(choice.optString("key"), choice.optString("value"));
			}

			LinearLayout choicesLayout = new LinearLayout(activity);
			choicesLayout.setOrientation(LinearLayout.VERTICAL);
			for(String key : choices.keySet()){
				View view = LayoutInflater.from(activity).inflate(R.layout.layout_vote_result_option, choicesLayout, false);
				((TextView)view.findViewById(R.id.tv_option_title)).setText(choices.get(key));

				// The count stays 0 when there is no per-choice map or the choice key has no
				// entry.
				int count = 0;
				if(voteDetail.getItemVoteMap() != null){
					Integer value = voteDetail.getItemVoteMap().get(key);
					if(value != null){
						count = value;
					}
				}
				((TextView)view.findViewById(R.id.tv_vote_count)).setText(String.format(Locale.CHINA,"%d票", count));

				// The share of the question's total vote count, truncated toward zero. For
				// example, 1 of 3 votes gives 0.333 × 100 = 33.3, which becomes 33. A total of 0
				// gives 0, so there is no division by zero.
				int percent = (int)((voteDetail.getVoteCount() == 0 ? 0 : count * 1.0f / voteDetail.getVoteCount()) * 100);
				((TextView)view.findViewById(R.id.tv_vote_percentage)).setText(String.format(Locale.CHINA,"%d%%", percent));
				((ProgressBar)view.findViewById(R.id.pb_vote_percentage)).setProgress(percent);
				choicesLayout.addView(view);
			}
			layout.addView(choicesLayout);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = DensityUtils.dp2px(activity, 10.0f);
		votesLayout.addView(layout, layoutParams);
	}

	/**
	 * A null vote shows a toast and pops the back stack instead of binding.
	 */
	private void bindVote(Vote vote){

		if(vote == null){
			ToastUtils.show(activity, "投票信息为空");
			back();
			return;
		}

		TextView tvTitle = rootView.findViewById(R.id.tv_vote_title);
		TextView tvDescription = rootView.findViewById(R.id.tv_vote_desc);
		TextView tvAnonymous = rootView.findViewById(R.id.tv_anonymous);
		TextView tvStatus = rootView.findViewById(R.id.tv_vote_status);

		tvTitle.setText(vote.getSubject());
		tvDescription.setText(vote.getDescription());
		tvAnonymous.setText(vote.getIsanon() == 1 ? "匿名" : "非匿名");

		// Status codes 0–3 each set a label and colour; any other value leaves the layout's
		// default text.
		if(vote.getStatus() == 0){
			tvStatus.setText("未开始");
			tvStatus.setTextColor(Color.parseColor("#999999"));
		}else if(vote.getStatus() == 1){
			tvStatus.setText("进行中");
			tvStatus.setTextColor(Color.parseColor("#52C41A"));
		}else if(vote.getStatus() == 2){
			tvStatus.setText("结果公布中");
			tvStatus.setTextColor(Color.parseColor("#52C41A"));
		}else if(vote.getStatus() == 3){
			tvStatus.setText("已结束");
			tvStatus.setTextColor(Color.parseColor("#999999"));
		}

		List<VoteDetail> voteDetails = vote.getVoteDetailList();
		addQuestions(voteDetails);
	}

	private void addQuestions(List<VoteDetail> voteDetails){

		if(voteDetails == null || voteDetails.size() <= 0){
			return;
		}

		// Question numbers shown on the cards are 1-based, following list order.
		for(int i = 0; i < voteDetails.size(); i++){
			VoteDetail voteDetail = voteDetails.get(i);
			addQuestionCard(i + 1, voteDetail);
		}
	}

	private void back(){
		getParentFragmentManager().popBackStack();
	}

	@Override
	public void initData() {

		// This lookup must come before bindVote, which adds cards to this container.
		votesLayout = rootView.findViewById(R.id.votes);

		bindVote(vote);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_vote_result;
	}

	@Override
	public void initViews() {

		titleTextSize = getResources().getDimensionPixelSize(R.dimen.sp_15);
		hintTextSize = getResources().getDimensionPixelSize(R.dimen.sp_12);

		Bundle bundle = getArguments();
		if(bundle != null){
			// The parcel is read under the key "Vote"; a missing key leaves vote null.
			vote = bundle.getParcelable("Vote");
		}
	}
}

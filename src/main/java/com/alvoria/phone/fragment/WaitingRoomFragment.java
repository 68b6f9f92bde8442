/*
 * Lists the participants who are in a meeting's waiting room and lets the host admit or remove
 * them one at a time or all at once, each behind a confirmation dialog. initViews gathers the
 * waiting participants. initData hands that list to a ParticipantAdapter, whose items are what
 * every later action walks. Each action dispatches on the host activity type, ConferenceActivity
 * or SFUMeetingActivity, because the two expose different messaging calls and callback types.
 * Admission sends a "changeWaiting" event with waiting false through sendWaitingState. The public
 * update methods do nothing until initData has created the adapter.
 */
package com.alvoria.phone.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import api.model.ParticipantInfo;

import app.callback.ResultCallback;

import butterknife.BindView;
import butterknife.OnClick;

import cm.model.UlinkError;

import com.alvoria.phone.activity.ConferenceActivity;
import com.alvoria.phone.activity.SFUMeetingActivity;
import com.alvoria.phone.adapter.ParticipantAdapter;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.alvoria.phone.view.NormalDialog;
import com.alvoria.phone.view.recyclerview.MRecyclerView;
import com.mideto.ulink.poc.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import owt.base.ActionCallback;
import owt.base.OwtError;

public class WaitingRoomFragment extends BaseFragment implements ParticipantAdapter.ParticipantClickListener {


	@BindView(R.id.rv_participant_list)
	MRecyclerView rvParticipantList;

	/**
	 * Null until initData runs; every public method checks it first.
	 */
	private ParticipantAdapter adapter;

	private ArrayList<ParticipantInfo> participants;

	/**
	 * On confirm, sends waiting false to each participant in the adapter, one message each,
	 * without a loading dialog; each failure shows its own toast.
	 */
	@OnClick(R.id.tv_all_move_in)
	public void allMoveIn(){
		new NormalDialog(activity).setTitle("确认将与会者移入会议？").setContent("等候室中的与会者接入会议后，会开启音视频通话功能。").setYesOnclickListener("确认", new NormalDialog.YesClickListener() {
			@Override
			public void onClick(View view, Dialog dialog) {
				dialog.dismiss();

				for(ParticipantInfo info : adapter.items){
					sendWaitingState(info.getId(), false);
				}
			}
		}).setNoOnclickListener("取消", new NormalDialog.NoClickListener() {
			@Override
			public void onClick(View view, Dialog dialog) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * On confirm, ConferenceActivity removes each listed participant from the room, while
	 * SFUMeetingActivity sends one control message per participant; with any other host activity,
	 * nothing is sent.
	 */
	@OnClick(R.id.tv_all_move_out)
	public void allMoveOut(){
		new NormalDialog(activity)
				.setTitle("确认将所有与会者移出等候室？")
				.setContent("等候室中的所有与会者将被移除会议，无法接入会议。")
				.setYesOnclickListener("确认", new NormalDialog.YesClickListener() {
					@Override
					public void onClick(View view, Dialog dialog) {
						dialog.dismiss();
						if(activity instanceof ConferenceActivity){
							for(ParticipantInfo info : adapter.items){
								((ConferenceActivity)activity).removeParticipantFromRoom(info);
							}
						}else if(activity instanceof SFUMeetingActivity){
							for(ParticipantInfo info : adapter.items){
								((SFUMeetingActivity)activity).sendControlMessage(info.getId(), new ResultCallback<Void>() {
									@Override
									public void onSuccess(Void result) {
										// UI work from these callbacks goes through postRunnable
										// rather than running directly inside the callback.
										postRunnable(() -> LoadingProgressDialog.stopLoading());
									}

									@Override
									public void onError(UlinkError errorInfo) {
										postRunnable(() -> showError(errorInfo));
									}

									private void showError(UlinkError errorInfo){
										LoadingProgressDialog.stopLoading();
										ToastUtils.show(activity, errorInfo.errorMessage);
									}
								});
							}
						}
					}
				}).setNoOnclickListener("取消", new NormalDialog.NoClickListener() {
					@Override
					public void onClick(View view, Dialog dialog) {
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	public void initData() {

		// Pull-to-refresh is turned off; the list changes only through the public update methods
		// below.
		rvParticipantList.setRefresh(false);
		LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		rvParticipantList.setLayoutManager(layoutManager);

		adapter = new ParticipantAdapter(participants);
		adapter.setClickListener(this);
		rvParticipantList.setAdapter(adapter);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_waiting_room;
	}

	@Override
	public void initViews() {

		// A fresh, non-null list each time, so the adapter gets an empty list when there are no
		// arguments.
		participants = new ArrayList<>();
		Bundle bundle = getArguments();
		if(bundle != null){
			List<ParticipantInfo> list = bundle.getParcelableArrayList("participants");

			// Under ConferenceActivity, the activity's static participant list replaces the
			// argument list entirely. This happens only when arguments exist.
			if(activity instanceof ConferenceActivity){
				list = ConferenceActivity.participantInfos;
			}

			if(list != null){
				for(ParticipantInfo participantInfo: list){
					// Only participants still marked as waiting are listed.
					if(participantInfo.isWaiting()){
						participants.add(participantInfo);
					}
				}
			}
		}
	}

	/**
	 * Delegates to the adapter's add-or-update call, so a participant already listed is updated
	 * rather than added twice.
	 */
	public void addParticipant(ParticipantInfo participantInfo){
		if(adapter == null){
			return;
		}

		adapter.addOrUpdateItem(participantInfo);
	}

	/**
	 * Reports 0 before initData has created the adapter.
	 */
	public int getParticipantCount(){
		return adapter != null ? adapter.items.size() : 0;
	}

	/**
	 * Returns null before the adapter exists; otherwise it returns whatever the adapter's
	 * removeItem returns.
	 */
	public ParticipantInfo removeParticipant(ParticipantInfo participant){
		if(adapter == null){
			return null;
		}
		return adapter.removeItem(participant);
	}

	/**
	 * Forwards the waiting flag to the adapter's updateOnlineStatus.
	 */
	public void setParticipantWaiting(String id, boolean waiting){
		if(adapter == null){
			return;
		}
		adapter.updateOnlineStatus(id, waiting);
	}

	public void updateParticipantName(String id, String newName){
		if(adapter == null){
			return;
		}
		adapter.updateUserName(id, newName);
	}

	@Override
	public void onItemClick(View view, ParticipantInfo participantInfo) {

		NormalDialog dialog;
		switch (view.getId()){
			case R.id.tv_move_out:
				dialog = new NormalDialog(activity)
						.setTitle("确认将与会者移出等候室？")
						.setContent("等候室中的与会者将被移除会议，无法接入会议。")
						.setYesOnclickListener("确认", new NormalDialog.YesClickListener() {
							@Override
							public void onClick(View view, Dialog dialog) {

								dialog.dismiss();
								if(activity instanceof ConferenceActivity){
									((ConferenceActivity)activity).removeParticipantFromRoom(participantInfo);
								}else if(activity instanceof SFUMeetingActivity){
									// Only this SFU path shows a loading dialog before sending;
									// both callbacks stop it, and onError also shows a toast.
									final String participantId = participantInfo.getId();
									LoadingProgressDialog.showLoading(activity, getStringSafely(R.string.loading));
									((SFUMeetingActivity)activity).sendControlMessage(participantId, new ResultCallback<Void>() {
										@Override
										public void onSuccess(Void result) {
											postRunnable(() -> LoadingProgressDialog.stopLoading());
										}

										@Override
										public void onError(UlinkError errorInfo) {
											postRunnable(() -> showError(errorInfo));
										}

										private void showError(UlinkError errorInfo){
											LoadingProgressDialog.stopLoading();
											ToastUtils.show(activity, errorInfo.errorMessage);
										}
									});
								}
							}
						});
				break;
			case R.id.tv_move_in:
				dialog = new NormalDialog(activity)
						.setTitle("确认将与会者移入会议？")
						.setContent("等候室中的与会者接入会议后，会开启音视频通话功能。")
						.setYesOnclickListener("确认", new NormalDialog.YesClickListener() {
							@Override
							public void onClick(View view, Dialog dialog) {
								// Sends first and then dismisses, the reverse of allMoveIn's
								// order.
								sendWaitingState(participantInfo.getId(), false);
								dialog.dismiss();
							}
						});
				break;
			default:
				return;
		}

		dialog.setNoOnclickListener("取消", new NormalDialog.NoClickListener() {
			@Override
			public void onClick(View view, Dialog dialog) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Builds {"event":"changeWaiting","data":{"waiting":waiting}} and sends it to one participant.
	 * A JSONException is only logged, and the message is still sent with whatever fields were set.
	 * Success does nothing, and failure shows a toast.
	 */
	private void sendWaitingState(String targetId, boolean waiting){
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			json.put("event", "changeWaiting");
			data.put("waiting", waiting);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// With a host that is neither activity type, nothing is sent.
		if(activity instanceof ConferenceActivity){
			((ConferenceActivity)activity).sendConfMessage(targetId, json.toString(), new ActionCallback<Void>() {
				@Override
				public void onSuccess(Void result) {
				}

				@Override
				public void onFailure(OwtError e) {
					ToastUtils.show(activity, e.errorMessage);
				}
			});
		}else if(activity instanceof SFUMeetingActivity){
			((SFUMeetingActivity)activity).sendConfMessage(targetId, json.toString(), new ResultCallback<Void>() {
				@Override
				public void onSuccess(Void result) {
				}

				@Override
				public void onError(UlinkError errorInfo) {
					ToastUtils.show(activity, errorInfo.errorMessage);
				}
			});
		}
	}
}

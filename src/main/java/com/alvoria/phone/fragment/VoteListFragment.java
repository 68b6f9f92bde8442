/*
 * Shows one conference's votes in a refreshable list and opens a vote's detail or result screen
 * when it is tapped. It loads the list in initViews. It reloads on pull-to-refresh or when the
 * parent calls refreshList after navigating back. onVoteUpdated applies pushed status changes to
 * the current adapter and fetches votes it does not hold yet. Screens it opens are pushed into the
 * parent's vote_container on the same fragment manager, so the parent VoteFragment's back-stack
 * handling covers them. recyclerView is assigned in initData and used by every later path.
 */
package com.alvoria.phone.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.model.Result;

import com.alvoria.phone.adapter.VoteAdapter;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.Vote;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.alvoria.phone.view.recyclerview.XRecyclerView;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;

import ecm.model.VoteMessage;

import java.util.List;

public class VoteListFragment extends BaseFragment {

    /**
     * Fixed at construction and sent as the confId query parameter of every list request.
     */
    private final String confId;
    private XRecyclerView recyclerView;

    public VoteListFragment(String confId) {
        this.confId = confId;
    }

    /**
     * Reads the host flag from the parent VoteFragment; hosted anywhere else, requests report "0".
     */
    private boolean isBookingUserOrHost() {
        if (getParentFragment() instanceof VoteFragment) {
            return ((VoteFragment) getParentFragment()).isBookingUserOrHost();
        }
        return false;
    }

    /**
     * Its tag, "getVoteModelList", matches the one cancelled in onDestroy.
     */
    private void requestVoteList(ResultCallback<Result<List<Vote>>> callback) {
        HttpClient2.getInstance()
                .get(Config.getVmsUrl() + "/admin/vote/getVoteModelList")
                .tag("getVoteModelList")
                .setCancelable(true)
                .header("Authorization", Config.getVmsToken())
                .param("confId", confId)
                .param("isBookingUserOrHost", isBookingUserOrHost() ? "1" : "0")
                .param("withResult", "1")
                .param("withVoteUser", "1")
                .param("userUuid", UserSession.getTerminalName())
                .responseType(new TypeToken<Result<List<Vote>>>() {
                }.getType())
                .parser(new TypedJsonParser<>())
                .build()
                .execute(callback);
    }

    /**
     * Fetches a single vote by id, with the same endpoint and parameters as VoteFragment's request
     * and the same tag string.
     */
    private void requestVoteModel(String voteModelId, ResultCallback<Result<Vote>> callback) {
        HttpClient2.getInstance()
                .get(Config.getVmsUrl() + "/admin/vote/getVoteModel")
                .tag("getVoteModel")
                .setCancelable(true)
                .header("Authorization", Config.getVmsToken())
                .param("voteModelId", voteModelId)
                .param("isBookingUserOrHost", isBookingUserOrHost() ? "1" : "0")
                .param("withResult", "1")
                .param("withVoteUser", "1")
                .param("userUuid", UserSession.getTerminalName())
                .responseType(new TypeToken<Result<Vote>>() {
                }.getType())
                .parser(new TypedJsonParser<>())
                .build()
                .execute(callback);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_vote_list;
    }

    @Override
    public void initData() {
        recyclerView = rootView.findViewById(R.id.rv_vote_list);
        View emptyView = rootView.findViewById(R.id.empty_list);
        recyclerView.setEmptyView(emptyView);
    }

    @Override
    public void initViews() {
        // The initial load calls showVotes(null) on any failure, so an adapter is installed even
        // when loading fails.
        requestVoteList(new ResultCallback<Result<List<Vote>>>() {
            @Override
            public void onError(int status, String message) {
                ToastUtils.showMessage(activity, message);
                showVotes(null);
            }

            @Override
            public void onSuccess(Result<List<Vote>> result) {
                if (result.getCode() == 0) {
                    showVotes(result.getData());
                } else {
                    ToastUtils.showMessage(activity, result.getMessage());
                    showVotes(null);
                }
            }
        });
    }

    /**
     * Unlike the initial load, a failure keeps the list already shown, and refreshComplete runs
     * only on success.
     */
    public void refreshList() {
        requestVoteList(new ResultCallback<Result<List<Vote>>>() {
            @Override
            public void onError(int status, String message) {
                ToastUtils.showMessage(activity, message);
            }

            @Override
            public void onSuccess(Result<List<Vote>> result) {
                recyclerView.refreshComplete();
                if (result.getCode() == 0) {
                    showVotes(result.getData());
                } else {
                    ToastUtils.showMessage(activity, result.getMessage());
                }
            }
        });
    }

    /**
     * Each call builds a new adapter and sets the layout manager and loading listener again,
     * replacing the whole list rather than merging into the previous one.
     */
    private void showVotes(List<Vote> votes) {
        VoteAdapter adapter = new VoteAdapter(votes);
        adapter.setItemListener(new BaseRecyclerAdapter.ItemClickListener<Vote>() {
            @Override
            public void onItemClick(View view, Vote vote, int position) {
                // Status 2 opens the result screen, and statuses 0, 1 and 3 open the detail
                // screen. A tap on any other status, such as -1, does nothing.
                boolean started = (vote.getStatus() == 0
                        || vote.getStatus() == 1
                        || vote.getStatus() == 3);
                if (vote.getStatus() == 2) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(Vote.class.getSimpleName(), vote);
                    Fragment fragment = new VoteResultFragment();
                    fragment.setArguments(bundle);
                    // The parent fragment manager is the one holding this list, so the new screen
                    // lands in the same container and on the same back stack the parent tracks.
                    // The back-stack name is this list's class name, unlike VoteFragment, which
                    // names the entry after the pushed fragment.
                    getParentFragmentManager()
                            .beginTransaction()
                            .add(R.id.vote_container, fragment)
                            .addToBackStack(VoteListFragment.class.getSimpleName())
                            .commitAllowingStateLoss();
                } else if (started) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(Vote.class.getSimpleName(), vote);
                    Fragment fragment = new VoteDetailFragment();
                    fragment.setArguments(bundle);
                    getParentFragmentManager()
                            .beginTransaction()
                            .add(R.id.vote_container, fragment)
                            .addToBackStack(VoteListFragment.class.getSimpleName())
                            .commitAllowingStateLoss();
                }
            }

            @Override
            public boolean onItemLongClick(View view, Vote vote, int position) {
                return false;
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Only pull-to-refresh is used, so load-more is turned off and onLoadMore stays empty.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                requestVoteList(new ResultCallback<Result<List<Vote>>>() {
                    @Override
                    public void onError(int status, String message) {
                        // refreshComplete runs on both outcomes, so the refresh indicator stops
                        // even when the request fails.
                        recyclerView.refreshComplete();
                        ToastUtils.showMessage(activity, message);
                    }

                    @Override
                    public void onSuccess(Result<List<Vote>> result) {
                        recyclerView.refreshComplete();
                        if (result.getCode() == 0) {
                            showVotes(result.getData());
                        } else {
                            ToastUtils.showMessage(activity, result.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    public void onVoteUpdated(VoteMessage voteMessage) {
        VoteAdapter adapter = (VoteAdapter) recyclerView.getAdapter();
        // Before the first list response arrives there is no adapter, so the update is dropped.
        if (adapter == null) {
            return;
        }
        boolean updated = false;
        // Matches by vote id and stops at the first hit. A status of -1 removes the row, and any
        // other status re-renders it with the "status" payload.
        for (Vote vote : adapter.items) {
            if (TextUtils.equals(vote.getId(), voteMessage.getId())) {
                updated = true;
                vote.setStatus(voteMessage.getStatus());
                // Status -1 means the vote was removed
                if (vote.getStatus() == -1) {
                    adapter.removeItem(vote);
                } else {
                    adapter.updateItemWithPayload(vote, "status");
                }
                break;
            }
        }
        // A vote not in the list is fetched and added unless the event removes it. Example: a
        // pushed vote with status 0 that the list lacks triggers requestVoteModel, and a non-null
        // result is passed to addOrUpdateItem. Errors from this fetch are ignored.
        if (!updated && voteMessage.getStatus() != -1) {
            requestVoteModel(voteMessage.getId(), new ResultCallback<Result<Vote>>() {
                @Override
                public void onSuccess(Result<Vote> result) {
                    if (result.getData() != null) {
                        adapter.addOrUpdateItem(result.getData());
                    }
                }

                @Override
                public void onError(int code, String message) {

                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels in-flight list and single-vote requests by the tags they were sent with.
        HttpClient2.cancel("getVoteModelList");
        HttpClient2.cancel("getVoteModel");
    }

}

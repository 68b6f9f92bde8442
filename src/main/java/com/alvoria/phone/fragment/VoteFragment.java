/*
 * Runs voting for one conference as a full-screen dialog whose vote screens live as child
 * fragments in vote_container. Callers set the conference id, the host flag and, optionally, a
 * VoteMessage through chained setters before initListeners runs. With a message of status 1 or 2,
 * it fetches that vote and opens its detail or result screen; otherwise it opens the vote list.
 * Pushed vote events from EcmClient reach the child list and detail screens. The back-stack
 * listener swaps the header's back and close icons, dismisses when the stack empties and reloads
 * the list when it is shown again. onDestroy unregisters the observer and cancels the pending
 * fetch.
 */
package com.alvoria.phone.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import api.model.Result;

import conference.listener.ExtendedConferenceAdapter;
import conference.listener.ExtendedConferenceListener;

import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.Vote;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.view.BaseHeaderView;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;

import ecm.EcmClient;
import ecm.model.VoteMessage;

import java.util.List;

public class VoteFragment extends BaseFullDialogFragment implements
        FragmentManager.OnBackStackChangedListener {

    private static final String TAG = VoteFragment.class.getSimpleName();

    private String confId;
    private boolean bookingUserOrHost;
    private String voteModelId;
    private BaseHeaderView headerView;
    private VoteMessage voteMessage;

    /**
     * Registered with the EcmClient singleton in initViews and removed in onDestroy; while
     * registered it may run at any time the client delivers a vote event.
     */
    private final ExtendedConferenceListener voteListener = new ExtendedConferenceAdapter() {
        @Override
        public void onVote(VoteMessage voteMessage) {
            super.onVote(voteMessage);

            // Events for other conferences are dropped. TextUtils.equals treats two nulls as
            // equal, so a null conference id on both sides still passes.
            if (!TextUtils.equals(voteMessage.getConfId(), confId)) return;

            // Children are added, not replaced, so a list and a detail screen can both be present;
            // every matching child gets the update, not only the visible one.
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof VoteListFragment) {
                    LogUtils.logDebug(TAG, "更新投票列表：" + voteMessage.getStatus());
                    ((VoteListFragment) fragment).onVoteUpdated(voteMessage);
                } else if (fragment instanceof VoteDetailFragment) {
                    LogUtils.logDebug(TAG, "更新投票详情：" + voteMessage.getStatus());
                    ((VoteDetailFragment) fragment).onVoteMessage(voteMessage);
                }
            }
        }
    };

    /**
     * Previous back-stack size, compared in onBackStackChanged to tell a pop from a push; it
     * starts at 0, so the first push counts as a push.
     */
    private int lastBackStackCount;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_vote;
    }

    @Override
    public void initViews() {
        EcmClient.getInstance().addObserver(voteListener);
    }

    @Override
    public void initListeners() {
        // Registered before the first child transaction below, so the initial push already sets
        // the header icon.
        getChildFragmentManager().addOnBackStackChangedListener(this);

        headerView = contentView.findViewById(R.id.header);
        ImmersionBar.with(VoteFragment.this)
                .titleBar(headerView)
                .statusBarDarkFont(true)
                .init();
        headerView.setTitle("投票");
        headerView.setOnHeaderClickListener(new BaseHeaderView.OnHeaderClickAdapter() {
            @Override
            public void onBackClick(View v) {
                super.onBackClick(v);
                // With two or more entries, for example a list plus a detail, back pops to the
                // previous screen. With one entry the root screen is showing, and back closes the
                // dialog instead of leaving the container empty.
                if (getChildFragmentManager().getBackStackEntryCount() > 1) {
                    getChildFragmentManager().popBackStack();
                } else {
                    dismiss();
                }
            }
        });

        // Open the given vote directly instead of the vote list
        if (voteMessage != null) {
            // Status 1 opens the detail screen and status 2 the result screen. For any other
            // status no request is made and no child is added.
            int status = voteMessage.getStatus();
            if (status == 1 || status == 2) {
                requestVoteModel(voteMessage.getId(), new ResultCallback<Result<Vote>>() {
                    @Override
                    public void onError(int code, String message) {
                        ToastUtils.showToast(getContext(), message);
                        dismiss();
                    }

                    @Override
                    public void onSuccess(Result<Vote> result) {
                        // A response code of 0 is success. A non-zero code, missing data or a
                        // transport error all show a toast and dismiss the dialog.
                        if (result.getCode() == 0) {
                            if (result.getData() != null) {
                                Bundle bundle = new Bundle();
                                // Passes the vote under the Vote class's simple name, the same key
                                // VoteListFragment uses when it opens these screens.
                                bundle.putParcelable(Vote.class.getSimpleName(), result.getData());
                                Fragment fragment = null;
                                if (status == 1) {
                                    fragment = new VoteDetailFragment();
                                    fragment.setArguments(bundle);
                                } else {
                                    fragment = new VoteResultFragment();
                                    fragment.setArguments(bundle);
                                }
                                // commitAllowingStateLoss keeps this commit from throwing when the
                                // response arrives after the host's state has been saved.
                                getChildFragmentManager()
                                        .beginTransaction()
                                        .add(R.id.vote_container, fragment)
                                        .addToBackStack(fragment.getClass().getSimpleName())
                                        .commitAllowingStateLoss();
                            } else {
                                ToastUtils.showToast(getContext(), "该投票不存在");
                                dismiss();
                            }
                        } else {
                            ToastUtils.showToast(getContext(), result.getMessage());
                            dismiss();
                        }
                    }
                });
            }
            // Cleared so that a later run of initListeners falls through to the list instead of
            // opening this vote again.
            voteMessage = null;
        } else {
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.vote_container, new VoteListFragment(confId))
                    .addToBackStack(VoteListFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
    }

    public String getVoteModelId() {
        return voteModelId;
    }

    /**
     * Read by child screens through getParentFragment, as VoteListFragment does, to send the host
     * flag with their requests.
     */
    public boolean isBookingUserOrHost() {
        return bookingUserOrHost;
    }

    /**
     * Each setter returns this so callers can chain them; the values must be in place before
     * initListeners reads them.
     */
    public VoteFragment setConfId(String confId) {
        this.confId = confId;
        return this;
    }

    public VoteFragment setBookingUserOrHost(boolean bookingUserOrHost) {
        this.bookingUserOrHost = bookingUserOrHost;
        return this;
    }

    public VoteFragment setVoteModelId(String voteModelId) {
        this.voteModelId = voteModelId;
        return this;
    }

    public VoteFragment setVoteMessage(VoteMessage voteMessage) {
        this.voteMessage = voteMessage;
        return this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, the singleton client would keep calling voteListener, which touches the
        // child fragment manager of a destroyed fragment.
        EcmClient.getInstance().removeObserver(voteListener);
        HttpClient2.cancelTag(GET_VOTE_MODEL_TAG);
    }

    @Override
    public void onBackStackChanged() {
        // Example: going from 2 entries to 1 gives isPop true, the close icon, and a refresh of
        // the list if it is now on top.
        int backStackCount = getChildFragmentManager().getBackStackEntryCount();
        boolean isPop = backStackCount < lastBackStackCount;
        lastBackStackCount = backStackCount;
        if (backStackCount > 1) {
            headerView.setBackIcon(R.drawable.ic_back_gray);
        } else if (backStackCount == 1) {
            headerView.setBackIcon(R.drawable.ic_close_gray);
        } else {
            // Zero entries means the last screen was popped, so the dialog closes rather than
            // showing an empty container.
            dismiss();
        }

        // Reload the list when navigating back to it
        if (isPop) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            // Takes the most recently added fragment as the one now shown; only a vote list is
            // refreshed, since other screens load their own data from arguments.
            Fragment fragment = fragments.get(fragments.size() - 1);
            if (fragment instanceof VoteListFragment) {
                ((VoteListFragment) fragment).refreshList();
            }
        }
    }

    /**
     * Shared by requestVoteModel and onDestroy, so the cancel matches the tag the request was sent
     * with.
     */
    private static final String GET_VOTE_MODEL_TAG = "getVoteModel";

    private void requestVoteModel(String voteModelId,
                                  ResultCallback<Result<Vote>> callback) {
        // The host flag goes as "1" or "0", and userUuid is the terminal name. The TypeToken keeps
        // the generic Result<Vote> type, so the parser builds a Vote instead of a raw map.
        HttpClient2.getInstance()
                .get(Config.getVmsUrl() + "/admin/vote/getVoteModel")
                .tag(GET_VOTE_MODEL_TAG)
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
}

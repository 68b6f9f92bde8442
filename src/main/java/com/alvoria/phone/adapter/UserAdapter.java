/*
 * Shows contact rows with an avatar, a name, a department path and a star toggle, and adds or
 * removes stars through the IM service. Clicking the star flips the user's flag in the list and
 * then calls addStar or cancelStar. Those post to the IM server address read from MmkvStore and,
 * on a zero result code, update the icon and the shared ContactFragment.starredTargets collection.
 * refreshStarStatus works the other way: given the starred keys, it corrects each user's flag and
 * sends a "star" payload so only the icon is rebound. The star is hidden for the signed-in user
 * and when chat is unavailable.
 */
package com.alvoria.phone.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import api.model.Result;
import api.model.User;

import com.alvoria.phone.fragment.ContactFragment;
import com.alvoria.phone.im.identity.ImKey;
import com.alvoria.phone.utils.AppFeatureUtil;
import com.alvoria.phone.utils.ImageUtil;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.alvoria.phone.view.recyclerview.BaseViewHolder;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAdapter extends BaseRecyclerAdapter<User, UserAdapter.UserViewHolder> {
    private static final String TAG = "x";

    /**
     * 是否启用了收藏功能
     */
    private final boolean starEnabled;

    public UserAdapter(List<User> items) {
        super(items);
        this.starEnabled = AppFeatureUtil.isChatAvailable();
    }

    /**
     * 添加收藏
     *
     * @param user 用户
     */
    private void addStar(View view, User user) {
        // An empty stored server address means no request is sent, and the icon keeps its state
        // and stays clickable.
        String url = MmkvStore.getString("im_api_server", "");
        if (url.isEmpty()) {
            LogUtils.logWarn(TAG, "im url为空");
            return;
        }
        // The request sends a JSON body with the target's name and id, plus the stored IM token as
        // a header.
        HttpClient2.newRequest().url(url + "/im-biz/api/userRelation/addStar")
                .tag("addStar")
                .jsonBody(true)
                .header("imToken", MmkvStore.getString("im_token", ""))
                .param("dstName", user.getName())
                .param("dstLoginName", user.getId())
                .responseType(new TypeToken<Result<Void>>() {
                }.getType())
                .parser(new TypedJsonParser<>())
                .build()
                .enqueue(new ResultCallback<Result<Void>>() {

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        view.setClickable(true);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Clicks on the icon are blocked from request start until finish, so
                        // repeated taps cannot send overlapping requests from the same icon.
                        view.setClickable(false);
                    }

                    @Override
                    public void onSuccess(Result<Void> result) {
                        // Only result code 0 marks the icon selected and records the user in the
                        // shared starred collection. A nonzero code or an error leaves the icon as
                        // it was.
                        if (result.getCode() == 0) {
                            view.setSelected(true);
                            ContactFragment.starredTargets.add(new ImKey(user.getId()));
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {

                    }
                });
    }

    /**
     * 取消收藏
     *
     * @param user 用户
     */
    private void cancelStar(View view, User user) {
        String url = MmkvStore.getString("im_api_server", "");
        if (url.isEmpty()) {
            LogUtils.logWarn(TAG, "im url为空");
            return;
        }
        // Unlike addStar, only the target's id is sent.
        HttpClient2.newRequest().url(url + "/im-biz/api/userRelation/cancelStar")
                .tag("cancelStar")
                .jsonBody(true)
                .header("imToken", MmkvStore.getString("im_token", ""))
                .param("dstLoginName", user.getId())
                .responseType(new TypeToken<Result<Void>>() {
                }.getType())
                .parser(new TypedJsonParser<>())
                .build()
                .enqueue(new ResultCallback<Result<Void>>() {

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        view.setClickable(true);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        view.setClickable(false);
                    }

                    @Override
                    public void onSuccess(Result<Void> result) {
                        if (result.getCode() == 0) {
                            view.setSelected(false);
                            // Removes a key built from the same user id, so the match depends on
                            // ImKey equality.
                            ContactFragment.starredTargets.remove(new ImKey(user.getId()));
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {

                    }
                });
    }

    /**
     * Joins the orgName fields of the organization's JSON path with dashes. For example,
     * [{"orgName":"HQ"},{"orgName":"Sales"}] gives "HQ-Sales". A null organization gives an empty
     * string, and a path that cannot be parsed as JSON falls back to the organization's name.
     */
    private String buildOrganizationPath(User.SimpleOrganization organization) {
        if (organization != null) {
            String path = organization.getPath();
            try {
                StringBuilder builder = new StringBuilder();
                JSONArray jsonArray = new JSONArray(path);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    String orgName = jsonObject.optString("orgName");
                    // Entries without an orgName are skipped. Whether a dash is added depends on
                    // the entry's index, not on whether a later entry is kept.
                    if (orgName.isEmpty()) {
                        continue;
                    }
                    builder.append(orgName);
                    if (i < jsonArray.length() - 1) {
                        builder.append("-");
                    }
                }
                return builder.toString();
            } catch (JSONException e) {
                return organization.getName();
            }
        }
        return "";
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        if (items != null && items.size() > 0) {
            final User user = items.get(position);
            holder.nameView.setText(user.getName());
            holder.departmentView.setText(buildOrganizationPath(user.getOrganization()));
            // The signed-in user's own row and chat-disabled mode hide the star, so no click
            // listener is attached in either case.
            if (TextUtils.equals(user.getId(), UserSession.getUserId()) || !starEnabled) {
                holder.starView.setVisibility(View.GONE);
            } else {
                holder.starView.setVisibility(View.VISIBLE);
                holder.starView.setSelected(user.isStar());
                holder.starView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The icon's selected state decides which request to send. The model flag
                        // changes before the request is sent, while the icon only changes when the
                        // request succeeds.
                        if (view.isSelected()) {
                            // 取消收藏
                            user.setStar(false);
                            // Writes back at the position captured when this row was bound.
                            items.set(position, user);
                            cancelStar(view, user);
                        } else {
                            // 添加收藏
                            user.setStar(true);
                            items.set(position, user);
                            addStar(view, user);
                        }
                    }
                });
            }
            // The avatar is drawn after the bind via post, using the user name as text and a
            // corner radius of 12.
            holder.coverView.post(new Runnable() {
                @Override
                public void run() {
                    ImageUtil.loadAvatarWithRadius(holder.coverView, null, user.getName(), 12);
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        LogUtils.logDebug(TAG, "更新payloads: " + payloads);
        for (Object payload : payloads) {
            // Only the "star" payload is handled here. It updates the icon from the current list
            // flag without touching the rest of the row.
            if ("star".equals(payload)) {
                LogUtils.logDebug(TAG, "更新star: " + items.get(position).isStar());
                // 更新收藏
                holder.starView.setSelected(items.get(position).isStar());
            }
        }
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Type -1 inflates the empty placeholder layout; the same holder class is built for both
        // layouts.
        if (viewType == -1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_empty_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_user_item, parent, false);
        }
        return new UserViewHolder(view);
    }

    /**
     * 更新收藏状态
     *
     * @param starredUser 被收藏的用户
     */
    public void refreshStarStatus(List<ImKey> starredUser) {
        // A user counts as starred when an ImKey built from its id is contained in starredUser.
        // Only entries whose flag differs are changed and notified.
        for (int i = 0; i < items.size(); i++) {
            User user = items.get(i);
            boolean isStar = starredUser.contains(new ImKey(user.getId()));
            if (user.isStar() != isStar) {
                // 状态改变
                user.setStar(isStar);
                items.set(i, user);
                LogUtils.logDebug(TAG, "更新user：" + user.getLoginName() + ", star: " + user.isStar());
                // List index i is notified as adapter position i + 1. For example, the first user
                // is notified at position 1.
                notifyItemChanged(i + 1, "star");
            }
        }
    }

    public static class UserViewHolder extends BaseViewHolder {

        private final TextView nameView;
        private final TextView departmentView;
        private final ImageView coverView;
        private final ImageView statusDotView;
        private final ImageView starView;

        public UserViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_user_name);
            departmentView = itemView.findViewById(R.id.tv_user_department);
            coverView = itemView.findViewById(R.id.iv_cover);
            statusDotView = itemView.findViewById(R.id.iv_ecm_status_dot);
            starView = itemView.findViewById(R.id.iv_star);
        }
    }
}

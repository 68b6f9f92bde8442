/*
 * Lists users for selection with a name, department path, avatar and radio button. The signed-in
 * user's id is read once when the adapter is built. That id locks the user's own row during
 * binding and keeps setAllSelected from touching it. Department text comes from formatOrgPath,
 * which turns the organization's JSON path into a hyphen-joined string. setAllSelected and
 * restoreSelection change the items' selection flags in place and then redraw the whole list.
 */
package com.alvoria.phone.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import api.model.User;

import com.alvoria.phone.model.UserSelector;
import com.alvoria.phone.utils.ImageUtil;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.alvoria.phone.view.recyclerview.BaseViewHolder;
import com.mideto.ulink.poc.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSelectorAdapter extends BaseRecyclerAdapter<UserSelector, UserSelectorAdapter.UserSelectorViewHolder> {
    /**
     * The current user's id under the key "sp_userid", or an empty string when none is stored;
     * fixed for the adapter's lifetime.
     */
    private final String userId;

    public UserSelectorAdapter(List<UserSelector> list) {
        super(list);
        userId = MmkvStore.getString("sp_userid", "");
    }

    @NonNull
    @Override
    public UserSelectorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView;
        // -1 marks the empty placeholder item
        if (viewType == -1) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_empty_item, parent, false);
        } else {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_user_selector_item, parent, false);
        }
        return new UserSelectorViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull UserSelectorViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // Also covers positions past the end of the list, not only an empty list.
        if (items == null || items.size() <= position) {
            return;
        }

        UserSelector userSelector = items.get(position);
        holder.nameView.setText(userSelector.getName());
        String orgPath = formatOrgPath(userSelector.getOrganization());
        // The department line is removed from layout when no path text results.
        holder.departmentView.setVisibility(TextUtils.isEmpty(orgPath) ? View.GONE : View.VISIBLE);
        holder.departmentView.setText(orgPath);
        holder.radioSelect.setChecked(userSelector.isSelected());

        // The avatar load is queued through the view's post rather than run inside binding.
        holder.avatarView.post(new Runnable() {
            @Override
            public void run() {
                ImageUtil.loadAvatarWithRadius(holder.avatarView, null, userSelector.getName(), 12);
            }
        });

        // A row is locked when it is selected and may not be unselected, or when it is the current
        // user's own row. Locked rows get a disabled radio, and their root view loses its click
        // listener.
        boolean disable = (userSelector.isSelected() && !userSelector.isCanUnSelect()) || userId.equals(userSelector.getId());
        if (disable) {
            holder.radioSelect.setEnabled(false);
            holder.root.setOnClickListener(null);
        } else {
            holder.radioSelect.setEnabled(true);
        }
    }

    static class UserSelectorViewHolder extends BaseViewHolder {
        private final TextView nameView; // 用户姓名
        private final TextView departmentView; // 用户部门
        private final RadioButton radioSelect; // 是否选中
        private final ImageView avatarView;
        private final View root;

        UserSelectorViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            radioSelect = itemView.findViewById(R.id.rb_select);
            nameView = itemView.findViewById(R.id.tv_user_name);
            departmentView = itemView.findViewById(R.id.tv_user_department);
            avatarView = itemView.findViewById(R.id.iv_cover);
        }
    }

    private String formatOrgPath(User.SimpleOrganization organization) {
        String departmentString = "";
        // No organization yields an empty string, which hides the department line.
        if (organization != null) {
            // the path is a JSON array of objects carrying "orgId" and "orgName"
            String orgPath = organization.getPath();
            try {
                JSONArray jsonArray = new JSONArray(orgPath);
                StringBuilder departmentStringBuilder = new StringBuilder();
                // Joins the non-empty orgName values with hyphens in array order; e.g.
                // [{"orgName":"HQ"},{"orgName":"Sales"}] gives HQ-Sales.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    String orgName = jsonObject.optString("orgName");
                    if (!orgName.isEmpty()) {
                        departmentStringBuilder.append(orgName);
                        if (i < jsonArray.length() - 1) {
                            departmentStringBuilder.append("-");
                        }
                    }
                }
                departmentString = departmentStringBuilder.toString();
            } catch (JSONException e) {
                // A path that fails to parse as JSON falls back to the organization's plain name.
                departmentString = organization.getName();
            }
        }
        return departmentString;
    }

    /**
     * Sets every row except the current user's and, when clearing, rows that may not be unselected,
     * changing the items in place. Returns the rows just
     * selected, or an empty list when clearing.
     */
    public List<UserSelector> setAllSelected(boolean isSelected) {
        // When selecting, every row except the current user's is added, including rows that were
        // already selected.
        List<UserSelector> data = new ArrayList<>();
        for (UserSelector userSelector : items) {
            if (!userId.equals(userSelector.getId())) {
                if (!isSelected && userSelector.isSelected() && !userSelector.isCanUnSelect()) {
                    continue;
                }
                userSelector.setSelected(isSelected);
                if (isSelected) {
                    data.add(userSelector);
                }
            }
        }
        notifyDataSetChanged();
        return data;
    }

    /**
     * Each row ends up selected exactly when some entry in the set has the same id; an empty set
     * clears all rows, the current user's included. Every set entry is checked for each row, so
     * the cost grows with rows times set size.
     */
    public void restoreSelection(HashSet<UserSelector> selectedSet) {
        for (UserSelector userSelector : items) {
            userSelector.setSelected(false);
            for (UserSelector selected : selectedSet) {
                if (TextUtils.equals(selected.getId(), userSelector.getId())) {
                    userSelector.setSelected(true);
                }
            }
        }

        notifyDataSetChanged();
    }
}

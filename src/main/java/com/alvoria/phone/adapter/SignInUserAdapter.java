/*
 * Shows sign-in users as rows with a generated avatar and a user name. The avatar is drawn by
 * ImageUtil with no image source, using the first character of the user name as cover text. When
 * the name is null or empty, the cover text is an empty string.
 */
package com.alvoria.phone.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alvoria.phone.model.SignInUser;
import com.alvoria.phone.utils.ImageUtil;
import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.alvoria.phone.view.recyclerview.BaseViewHolder;
import com.mideto.ulink.poc.R;

import java.util.List;

public class SignInUserAdapter extends BaseRecyclerAdapter<SignInUser, SignInUserAdapter.SignInUserViewHolder> {

    public SignInUserAdapter(List<SignInUser> items) {
        super(items);
    }

    @Override
    public void onBindViewHolder(@NonNull SignInUserViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        SignInUser signInUser = items.get(position);
        // The avatar load is posted to the view's message queue, so it runs after this bind
        // returns. The runnable captures this user and this holder.
        holder.avatarView.post(new Runnable() {
            @Override
            public void run() {
                String coverText = "";
                if (!TextUtils.isEmpty(signInUser.getUserName())) {
                    // For example, the name "Abc" gives the cover text "A".
                    coverText = signInUser.getUserName().substring(0, 1);
                }
                ImageUtil.loadAvatar(holder.avatarView, null, coverText);
            }
        });
        holder.nameView.setText(signInUser.getUserName());
    }

    @NonNull
    @Override
    public SignInUserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_sign_in_user_item, parent, false);
        return new SignInUserViewHolder(view);
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    static class SignInUserViewHolder extends BaseViewHolder {

        ImageView avatarView;
        TextView nameView;

        public SignInUserViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_header);
            nameView = itemView.findViewById(R.id.tv_user_name);
        }
    }
}

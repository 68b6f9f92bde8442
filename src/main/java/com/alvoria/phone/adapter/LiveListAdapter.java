/*
 * Shows a list of live sessions; each row has a rounded, centre-cropped cover, the subject, start
 * time, a status badge and, for status 10, a watch count. Binding reads LiveInfo from the shared
 * items list, and applyStatusStyle maps the numeric status onto badge text and colour. addItems
 * appends without sending change notifications, and view type -1 inflates an empty-list layout
 * instead of a row.
 */
package com.alvoria.phone.adapter;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvoria.phone.utils.DateUtils;
import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.alvoria.phone.view.recyclerview.BaseViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.mideto.ulink.poc.R;

import ecm.model.LiveInfo;

import java.util.List;

public class LiveListAdapter extends BaseRecyclerAdapter<LiveInfo, LiveListAdapter.LiveHolder> {
    public LiveListAdapter(List<LiveInfo> items) {
        super(items);
    }

    /**
     * Recolours the badge's own background, which must be a GradientDrawable. mutate() gives this
     * view a private copy, so the colour change does not spread to other views sharing the same
     * drawable state. Any status other than 0, 1, 2 or 10 leaves the text and colour as they were.
     */
    private void applyStatusStyle(TextView textView, final int status) {
        GradientDrawable drawable = (GradientDrawable) textView.getBackground().mutate();

        // 0: 预告, 1: 直播中, 2: 已取消, 10: 回放
        switch (status) {
            case 0:
                textView.setText(R.string.live_advance_notice);
                drawable.setColor(textView.getResources().getColor(R.color.color_live_advance_notice));
                break;
            case 1:
                textView.setText(R.string.living);
                drawable.setColor(textView.getResources().getColor(R.color.color_live_living));
                break;
            case 2:
                textView.setText(R.string.live_cancelled);
                drawable.setColor(textView.getResources().getColor(R.color.color_live_cancelled));
                break;
            case 10:
                textView.setText(R.string.live_watch_replay);
                drawable.setColor(textView.getResources().getColor(R.color.color_live_replay));
                break;
        }
    }

    @Override
    public void addItems(List<LiveInfo> items) {
        if (items == null) {
            return;
        }
        for (LiveInfo item : items) {
            if (item != null) {
                this.items.add(item);
            }
        }
    }

    @Override
    public void onBindViewHolder(LiveHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // An empty list binds nothing, leaving the row as inflated.
        if (items != null && items.size() > 0) {
            LiveInfo liveInfo = items.get(position);

            Resources resources = holder.getItemView().getResources();
            // The radius is read in pixels. Both cover branches share the same options, with the
            // default background as placeholder and as error image.
            int roundCorner = resources.getDimensionPixelSize(R.dimen.live_cover_rounding_radius);
            // 直播封面以center_crop方式对源图片加载，并设置圆角
            RequestOptions options = RequestOptions
                    .bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(roundCorner)))
                    .placeholder(R.mipmap.default_live_video_bg)
                    .error(R.mipmap.default_live_video_bg);
            // The real cover loads only when a URL exists and the default-cover flag is not 1.
            // Otherwise the default image is shown with the subject printed over it, so the row
            // still names the session.
            if (!TextUtils.isEmpty(liveInfo.getCoverUrl()) && liveInfo.getIsDefaultCover() != 1) {
                Glide.with(holder.coverView.getContext()).applyDefaultRequestOptions(options).load(liveInfo.getCoverUrl())
                        .into(holder.coverView);
                holder.coverNameView.setVisibility(View.GONE);
            } else {
                Glide.with(holder.coverView.getContext()).applyDefaultRequestOptions(options).load(R.mipmap.default_live_video_bg)
                        .into(holder.coverView);
                holder.coverNameView.setVisibility(View.VISIBLE);
                holder.coverNameView.setText(liveInfo.getSubject());
            }

            holder.nameView.setText(liveInfo.getSubject());
            holder.timeView.setText(DateUtils.format(liveInfo.getStartTimeStamp(), "yyyy-MM-dd HH:mm"));

            // The watch count and its icon appear only for status 10 and are hidden for every
            // other status, so a recycled row never keeps a count from an earlier item.
            if (liveInfo.getStatus() == 10) {
                holder.watchCountView.setText(String.valueOf(liveInfo.getWatchCount()));
                holder.watchCountView.setVisibility(View.VISIBLE);
                holder.watchIcon.setVisibility(View.VISIBLE);
            } else {
                holder.watchCountView.setVisibility(View.GONE);
                holder.watchIcon.setVisibility(View.GONE);
            }

            applyStatusStyle(holder.statusView, liveInfo.getStatus());
        }
    }

    @Override
    public LiveHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // Type -1 gets the empty-list layout but is still wrapped in a LiveHolder.
        if (viewType == -1) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_no_live, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_live_list_item, parent, false);
        }
        return new LiveHolder(itemView);
    }

    static class LiveHolder extends BaseViewHolder {

        ImageView coverView;
        TextView nameView;
        TextView timeView;
        TextView watchCountView;
        TextView statusView;
        ImageView watchIcon;
        TextView coverNameView;

        public LiveHolder(View itemView) {
            super(itemView);

            coverView = itemView.findViewById(R.id.iv_live_cover);
            nameView = itemView.findViewById(R.id.tv_live_name);
            timeView = itemView.findViewById(R.id.tv_live_time);
            watchCountView = itemView.findViewById(R.id.tv_live_watch);
            statusView = itemView.findViewById(R.id.tv_live_status);
            watchIcon = itemView.findViewById(R.id.iv_live_watch);
            coverNameView = itemView.findViewById(R.id.tv_live_name_on_cover);
        }
    }
}

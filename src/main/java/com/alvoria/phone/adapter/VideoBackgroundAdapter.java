/*
 * Shows the video background choices as thumbnails with an optional label. A full bind sets the
 * label from the background type, loads the image with Glide and sets the selected state.
 * setSelectedPosition changes the selection flags and sends a "resetSelected" payload, so the
 * payload bind path can update the selected state.
 */
package com.alvoria.phone.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import api.model.VideoBackground;

import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.alvoria.phone.view.recyclerview.BaseViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.mideto.ulink.poc.R;

import java.util.List;

public class VideoBackgroundAdapter extends BaseRecyclerAdapter<VideoBackground, VideoBackgroundAdapter.VideoBackgroundViewHolder> {

    public VideoBackgroundAdapter(List<VideoBackground> list) {
        super(list);
    }

    @NonNull
    @Override
    public VideoBackgroundViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_video_background_item, parent, false);
        return new VideoBackgroundViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoBackgroundViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        VideoBackground videoBackground = items.get(position);
        // The no-background and blur options get a text label; image backgrounds get none.
        switch (videoBackground.getBackgroundType()) {
            case NO:
                holder.descriptionView.setText("无");
                break;
            case BLUR:
                holder.descriptionView.setText("背景虚化");
                break;
            case IMAGE:
                holder.descriptionView.setText("");
                break;
        }

        // Images are first center-cropped to the view and then given rounded corners of radius 20
        // pixels, in that order.
        RequestOptions options = RequestOptions.bitmapTransform(new MultiTransformation<>(
                new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                new com.bumptech.glide.load.resource.bitmap.RoundedCorners(20)));
        Glide.with(holder.backgroundImage.getContext())
                .applyDefaultRequestOptions(options)
                .load(videoBackground.getImageUrl())
                .into(holder.backgroundImage);

        // Selection is shown through the image view's selected state, the same field the payload
        // path updates.
        holder.backgroundImage.setSelected(videoBackground.isSelected());

    }

    @Override
    public void onBindViewHolder(@NonNull VideoBackgroundViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        // Only the "resetSelected" payload is acted on here; other payloads get nothing beyond the
        // super call.
        if (payloads.contains("resetSelected")) {
            VideoBackground videoBackground = items.get(position);
            holder.backgroundImage.setSelected(videoBackground.isSelected());
        }
    }

    @Override
    public int getItemCount() {
        // No placeholder row: onBindViewHolder reads items.get(position).
        return items == null ? 0 : items.size();
    }

    static class VideoBackgroundViewHolder extends BaseViewHolder {
        ImageView backgroundImage;
        TextView descriptionView;


        public VideoBackgroundViewHolder(@NonNull View itemView) {
            super(itemView);
            backgroundImage = itemView.findViewById(R.id.iv_background);
            descriptionView = itemView.findViewById(R.id.tv_description);
        }
    }

    /**
     * Marks only the item at index as selected and clears the rest; an index outside the list
     * leaves none selected. Every row is notified with the payload, not just the old and new
     * selections.
     */
    public void setSelectedPosition(int index) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(i == index);
            notifyItemChanged(i + 1, "resetSelected");
        }
    }
}

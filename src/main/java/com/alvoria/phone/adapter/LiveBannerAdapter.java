/*
 * Feeds a looping banner of live sessions: the reported item count is the real count times 100000,
 * and every adapter position is folded back onto the list with a modulo. Each cover is sized once
 * at construction to the screen width minus padding on both sides, at a 16:9 ratio. The caller's
 * BannerBinder then loads the image into it.
 */
package com.alvoria.phone.adapter;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.alvoria.phone.view.recyclerview.BaseViewHolder;
import com.mideto.ulink.poc.R;

import ecm.model.LiveInfo;

import java.util.List;

public class LiveBannerAdapter extends BaseRecyclerAdapter<LiveInfo, LiveBannerAdapter.BannerHolder> {

    private final BannerBinder listener;
    private int width;
    private int height;

    public LiveBannerAdapter(Context context, List<LiveInfo> data, BannerBinder binder){
        super(data);

        this.items = data;
        this.listener = binder;

        initSize(context);
    }

    /**
     * For example, a 1080 px display with a 40 px padding dimen gives width 1000 and height 1000 *
     * 9 / 16 = 562, since integer division drops the fraction. The display is read only here, so a
     * later rotation keeps the old size.
     */
    private void initSize(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);

        int paddingSize = ctx.getResources().getDimensionPixelSize(R.dimen.dp_13);
        this.width = point.x - paddingSize * 2;
        this.height = width * 9 / 16;
    }

    @Override
    public BannerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_banner_item, parent, false);
        return new BannerHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BannerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Folds the large position back onto the list: with 3 items, position 7 maps to 1, and
        // that index goes to the binder. An empty list reports zero items, so no bind reaches this
        // division.
        int divide = position % items.size();
        // Without a binder the row is left unbound, its size and title included.
        if (listener != null) {
            ViewGroup.LayoutParams params = holder.coverView.getLayoutParams();
            params.width = width;
            params.height = height;
            holder.coverView.setLayoutParams(params);

            LiveInfo liveInfo = items.get(divide);
            // The subject is written over the cover only when there is no cover URL or the item's
            // default-cover flag is 1.
            if (!TextUtils.isEmpty(liveInfo.getCoverUrl()) && liveInfo.getIsDefaultCover() != 1) {
                holder.nameView.setVisibility(View.GONE);
            } else {
                holder.nameView.setText(liveInfo.getSubject());
                holder.nameView.setVisibility(View.VISIBLE);
            }

            listener.bind(liveInfo, divide, holder.coverView);
        }
    }

    @Override
    public int getItemCount() {
        // 数量放大以实现循环轮播
        return items != null ? items.size() * 100000 : 0;
    }

    static class BannerHolder extends BaseViewHolder {

        ImageView coverView;
        TextView nameView;
        public BannerHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_cover);
            nameView = itemView.findViewById(R.id.tv_live_name);
        }
    }

    public interface BannerBinder {
        void bind(LiveInfo liveInfo, int position, ImageView imageView);
    }
}

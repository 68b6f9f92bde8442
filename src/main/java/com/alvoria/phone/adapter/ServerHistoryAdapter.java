/*
 * Lists previously used servers, one row per ServerModel. Each row shows the model's toString()
 * text in a single text view, and the row count follows the list size, with a null list treated as
 * empty.
 */
package com.alvoria.phone.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alvoria.phone.model.ServerModel;
import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.alvoria.phone.view.recyclerview.BaseViewHolder;
import com.mideto.ulink.poc.R;

import java.util.List;

public class ServerHistoryAdapter extends BaseRecyclerAdapter<ServerModel, ServerHistoryAdapter.ServerHistoryViewHolder> {

    public ServerHistoryAdapter(List<ServerModel> items) {
        super(items);
    }

    @Override
    public void onBindViewHolder(@NonNull ServerHistoryViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The row text comes entirely from ServerModel.toString(), so changing that method changes
        // what users see here.
        ServerModel serverModel = items.get(position);
        holder.serverView.setText(serverModel.toString());
    }

    @NonNull
    @Override
    public ServerHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // One layout serves every row; the view type is not consulted.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_server_history_item, parent, false);
        return new ServerHistoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // No placeholder row: onBindViewHolder reads items.get(position).
        return items == null ? 0 : items.size();
    }

    public static class ServerHistoryViewHolder extends BaseViewHolder {

        TextView serverView;

        public ServerHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            serverView = itemView.findViewById(R.id.tv_server);
        }
    }
}

/*
 * Lists log files with a selection checkbox, name, readable size and last-modified time.
 * formatSize turns a byte count into a B, KB, MB or GB string. A "select" payload lets callers
 * refresh only the checkbox after the selection flag on a LogFileInfo changes.
 */
package com.alvoria.phone.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alvoria.phone.model.LogFileInfo;
import com.alvoria.phone.utils.DateUtils;
import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.alvoria.phone.view.recyclerview.BaseViewHolder;
import com.mideto.ulink.poc.R;

import java.text.DecimalFormat;
import java.util.List;

public class LogFileAdapter extends BaseRecyclerAdapter<LogFileInfo, LogFileAdapter.LogFileHolder> {
    public LogFileAdapter(List<LogFileInfo> items) {
        super(items);
    }

    /**
     * Picks the largest unit the size reaches, stepping by 1024, and formats it with one decimal
     * digit. For example, 1536 gives 1.5KB, 1048576 gives 1.0MB, 2500000 gives 2.4MB and 512 gives
     * 512B. Zero and negative sizes give 0B.
     */
    public static String formatSize(long fileSize) {
        StringBuilder sb = new StringBuilder();
        // 格式化文件大小
        DecimalFormat df = new DecimalFormat("###.0");
        if (fileSize >= 1024 * 1024 * 1024) {
            double i = (fileSize / (1024.0 * 1024.0 * 1024.0));
            sb.append(df.format(i));
            sb.append("GB");
        } else if (fileSize >= 1024 * 1024) {
            double i = (fileSize / (1024.0 * 1024.0));
            sb.append(df.format(i));
            sb.append("MB");
        } else if (fileSize >= 1024) {
            double i = (fileSize / (1024.0));
            sb.append(df.format(i));
            sb.append("KB");
        } else if (fileSize <= 0) {
            sb.append("0B");
        } else {
            sb.append((int) fileSize);
            sb.append("B");
        }

        return sb.toString();
    }

    @Override
    public void onBindViewHolder(LogFileHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        LogFileInfo logFileInfo = items.get(position);
        holder.selectBox.setChecked(logFileInfo.isSelected());
        holder.fileNameView.setText(logFileInfo.getFileName());
        holder.sizeView.setText(formatSize(logFileInfo.getFileSize()));
        // The last-modified time is shown to the second.
        holder.timeView.setText(DateUtils.format(logFileInfo.getLastModifyTime().getTime(), "yyyy-MM-dd HH:mm:ss"));
    }

    @Override
    public void onBindViewHolder(LogFileHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        // Only the checkbox is refreshed, from the item's current selection flag, and the loop
        // stops at the first "select" payload; other payloads change nothing here.
        for (Object payload : payloads) {
            if ("select".equals(String.valueOf(payload))) {
                holder.selectBox.setChecked(items.get(position).isSelected());
                break;
            }
        }
    }

    @Override
    public LogFileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_log_file_item, parent, false);
        return new LogFileHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // No placeholder row: onBindViewHolder reads items.get(position).
        return items == null ? 0 : items.size();
    }

    static class LogFileHolder extends BaseViewHolder {

        CheckBox selectBox;
        TextView fileNameView;
        TextView sizeView;
        TextView timeView;

        public LogFileHolder(View itemView) {
            super(itemView);

            selectBox = itemView.findViewById(R.id.cb_select_upload);
            fileNameView = itemView.findViewById(R.id.tv_file_name);
            sizeView = itemView.findViewById(R.id.tv_file_size);
            timeView = itemView.findViewById(R.id.tv_last_modify_time);
        }
    }
}

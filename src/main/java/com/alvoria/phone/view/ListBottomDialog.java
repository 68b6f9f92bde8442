/*
 * Shows a bottom sheet dialog that lists the caller's adapter in a recycler view with
 * pull-to-refresh and load-more turned off. The constructor inflates the layout and sizes the
 * window to full width at the bottom. It also replaces the adapter's item listener and routes item
 * clicks to the dialog's own OnItemClickListener. The title and the listener can be set at any
 * point after construction, because both are looked up when used.
 */
package com.alvoria.phone.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alvoria.phone.utils.AppFeatureUtil;
import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.alvoria.phone.view.recyclerview.XRecyclerView;
import com.mideto.ulink.poc.R;

public class ListBottomDialog extends Dialog {
    private OnItemClickListener listener;

    public ListBottomDialog(Context context, BaseRecyclerAdapter adapter) {
        super(context, R.style.CustomDialog);
        initLayout(adapter);
    }

    private void initLayout(BaseRecyclerAdapter adapter) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_bottom_list, null);
        // Clips the content to the view's outline, so children are cut to the shape of the root
        // background.
        view.setClipToOutline(true);
        setContentView(view);
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setWindowAnimations(R.style.BottomDialogAnimation);
            // Unless the screenshot feature is enabled, FLAG_SECURE keeps the dialog out of
            // screenshots and screen recordings.
            if (!AppFeatureUtil.isScreenShotEnabled(getContext())) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }

        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        XRecyclerView recyclerView = view.findViewById(R.id.rv_list);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);

        // This overwrites any listener the adapter already had. Long clicks return false, so they
        // are not consumed.
        adapter.setItemListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public boolean onItemLongClick(View view, Object item, int position) {
                return false;
            }

            @Override
            public void onItemClick(View view, Object item, int position) {
                // The field is read at click time, so a listener set after the dialog is shown
                // still gets the clicks; with no listener, clicks are ignored and the dialog stays
                // open.
                if (ListBottomDialog.this.listener != null) {
                    ListBottomDialog.this.listener.onItemClick(view, item, position);
                }
            }
        });

    }

    /**
     * This works right after construction, because setContentView has already run in the
     * constructor.
     */
    public void setDialogTitle(String title) {
        TextView textView = findViewById(R.id.tv_title);
        textView.setText(title);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Object item, int position);
    }
}

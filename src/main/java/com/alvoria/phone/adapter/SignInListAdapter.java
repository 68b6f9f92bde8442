/*
 * Hosts two fixed pages, each holding an inner XRecyclerView driven by its own SignInUserAdapter.
 * Page 0 lists this adapter's items and page 1 lists the users given to setUsers. addUser sends
 * one user as a payload to both pages. The payload path adds or updates that user on page 0 and
 * removes it from page 1, moving a person from the second list to the first without rebuilding
 * either list. Pull-to-refresh on either inner list is forwarded to the OnRefreshListener along
 * with that inner list.
 */
package com.alvoria.phone.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alvoria.phone.model.SignInUser;
import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.alvoria.phone.view.recyclerview.BaseViewHolder;
import com.alvoria.phone.view.recyclerview.XRecyclerView;
import com.mideto.ulink.poc.R;

import java.util.List;

public class SignInListAdapter extends BaseRecyclerAdapter<SignInUser, SignInListAdapter.SignInListViewHolder> {

    /**
     * List for the second page. setUsers must run before page 1 is fully bound; otherwise its
     * inner adapter receives null and shows no rows.
     */
    private List<SignInUser> users;
    private OnRefreshListener refreshListener;

    public SignInListAdapter(List<SignInUser> items) {
        super(items);
    }

    public void addUser(SignInUser user) {
        // The user travels as a payload to both pages, so the three-argument onBindViewHolder can
        // update the inner adapters in place.
        notifyItemChanged(0, user);
        notifyItemChanged(1, user);
    }

    @Override
    public void onBindViewHolder(@NonNull SignInListViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Each full bind creates a new layout manager and a new inner adapter, so the inner list
        // is rebuilt from its backing list every time.
        if (position == 0) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(holder.getItemView().getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            holder.listView.setLayoutManager(layoutManager);
            holder.listView.setAdapter(new SignInUserAdapter(items));
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(holder.getItemView().getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            holder.listView.setLayoutManager(layoutManager);
            holder.listView.setAdapter(new SignInUserAdapter(users));
        }
        // Only refresh is offered. Loading more is switched off, which is why onLoadMore stays
        // empty.
        holder.listView.setLoadingMoreEnabled(false);
        holder.listView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                if (refreshListener != null) {
                    refreshListener.onRefresh(holder.listView);
                }
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull SignInListViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        // Payloads that are not a SignInUser are ignored.
        for (Object o : payloads) {
            if (o instanceof SignInUser) {
                // The cast relies on an earlier full bind of this page, since that is where the
                // inner SignInUserAdapter is set.
                SignInUserAdapter adapter = (SignInUserAdapter) holder.listView.getAdapter();
                if (position == 0) {
                    adapter.addOrUpdateItem((SignInUser) o);
                } else if (position == 1) {
                    adapter.removeItem((SignInUser) o);
                }
            }
        }
    }

    @NonNull
    @Override
    public SignInListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_sign_in_list, parent, false);
        return new SignInListViewHolder(view);
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    static class SignInListViewHolder extends BaseViewHolder {

        XRecyclerView listView;

        public SignInListViewHolder(@NonNull View itemView) {
            super(itemView);
            listView = itemView.findViewById(R.id.rv_sign_in_list);
        }
    }

    public void setUsers(List<SignInUser> users) {
        this.users = users;
    }

    @Override
    public int getItemCount() {
        // There are always two pages, whatever the sizes of the two lists.
        return 2;
    }

    public interface OnRefreshListener {
        void onRefresh(XRecyclerView listView);

    }
}

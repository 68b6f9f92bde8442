/*
 * Keeps two parallel lists, fragments and their ids, and changes them together on every add and
 * remove. Each id comes from a counter that only grows, so an id is never reused. getItemId and
 * containsItem answer from the id list, which lets FragmentStateAdapter tell a removed page from
 * the one that slides into its place. Pages are only added at the end, while removal can happen at
 * any position.
 */
package com.alvoria.phone.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager2 pages over a list of fragments that can grow and shrink. Each fragment keeps its own
 * item id, so removing a page does not hand its state to the next one.
 */
public class FragmentTabAdapter extends FragmentStateAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<Long> ids = new ArrayList<>();
    /**
     * For example, adding A, B and C gives ids 0, 1 and 2. Removing B leaves 0 and 2, and the next
     * fragment added gets 3, not 1.
     */
    private long nextId;

    public FragmentTabAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
        ids.add(nextId++);
        notifyItemInserted(fragments.size() - 1);
    }

    public void removeFragment(int position) {
        // Both lists must lose the same index, or each later page would report the wrong id.
        fragments.remove(position);
        ids.remove(position);
        notifyItemRemoved(position);
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    @Override
    public long getItemId(int position) {
        return ids.get(position);
    }

    /**
     * When this returns false for a stored id, FragmentStateAdapter drops the saved state of that
     * page.
     */
    @Override
    public boolean containsItem(long itemId) {
        return ids.contains(itemId);
    }
}

/*
 * Serves fragments from a list held by reference: position n returns the fragment at index n of
 * that list, and the page count follows the list's size.
 */
package com.alvoria.phone.view.emotion.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/** Pages of the emotion panel, one fragment each. */
public class EmotionPagerAdapter extends FragmentStateAdapter {
    private final List<Fragment> fragments;

    /**
     * The manager and lifecycle go to FragmentStateAdapter, which uses them to add and remove the
     * page fragments.
     */
    public EmotionPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle, List<Fragment> fragments) {
        super(fragmentManager, lifecycle);
        this.fragments = fragments;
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
}

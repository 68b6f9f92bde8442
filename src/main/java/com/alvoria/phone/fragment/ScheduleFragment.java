/*
 * Shows a two-tab pager of meeting lists, scheduled and ended. Each tab is a
 * MeetingScheduleFragment given the same user_id and a type of "living" or "end". initViews reads
 * user_id from the arguments, and initData builds the pager and then widens the pager's swipe
 * threshold.
 */
package com.alvoria.phone.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;

import com.alvoria.phone.adapter.FragmentTabAdapter;
import com.mideto.ulink.poc.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.lang.reflect.Field;

public class ScheduleFragment extends BaseFragment {
    private final int[] tabTitles = new int[]{R.string.scheduled, R.string.ended};

    @BindView(R.id.tl_schedule)
    TabLayout tlSchedule;
    @BindView(R.id.vp_schedule)
    ViewPager2 vpSchedule;

    private String userId;


    /**
     * Both pages get userId as read by initViews; if the arguments were absent it is null here.
     */
    private void setupViewPager() {
        FragmentTabAdapter fragmentTablAdapter = new FragmentTabAdapter(getChildFragmentManager(), getLifecycle());
        Fragment scheduledFragment = new MeetingScheduleFragment();
        Bundle scheduledBundle = new Bundle();
        scheduledBundle.putString("user_id", userId);
        scheduledBundle.putString("type", "living");
        scheduledFragment.setArguments(scheduledBundle);

        Fragment endedFragment = new MeetingScheduleFragment();
        Bundle endedBundle = new Bundle();
        endedBundle.putString("user_id", userId);
        endedBundle.putString("type", "end");
        endedFragment.setArguments(endedBundle);

        fragmentTablAdapter.addFragment(scheduledFragment);
        fragmentTablAdapter.addFragment(endedFragment);
        vpSchedule.setAdapter(fragmentTablAdapter);

        // Page order decides tab titles: position 0 gets tabTitles[0] and position 1 gets
        // tabTitles[1]. Adding a page therefore needs a matching title, or bindTabTitle throws
        // ArrayIndexOutOfBoundsException.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tlSchedule, vpSchedule, (tab, position) -> bindTabTitle(tab, position));
        tabLayoutMediator.attach();

    }

    private void bindTabTitle(TabLayout.Tab tab, int position) {
        tab.setText(tabTitles[position]);
    }

    private void enlargeTouchSlop() {
        //解决左右滑动画面冲突问题
        try {
            // Reaches the RecyclerView inside ViewPager2 through its private field, then
            // multiplies that view's touch slop by five. A drag must then move five times as far
            // before the pager starts paging; for example, 8 px becomes 40. If either field is not
            // found, the stack trace is printed and the slop stays as it was.
            Field recyclerViewField = ViewPager2.class.getDeclaredField("mRecyclerView");
            recyclerViewField.setAccessible(true);
            RecyclerView recyclerView = (RecyclerView) recyclerViewField.get(vpSchedule);

            Field touchSlopField = RecyclerView.class.getDeclaredField("mTouchSlop");
            touchSlopField.setAccessible(true);
            int touchSlop = (int) touchSlopField.get(recyclerView);
            touchSlopField.set(recyclerView, touchSlop * 5);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void initData() {
        setupViewPager();
        enlargeTouchSlop();

    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_schedule;
    }

    @Override
    public void initViews() {
        if (getArguments() != null) {
            userId = getArguments().getString("user_id", "");
        }
    }


}

/*
 * Shows the fragment_room layout and does no view setup or data loading of its own.
 */
package com.alvoria.phone.fragment;

import com.mideto.ulink.poc.R;

/**
 * 房间 Fragment
 */
public class RoomFragment extends BaseFragment {
    @Override
    public int getLayoutId() {
        return R.layout.fragment_room;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
    }
}

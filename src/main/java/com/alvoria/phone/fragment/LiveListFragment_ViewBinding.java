/*
 * Finds LiveListFragment's banner pager, dot row, banner group, both recycler views and search box
 * in the root view and stores them in the fragment's fields. It also sends focus changes on the
 * search box to searchSelected. The view found for the search box is kept here so unbind() can
 * remove its listener. unbind() may run only once: it clears every field and removes the focus
 * listener.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvoria.phone.view.recyclerview.XRecyclerView;
import com.mideto.ulink.poc.R;

public class LiveListFragment_ViewBinding implements Unbinder {
    private LiveListFragment target;

    /**
     * Held here so unbind() can remove the focus listener after target.etSearch has been nulled.
     */
    private View etSearchView;

    public LiveListFragment_ViewBinding(final LiveListFragment target, View source) {
        this.target = target;

        View view;
        target.vpBanner = Utils.findRequiredViewAsType(source, R.id.vp_banner, "field 'vpBanner'", ViewPager2.class);
        target.llIndicators = Utils.findRequiredViewAsType(source, R.id.ll_indicators, "field 'llIndicators'", LinearLayout.class);
        target.groupBanner = Utils.findRequiredViewAsType(source, R.id.group_banner, "field 'groupBanner'", Group.class);
        target.rvListCategory = Utils.findRequiredViewAsType(source, R.id.rv_live_category, "field 'rvListCategory'", RecyclerView.class);
        target.rvLiveList = Utils.findRequiredViewAsType(source, R.id.rv_live_list, "field 'rvLiveList'", XRecyclerView.class);
        // If the id is absent from the layout, findRequiredView throws an error built from this
        // description string.
        view = Utils.findRequiredView(source, R.id.et_live_search, "field 'etSearch' and method 'searchSelected'");
        target.etSearch = Utils.castView(view, R.id.et_live_search, "field 'etSearch'", EditText.class);
        etSearchView = view;
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View p0, boolean p1) {
                // castParam casts the focused View to EditText, and its error message names the
                // listener and method arguments if the cast fails.
                target.searchSelected(Utils.castParam(p0, "onFocusChange", 0, "searchSelected", 0, EditText.class), p1);
            }
        });
    }

    @Override
    public void unbind() {
        LiveListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first makes a second unbind() throw instead of touching views that were
        // already cleared.
        this.target = null;

        target.vpBanner = null;
        target.llIndicators = null;
        target.groupBanner = null;
        target.rvListCategory = null;
        target.rvLiveList = null;
        target.etSearch = null;

        etSearchView.setOnFocusChangeListener(null);
        etSearchView = null;
    }
}

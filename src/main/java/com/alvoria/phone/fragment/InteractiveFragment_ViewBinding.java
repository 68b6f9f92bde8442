/*
 * Finds InteractiveFragment's tab strip, pager and question icon in the root view, stores them in
 * the fragment's fields, and sends debounced clicks on the icon to openQuestions. The constructor
 * does every lookup at once and keeps the icon view for later. A second unbind() throws; after the
 * first, the fragment's view fields are null and the icon has no click listener.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;
import com.google.android.material.tabs.TabLayout;

public class InteractiveFragment_ViewBinding implements Unbinder {
    private InteractiveFragment target;

    /**
     * Kept apart from target.ivQuestions so unbind() can still remove the click listener after the
     * fragment field is nulled.
     */
    private View ivQuestionsView;

    public InteractiveFragment_ViewBinding(final InteractiveFragment target, View source) {
        this.target = target;

        View view;
        target.tlInteractive = Utils.findRequiredViewAsType(source, R.id.tl_interactive, "field 'tlInteractive'", TabLayout.class);
        target.vpInteractive = Utils.findRequiredViewAsType(source, R.id.vp_interactive, "field 'vpInteractive'", ViewPager2.class);
        view = Utils.findRequiredView(source, R.id.iv_questions, "field 'ivQuestions' and method 'openQuestions'");
        target.ivQuestions = Utils.castView(view, R.id.iv_questions, "field 'ivQuestions'", ImageView.class);
        ivQuestionsView = view;
        // DebouncingOnClickListener ignores clicks that arrive before its posted re-enable has run
        // on the main thread, so a rapid double tap calls openQuestions once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openQuestions(p0);
            }
        });
    }

    @Override
    public void unbind() {
        InteractiveFragment target = this.target;
        // Nulling target before clearing anything makes a repeated unbind() fail fast instead of
        // touching cleared views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tlInteractive = null;
        target.vpInteractive = null;
        target.ivQuestions = null;

        ivQuestionsView.setOnClickListener(null);
        ivQuestionsView = null;
    }
}

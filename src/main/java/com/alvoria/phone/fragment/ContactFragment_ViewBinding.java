/*
 * Binds ContactFragment's back arrow and search field. Arrow clicks call goUpperLevel through a
 * debouncing listener, and search-field focus changes call searchSelected with the view cast to
 * EditText. unbind clears both fields and both listeners, and throws if the bindings were already
 * cleared.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;

public class ContactFragment_ViewBinding implements Unbinder {
    private ContactFragment target;
    private View backClickView;
    private View searchFocusView;

    public ContactFragment_ViewBinding(ContactFragment contactFragment, View view) {
        this.target = contactFragment;
        View backView = Utils.findRequiredView(view, R.id.iv_back, "field 'ivBack' and method 'goUpperLevel'");
        contactFragment.ivBack = Utils.castView(backView, R.id.iv_back, "field 'ivBack'", ImageView.class);
        backClickView = backView;
        // The debouncing listener drops a second click that arrives before it re-enables, so a
        // quick double tap cannot pop two levels at once.
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                contactFragment.goUpperLevel();
            }
        });

        View searchView = Utils.findRequiredView(view, R.id.et_search, "field 'etSearch' and method 'searchSelected'");
        contactFragment.etSearch = Utils.castView(searchView, R.id.et_search, "field 'etSearch'", EditText.class);
        searchFocusView = searchView;
        searchView.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(
                            final View view,
                            final boolean hasFocus) {
                        // castParam checks that the view is an EditText and names the listener
                        // method and parameter position if it is not.
                        contactFragment.searchSelected(Utils.castParam(
                                view, "onFocusChange", 0,
                                "searchSelected", 0, EditText.class
                        ), hasFocus);
                    }
                }
        );
    }

    @Override
    public void unbind() {
        ContactFragment contactFragment = target;
        if (contactFragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        contactFragment.ivBack = null;
        contactFragment.etSearch = null;
        // The stored views are used here because the fragment's fields were nulled just above.
        backClickView.setOnClickListener(null);
        backClickView = null;
        searchFocusView.setOnFocusChangeListener(null);
        searchFocusView = null;
    }
}

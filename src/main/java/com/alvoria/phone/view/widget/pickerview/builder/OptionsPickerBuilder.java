/*
 * Collects the context, selection listener, title and restore flag through chained setters, then
 * passes them all to a new OptionsPickerView in build. Nothing is shown until the caller fills
 * that view with setPicker and calls show.
 */
package com.alvoria.phone.view.widget.pickerview.builder;

import android.content.Context;

import com.alvoria.phone.view.widget.pickerview.view.OptionsPickerView;

/** Builds an {@link OptionsPickerView}. */
public class OptionsPickerBuilder {
    private final Context context;
    private final OptionsPickerView.OnOptionsSelectListener listener;
    private String title = "";
    private boolean restoreItem;

    public OptionsPickerBuilder(Context context, OptionsPickerView.OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public OptionsPickerBuilder setTitleText(String title) {
        this.title = title;
        return this;
    }

    /** Whether the linked wheels go back to their first item when the wheel before them turns. */
    public OptionsPickerBuilder isRestoreItem(boolean restoreItem) {
        this.restoreItem = restoreItem;
        return this;
    }

    /**
     * The item type is fixed only here, because the builder itself holds no items.
     */
    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(context, listener, title, restoreItem);
    }
}

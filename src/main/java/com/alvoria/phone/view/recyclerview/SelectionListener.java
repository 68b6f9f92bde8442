/*
 * Callbacks that report when a view is selected, deselected or changes selection.
 */
package com.alvoria.phone.view.recyclerview;

import android.view.View;

public interface SelectionListener {
    void onItemSelected(View view);

    void onItemDeselected(View view);

    void onSelectionChanged(View view, boolean selected);
}

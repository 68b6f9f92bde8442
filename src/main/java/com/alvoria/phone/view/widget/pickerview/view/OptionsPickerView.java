/*
 * Drives three WheelViews as a linked chain. setPicker fills the first wheel with the top list and
 * stores the nested lists. updateChildren then refills the second and third wheels from the
 * current first and second selections whenever a wheel settles on a new item. Wheels whose lists
 * were passed as null are hidden, and on confirm a hidden wheel reports -1 instead of an index.
 * Only indices reach the listener, so the caller maps them back to its own lists.
 */
package com.alvoria.phone.view.widget.pickerview.view;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picker of one option, or of up to three linked options where each wheel lists the children of
 * the option chosen on the wheel before it. Items show their {@code toString()}.
 */
public class OptionsPickerView<T> extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final OnOptionsSelectListener listener;
    private final boolean restoreItem;
    private final WheelView wheel1;
    private final WheelView wheel2;
    private final WheelView wheel3;
    /**
     * Empty rather than null when not given, so the size checks in updateChildren never meet null.
     */
    private List<List<T>> options2 = Collections.emptyList();
    private List<List<List<T>>> options3 = Collections.emptyList();

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title, boolean restoreItem) {
        super(context);
        this.listener = listener;
        this.restoreItem = restoreItem;
        setTitle(title);
        wheel1 = addWheel(5, 2f, false);
        wheel2 = addWheel(5, 2f, false);
        wheel3 = addWheel(5, 2f, false);
        // wheel3 gets no listener, because no wheel follows it.
        wheel1.setOnItemSelectedListener(i -> updateChildren(true));
        wheel2.setOnItemSelectedListener(i -> updateChildren(false));
    }

    public void setPicker(List<T> options1) {
        setPicker(options1, null, null);
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options2 = options2 == null ? Collections.emptyList() : options2;
        this.options3 = options3 == null ? Collections.emptyList() : options3;
        wheel1.setItems(texts(options1));
        // Visibility follows the argument, not the stored field, which is never null. For example,
        // setPicker(list) hides both wheel 2 and wheel 3.
        wheel2.setVisibility(options2 == null ? View.GONE : View.VISIBLE);
        wheel3.setVisibility(options3 == null ? View.GONE : View.VISIBLE);
        updateChildren(true);
    }

    /** Refills the wheels after the first ({@code fromFirst}) or the second; with restoreItem they go back to their first item. */
    private void updateChildren(boolean fromFirst) {
        int o1 = wheel1.getCurrentItem();
        if (fromFirst) {
            // A first index out of range, or no nested lists, gives an empty wheel. setItems also
            // clamps the old selection into the new list, so index 4 becomes 1 when the new list
            // has two items.
            wheel2.setItems(texts(o1 < options2.size() ? options2.get(o1) : null));
            if (restoreItem) {
                wheel2.setCurrentItem(0);
            }
        }
        int o2 = wheel2.getCurrentItem();
        List<List<T>> thirds = o1 < options3.size() ? options3.get(o1) : null;
        // The third wheel is looked up by both current indices: with o1 = 2 and o2 = 1 it shows
        // options3.get(2).get(1).
        wheel3.setItems(texts(thirds != null && o2 < thirds.size() ? thirds.get(o2) : null));
        if (restoreItem) {
            wheel3.setCurrentItem(0);
        }
    }

    private static List<String> texts(List<?> list) {
        List<String> texts = new ArrayList<>();
        if (list != null) {
            for (Object item : list) {
                texts.add(String.valueOf(item));
            }
        }
        return texts;
    }

    @Override
    protected void onConfirm(View v) {
        if (listener != null) {
            listener.onOptionsSelect(wheel1.getCurrentItem(),
                    wheel2.getVisibility() == View.VISIBLE ? wheel2.getCurrentItem() : -1,
                    wheel3.getVisibility() == View.VISIBLE ? wheel3.getCurrentItem() : -1, v);
        }
    }
}

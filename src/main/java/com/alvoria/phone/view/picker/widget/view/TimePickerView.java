/*
 * Adds six wheels to the base picker and keeps them in step with a Calendar: setDate turns a date
 * into wheel positions and getDate turns the positions back into a Date. A position is the value
 * minus an offset: START_YEAR for years, 1 for days and 0 for the rest, so months run 0 to 11 as
 * Calendar numbers them. Changing the year or month rebuilds the day wheel for that month's
 * length.
 */
package com.alvoria.phone.view.picker.widget.view;

import android.content.Context;
import android.view.View;

import com.alvoria.phone.view.widget.pickerview.view.BasePickerView;
import com.alvoria.phone.view.widget.pickerview.view.WheelView;
import com.mideto.ulink.poc.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Date and time picker: wheels for year, month, day, hour, minute and second, each shown only
 * when its flag in {@code type} is set. Days follow the chosen month; years run from
 * {@link #START_YEAR} to {@link #END_YEAR}.
 */
public class TimePickerView extends BasePickerView {
    public static final int START_YEAR = 1900;
    public static final int END_YEAR = 2100;
    /**
     * Calendar field for each wheel, in the same order as wheels, UNITS and the type flags.
     */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[] UNITS = {R.string.picker_year, R.string.picker_month, R.string.picker_day,
            R.string.picker_hour, R.string.picker_minute, R.string.countdown_second};

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final OnTimeSelectListener listener;
    private final WheelView[] wheels = new WheelView[6];
    private final Calendar calendar = Calendar.getInstance();

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type, Calendar date,
                          int visibleCount, float lineSpacing, boolean alphaGradient) {
        super(context);
        this.listener = listener;
        for (int i = 0; i < 6; i++) {
            wheels[i] = addWheel(visibleCount, lineSpacing, alphaGradient);
            // A null type shows every wheel; hidden wheels are still filled, so setDate and
            // getDate can use all six.
            wheels[i].setVisibility(type == null || type[i] ? View.VISIBLE : View.GONE);
        }
        wheels[0].setItems(range(START_YEAR, END_YEAR, context.getString(UNITS[0])));
        wheels[1].setItems(range(1, 12, context.getString(UNITS[1])));
        wheels[3].setItems(range(0, 23, context.getString(UNITS[3])));
        wheels[4].setItems(range(0, 59, context.getString(UNITS[4])));
        wheels[5].setItems(range(0, 59, context.getString(UNITS[5])));
        // Only year and month change the number of days; March to February 2023 shrinks the day
        // wheel from 31 to 28 items.
        wheels[0].setOnItemSelectedListener(i -> updateDays());
        wheels[1].setOnItemSelectedListener(i -> updateDays());
        setDate(date != null ? date : Calendar.getInstance());
    }

    private static List<String> range(int from, int to, String unit) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(String.format(Locale.ROOT, "%02d%s", i, unit));
        }
        return list;
    }

    /** Shows the days of the chosen month, keeping the chosen day where it still exists. */
    private void updateDays() {
        Calendar month = Calendar.getInstance();
        // Cleared so getActualMaximum depends only on the year and month set here; day 1 exists in
        // every month.
        month.clear();
        month.set(START_YEAR + wheels[0].getCurrentItem(), wheels[1].getCurrentItem(), 1);
        // Saved before the items are replaced, then restored as the same zero-based position.
        int day = wheels[2].getCurrentItem();
        wheels[2].setItems(range(1, month.getActualMaximum(Calendar.DAY_OF_MONTH), context.getString(UNITS[2])));
        wheels[2].setCurrentItem(day);
    }

    public void setDate(Calendar date) {
        // Year 2024 becomes position 124, so dates should fall between START_YEAR and END_YEAR.
        wheels[0].setCurrentItem(date.get(Calendar.YEAR) - START_YEAR);
        wheels[1].setCurrentItem(date.get(Calendar.MONTH));
        // Days are rebuilt for the new month before the day is set, so a 31st is not cut off by an
        // earlier, shorter month.
        updateDays();
        wheels[2].setCurrentItem(date.get(Calendar.DAY_OF_MONTH) - 1);
        for (int i = 3; i < 6; i++) {
            wheels[i].setCurrentItem(date.get(FIELDS[i]));
        }
    }

    /** The date the wheels show; hidden wheels count from their first item. */
    public Date getDate() {
        calendar.clear();
        int[] offsets = {START_YEAR, 0, 1, 0, 0, 0};
        for (int i = 0; i < 6; i++) {
            int value = wheels[i].getVisibility() == View.VISIBLE ? wheels[i].getCurrentItem() : 0;
            // Positions 124, 1 and 28 give 2024, Calendar month 1 (February), day 29.
            calendar.set(FIELDS[i], offsets[i] + value);
        }
        return calendar.getTime();
    }

    @Override
    protected void onConfirm(View v) {
        if (listener != null) {
            listener.onTimeSelect(getDate(), v);
        }
    }
}

/*
 * Collects TimePickerView options through chained setters and passes them all to its constructor
 * in build. Unset options keep the defaults: year, month and day wheels only, seven visible items,
 * line spacing 1.6 and no alpha gradient. With no date, the picker opens on the current time.
 */
package com.alvoria.phone.view.picker.widget.builder;

import android.content.Context;

import com.alvoria.phone.view.picker.widget.view.TimePickerView;

import java.util.Calendar;

/** Builds a {@link TimePickerView}. */
public class TimePickerBuilder {
    private final Context context;
    private final TimePickerView.OnTimeSelectListener listener;
    private Calendar date;
    /**
     * Must hold six flags, for year, month, day, hour, minute and second, as the picker reads
     * index 0 to 5.
     */
    private boolean[] type = {true, true, true, false, false, false};
    private int visibleCount = 7;
    private float lineSpacing = 1.6f;
    private boolean alphaGradient;

    public TimePickerBuilder(Context context, TimePickerView.OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public TimePickerBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    /** Which of year, month, day, hour, minute, second are shown. */
    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    /** The picker is always a bottom dialog. */
    public TimePickerBuilder isDialog(boolean dialog) {
        return this;
    }

    public TimePickerBuilder setItemVisibleCount(int count) {
        this.visibleCount = count;
        return this;
    }

    public TimePickerBuilder setLineSpacingMultiplier(float multiplier) {
        this.lineSpacing = multiplier;
        return this;
    }

    public TimePickerBuilder isAlphaGradient(boolean alphaGradient) {
        this.alphaGradient = alphaGradient;
        return this;
    }

    public TimePickerView build() {
        // Each call makes a new picker from the current settings.
        return new TimePickerView(context, listener, type, date, visibleCount, lineSpacing, alphaGradient);
    }
}

/*
 * The picker works on integer positions 0 to 20, and the value is half the position. initPicker
 * builds 21 labels from 0.0 to 10.0. onValueChanged halves the chosen position and passes the
 * value and its label on. setValue doubles and rounds an incoming value to place the picker, then
 * stores the value without going through the change path.
 */
package com.selrozo.movescount.view.settings;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * Fitness index from 0.0 to 10.0 in steps of 0.5, edited through the NumberSetting picker. The
 * picker holds twice the index, so 7.5 is picker position 15.
 */
public class FitnessIndexSetting extends NumberSetting<Double> {

    public FitnessIndexSetting(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initPicker();
    }

    public FitnessIndexSetting(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initPicker();
    }

    private void initPicker() {
        final String[] labels = new String[21];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = format(i / 2.0);
        }
        setRange(0, labels.length - 1);
        numberPicker.setDisplayedValues(labels);
        setPickerLabel("");
    }

    private static String format(final double index) {
        // Locale.US keeps a dot as the decimal separator whatever the device's locale is.
        return String.format(Locale.US, "%.1f", index);
    }

    @Override
    protected final void onValueChanged(final int newVal) {
        final double index = newVal / 2.0;
        updateValue(index, format(index));
    }

    @Override
    public void setValue(final Double value) {
        // Null values are ignored
        if (value != null) {
            // Off-step values are snapped for the picker only: 7.3 doubles to 14.6, which rounds
            // to 15, so the picker shows 7.5 while 7.3 is stored.
            setPickerValue((int) Math.round(value * 2));
            setValueSilently(value, format(value));
        }
    }
}

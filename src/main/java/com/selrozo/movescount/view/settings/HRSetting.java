/*
 * A number setting for a heart rate, with the picker labelled by the beats-per-minute unit symbol.
 * Picker changes go to updateValue with the text from formatValue. setValue moves the picker and
 * stores the value, ignoring null.
 */
package com.selrozo.movescount.view.settings;

import android.content.Context;
import android.util.AttributeSet;

import com.selrozo.movescount.android.R;

public class HRSetting extends NumberSetting<Integer> {

    public HRSetting(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initPicker();
    }

    public HRSetting(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initPicker();
    }

    private void initPicker() {
        setPickerLabel(getContext().getString(R.string.unit_symbol_beats_per_minute));
    }

    @Override
    protected final void onValueChanged(final int newVal) {
        // newVal is boxed to Integer for the stored value.
        updateValue(newVal, formatValue());
    }

    @Override
    public void setValue(final Integer value) {

        // Null values are ignored
        if(value != null) {
            setPickerValue(value);
            setValueSilently(value, formatValue());
        }
    }
}

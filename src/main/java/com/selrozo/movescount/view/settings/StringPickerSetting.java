/*
 * A setting row that edits an integer through a NumberPicker in its expandable area, keeping the
 * value as a string. The constructors bind views, look up the picker and read min, max, wrap and
 * default from styled attributes. onAttachedToWindow applies these to the picker and listens for
 * wheel changes. setValue parses the string into the int field, hands the value and summary
 * strings to setValueSilently and moves the picker. Picker moves go through setIntValue(int) and
 * are reported through notifyValueChanged only when the int changes. Subclasses override the
 * conversions and setIntValue to map picker positions to other units.
 */
package com.selrozo.movescount.view.settings;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.Styleables;

public class StringPickerSetting extends ExpandableSetting<String> {

    @BindView(R.id.picker_container)
    ViewGroup pickerContainer;
    protected NumberPicker picker;

    protected int minValue;
    protected int maxValue;
    protected boolean wrapSelector;
    protected int defaultValue;
    protected int value;

    public StringPickerSetting(Context context, AttributeSet attributes) {
        super(context, attributes);
        initFromAttributes(context, attributes);
    }

    public StringPickerSetting(Context context, AttributeSet attributes, int defStyleAttr) {
        super(context, attributes, defStyleAttr);
        initFromAttributes(context, attributes);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Bounds and wrapping come from the attributes read in the constructor, so they are
        // applied here, before updatePicker positions the wheel.
        this.picker.setMinValue(minValue);
        this.picker.setMaxValue(maxValue);
        this.picker.setWrapSelectorWheel(wrapSelector);
        updatePicker();
        this.picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The old value is kept so a move that an overriding setIntValue maps to the same
                // int is not reported.
                int oldValue = StringPickerSetting.this.value;
                StringPickerSetting.this.setIntValue(newVal);
                if (StringPickerSetting.this.value != oldValue) {
                    notifyValueChanged();
                }
            }
        });
    }

    @Override
    public void setValue(String value) {
        setIntValue(value);
        // Must follow setIntValue so the strings passed on reflect the newly parsed int.
        setValueSilently(getValueString(), getSummaryString());
        updatePicker();
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.setting_string_picker;
    }

    @Override
    protected ViewGroup getExpandableView() {
        return this.pickerContainer;
    }

    protected NumberPicker getPicker() {
        return (NumberPicker) this.findViewById(R.id.picker);
    }

    protected String getValueString() {
        return String.valueOf(this.value);
    }

    protected String getSummaryString() {
        return String.valueOf(this.value);
    }

    protected void setIntValue(String strValue) {
        // Null resets to defaultValue, while unparsable text such as "abc" leaves the previous
        // value in place.
        if (strValue == null) {
            this.value = this.defaultValue;
            return;
        }
        try {
            this.value = Integer.parseInt(strValue);
        } catch (NumberFormatException exception) {
            // Not a number or value was too big, ignore
        }
    }

    protected void setIntValue(int value) {
        this.value = value;
    }

    protected void updatePicker() {
        // An out-of-range value moves the wheel to defaultValue but leaves the field as it is. For
        // example, with min 0, max 10 and value 15 the wheel shows the default while value stays
        // 15.
        if (this.value < this.minValue || this.value > this.maxValue) {
            this.picker.setValue(this.defaultValue);
        } else {
            this.picker.setValue(this.value);
        }
    }

    protected final void notifyValueChanged() {
        updateValue(getValueString(), getSummaryString());
    }

    private void initFromAttributes(Context context, AttributeSet attrs) {
        // Fills pickerContainer, which getExpandableView returns.
        ButterKnife.bind(this, this);
        this.picker = getPicker();
        TypedArray typedArray = context.getTheme()
            .obtainStyledAttributes(attrs, Styleables.PreferenceStyleables.StringPickerSetting, 0, 0);
        try {
            // Indexes follow the styleable array: 0 min, 1 max, 2 default, 3 wrap. A missing
            // attribute falls back to 0 or false.
            this.minValue = typedArray.getInt(0, 0);
            this.maxValue = typedArray.getInt(1, 0);
            this.wrapSelector = typedArray
                .getBoolean(3, false);
            this.defaultValue = typedArray
                .getInt(2, 0);
        } catch (Resources.NotFoundException ignore) {
            // missing attributes are ignored
        } finally {
            // Runs in finally so the array is recycled even when an attribute lookup throws.
            typedArray.recycle();
        }
    }
}

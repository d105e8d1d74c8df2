/*
 * An expandable setting built on a non-wrapping NumberPicker with a units label beside it. User
 * changes on the picker reach the subclass through onValueChanged. Subclasses set the range, value
 * and label through the protected helpers, and formatValue turns the picker state into summary
 * text.
 */
package com.selrozo.movescount.view.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selrozo.movescount.android.R;

import java.util.Locale;

public abstract class NumberSetting<T extends Number> extends ExpandableSetting<T> {

    @BindView(R.id.container)
    ViewGroup container;

    @BindView(R.id.number)
    NumberPicker numberPicker;

    @BindView(R.id.units)
    TextView unitsTextView;

    public NumberSetting(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initPicker();
    }

    public NumberSetting(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPicker();
    }

    private void initPicker() {
        ButterKnife.bind(this, this);
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public final void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
                // Equal old and new values are dropped, so onValueChanged only sees real changes.
                if (newVal != oldVal) {
                    NumberSetting.this.onValueChanged(newVal);
                }
            }
        });
    }

    protected abstract void onValueChanged(int value);

    @Override
    protected ViewGroup getExpandableView() {
        return container;
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.setting_number;
    }

    public final void setRange(final int min, final int max) {
        numberPicker.setMinValue(min);
        numberPicker.setMaxValue(max);
        // Wrapping is applied again after the bounds change, so the wheel stays non-wrapping for
        // any range.
        numberPicker.setWrapSelectorWheel(false);
    }

    protected void setPickerValue(final int value) {
        numberPicker.setValue(value);
    }

    protected void setPickerLabel(final String label) {
        unitsTextView.setText(label);
    }

    protected final String formatValue() {
        // Locale.US keeps the digits ASCII on any device locale. A picker at 180 with the label cm
        // gives "180 cm".
        return String.format(Locale.US, "%d %s", numberPicker.getValue(), unitsTextView.getText().toString());
    }

}

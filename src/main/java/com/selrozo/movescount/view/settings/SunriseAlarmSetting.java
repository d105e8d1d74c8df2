/*
 * Sunrise alarm picker. Wheel position 0 means off, and positions 1 to 121 show 0 to 120 minutes.
 * The value field holds seconds, (position − 1) × 60, and a negative value means off. Picker moves
 * and the end of each scroll report through notifyValueChanged. The string form is "Off" or the
 * seconds, and the summary is whole minutes with the unit symbol.
 */
package com.selrozo.movescount.view.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import butterknife.BindString;
import butterknife.ButterKnife;

import com.selrozo.movescount.android.R;

import java.util.ArrayList;
import java.util.List;

public class SunriseAlarmSetting extends StringPickerSetting {

    @BindString(R.string.watch_settings_sunrise_alarm_mode_off)
    String offValueText;
    /**
     * Bound to the same string resource as offValueText and used as the summary when off.
     */
    @BindString(R.string.watch_settings_sunrise_alarm_mode_off)
    String sunriseAlarmModeOff;
    @BindString(R.string.unit_symbol_minute)
    String unitSymbolMinute;

    public SunriseAlarmSetting(Context context, AttributeSet attributes) {
        super(context, attributes);
        // Binds this class's string fields after the parent constructor has run.
        ButterKnife.bind(this, this);
    }

    public SunriseAlarmSetting(Context context, AttributeSet attributes, int defStyleAttr) {
        super(context, attributes, defStyleAttr);
        ButterKnife.bind(this, this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        final List<String> valuesList = new ArrayList<>();

        // Index 0 is the off entry, so each later index p shows p − 1 minutes.
        valuesList.add(offValueText);

        for (int i = 0; i <= 120; i++) {
            valuesList.add(Integer.toString(i) + " " + unitSymbolMinute);
        }

        final String[] displayedValues = valuesList.toArray(new String[valuesList.size()]);
        this.picker.setDisplayedValues(displayedValues);

        // Reports the current value again each time the wheel comes to rest.
        this.picker.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    notifyValueChanged();
                }
            }
        });
    }

    @Override
    protected String getValueString() {
        String valueString = String.valueOf(this.value);
        // Any negative value is written as "Off". For example, position 0 gives −60, which becomes
        // "Off".
        return Integer.valueOf(valueString) < 0 ? "Off" : valueString;
    }

    @Override
    protected String getSummaryString() {
        // Seconds are shown as whole minutes, so 300 gives "5" followed by the minute symbol.
        return value >= 0 ?
            String.valueOf(Integer.valueOf(this.value / 60)) + " " + unitSymbolMinute :
            sunriseAlarmModeOff;
    }

    @Override
    protected void setIntValue(String strValue) {
        // "Off" becomes −1. Other text is parsed without the parent's null and error handling, so
        // a non-number throws NumberFormatException.
        value = "Off".equals(strValue) ? -1 : Integer.valueOf(strValue);
    }

    @Override
    protected void setIntValue(int valueInPickerPosition) {
        // Position 0 gives −60 (off), and position 3 gives 120 seconds.
        value = (valueInPickerPosition - 1) * 60;
    }

    @Override
    protected final void updatePicker() {
        // The bounds are picker positions, so the seconds are turned into a position first.
        if (value < minValue || value / 60 + 1 > maxValue) {
            // "Off" (−1) falls here whenever minValue is 0 or more, so the wheel shows
            // defaultValue.
            picker.setValue(defaultValue);
        } else {
            // Inverse of setIntValue(int): 120 seconds gives 2, then position 3. The result is
            // clamped to 0–121.
            int unlimitedValue = value / 60;
            int visualPosition = unlimitedValue + 1;
            int visualLimited = Math.min(visualPosition, 121);
            int positive = Math.max(visualLimited, 0);

            picker.setValue(positive);
            // Redraws the wheel so it shows the new position.
            picker.invalidate();
        }
    }
}

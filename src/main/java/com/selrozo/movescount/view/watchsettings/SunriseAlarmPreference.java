package com.selrozo.movescount.view.watchsettings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.view.PickerPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Preference for setting sunrise alarm of watch.
 *
 */
public class SunriseAlarmPreference extends PickerPreference {

    /**
     * Alarm offset in seconds; -1 or any negative value means off.
     */
    int alarmSeconds = 0;
    Timer timer = null;

    public SunriseAlarmPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the alarm from its string form, "Off" or seconds.
     *
     * @param alarm to set
     */
    public final void setAlarm(final String alarm) {
        // "Off" maps to -1. Any other non-numeric string throws NumberFormatException.
        this.alarmSeconds = "Off".equals(alarm) ? -1 : Integer.valueOf(alarm);
        updateSummary();
    }

    final void updateSummary() {
        // Seconds are shown as whole minutes. Example: 150 s shows as 2 minutes.
        setSummary(this.alarmSeconds >= 0 ?
                (String.valueOf(Integer.valueOf(this.alarmSeconds / 60)) + " "
                        + SelrozoApplication.getResourceString(R.string.unit_symbol_minute))
                : SelrozoApplication.getAppResources().getString(R.string.watch_settings_sunrise_alarm_mode_off));
    }

    private NumberPicker alarmPicker;

    @Override
    protected void onBindView(final View view) {
        super.onBindView(view);

        if (rootView != null) {
            alarmPicker = (NumberPicker) rootView.findViewById(R.id.alarmTimePicker);
            alarmPicker.setMinValue(0);

            // The picker has "Off" at position 0. So to actually have 120 minutes to select,
            // the max value has to be 121
            alarmPicker.setMaxValue(121);
            alarmPicker.setWrapSelectorWheel(false);

            // Picker position is minutes + 1. Example: 1800 s is 30 min, which is position 31. The
            // position is capped at 121, and off or out-of-range values go to position 0.
            if (this.alarmSeconds >= 0 && this.alarmSeconds <= 120 * 60) {
                // +1 is for the "Off" at position 0
                int seconds = Math.min(this.alarmSeconds / 60 + 1, 121);
                seconds = Math.max(seconds, 0);
                alarmPicker.setValue(seconds);
                alarmPicker.invalidate();
            } else {
                alarmPicker.setValue(0);
            }

            List<String> vals = new ArrayList<>();
            vals.add(SelrozoApplication.getResourceString(R.string.preference_off_value_text));

            // "Off" plus labels for 0..120 minutes gives 122 labels, one for each position 0..121.
            for (int i = 0; i <= 120; i++) {
                vals.add(Integer.toString(i) + " " + SelrozoApplication.getResourceString(R.string.unit_symbol_minute));
            }

            String[] timeStrings = vals.toArray(new String[vals.size()]);
            alarmPicker.setDisplayedValues(timeStrings);
            // Writing waits until scrolling stops, not for each value change.
            alarmPicker.setOnScrollListener(new AlarmScrollListener(this));
            alarmPicker.setOnValueChangedListener(new AlarmChangeListener(this));
        }

        updateSummary();
    }

    @Override
    protected Object onGetDefaultValue(final TypedArray a, final int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(final boolean restorePersistedValue, final Object defaultValue) {
        if (restorePersistedValue) {
            // "0" when nothing is persisted means zero minutes.
            String alarmStr = this.getPersistedString("0");
            this.alarmSeconds = "Off".equals(alarmStr) ? -1 : Integer.valueOf(alarmStr);
        } else {
            // The default value comes from onGetDefaultValue as a string
            String defaultStr = String.valueOf(defaultValue);
            this.alarmSeconds = "Off".equals(defaultStr) ? -1 : Integer.valueOf(defaultStr);
            // Off is persisted here as "-1", while AlarmPersistTask writes "Off". Both read back
            // as -1.
            persistString(String.valueOf(this.alarmSeconds));
        }

        updateSummary();
    }

    /** Open to this package's persist tasks, which run on a timer. */
    @Override
    protected boolean persistString(final String value) {
        return super.persistString(value);
    }
}

/*
 * Writes each new sunrise alarm picker position to the shared preference as seconds and refreshes
 * its summary.
 */
package com.selrozo.movescount.view.watchsettings;

import android.widget.NumberPicker;

/**
 * Value change listener for number picker
 */
final class AlarmChangeListener
        implements NumberPicker.OnValueChangeListener {

    final SunriseAlarmPreference preference;

    AlarmChangeListener(final SunriseAlarmPreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
        if (this.preference.alarmSeconds != newVal - 1) {
            // Position is minutes plus one, so position 31 stores 1800 seconds, and the Off
            // position 0 stores -60, which the summary and the persist task treat as off.
            this.preference.alarmSeconds = (newVal - 1) * 60;
            this.preference.updateSummary();
        }
    }
}

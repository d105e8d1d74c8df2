/*
 * Schedules a save of the sunrise alarm 1.5 seconds after the picker stops scrolling, and restarts
 * that delay on each stop so only the last settled value is saved.
 */
package com.selrozo.movescount.view.watchsettings;

import android.widget.NumberPicker;

import java.util.Timer;

final class AlarmScrollListener
        implements NumberPicker.OnScrollListener {

    final SunriseAlarmPreference preference;

    AlarmScrollListener(final SunriseAlarmPreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onScrollStateChange(final NumberPicker picker, final int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // Cancelling the pending timer drops the earlier save, so two quick scrolls lead to
            // one persist.
            if (preference.timer != null) {
                preference.timer.cancel();
                preference.timer = null;
            }

            AlarmPersistTask task = new AlarmPersistTask(this.preference);

            preference.timer = new Timer();
            preference.timer.schedule(task, 1500);
        }
    }
}

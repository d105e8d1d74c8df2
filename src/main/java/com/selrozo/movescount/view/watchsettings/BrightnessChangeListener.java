/*
 * Updates brightness and the summary as the picker moves, then restarts a 500 ms timer whose
 * BrightnessPersistTask saves and reports the value.
 */
package com.selrozo.movescount.view.watchsettings;

import android.widget.NumberPicker;

import java.util.Timer;

/**
 * Value change listener for brightness picker
 */
final class BrightnessChangeListener
        implements NumberPicker.OnValueChangeListener {

    final BacklightBrightnessPreference preference;

    BrightnessChangeListener(final BacklightBrightnessPreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
        if (this.preference.brightness != newVal) {
            this.preference.brightness = newVal;
            this.preference.updateSummary();

            // Cancelling the earlier timer debounces saves: moving through 40, 41 and 42 within
            // 500 ms saves only 42.
            if (preference.timer != null) {
                preference.timer.cancel();
                preference.timer = null;
            }

            BrightnessPersistTask task = new BrightnessPersistTask(this.preference);

            preference.timer = new Timer();
            preference.timer.schedule(task, 500);
        }
    }
}

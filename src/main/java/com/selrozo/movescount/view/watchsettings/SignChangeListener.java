/*
 * Rebuilds the declination when the sign or east/west picker changes, refreshes the summary, and
 * restarts the shared 500 ms save timer.
 */
package com.selrozo.movescount.view.watchsettings;

import android.widget.NumberPicker;

import java.util.Timer;

/**
 * Value change listener for sign picker
 */
final class SignChangeListener
        implements NumberPicker.OnValueChangeListener {

    final CompassDecliationPreference preference;

    SignChangeListener(final CompassDecliationPreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {

        // The magnitude comes from the degree and half-degree pickers: 7 and 0 with sign position
        // 1 give -7.0.
        preference.declination = preference.degreePicker.getValue() + preference.halfDegreePicker.getValue() * 5.0d / 10;

        if (preference.signPicker.getValue() == 1) {
            preference.declination *= -1;
        }

        preference.updateSummary();

        // Cancelling the pending save started from any declination picker leaves one save for the
        // latest value.
        if (preference.timer != null) {
            preference.timer.cancel();
            preference.timer = null;
        }

        DeclinationPersistTask task = new DeclinationPersistTask(this.preference);

        preference.timer = new Timer();
        preference.timer.schedule(task, 500);
    }
}

/*
 * Rebuilds the declination when the whole-degree picker changes, refreshes the summary, and
 * restarts a 500 ms delayed DeclinationPersistTask.
 */
package com.selrozo.movescount.view.watchsettings;

import android.widget.NumberPicker;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Value change listener for degree picker
 */
final class DegreeChangeListener
        implements NumberPicker.OnValueChangeListener {

    final CompassDecliationPreference preference;

    DegreeChangeListener(final CompassDecliationPreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {

        // The half-degree range is fixed first, so choosing 90 clamps the half step to 0 before it
        // is read below.
        preference.configureHalfDegreePicker(newVal);
        // Degrees plus the half-degree position times 0.5, negated for sign position 1: 12 and 1
        // give 12.5, or -12.5.
        preference.declination = preference.degreePicker.getValue() + preference.halfDegreePicker.getValue() * 5.0d / 10;

        if (preference.signPicker.getValue() == 1) {
            preference.declination *= -1;
        }

        preference.updateSummary();

        if (preference.timer != null) {
            preference.timer.cancel();
            preference.timer = null;
        }

        final DeclinationPersistTask task = new DeclinationPersistTask(this.preference);

        final Timer timer = new Timer();
        preference.timer = timer;
        // The wrapper runs the save and then cancels its own Timer, ending that timer's thread;
        // the captured local timer stays correct even after preference.timer is replaced.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    timer.cancel();
                }
            }
        }, 500);
    }
}

/*
 * Runs on a Timer thread to save declination converted back to radians, then posts the change
 * listener call to the main looper.
 */
package com.selrozo.movescount.view.watchsettings;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

/**
 * Class for persisting declination value with some delay
 */
final class DeclinationPersistTask
        extends TimerTask {

    final CompassDecliationPreference preference;

    DeclinationPersistTask(final CompassDecliationPreference preference) {
        this.preference = preference;
    }

    @Override
    public final void run() {
        // 12.5 degrees is saved as about 0.218 radians, the unit that setDeclination expects.
        this.preference.persistString(String.valueOf(Math.toRadians(preference.declination)));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                preference.callChangeListener(String.valueOf(Math.toRadians(preference.declination)));
            }
        });
    }
}

/*
 * Runs on a Timer thread to persist the brightness, then posts the change listener call to the
 * main looper so listeners run on the main thread.
 */
package com.selrozo.movescount.view.watchsettings;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

/**
 * Class for persisting brightness value with some delay
 */
final class BrightnessPersistTask
        extends TimerTask {

    final BacklightBrightnessPreference preference;

    BrightnessPersistTask(final BacklightBrightnessPreference preference) {
        this.preference = preference;
    }

    @Override
    public final void run() {
        this.preference.persistString(String.valueOf(this.preference.brightness));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // brightness is read again here, so a change made between the persist and this
                // post is the value listeners receive.
                preference.callChangeListener(String.valueOf(preference.brightness));
            }
        });
    }
}

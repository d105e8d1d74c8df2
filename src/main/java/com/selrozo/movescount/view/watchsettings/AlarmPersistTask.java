/*
 * Timer task that saves the preference's current alarm seconds as a string once scrolling has
 * settled.
 */
package com.selrozo.movescount.view.watchsettings;

import java.util.TimerTask;

/**
 * Class for persisting sunrise alarm value
 */
final class AlarmPersistTask
        extends TimerTask {

    final SunriseAlarmPreference preference;

    AlarmPersistTask(final SunriseAlarmPreference preference) {
        this.preference = preference;
    }

    @Override
    public final void run() {
        String alarmStr = String.valueOf(this.preference.alarmSeconds);
        // Any negative value, such as the -60 stored for the Off position, is saved as "Off",
        // which setAlarm and onSetInitialValue read back as -1.
        alarmStr = Integer.valueOf(alarmStr) < 0 ? "Off" : alarmStr;
        this.preference.persistString(alarmStr);
    }
}

package com.selrozo.movescount.view.watchsettings;

import android.widget.NumberPicker;

/**
 * Class for formatting degrees so that they get displayed correctly
 */
final class DegreeFormatter
        implements NumberPicker.Formatter {

    final CompassDecliationPreference preference;

    DegreeFormatter(final CompassDecliationPreference preference) {
        this.preference = preference;
    }

    @Override
    public final String format(final int value) {
        // Picker value 0 or 1 is the half-degree step, shown as the tenths digit 0 or 5.
        return Integer.toString(value * 5);
    }
}

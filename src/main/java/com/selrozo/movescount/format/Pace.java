/*
 * Converts a speed into a pace string in minutes and seconds per kilometer or per mile, with the
 * matching unit symbol. The speed is first inverted to seconds per meter, then converted according
 * to the unit flag and split into whole minutes and rounded seconds, joined by the caller's
 * separator. Negative speed throws, and null speed leaves value null.
 */
package com.selrozo.movescount.format;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.util.UnitConversion;

import java.security.InvalidParameterException;

public final class Pace extends FormattedValue {
    private boolean metric;

    // Pace in seconds per meter.
    private Float pace;

    public Pace(Float inputSpeed, boolean metric, String separator) {
        if (inputSpeed != null && inputSpeed < 0) {
            throw new InvalidParameterException();
        }
        this.metric = metric;
        // Invert speed to pace.
        if (inputSpeed != null) {
            // A zero speed gives pace 0 instead of an infinite value from dividing by zero.
            this.pace = inputSpeed > 0d ? 1f / inputSpeed : 0f;
        } else {
            this.pace = null;
        }
        unit = metric ? SelrozoApplication
                .getStringRes(R.string.unit_symbol_minutes_per_kilometer) : SelrozoApplication
                .getStringRes(R.string.unit_symbol_minutes_per_mile);

        // Do localized formatting
        if (pace == null) {
            value = null;
        } else {
            double minutes = (metric ? UnitConversion.paceToMinutesPerKilometer(this.pace)
                    : UnitConversion.paceToMinutesPerMile(this.pace)).floatValue();

            // For example, 5.999 minutes floors to 5, the seconds round 59.94 up to 60, and the
            // carry below turns that into 6 minutes and 0 seconds.
            int pacemins = Math.round((float) Math.floor(minutes));
            int pacesecs = (int) Math.round(60 * (minutes - pacemins));
            // Carry rounded-up seconds into the minutes.
            if (pacesecs >= 60) {
                pacemins++;
                pacesecs -= 60;
            }
            // Seconds are zero-padded to two digits, so 6 minutes and 5 seconds with a ':'
            // separator give 6:05.
            value = String.format("%d" + separator + "%02d", pacemins, pacesecs);
        }
    }
}

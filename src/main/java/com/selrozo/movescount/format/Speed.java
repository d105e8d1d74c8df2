/*
 * Formats a speed given in meters per second as km/h or mph, chosen by the metric flag, with the
 * matching unit symbol. A characterLimit of 3 yields a rounded whole number; otherwise, the format
 * used depends on the size of the converted value. Negative speed throws, and null speed leaves
 * value null.
 */
package com.selrozo.movescount.format;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.util.UnitConversion;

import java.security.InvalidParameterException;

public final class Speed extends FormattedValue {
    private boolean metric;
    private Integer characterLimit; // Allowed length of formatted string.
    // The input is in SI unit of meters per second.
    private Float speed;

    public Speed(Float inputSpeed, Integer characterLimit, boolean metric) {
        if (inputSpeed != null && inputSpeed < 0) {
            throw new InvalidParameterException();
        }
        // Any limit other than 3 is still stored but gets the same formatting as no limit.
        if (characterLimit != null) {
            if (characterLimit != 3) {
                new StringBuilder()
                        .append(getClass().getName())
                        .append(" does not support character limitation of ")
                        .append(characterLimit);
            }
        }
        this.characterLimit = characterLimit;
        this.speed = inputSpeed;
        this.metric = metric;
        unit = metric ? SelrozoApplication
                .getStringRes(R.string.unit_symbol_kilometers_per_hour) : SelrozoApplication
                .getStringRes(R.string.unit_symbol_miles_per_hour);

        if (speed == null) {
            value = null;
        } else {
            float localizedSpeed = metric ? UnitConversion.mps2kmph(speed) : UnitConversion
                    .mps2mph(speed);
            // With a limit of 3, a converted 12.6 becomes 13. Otherwise, values of 100 and above
            // use oneDecimalFormat and smaller ones use twoDecimalFormat, so a converted 99.9 and
            // 100.0 take different formats.
            if (this.characterLimit != null && this.characterLimit == 3) {
                value = String.valueOf(Math.round(localizedSpeed));
            } else if (localizedSpeed >= 100) {
                value = oneDecimalFormat.format(localizedSpeed);
            } else {
                value = twoDecimalFormat.format(localizedSpeed);
            }
        }
    }
}

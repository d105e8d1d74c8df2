/*
 * Formats a non-negative pressure given in pascals as hectopascals, using twoDecimalFormat and the
 * localized hectopascal symbol; negative input throws, and null input leaves value null.
 */
package com.selrozo.movescount.format;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.android.R;

import java.security.InvalidParameterException;

public final class Pressure extends FormattedValue {

    private Integer pascals; // The input is in pascals.

    public Pressure(Integer value) {
        if (value != null && value < 0) {
            throw new InvalidParameterException();
        }
        this.pascals = value;
        // Do localized formatting
        if (this.pascals == null) {
            this.value = null;
        } else {
            // Dividing by 100 converts pascals to hectopascals, so 101325 Pa becomes 1013.25.
            this.value = twoDecimalFormat.format(this.pascals / 100d);
        }
        unit = SelrozoApplication.getStringRes(R.string.unit_symbol_hectopascal);
    }
}

/*
 * Formats a speed in meters per second as knots through UnitConversion.mps2knots and
 * oneDecimalFormat, with the localized knot symbol.
 */
package com.selrozo.movescount.format;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.util.UnitConversion;

public final class Knots extends FormattedValue {
    private Float metersPerSecond; // The input is in unit of meters per second.

    public Knots(Float value) {
        this.metersPerSecond = value;
        // There is no negative check here, and null input skips the assignment, so value keeps its
        // inherited default.
        if (this.metersPerSecond != null) {
            // Do localized formatting
            this.value = oneDecimalFormat.format(UnitConversion.mps2knots(this.metersPerSecond.floatValue()));
        }
        unit = SelrozoApplication.getStringRes(R.string.unit_symbol_knot);
    }
}

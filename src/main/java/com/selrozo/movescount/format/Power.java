/*
 * Formats a wattage with wholeNumberFormat and the localized watt symbol; null input leaves value
 * null, and no check is made on the sign.
 */
package com.selrozo.movescount.format;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.android.R;

public final class Power extends FormattedValue {
    private Float watts; // The input is in Watts.

    public Power(Float value) {
        this.watts = value;
        // Do localized formatting
        if (this.watts == null) {
            this.value = null;
        } else {
            this.value = wholeNumberFormat.format(this.watts);
        }
        unit = SelrozoApplication.getStringRes(R.string.unit_symbol_watt);
    }
}

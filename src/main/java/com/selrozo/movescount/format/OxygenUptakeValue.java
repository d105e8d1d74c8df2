/*
 * Checks an oxygen uptake reading and formats it as a whole number with the ml-per-kg unit symbol.
 * Negative input throws InvalidParameterException, and null gives a null value.
 */
package com.selrozo.movescount.format;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.android.R;

import java.security.InvalidParameterException;

public final class OxygenUptakeValue extends FormattedValue {

    private Float oxygenUptake;
    
    public OxygenUptakeValue(Float oxygenUptake) {
        if ((oxygenUptake != null) && (oxygenUptake < 0.0f)) {
            throw new InvalidParameterException();
        }
        
        this.oxygenUptake = oxygenUptake;
        this.unit   = SelrozoApplication.getStringRes(R.string.unit_symbol_ml_per_kg);
        
        // If oxygenUptake == null, value == null
        if (this.oxygenUptake == null) {
            this.value = null;
        } else {
            // The fraction is rounded away, so 45.7 is shown as "46".
            this.value = wholeNumberFormat.format(this.oxygenUptake);
        }
    }
}

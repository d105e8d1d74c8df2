/*
 * Checks a cadence reading and turns it into a whole-number display string with the
 * rounds-per-minute unit symbol. Negative input throws InvalidParameterException, while null is
 * accepted and gives a null value with the unit still set.
 */
package com.selrozo.movescount.format;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.android.R;

import java.security.InvalidParameterException;

/**
 * Class for cadence values.
 */
public final class CadenceValue extends FormattedValue {
    
    private Float cadence;
    
    public CadenceValue(Float cadence) {
        if ((cadence != null) && (cadence < 0.0f)) {
            throw new InvalidParameterException();
        }
        
        this.cadence  = cadence;
        this.unit    = SelrozoApplication.getStringRes(R.string.unit_symbol_rounds_per_minute);
        
        // If cadence == null, value == null
        if (this.cadence == null) {
            this.value = null;
        } else {
            // wholeNumberFormat keeps no fraction digits, so a cadence of 92.4 is shown as "92".
            this.value = wholeNumberFormat.format(this.cadence);
        }
    }
}

/*
 * Checks a beats-per-minute reading and shows it as a plain integer with the beats-per-minute unit
 * symbol. Negative input throws, and null gives a null value.
 */
package com.selrozo.movescount.format;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.android.R;

import java.security.InvalidParameterException;

public final class HeartRateValue extends FormattedValue {

    private Integer beatsPerMinute;
    
    public HeartRateValue(Integer bpm) {
        if ((bpm != null) && (bpm < 0)) {
            throw new InvalidParameterException();
        }
        
        this.beatsPerMinute = bpm;
        
        // If beatsPerMinute == null, value == null
        if (this.beatsPerMinute == null) {
            this.value = null;
        } else {
            this.value = Integer.toString(this.beatsPerMinute);
        }
        
        // Because the unit is assigned after both branches, it is set even when the reading is
        // null.
        this.unit = SelrozoApplication.getStringRes(R.string.unit_symbol_beats_per_minute);
    }
}

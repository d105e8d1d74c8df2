/*
 * Shows a non-negative fraction as a whole percentage with a literal "%" unit, and null gives a
 * null value.
 */
package com.selrozo.movescount.format;

import java.security.InvalidParameterException;

/**
 * Class for percent values.
 */
public final class PercentValue extends FormattedValue {

    private Float percentage;

    public PercentValue(Float percentage) {
        if ((percentage != null) && (percentage < 0.0f)) {
            throw new InvalidParameterException();
        }
        
        this.percentage  = percentage;
        this.unit    = "%";
        
        // If percentage == null, value == null
        if (this.percentage == null) {
            this.value = null;
        } else {
            // The fraction is scaled by 100 and then truncated toward zero, not rounded, so 0.456
            // becomes 45.6 and then "45".
            int percentage_double=(Float.valueOf(this.percentage * 100)).intValue();
            this.value = String.format("%d", percentage_double);
        }
    }
}

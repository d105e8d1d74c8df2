/*
 * Checks a calorie count and shows it as a plain integer string with the kilocalorie unit symbol.
 * Negative counts throw InvalidParameterException, while null gives a null value with the unit
 * still set.
 */
package com.selrozo.movescount.format;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.android.R;

import java.security.InvalidParameterException;

/**
 * <p>
 * Class for calories values.
 * <p>
 */
public final class CaloriesValue extends FormattedValue {

    private Integer calories;
    
    public CaloriesValue(Integer calories) {
        if ((calories != null) && (calories < 0)) {
            throw new InvalidParameterException();
        }
        
        this.calories = calories;
        this.unit     = SelrozoApplication.getStringRes(R.string.unit_symbol_kilocalories);
        
        // If calories == null, value == null
        if (this.calories == null) {
            this.value = null;
        } else {
            // Neither grouping nor decimals are added, so 1250 is shown as "1250".
            this.value = String.valueOf(this.calories);
        }
    }
}

/*
 * Wraps a non-negative kilocalorie-per-minute count with the localized unit symbol; negative input
 * throws and null input leaves value null.
 */
package com.selrozo.movescount.format;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.android.R;

import java.security.InvalidParameterException;

public final class CaloriesPerMinute extends FormattedValue {
    private Integer kcalPerMinute; // Energy consumption in kilocalories per minute.

    public CaloriesPerMinute(Integer value) {
        if (value != null && value < 0) {
            throw new InvalidParameterException();
        }
        this.kcalPerMinute = value;
        unit = SelrozoApplication
                .getStringRes(R.string.unit_symbol_kilocalories_per_minute);
        if (this.kcalPerMinute == null) {
            this.value = null;
        } else {
            // String.valueOf bypasses the shared number formats, so 1500 is written as 1500 with
            // no grouping separator.
            this.value = String.valueOf(this.kcalPerMinute);
        }
    }
}

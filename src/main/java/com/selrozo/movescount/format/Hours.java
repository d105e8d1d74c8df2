/*
 * Turns a non-negative duration in seconds into a whole-hour count formatted with
 * wholeNumberFormat and the localized hour symbol; negative input throws and null input leaves
 * value null.
 */
package com.selrozo.movescount.format;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.android.R;

import java.security.InvalidParameterException;

public final class Hours extends FormattedValue {

    // The input is in SI unit of seconds.
    private Float seconds;

    public Hours(Float value) {
        if (value != null && value < 0) {
            throw new InvalidParameterException();
        }
        this.seconds = value;
        unit = SelrozoApplication.getStringRes(R.string.unit_symbol_hour);
        if (this.seconds == null) {
            this.value = null;
        } else {
            // Math.round rounds half up, so 5400 s is 1.5 h and shows 2, while 5399 s is about
            // 1.4997 h and shows 1.
            double duration = this.seconds / 3600d;
            // Round to whole hours.
            long hours = Math.round(duration);
            this.value = wholeNumberFormat.format(hours);
        }
    }
}

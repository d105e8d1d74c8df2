/*
 * Wraps a non-negative peak training effect value, formatted with oneDecimalFormat, under the
 * localized PTE unit symbol; negative input throws, and null input leaves value null.
 */
package com.selrozo.movescount.format;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.android.R;

import java.security.InvalidParameterException;

public final class TrainingEffect extends FormattedValue {

    private Float trainingEffect; // The input is in PTE.

    public TrainingEffect(Float value) {
        if (value != null && value < 0) {
            throw new InvalidParameterException();
        }
        this.trainingEffect = value;
        unit = SelrozoApplication.getStringRes(R.string.unit_symbol_pte);
        if (this.trainingEffect == null) {
            this.value = null;
        } else {
            this.value = oneDecimalFormat.format(this.trainingEffect);
        }
    }
}

/*
 * Formats a nullable float with the default locale's NumberFormat into the inherited value,
 * keeping null as null; the unit is always left null.
 */
package com.selrozo.movescount.format;

import java.text.NumberFormat;

public final class DecimalValue extends FormattedValue {

    private Float number;

    /**
     * Initializes new instance of DecimalValue
     *
     * @param value Value
     */
    public DecimalValue(Float value) {
        number = value;

        if (number == null) {
            this.value = null;
        } else {
            this.value = NumberFormat.getNumberInstance().format(number);
        }

        unit = null;
    }
}

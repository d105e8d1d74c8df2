package com.selrozo.movescount.format;

/**
 * Class for SWOLF values (strokes plus seconds per pool length), which have no unit.
 */
public final class SwolfValue extends FormattedValue {

    /**
     * Null gives a null value. Otherwise it is rounded half-even to a whole number.
     */
    public SwolfValue(Float swolf) {
        this.unit = "";

        // If swolf == null, value == null
        if (swolf == null) {
            this.value = null;
        } else {
            this.value = wholeNumberFormat.format(swolf);
        }
    }
}
